/*
 * A list card that shows one group in the fans-item layout: the group's name, its picture with a
 * default user icon, and the layout's apply button reused as a forbidden-group marker. The card is
 * bound through setCardContent.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ImGroupItemView extends AbstractCard<ImGroupInfo> {
	private CircleImageView mAvatar;
	private TextView mNickName;
	private ImageButton mApplyBtn;
	private ImGroupInfo mGrouopInfo;

	public ImGroupItemView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public ImGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ImGroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The inflated layout is attached to this card itself, so findViewById below searches its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.live_fans_item_view,
				this);
		mAvatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mNickName = (TextView) findViewById(R.id.tv_user_nickname);
		mApplyBtn = (ImageButton) findViewById(R.id.btn_apply);
	}

	@Override
	public void setCardContent(ImGroupInfo t, int position, ViewGroup parent) {
		// A null item leaves whatever the card showed for its previous item.
		if (t != null) {
			mGrouopInfo = t;
			mNickName.setText(t.groupName);
			ImageLoaderUtil.loadImage(t.pic, mAvatar, R.drawable.ic_me_user);
			// The button is hidden first so a recycled card does not keep the forbid icon from an
			// earlier group; only groups with forbid set show it.
			mApplyBtn.setVisibility(View.GONE);
			if (t.forbid) {
				mApplyBtn.setVisibility(View.VISIBLE);
				mApplyBtn.setImageResource(R.drawable.ic_group_forbid);
			}
		}
	}

}
