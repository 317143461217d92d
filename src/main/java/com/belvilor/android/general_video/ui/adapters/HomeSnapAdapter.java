/*
 * Shows every card with the same snap layout, whatever its content. getItemCardType always reports
 * type 0 and getCardTypeCount reports one type, so recycled views are interchangeable across all
 * positions. onCreateItemCard builds a CardSnapView with the adapter's context and refer for each
 * new view. The constructors, public fields and listener fields only store values, and the class
 * reads none of them.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.task.DeleteRemoteVideoTask;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.card.CardSnapView;
import com.belvilor.android.general_video.utils.AppAdGetListener;

public class HomeSnapAdapter extends AbsCardAdapter<CardContent.Card> {

    private static final int VIEW_TYPE_COUNT = 30;
    private static final int VIEW_TYPE_PTC = 0; // 新用户推荐
    private static final int VIEW_TYPE_BIG_VIDEO = 1; // 大视频
    private static final int VIEW_TYPE_SMALL_VIDEO = 2; // 小视频
    private static final int VIEW_TYPE_PLAYLIST = 3;
    private static final int VIEW_TYPE_AD = 4;
    private static final int VIEW_TYPE_S_TOPIC = 5;
    private static final int VIEW_TYPE_BAIDU_NATIVE_AD = 6;
    private static final int VIEW_TYPE_BAIDU_NATIVE_BIG_AD = 7;
    private static final int VIEW_TYPE_LIVE_USER = 8; // 直播用户
    private static final int VIEW_TYPE_SEARCH_MULTIPLE_USER = 9;
    private static final int VIEW_TYPE_LIVE = 10; // 直播
    private static final int VIEW_TYPE_LIVE_NEW_STAR_VIEW = 11; // 新明星直播
    private static final int VIEW_TYPE_DYNAMIC_PIC = 12; // 动态图文
    private static final int VIEW_TYPE_DYNAMIC_VIDEO = 13; // 动态视频
    private static final int VIEW_TYPE_USER = 14;
    private static final int VIEW_TYPE_WAQU_BIG_AD = 15;
    private static final int VIEW_TYPE_WAQU_SMALL_AD = 16;
    private static final int VIEW_TYPE_ENTER = 17;
    private static final int VIEW_TYPE_EMPTY = 18;
    private static final int VIEW_TYPE_FALL_SNAP = 19;
    private static final int VIEW_TYPE_TITLE = 20;
    private static final int VIEW_TYPE_TOPIC = 21;
    private static final int VIEW_TYPE_HISTORY_FAV = 22;
    private static final int VIEW_TYPE_COMMENT = 23;
    private static final int VIEW_TYPE_BIG_PLAYLIST = 24;
    private static final int VIEW_TYPE_SMALL_SNAP = 25;
    private static final int VIEW_TYPE_WATCH_AGAIN = 26;
    private static final int VIEW_TYPE_SMALL_LIVE = 27;
    private static final int VIEW_TYPE_RECOM_LIVES = 28;
    private static final int VIEW_TYPE_MUSIC = 29;

    private OnCardItemClickListener mOnCardItemClickListener;
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
    private OnCommentClickListener mOnCommentClickListener;
    private DynamicActionListener mDynamicActionListener;
    private AppAdGetListener mListener;

    public Video mLastWatchVideo;

    // 是否显示用户等级
    public boolean isShowUserLevel;

    public HomeSnapAdapter(Context context, String refer) {
        super(context, refer);
    }

    /**
     * Stores the ad listener, but onCreateItemCard does not pass it to the snap card.
     */
    public HomeSnapAdapter(Context context, String refer, AppAdGetListener appListener) {
        super(context, refer);
        this.mListener = appListener;
    }

    /**
     * Ignores both pos and cardType and always builds a CardSnapView with the adapter's context
     * and refer.
     */
    @Override
    public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup parent, int pos, int cardType) {
        return new CardSnapView(mContext, mRefer);
    }

    /**
     * Declaring one type means the only valid id is 0, which getItemCardType always returns.
     */
    @Override
    public int getCardTypeCount() {
        return 1;
    }

    /**
     * The result does not depend on the card, so even an empty list is safe to query.
     */
    @Override
    public int getItemCardType(int pos) {
        return 0;
    }

    /**
     * This interface is a separate type from HomeAdapter.OnCardItemClickListener despite having
     * the same method, so an implementation of one cannot be assigned to the other.
     */
    public interface OnCardItemClickListener {
        void onCardItemClick(int position, CardContent.Card card);
    }
}
