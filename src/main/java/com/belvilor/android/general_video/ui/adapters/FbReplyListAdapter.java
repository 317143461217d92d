/*
 * Renders the messages of one feedback conversation as chat rows. Each row shows the message date,
 * then either a right-hand or a left-hand bubble, depending on the message's owner. Rows reuse
 * inflated views through a holder stored in the view tag.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class FbReplyListAdapter extends AbsListAdapter<FbMessage> {
	/**
	 * The session is read only for its selectedPresets text, which fills right-hand bubbles whose
	 * message is empty.
	 */
	private FbMessageSession mMessageSession;
	
	public FbReplyListAdapter(Context context, FbMessageSession ms) {
		super(context);
		mMessageSession = ms;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final FbMessage msg = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_his, null);
			holder.replyDate = (TextView)convertView.findViewById(R.id.tv_fb_reply_date);
			holder.leftRl = (RelativeLayout)convertView.findViewById(R.id.rl_left_msg);
			holder.rightRl = (RelativeLayout)convertView.findViewById(R.id.rl_right_msg);
			holder.leftContent = (TextView)convertView.findViewById(R.id.tv_left_fb_reply_content);
			holder.rightContent = (TextView)convertView.findViewById(R.id.tv_right_fb_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The date is formatted as month and day in Chinese form.
		holder.replyDate.setText(DateUtil.formatDate(msg.createTime, "MM月dd日"));
		// Owner 1 goes to the right-hand bubble, and any other value to the left. Both
		// visibilities are set each time because a recycled row may still show the other side.
		if (msg.owner == 1) {
			holder.leftRl.setVisibility(View.GONE);
			holder.rightRl.setVisibility(View.VISIBLE);
			// A null or empty message falls back to the session's selected presets text.
			holder.rightContent.setText(StringUtil.isNull(msg.message) ? mMessageSession.selectedPresets : msg.message);
		} else {
			holder.rightRl.setVisibility(View.GONE);
			holder.leftRl.setVisibility(View.VISIBLE);
			// Left-hand messages have no fallback and are shown as they are.
			holder.leftContent.setText(msg.message);
		}
		return convertView;
	}
	
	
	class ViewHolder {
		TextView replyDate;
		RelativeLayout leftRl;
		RelativeLayout rightRl;
		TextView leftContent;
		TextView rightContent;
	}
}
