/*
 * Builds one row for a video inside a card, fills it from the Video, and routes taps on its parts.
 * The constructor inflates the layout and fills the thumbnail, the title (with any search query
 * shown in red), the duration, the counts and date line, the topic label and the play flag.
 * getView reports the row to analytics on every call and returns the same view. A tap on the row
 * goes to the card-item listener if one is set, and otherwise opens PlayActivity. A tap on the
 * topic opens TopicVideosActivity, and a tap on the action icon opens a menu popup that carries
 * the delete listener.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.general_video.task.DeleteRemoteVideoTask;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 播单 视频列表 item
 */
public class CardIncludeVideosView extends AbsCardIncludePlVideo implements View.OnClickListener{

    private Video mVideo;
    /** 话题名称 */
    private TextView mTopicNameTv;
    /**
     * mRefer is handed only to the menu popup; mCardRefer goes to analytics, PlayActivity and
     * TopicVideosActivity.
     */
    private String mRefer = "", mCardRefer = "";
    /**
     * Set only by the Card constructor, so it stays null when a row is built from a bare Video,
     * and it is passed on as it is.
     */
    private CardContent.Card mCard;
    private View mContentView;
    /**
     * Card position, reused for analytics, the popup and every activity this row launches.
     */
    private int mCardPos;
    private ImageView mActionImg;
    private HomeAdapter.OnCardItemClickListener mOnCardItemClickListener;
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;

    public CardIncludeVideosView(Context context, Video video, int cardPos, int videoPos, boolean showPlayFlag,
                                 String refer, String cardRefer, String query){
        mRefer = refer;
        mCardRefer = cardRefer;
        mContext = context;
        mVideo = video;
        mQuery = query;
        // Inflated with no parent, so the caller must attach the view returned by getView.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.include_card_video, null);
        ImageView videoImg = (ImageView) mContentView.findViewById(R.id.video_list_thumbnail);
        TextView videoTitle = (TextView) mContentView.findViewById(R.id.video_title);
        TextView videoDuration = (TextView) mContentView.findViewById(R.id.tv_duration);
        TextView videoWatchCount = (TextView) mContentView.findViewById(R.id.tv_play_count);
        mTopicNameTv = (TextView) mContentView.findViewById(R.id.tv_video_topic);
        mActionImg = (ImageView)mContentView.findViewById(R.id.img_video_action);

        // video must be non-null, since it is dereferenced here before anything else.
        ImageLoaderUtil.loadImage(video.imgUrl, videoImg);

        TextView videoPlayFlag = (TextView) mContentView.findViewById(R.id.tv_play_flag);

        // Highlighting is case-sensitive and replaces every match: with query "cat", title "cat
        // and cat" becomes two font-wrapped "cat" runs, which Html.fromHtml then renders in red.
        if(StringUtil.isNull(mQuery)){
            videoTitle.setText(video.title);
        }else{
            if(StringUtil.isNotNull(video.title) && video.title.contains(mQuery)){
                videoTitle.setText(Html.fromHtml(video.title.replace(mQuery, getRedColorString(mQuery))));
            }else{
                videoTitle.setText(video.title);
            }
        }
        // Duration is multiplied by 1000L as a long, turning seconds into milliseconds (90 becomes
        // 90000) without int overflow.
        videoDuration.setText(StringUtil.generateTime(video.duration * 1000L));
        videoWatchCount.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(video.watchCount), CommonUtil.getFilterCount(video.upvoteNum), DateHelper.transTimeToString(String.valueOf(mVideo.createTime))));

        // The topic label is shown and clickable only when the video has a topic; otherwise it is
        // removed from the layout.
        Topic topic = mVideo.getTopic();
        if(topic != null){
            mTopicNameTv.setVisibility(View.VISIBLE);
            mTopicNameTv.setText(topic.name);
            mTopicNameTv.setOnClickListener(this);
        }else{
            mTopicNameTv.setVisibility(View.GONE);
        }

        videoPlayFlag.setVisibility(showPlayFlag?View.VISIBLE:View.GONE);
        mCardPos = cardPos;

        mActionImg.setOnClickListener(this);
        mContentView.setOnClickListener(this);
    }

    private String getRedColorString(String query){
        return "<font color='#fe2e24'>" + query +"</font>";
    }

    public CardIncludeVideosView(Context context, CardContent.Card card, int cardPos, int videoPos, boolean showPlayFlag,
                                 String refer, String cardRefer, String query){
        // Delegates first, so card.video must be non-null, and mCard is assigned only after the
        // row is fully built.
        this(context, card.video, cardPos, videoPos, showPlayFlag, refer, cardRefer, query);
        mCard = card;
    }

    public View getView() {
        // Each call logs the exposure again, with the topic cid or "" when there is no topic.
        analyticsScanedWids(mVideo, mVideo.getTopic() == null?"":mVideo.getTopic().cid, mCardRefer, mCardPos);
        return mContentView;
    }

    public void setDeleteVideoListener(DeleteRemoteVideoTask.OnDeleteVideoListener<Video> listener){
        mDeleteVideoListener = listener;
    }

    public void setOnCardItemClickListener(HomeAdapter.OnCardItemClickListener onCardItemClickListener){
        mOnCardItemClickListener = onCardItemClickListener;
    }

    /**
     * A new popup is built on every tap, so it always picks up the current delete listener.
     */
    private void showPopWindow(){
        AdapterItemMenuPopupWindow mMenuPopupWindow = new AdapterItemMenuPopupWindow(mContext, mCardPos);
        mMenuPopupWindow.setVideo(mVideo);
        mMenuPopupWindow.setRefer(mRefer);
        mMenuPopupWindow.setDeleteVideoListener(mDeleteVideoListener);
        mMenuPopupWindow.show();
    }

    @Override
    public void onClick(View v) {
        // The branches are chosen by identity of the clicked view; the listeners are read at tap
        // time, so setters may run any time before a tap.
        if(v == mContentView){
            if(mOnCardItemClickListener != null){
                mOnCardItemClickListener.onCardItemClick(mCardPos, mCard);
            }else{
                // The flag becomes "1" only when the host is PlayListDetailActivity and its
                // playlist exists and is liked; any other host sends "0".
                boolean isLike = false;
                if(mContext instanceof PlayListDetailActivity){
                    PlayList pl = ((PlayListDetailActivity)mContext).getPlayList();
                    if(pl != null && pl.liked){
                        isLike = true;
                    }else{
                        isLike = false;
                    }
                }
                PlayActivity.invoke(mContext, mCard, mCardPos, mCardRefer, mReferCid, mQuery, isLike?"1":"0", false);
            }
        }else if(v == mTopicNameTv){
            // The topic is checked again, though this listener is attached only when a topic
            // existed at construction.
            Topic topic = mVideo.getTopic();
            if(topic != null){
                TopicVideosActivity.invoke(mContext, topic, mCardRefer, mReferCid, mCardPos);
            }
        }else if(v == mActionImg){
            showPopWindow();
        }
    }
}
