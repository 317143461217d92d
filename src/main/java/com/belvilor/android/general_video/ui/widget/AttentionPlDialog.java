/*
 * Shows a full-width dialog that offers to keep a playlist. The constructor inflates the layout,
 * widens the window and wires clicks. A caller may set a type and a no-tip listener, then calls a
 * showDialog overload, which stores the playlist and refer, fills the title, shows the dialog and
 * logs an analytics event. onClick reads those stored fields: the attention button hands them to
 * PlaylistKeeper, the cancel button reports the playlist id to the listener, and the outer layout
 * only dismisses.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.keeper.PlaylistKeeper;
import com.belvilor.android.general_video.ui.BaseActivity;

public class AttentionPlDialog extends Dialog implements View.OnClickListener{

	private PlayList mPlaylist;
	/**
	 * Refer tag from the last showDialog call; "_con" is appended to it both in the shown event
	 * and in the keep request.
	 */
	private String mRefer = "";
	private TextView mPlAttentionTv;
	private TextView mPlTitleTv;
	private TextView mCancelTv;
	private Context mContext;
	/**
	 * Source type sent as sfrom in events and passed to keepPlaylist; it stays "self" unless
	 * setPlType is called before showing.
	 */
	private String mPlType = "self";
	private RelativeLayout mAttentionLayout;
	/**
	 * Optional; when it is null, the cancel click only dismisses.
	 */
	private NoTipAttentionListener mNoAttentionListener;

	public interface NoTipAttentionListener {
		/**
		 * 禁止提示关注趣单
		 */
		public void noTipAttention(String plid);
	}

	public AttentionPlDialog(Context context) {
		super(context, R.style.attention_pl_dialog_style);
		this.mContext = context;
		// init runs inside the constructor, so the views exist before showDialog or
		// setNoTipAttentionListener touch them.
		init();
	}

	public AttentionPlDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		setContentView(R.layout.layer_attention_pl_dialog);
		Window window = this.getWindow();
		// Zero decor padding plus MATCH_PARENT width lets the content span the whole screen width,
		// while the height follows the content.
		window.getDecorView().setPadding(0, 0, 0, 0);  
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// Touching outside dismisses without any click callback, so neither the keeper nor the
		// listener runs.
		setCanceledOnTouchOutside(true);
		mPlTitleTv = (TextView) findViewById(R.id.tv_pl_title);
		mPlAttentionTv = (TextView) findViewById(R.id.tv_pl_attention);
		mCancelTv = (TextView) findViewById(R.id.tv_cancel);
		mAttentionLayout = (RelativeLayout) findViewById(R.id.layer_pl_attention);
		// The outer layout, the attention text and the cancel text share this dialog as listener;
		// onClick tells them apart by reference identity.
		mAttentionLayout.setOnClickListener(this);
		mPlAttentionTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
	}

	public void setPlType(String sfrom) {
		this.mPlType = sfrom;
	}

	/**
	 * A null playlist is ignored: nothing is stored, shown or logged, and any earlier playlist
	 * stays in place.
	 */
	public void showDialog(PlayList playList,String refer) {
		if(playList != null) {
			this.mPlaylist = playList;
			this.mRefer = refer;
			this.mPlTitleTv.setText(mPlaylist.name);
			super.show();
			// rseq comes from the hosting BaseActivity when there is one, otherwise from the
			// current time in milliseconds.
			long rseq = (getContext() instanceof BaseActivity) ? ((BaseActivity) getContext()).getReferSeq() : System.currentTimeMillis();
			Analytics.getInstance().event("chipps", "ctag:" + mPlaylist.ctag, "refer:" + refer + "_con", "infoid:" + playList.id, "rseq:" + rseq , "sfrom:" + mPlType);
		}
	}

	/**
	 * Same as the two-argument version, except the event also carries the video's wid as
	 * otherinfo, or an empty value when video is null.
	 */
	public void showDialog(PlayList playList, Video video, String refer) {
		if(playList != null) {
			this.mPlaylist = playList;
			this.mRefer = refer;
			this.mPlTitleTv.setText(mPlaylist.name);
			super.show();
			long rseq = (getContext() instanceof BaseActivity) ? ((BaseActivity) getContext()).getReferSeq() : System.currentTimeMillis();
			Analytics.getInstance().event("chipps", "ctag:" + mPlaylist.ctag, "refer:" + refer + "_con", "otherinfo:" + (null == video ? "" : video.wid), "infoid:" + playList.id, "rseq:" + rseq , "sfrom:" + mPlType);
		}
	}

	public void setNoTipAttentionListener(NoTipAttentionListener listener){
		mNoAttentionListener = listener;
		// Setting a listener also swaps the cancel label for the fixed no-more-tips text, so the
		// label follows whether a listener is attached.
		mCancelTv.setText("当前趣单不再提示");
	}

	@Override
	public void onClick(View v) {
		// Every branch dismisses after its action; the attention and cancel branches rely on
		// mPlaylist having been stored by showDialog.
		if(v == mPlAttentionTv) {
			PlaylistKeeper.keepPlaylist(mContext, mPlaylist, mRefer + "_con", null, "",mPlType);
			this.dismiss();
		}else if(v == mCancelTv){
			if(null != mNoAttentionListener) {
				mNoAttentionListener.noTipAttention(mPlaylist.id);
			}
			this.dismiss();
		} else if(v == mAttentionLayout) {
			this.dismiss();
		}
	}
}
