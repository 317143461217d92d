/*
 * Shows one group row in a list card: the group name, an avatar loaded from the group picture URL,
 * and a button that appears only for forbidden groups. Each constructor runs init to inflate the
 * layout and find the child views. setCardContent then fills them in whenever the card is bound to
 * a group.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;
import com.belvilor.android.framework.utils.ImageLoaderUtil;


/**
 * im 分组列表
 */
public class ImGroupItemView extends AbstractCard<ImGroupInfo> {
	private ImageButton mApplyBtn;
	private CircularImage mAvatar;
	private TextView mNickName;

	/**
	 * Group bound by the latest non-null setCardContent call.
	 */
	private ImGroupInfo mGrouopInfo;

	public ImGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImGroupItemView(Context context, String scene) {
		super(context, scene);
		init();
	}

	@TargetApi(11)
	public ImGroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as root makes the layout children of the card, so the findViewById
		// calls below resolve. Init must finish before setCardContent, or the fields are null.
		LayoutInflater.from(getContext()).inflate(R.layout.live_fans_item_view, this);
		mAvatar = (CircularImage) findViewById(R.id.iv_user_avatar);
		mNickName = (TextView) findViewById(R.id.tv_user_nickname);
		mApplyBtn = (ImageButton) findViewById(R.id.btn_apply);
	}

	@Override
	public void setCardContent(ImGroupInfo info, int position, ViewGroup rootView) {
		// A null info leaves whatever the card showed before.
		if (info != null) {
			mGrouopInfo = info;
			mNickName.setText(info.groupName);
			ImageLoaderUtil.loadImage(info.pic,mAvatar);
			// The button is reset to GONE on every bind, so a card rebound from a forbidden group
			// to a normal one does not keep the button.
			mApplyBtn.setVisibility(GONE);
			if(info.forbid){
				mApplyBtn.setVisibility(VISIBLE);
				mApplyBtn.setImageResource(R.drawable.ic_group_forbid);
			}
		}
	}
	
}
