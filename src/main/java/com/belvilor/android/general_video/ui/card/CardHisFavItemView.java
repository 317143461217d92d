/*
 * A video row that shows a thumbnail, title, duration, a stats line and a topic, plus a resume
 * label for HisVideo entries. setCardContent accepts only cards that have a video; it stores the
 * card and position, then setViewInfo fills every view and reports the video as seen. While the
 * host BaseViewPageActivity is in edit mode, any tap toggles the card in the host's card cache and
 * updates the check icon. Outside edit mode, a tap opens the topic, opens the item menu, or plays
 * the video. In MyPlayLaterActivity the card is first deleted through the host.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BaseViewPageActivity;
import com.belvilor.android.general_video.ui.MyPlayLaterActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.utils.DateHelper;

public class CardHisFavItemView extends  AbstractCard<CardContent.Card> implements View.OnClickListener{
    /**
     * This declaration hides the base class's mCard. Every method here reads and writes this
     * field.
     */
    private CardContent.Card mCard;
    public View mLayerVideo;
    public View mEditModel;
    public ImageView mImgEdit;
    public ImageView mVideoImg;
    public ImageView mActionImg;
    public TextView mVideoTitle;
    public TextView mVideoDuration;
    public TextView mVideoWatchCount;
    public TextView mTopicName;
    public TextView mStopTimeTv;
    public int mPosition;
    private BaseActivity mActivity;

	/**
	 * The context is cast to an activity type, so this view can only be created inside a
	 * BaseActivity; the AttributeSet constructor needs a BaseViewPageActivity.
	 */
	public CardHisFavItemView(Context context, String refer) {
		super(context, refer);
		mActivity = (BaseActivity)context;
		init();
	}

	public CardHisFavItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (BaseViewPageActivity)context;
		init();
	}

    @Override
    public void setCardContent(CardContent.Card card,int position,ViewGroup parent) {
        // Cards without a video are ignored, so the row keeps its previous content.
        if(card != null && card.video != null){
            mPosition = position;
            mCard = card;
            setViewInfo();
        }
    }
	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_edit_item_video, this);
        mLayerVideo = findViewById(R.id.layer_video);
        mEditModel = findViewById(R.id.lv_card_edit_view);
        mImgEdit = (ImageView) findViewById(R.id.img_edit);
        mVideoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        mStopTimeTv = (TextView) findViewById(R.id.tv_stop_time);
        mVideoDuration = (TextView) findViewById(R.id.tv_duration);
        mVideoWatchCount = (TextView) findViewById(R.id.tv_play_count);
        mTopicName = (TextView) findViewById(R.id.tv_video_topic);
        mActionImg = (ImageView) findViewById(R.id.img_video_action);
        setOnClickListener(this);
        mActionImg.setOnClickListener(this);
        mEditModel.setOnClickListener(this);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The video layer is 40 raw pixels narrower than the screen, while the root is set to the
        // full screen width. On a 1080-pixel screen that gives 1040 and 1080.
        params.width = ScreenUtil.getScreenWidth(mContext) - 40;
        mLayerVideo.setLayoutParams(params);
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ScreenUtil.getScreenWidth(mContext);
        findViewById(R.id.lv_edit_card_root_view).setLayoutParams(layoutParams);
	}
	
    private void setViewInfo(){
        if(mCard == null || mCard.video == null){
            return;
        }
        setVideoTitle();
        // The resume label is hidden by default, so cards that are not HisVideo never show it.
        mStopTimeTv.setVisibility(View.GONE);
        if(mCard.video instanceof HisVideo){
            HisVideo hisVideo = (HisVideo)mCard.video;
            // An msec of -1 marks a video that was watched to the end and shows the fixed finished
            // text.
            if(hisVideo.msec==-1){
                mStopTimeTv.setVisibility(View.VISIBLE);
                mStopTimeTv.setText("已看完");
            }else if(hisVideo.duration <= 0 
                    || hisVideo.msec < 1000){
                mStopTimeTv.setVisibility(View.GONE);
            }else{
                mStopTimeTv.setVisibility(View.VISIBLE);
                // The stop position in milliseconds is formatted by StringUtil.generateTime and
                // placed into the watched-to text.
                mStopTimeTv.setText(String.format("观看至%1$s", StringUtil.generateTime(hisVideo.msec)));
                
            }
        }
        
        
        // The resume label and the stats line are mutually exclusive, so exactly one of them is
        // visible.
        if(  mStopTimeTv.getVisibility() == View.VISIBLE  ) {
            mVideoWatchCount.setVisibility(View.GONE);
        }else{
            mVideoWatchCount.setVisibility(View.VISIBLE);
        }
        // The edit panel and the check icon are driven only when the host is a
        // BaseViewPageActivity. The checked state comes from whether the card is in
        // getVideosCaches.
        if(mActivity instanceof BaseViewPageActivity){
            mEditModel.setVisibility(((BaseViewPageActivity)mActivity).isEditMode?View.VISIBLE:View.GONE);
            setCheckBtnStatus( ((BaseViewPageActivity)mActivity).getVideosCaches().contains(mCard));
        }
        mEditModel.setOnClickListener(this);
        setTopicView();
    }
 
    /**
     * A new popup is built on every call. It receives this row's position, the base class adapter,
     * the video and the refer.
     */
    public void showPopWindow() {
        AdapterItemMenuPopupWindow mMenuPopupWindow = new AdapterItemMenuPopupWindow(mContext,mPosition);
        mMenuPopupWindow.setAdapter(mAdapter);
        mMenuPopupWindow.setVideo(mCard.video);
        mMenuPopupWindow.setRefer(mRefer);
        mMenuPopupWindow.show();
    }

    protected void setVideoTitle() {
        ImageLoaderUtil.loadImage(mCard.video.imgUrl, mVideoImg);
        mVideoTitle.setText(mCard.video.title);
        // The duration is stored in seconds and converted to milliseconds as a long, so large
        // values cannot overflow an int. For example, 125 s becomes 125000 ms.
        mVideoDuration.setText(StringUtil.generateTime(mCard.video.duration * 1000L));
        // The format string takes three values: the filtered watch count, the filtered favourite
        // count and the creation time as text.
        mVideoWatchCount.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), 
                CommonUtil.getFilterCount(mCard.video.watchCount),CommonUtil.getFilterCount(mCard.video.favCount),
                DateHelper.transTimeToString(mCard.video.createTime)));
    }
    
    protected void setTopicView() {
        Topic topic = mCard.video.getTopic();
        // The topic is hidden first, so a reused row whose new video has no topic does not show an
        // old name.
        mTopicName.setVisibility(View.GONE);
        if(topic != null) {
            mTopicName.setVisibility(View.VISIBLE);
            mTopicName.setText(topic.name);
            mTopicName.setOnClickListener(this);
        }
        // Analytics runs on every bind. The topic's cid is sent when there is a topic, and an
        // empty cid when there is none.
        analyticsScanedWids(mCard.video, topic==null?"":topic.cid, getCardRefer(), mPosition);
    }
    protected void setCheckBtnStatus(boolean isChecked) {
        mImgEdit.setImageResource(isChecked ? R.drawable.ic_selected_blue_sel : R.drawable.ic_selected_blue_nor);
    }

    @Override
    public void onClick(View v) {
        if(mActivity instanceof BaseViewPageActivity){
            // In edit mode every tap, including taps on the topic or action views, only toggles
            // the selection; the return skips navigation.
            if(((BaseViewPageActivity)mActivity).isEditMode){
                // The card is removed if present and added otherwise. The icon then reflects the
                // new membership, and updataSelectStatus lets the host refresh.
                if(((BaseViewPageActivity)mActivity).getCardsCaches().contains(mCard)) {
                    ((BaseViewPageActivity)mActivity).getCardsCaches().remove(mCard);
                } else {
                    ((BaseViewPageActivity)mActivity).getCardsCaches().add(mCard);
                }
                setCheckBtnStatus(((BaseViewPageActivity)mActivity).getCardsCaches().contains(mCard));
                ((BaseViewPageActivity)mActivity).updataSelectStatus();
                return;
            }
        }
        if(mTopicName == v) {
            Topic topic = mCard.video.getTopic();
            if(topic != null) {
                TopicVideosActivity.invoke(mContext,topic,mRefer,mReferCid,mPosition);
            }
        }else if(v == mActionImg) {
            showPopWindow();
        } else {
            if(mCard != null && mCard.video != null) {
                if(mActivity instanceof MyPlayLaterActivity) {
                    ((MyPlayLaterActivity)mActivity).deleteVideo(mCard);
                }
                PlayActivity.invoke(mContext, mCard.video,mPosition, getCardRefer());
            }
        }
    }
}
