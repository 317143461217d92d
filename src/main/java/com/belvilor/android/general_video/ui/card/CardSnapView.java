/*
 * Shows one short-video card: setCardContent stores the card and position, then setData fills the
 * portrait, author name, title, topic, watch count and a cover sized to half the screen width, and
 * a view event is recorded for analytics. onClick routes by the tapped view: the portrait or name
 * opens the author's personal center, the topic opens the topic's video list, and any other tap on
 * the card plays the clip. Each click branch reads mCard.qudian, so a tap acts only after a card
 * with qudian has been bound.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 快拍视频
 */
public class CardSnapView extends AbstractCard<CardContent.Card> implements
        View.OnClickListener {

    /**
     * 全屏显示
     */
    private ImageView mSnapPicIv;
    /**
     * 达人头像
     */
    private CircleImageView mAnchorPortraitIv;
    /**
     * 快拍标题
     */
    private TextView mSnapTitleTv;
    /**
     * 达人名称
     */
    private TextView mAnchorName;
    /**
     * 快拍话题
     */
    private TextView mSnapTopicTv;
    /**
     * 快拍点赞
     */
    private TextView mPraiseTv;

    /**
     * Position in the parent list, passed to the play and topic screens on click.
     */
    private int mPosition;

    public CardSnapView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_snap_view, this);
        mAnchorPortraitIv = (CircleImageView) findViewById(R.id.iv_portrait);
        mSnapTitleTv = (TextView) findViewById(R.id.tv_snap_title);
        mAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
        mSnapPicIv = (ImageView) findViewById(R.id.iv_full_snap);
        mSnapTopicTv = (TextView) findViewById(R.id.tv_snap_topic);
        mPraiseTv = (TextView) findViewById(R.id.tv_praise);
        mSnapPicIv.setOnClickListener(this);
        mAnchorPortraitIv.setOnClickListener(this);
        mAnchorName.setOnClickListener(this);
        mSnapTopicTv.setOnClickListener(this);
        // The card root is a click target too, so taps outside the portrait, name and topic fall
        // through to the play branch.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mAnchorPortraitIv || v == mAnchorName) {
            //进入个人中心
            if (mCard != null && mCard.qudian != null && mCard.qudian.userInfo != null) {
                PersonalCenterActivity.invoke(mContext, mCard.qudian.userInfo, mRefer);
            }
        } else if (v == mSnapTopicTv) {
            //进入话题详情
            if (mCard != null && mCard.qudian != null && mCard.qudian.getTopic() != null) {
                TopicVideosActivity.invoke(mContext, mCard.qudian.getTopic(), mRefer, mReferCid, mPosition, 4);
            }

        } else {
            //播放
            if (mCard != null && mCard.qudian != null) {
                // Reached for the cover image, the card root or any other view that has this
                // listener.
                SnapPlayActivity.invoke(mContext, mCard.qudian, mPosition, mRefer);
            }
        }
    }

    @Override
    public void setCardContent(CardContent.Card data, int position, ViewGroup parent) {
        // Position is stored before the guard, so rejected data still updates it while the
        // previously bound mCard stays shown.
        mPosition = position;
        if (data == null || data.qudian == null) {
            return;
        }
        mCard = data;
        setData();
        // The topic cid is sent as an empty string when the clip has no topic.
        analyticsScanedSnaps(data.qudian, mCard.qudian.getTopic() == null ? "" : mCard.qudian.getTopic().cid,
                getCardRefer(), position);
    }

    /**
     * Requires mCard and mCard.qudian to be non-null, which setCardContent checks before calling.
     */
    private void setData() {
        if (mCard.qudian.userInfo != null && StringUtil.isNotNull(mCard.qudian.userInfo.picAddress)) {
            mAnchorPortraitIv.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mCard.qudian.userInfo.picAddress, mAnchorPortraitIv);

        } else {
            mAnchorPortraitIv.setVisibility(View.GONE);
        }

        // Unlike the portrait, which hides, the name stays visible with empty text when userInfo
        // exists but nickName is null.
        if (mCard.qudian.userInfo != null) {
            mAnchorName.setVisibility(View.VISIBLE);
            mAnchorName.setText(StringUtil.isNotNull(mCard.qudian.userInfo.nickName) ? mCard.qudian.userInfo.nickName : "");

        } else {
            mAnchorName.setVisibility(View.GONE);
        }

        mSnapTitleTv.setText(StringUtil.isNotNull(mCard.qudian.title) ? mCard.qudian.title : "");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is half the screen and height keeps the clip's aspect ratio; for example, a 1080
        // screen gives 540 wide, and a 720x1280 clip gives 1280/720*540 = 960 high.
        layoutParams.width = ScreenUtil.getScreenWidth(mContext) / 2;
        // A width of zero or less would leave the ratio undefined, so the cover falls back to a
        // square.
        if (mCard.qudian.width <= 0) {
            layoutParams.height = ScreenUtil.getScreenWidth(mContext) / 2;
        } else {
            layoutParams.height = (int) (((float) mCard.qudian.height / ((float) mCard.qudian.width)) * (ScreenUtil.getScreenWidth(mContext) / 2));
        }
        mSnapPicIv.setLayoutParams(layoutParams);
        // The praise view shows watchNum, formatted by CommonUtil.getFilterCount.
        mPraiseTv.setText(CommonUtil.getFilterCount(mCard.qudian.watchNum));

        if (mCard.qudian.getTopic() != null) {
            mSnapTopicTv.setVisibility(VISIBLE);
            mSnapTopicTv.setText(mCard.qudian.getTopic().name);
        } else {
            mSnapTopicTv.setVisibility(GONE);
        }

        // Color handed to the image loader with the cover; imgColor comes without the leading '#',
        // which is added here.
        String color = "#ebedf0";
        if (!TextUtils.isEmpty(mCard.qudian.imgColor)) {
            color = "#" + mCard.qudian.imgColor;
        }
        ImageLoaderUtil.loadImage(mCard.qudian.imgUrl, mSnapPicIv, color);
    }
}
