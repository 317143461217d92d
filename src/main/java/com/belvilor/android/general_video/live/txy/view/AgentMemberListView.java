/*
 * Loads a live session's brokers page by page into a horizontal list and tells a listener whether
 * any exist. setChatRoomId must be called first, because loadData builds its URL from the stored
 * lsid and anchor. loadData(1) starts again from position 0 and replaces the list, and any other
 * type continues from the previous page's last_pos and appends. Scrolling to the right end asks
 * for the next page until the server returns last_pos -1, and isLoading limits it to one request
 * at a time.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.txy.AvLiveCloseActivity;
import com.belvilor.android.general_video.live.txy.adapter.AgentMemberAdapter;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一场直播的经纪人头像 (横向), 告诉页面有没有经纪人
 */
public class AgentMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

	public AgentMemberAdapter memberAdapter;
	private String mLsid;
	private Anchor mAnchor;
	private AvLiveCloseActivity.NoAgnetListener mListener;
	private CardContent mContent;
	/**
	 * True from onPreExecute until a response callback clears it; while set, loadData returns at
	 * once.
	 */
	private boolean isLoading;

	public AgentMemberListView(Context context) {
		super(context);
		init(context);
	}

	public AgentMemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.live_im_group_member_list, this);
		HorizontalListView listView = (HorizontalListView) findViewById(R.id.hlv_group_member);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setLayoutManager(layoutManager);
		memberAdapter = new AgentMemberAdapter(context, "plive_end");
		listView.setAdapter(memberAdapter);
		listView.setOnLoadMoreListener(this);
	}

	public void setChatRoomId(String lsid, Anchor anchor, AvLiveCloseActivity.NoAgnetListener listener) {
		mLsid = lsid;
		mAnchor = anchor;
		mListener = listener;
	}

	public void loadData(final int loadType) {
		if (isLoading) {
			return;
		}
		new GsonRequestWrapper<CardContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("lsid", mLsid);
				if (mAnchor != null) {
					pb.append("anchor", mAnchor.uid);
				}
				pb.append("size", 20);
				// Example: the first load sends start=0; if that response has last_pos 20, the
				// next loadData(2) sends start=20.
				pb.append("start", loadType == 1 || mContent == null ? 0 : mContent.last_pos);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_ANGENT_MEMBER);
			}

			@Override
			protected void onPreExecute() {
				isLoading = true;
			}

			@Override
			protected void onAuthFailure(int status) {
				isLoading = false;
			}

			@Override
			protected void onError(int status, VolleyError error) {
				isLoading = false;
			}

			@Override
			protected void onSuccess(CardContent content) {
				isLoading = false;
				// Stored even on a refresh, so the next page continues from this response; a null
				// response resets the next start to 0 and stops onLoadRight from paging.
				mContent = content;
				List<Anchor> brokers = new ArrayList<Anchor>();
				if (content != null && !CommonUtil.isEmpty(content.cards)) {
					for (CardContent.Card card : content.cards) {
						// Cards without a broker are skipped, so a page can add fewer than 20
						// items.
						if (card.broker != null) {
							brokers.add(card.broker);
						}
					}
				}
				if (loadType == 1) {
					memberAdapter.setList(brokers);
				} else {
					memberAdapter.addAll(brokers);
				}
				memberAdapter.notifyDataSetChanged();
				if (mListener != null) {
					// Reports whether the adapter holds anyone in total, so an empty later page
					// still reports true when earlier pages had brokers.
					mListener.callBack(memberAdapter.getItemCount() > 0);
				}
			}
		}.start(CardContent.class);
	}

	@Override
	public void onLoadLeft() {
	}

	@Override
	public void onLoadRight() {
		// last_pos -1 marks the last page; nothing is requested after it, or before the first
		// response arrives.
		if (mContent != null && mContent.last_pos != -1) {
			loadData(2);
		}
	}
}
