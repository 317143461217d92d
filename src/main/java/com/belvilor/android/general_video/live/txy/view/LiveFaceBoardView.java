/*
 * Sticker board for the live room: a grid of face stickers loaded from the server. Tapping a
 * sticker plays it locally and sends it to the room's group chat. Every constructor inflates the
 * layout, attaches the adapter and starts loadData, whose request callbacks drive the
 * LoadStatusView and fill the adapter. A tap leads to sendLiveFace, which needs the host activity
 * inherited from AbsBaseLiveView to provide a live with a chat room id. The value from setSitType
 * travels with both the local display and the sent message.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.content.LiveFaceContent;
import com.belvilor.android.general_video.live.model.LiveFace;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 直播间表情界面
 *
 */
public class LiveFaceBoardView extends AbsBaseLiveView {

	private LoadStatusView mStatusView;
	private GridView mGridView;
	private LiveFaceAdapter mAdapter;
	/**
	 * Looked up again on every send, so it always matches the current chat room id.
	 */
	private TIMConversation conversation;
	private String sitType;

	/**
	 * Only this constructor takes a refer, which the request callbacks pass to the status view.
	 */
	public LiveFaceBoardView(Context context, String refer) {
		super(context);
		inflate(getContext(), R.layout.include_live_face_board_view, this);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mGridView = (GridView) findViewById(R.id.gv_diamond);
		mAdapter = new LiveFaceAdapter(getContext());
		mGridView.setAdapter(mAdapter);
		
		hideWaquShow(true);
		
		loadData();
		mRefer = refer;
	}
	
	public LiveFaceBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_face_board_view, this);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mGridView = (GridView) findViewById(R.id.gv_diamond);
		mAdapter = new LiveFaceAdapter(getContext());
		mGridView.setAdapter(mAdapter);
		
		hideWaquShow(true);
		
		loadData();
	}

	public LiveFaceBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_live_face_board_view, this);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mGridView = (GridView) findViewById(R.id.gv_diamond);
		mAdapter = new LiveFaceAdapter(getContext());
		mGridView.setAdapter(mAdapter);
		
		hideWaquShow(true);
		
		loadData();
	}
	
	public void setSitType(String sitType) {
		this.sitType = sitType;
	}
	
	/**
	 * The URL is built from the default ParamBuilder parameters and the GET_EXPRESSION_ON_MIC
	 * endpoint. The status is set to 0 before the request; on an auth failure or error it becomes
	 * 4 when the device is connected and 2 when it is offline.
	 */
	public void loadData(){
		new GsonRequestWrapper<LiveFaceContent>(){

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_EXPRESSION_ON_MIC);
			}

			@Override
			protected void onPreExecute() {
				mStatusView.setStatus(0, mRefer);
			}

			@Override
			protected void onAuthFailure(int errorNo) {
				if (NetworkUtil.isConnected(getContext())) {
					mStatusView.setStatus(4, mRefer);
				} else {
					mStatusView.setStatus(2, mRefer);
				}
			}

			@Override
			protected void onError(int errorNo, VolleyError error) {
				if (NetworkUtil.isConnected(getContext())) {
					mStatusView.setStatus(4, mRefer);
				} else {
					mStatusView.setStatus(2, mRefer);
				}
			}

			@Override
			protected void onSuccess(LiveFaceContent response) {
				// Status 3 is set first and then overwritten with 4 or 2 when the response is null
				// or has no products.
				mStatusView.setStatus(3, mRefer);
				if (response == null || CommonUtil.isEmpty(response.productList)) {
					if (NetworkUtil.isConnected(getContext())) {
						mStatusView.setStatus(4, mRefer);
					} else {
						mStatusView.setStatus(2, mRefer);
					}
				} else {
					// Replaces the adapter's whole list with the fetched products.
					mAdapter.setList(response.productList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}.start(LiveFaceContent.class);
	}
	
	/**
	 * The listener goes on the whole board, not on the status view alone.
	 */
	public void setOnEmptyClick(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	private class LiveFaceAdapter extends AbsListAdapter<LiveFace> {

		public LiveFaceAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled through the holder stored in the view's tag, so findViewById runs
			// only once per inflated row.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.include_list_item_live_face, null);
				holder.mFaceImg = (ImageView)contentView.findViewById(R.id.img_live_face);
				holder.mFaceName = (TextView)contentView.findViewById(R.id.tv_live_face_name);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			
			
			final LiveFace liveFace = getList().get(position);
			ImageLoaderUtil.loadImage(liveFace.pic,holder.mFaceImg,R.drawable.transparent);
			holder.mFaceName.setText(liveFace.name);
			// The click listener is replaced on every bind, so a recycled row always sends the
			// sticker at its current position.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendLiveFace(liveFace);
				}
			});
			return contentView;
		}
	}

	/**
	 * 获取 1 到 randMax 之间的随机数
	 */
	private int getRandomValue(int randMax) {
		// Math.random is in [0,1), so the result falls in 1..randMax; for example, randMax 5 and a
		// random value of 0.73 give (int)3.65 + 1 = 4. A randMax of 1 or less, including zero and
		// negative values, gives 1.
		if(randMax > 1) {
			int randomValue = (int)(Math.random() * randMax) + 1;
			return randomValue > randMax?randMax:randomValue;
		} else {
			return 1;
		}
	}
	
	private void sendLiveFace(LiveFace face) {
		// The tap is dropped silently when the face has no gif, or when the host has no live or no
		// chat room id.
		if (face == null || StringUtil.isNull(face.gif) || mAvLiveActivity == null || mAvLiveActivity.getLive() == null 
				|| StringUtil.isNull(mAvLiveActivity.getLive().chatroomId)) {
			return;
		}
		
		conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mAvLiveActivity.getLive().chatroomId);
		if(conversation == null)
			return;
		String gifUrl = "";
		// Only type 1 faces whose gif contains ${rand} get a random index; for example, randMax 3
		// can turn "a${rand}.gif" into "a2.gif". Every other face sends its gif unchanged.
		if(face.type == 1 && StringUtil.isNotNull(face.gif) && face.gif.contains("${rand}")) {
			gifUrl = face.gif.replace("${rand}", String.valueOf(getRandomValue(face.randMax)));
		} else {
			gifUrl = face.gif;
		}
		
		LogUtil.d("------gifUrl = " + gifUrl);
		if (StringUtil.isNull(gifUrl)) {
			return;
		}
		// The analytics event carries the face id and is recorded before the sticker is shown.
		Analytics.getInstance().event("send_expre","eid:"+face.id);
		// The sticker is shown locally before sending, whether or not the send later succeeds.
		mAvLiveActivity.getLiveFaceHelper().showFaceEmojView(sitType, gifUrl, face.times);
		//发送表情消息
		TIMMessage timMessage = new TIMMessage();
		// The message carries the same sitType, URL and times values as the local display, so
		// other viewers can replay the same sticker.
		timMessage.addElement(ImExtUserInfo.getFaceEmojExtElem(sitType, gifUrl, face.times));
		// Both send callbacks are empty, so the outcome of the send is ignored.
		conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onSuccess(TIMMessage timMessage) {
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}
	
	/**
	 * Per-row view cache that the adapter keeps in each row's tag.
	 */
	private class ViewHolder {
		public ImageView mFaceImg;
		public TextView mFaceName;
	}
}
