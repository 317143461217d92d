/*
 * Assigns each card in the list a numeric layout id and builds the matching card view for that id.
 * getItemCardType reads the card's ct first, then its vdt, ad_type, trend type or the adapter's
 * refer. onCreateItemCard turns that id back into a card class and wires in the listeners and
 * refer ids. Scroll-state changes from the grid and changes to the animation flag both post a
 * delayed NOTIFYDATE message to mHandler. That message calls notifyDataSetChanged, and
 * isAllowedAnim reports the same flag and scroll state for callers to check.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.card.CardDynamicPicView;
import com.belvilor.android.general_video.dynamic.card.CardPlaybackItemView;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.live.txy.recomment_live.view.CardLiveBigVideoView;
import com.belvilor.android.general_video.live.txy.view.CardForecastLiveView;
import com.belvilor.android.general_video.task.DeleteRemoteVideoTask;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.card.CardArticleOnePicView;
import com.belvilor.android.general_video.ui.card.CardArticleTwoPicView;
import com.belvilor.android.general_video.ui.card.CardArticleZeroPicView;
import com.belvilor.android.general_video.ui.card.CardBigPicVideoView;
import com.belvilor.android.general_video.ui.card.CardBigPlayListView;
import com.belvilor.android.general_video.ui.card.CardCommentEntranceView;
import com.belvilor.android.general_video.ui.card.CardCommentView;
import com.belvilor.android.general_video.ui.card.CardCommonSingleVideoView;
import com.belvilor.android.general_video.ui.card.CardCommonTopicView;
import com.belvilor.android.general_video.ui.card.CardEmptyView;
import com.belvilor.android.general_video.ui.card.CardFallAdView;
import com.belvilor.android.general_video.ui.card.CardGroupUserView;
import com.belvilor.android.general_video.ui.card.CardHisFavItemView;
import com.belvilor.android.general_video.ui.card.CardLiveFallView;
import com.belvilor.android.general_video.ui.card.CardLiveNewStarView;
import com.belvilor.android.general_video.ui.card.CardLiveUserView;
import com.belvilor.android.general_video.ui.card.CardMusicItemView;
import com.belvilor.android.general_video.ui.card.CardNativeAdView;
import com.belvilor.android.general_video.ui.card.CardNativeBigAdView;
import com.belvilor.android.general_video.ui.card.CardRecomAd;
import com.belvilor.android.general_video.ui.card.CardRecomLivesView;
import com.belvilor.android.general_video.ui.card.CardRecomTagView;
import com.belvilor.android.general_video.ui.card.CardRecommTopicsForNewUserView;
import com.belvilor.android.general_video.ui.card.CardScanVideoAgainView;
import com.belvilor.android.general_video.ui.card.CardSearchTagView;
import com.belvilor.android.general_video.ui.card.CardSmallLiveView;
import com.belvilor.android.general_video.ui.card.CardSmallPlayListView;
import com.belvilor.android.general_video.ui.card.CardSmallSnapView;
import com.belvilor.android.general_video.ui.card.CardSnapView;
import com.belvilor.android.general_video.ui.card.CardTagView;
import com.belvilor.android.general_video.ui.card.CardTitleView;
import com.belvilor.android.general_video.ui.card.CardTopPlayListView;
import com.belvilor.android.general_video.ui.card.CardWapEnterView;
import com.belvilor.android.general_video.ui.card.CardWaquBigAdView;
import com.belvilor.android.general_video.ui.card.CardWaquSmallAdView;
import com.belvilor.android.general_video.utils.AppAdGetListener;

import pulltorefresh.library.PullToRefreshAdapterViewBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

/**
 * Picks one of 40 card layouts for each CardContent.Card, using its ct and vdt fields and the
 * adapter's refer. Data refreshes are held back until the list stops scrolling.
 */
public class HomeAdapter extends AbsCardAdapter<CardContent.Card> implements PullToRefreshAdapterViewBase.OnListViewScrollChangeListener {

    /**
     * Type ids run from 0 to 39, so the count is 40. A new type needs an unused id below a raised
     * count.
     */
    private static final int VIEW_TYPE_COUNT = 40;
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
    private static final int VIEW_TYPE_WAP_ENTER = 17;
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
    private static final int VIEW_TYPE_BAIDU_NATIVE_FALL_AD = 30;
    private static final int VIEW_TYPE_TAG = 31;
    private static final int VIEW_TYPE_TAG_SEARCH = 32;
    private static final int VIEW_TYPE_RECOM_TAG = 33;
    private static final int VIEW_TYPE_ARTICLE_ZERO = 34;
    private static final int VIEW_TYPE_ARTICLE_ONE = 35;
    private static final int VIEW_TYPE_ARTICLE_TWO = 36;
    private static final int VIEW_TYPE_COMMENT_ENTRANCE = 37; // 评论入口
    private static final int VIEW_TYPE_TOP_PLAYLIST = 38;
    private static final int VIEW_TYPE_FORECAST_LIVE = 39; // 直播预告

    /**
     * Read together with mState in isAllowedAnim; any change of value through setAnimAllowedStatus
     * schedules a delayed refresh.
     */
    private boolean allowedAnim = true;
    private static int NOTIFYDATE = 1;
    /**
     * Tied to the looper of the thread that constructs the adapter, so each NOTIFYDATE message
     * triggers notifyDataSetChanged on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NOTIFYDATE) {
                HomeAdapter.this.notifyDataSetChanged();

            }
        }
    };

    /**
     * These listeners reach cards only through constructor arguments in onCreateItemCard, so a
     * setter called after a card was built does not change that card's listener.
     */
    private OnCardItemClickListener mOnCardItemClickListener;
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
    private OnCommentClickListener mOnCommentClickListener;
    private DynamicActionListener mDynamicActionListener;
    /**
     * Set only by the three-argument constructor and handed to the three native-ad card types;
     * with the two-argument constructor those cards receive null.
     */
    private AppAdGetListener mListener;
    // 0: 列表静止
    private int mState = 0;

    public Video mLastWatchVideo;

    // 是否显示用户等级
    public boolean isShowUserLevel;

    public HomeAdapter(Context context, String refer) {
        super(context, refer);
    }

    public HomeAdapter(Context context, String refer, AppAdGetListener appListner) {
        super(context, refer);
        this.mListener = appListner;
    }

    public void setDynamicActionListener(DynamicActionListener listener) {
        this.mDynamicActionListener = listener;
    }

    public void setOnDeleteVideoListener(DeleteRemoteVideoTask.OnDeleteVideoListener<Video> listener) {
        this.mDeleteVideoListener = listener;
    }

    public void setOnCardItemClickListener(OnCardItemClickListener onCardItemClickListener) {
        this.mOnCardItemClickListener = onCardItemClickListener;
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.mOnCommentClickListener = onCommentClickListener;
    }

    public void setLastWatchVideo(Video video) {
        this.mLastWatchVideo = video;
    }

    @Override
    public int getCardTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public void setShowUserLevel(boolean isShowUserLevel) {
        this.isShowUserLevel = isShowUserLevel;
    }

    /**
     * Branches are tested in order and the first match wins. For example, ct "v" with vdt "small"
     * under refer "pcollect" yields VIEW_TYPE_HISTORY_FAV, but the same card under refer
     * "ptop_qudan" yields VIEW_TYPE_BIG_VIDEO.
     */
    @Override
    public int getItemCardType(int pos) {
        // An empty or absent list returns id 0 without indexing into mList.
        if (CommonUtil.isEmpty(mList)) {
            return 0;
        }
        CardContent.Card card = mList.get(pos);
        if ("ptc".equals(card.ct)) {
            return VIEW_TYPE_PTC;
        } else if ("v".equals(card.ct)) {
            // A refer of "ptop_qudan" forces the big layout for every video card, ahead of the
            // history and favorite refers checked next.
            if ("big".equals(card.vdt) || "ptop_qudan".equals(mRefer)) {
                return VIEW_TYPE_BIG_VIDEO;
            } else if ("phis_video".equals(mRefer) ||
                    "pcollect".equals(mRefer) ||
                    "watch_later".equals(mRefer)) {
                return VIEW_TYPE_HISTORY_FAV;
            }
            return VIEW_TYPE_SMALL_VIDEO;
        } else if ("q".equals(card.ct)) { // 合集
            if ("big".equals(card.vdt)) { // 大列表
                return VIEW_TYPE_BIG_PLAYLIST;
            } else if ("top".equals(card.vdt)) {
                return VIEW_TYPE_TOP_PLAYLIST;
            } else {
                return VIEW_TYPE_PLAYLIST;
            }
        } else if ("h5_ad".equals(card.ct)) {
            return VIEW_TYPE_WAP_ENTER;
        } else if ("ad".equals(card.ct)) {
            return VIEW_TYPE_AD;
        } else if ("bdad".equals(card.ct)) {//百度原生广告
            // Only ad_type 1 and 5 have their own layouts; every other ad_type value uses the
            // standard native-ad card.
            if (card.ad_type == 1) {
                return VIEW_TYPE_BAIDU_NATIVE_BIG_AD;
            }
            if (card.ad_type == 5) {
                return VIEW_TYPE_BAIDU_NATIVE_FALL_AD; // 瀑布流广告
            }
            return VIEW_TYPE_BAIDU_NATIVE_AD;
        } else if ("live_u".equals(card.ct)) {
            return VIEW_TYPE_LIVE_USER;
        } else if ("trend".equals(card.ct)) {
            if (card.trend != null) {
                if ("trend_tuwen".equals(card.trend.type)) {
                    return VIEW_TYPE_DYNAMIC_PIC;
                } else {
                    return VIEW_TYPE_DYNAMIC_VIDEO;
                }
            }
            return 0;
        } else if ("live".equals(card.ct)) {
            if ("small".equals(card.vdt)) {
                return VIEW_TYPE_SMALL_LIVE;
            } else {
                return VIEW_TYPE_LIVE;
            }
        } else if ("prelive".equals(card.ct)) {
            return VIEW_TYPE_FORECAST_LIVE;
        } else if ("lives".equals(card.ct)) {
            return VIEW_TYPE_LIVE_NEW_STAR_VIEW;
        } else if ("tr_user".equals(card.ct)) {
            return VIEW_TYPE_USER;
        } else if ("wqad".equals(card.ct)) {
            if ("small".equals(card.vdt)) {
                return VIEW_TYPE_WAQU_SMALL_AD;
            }
            return VIEW_TYPE_WAQU_BIG_AD;
        } else if ("qudian".equals(card.ct)) {
            // A vdt for which StringUtil.isNull holds, or a vdt of "small", gives the small snap
            // card; any other vdt value gives the full snap card.
            if (!StringUtil.isNull(card.vdt) && !"small".equals(card.vdt)) {
                return VIEW_TYPE_FALL_SNAP;
            } else {
                return VIEW_TYPE_SMALL_SNAP; // 趣点
            }
        } else if ("comment".equals(card.ct)) {
            return VIEW_TYPE_COMMENT;
        } else if ("show_title".equals(card.ct)) {
            return VIEW_TYPE_TITLE;
        } else if ("topic".equals(card.ct)) {
            return VIEW_TYPE_TOPIC;
        } else if ("watch_again".equals(card.ct)) {
            return VIEW_TYPE_WATCH_AGAIN;
        } else if ("recom_lives".equals(card.ct)) {
            return VIEW_TYPE_RECOM_LIVES;
        } else if ("music".equals(card.ct)) {
            return VIEW_TYPE_MUSIC;
        } else if ("rec_tag".equals(card.ct)) {//推荐标签
            if (StringUtil.isNotNull(card.vdt) && "search".equals(card.vdt)) {
                return VIEW_TYPE_TAG_SEARCH;
            }
            return VIEW_TYPE_TAG;
        } else if ("local_ad".equals(card.ct)) {
            // A local_ad card with any vdt other than "topic" leaves the chain here and ends at
            // VIEW_TYPE_EMPTY.
            if ("topic".equals(card.vdt)) {
                return VIEW_TYPE_RECOM_TAG;
            }
        } else if ("article".equals(card.ct)) {
            if ("one".equals(card.vdt)) {
                return VIEW_TYPE_ARTICLE_ONE;
            }
            if ("two".equals(card.vdt)) {
                return VIEW_TYPE_ARTICLE_TWO;
            }
            return VIEW_TYPE_ARTICLE_ZERO;
        } else if ("comment_entrance".equals(card.ct)) {
            return VIEW_TYPE_COMMENT_ENTRANCE; // 评论入口
        }
        // Any ct not matched above, including a null ct, maps to the empty placeholder, because
        // "x".equals(null) is false.
        return VIEW_TYPE_EMPTY;
    }

    /**
     * Passed only into the small single-video card, which receives the position and card of the
     * item.
     */
    public interface OnCardItemClickListener {
        void onCardItemClick(int position, CardContent.Card card);
    }

    /**
     * Each id from getItemCardType has its own case here, except VIEW_TYPE_EMPTY, which reaches
     * the default branch; pos is not used to choose the class.
     */
    @Override
    public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup parent, int pos, int cardType) {
        AbstractCard<CardContent.Card> card = null;
        switch (cardType) {
            case VIEW_TYPE_PTC:
                card = new CardRecommTopicsForNewUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_BIG_VIDEO:
                card = new CardBigPicVideoView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_VIDEO:
                card = new CardCommonSingleVideoView(mContext, mRefer, mDeleteVideoListener, mOnCardItemClickListener);
                break;
            case VIEW_TYPE_PLAYLIST:
                card = new CardSmallPlayListView(mContext, mRefer);
                break;
            case VIEW_TYPE_AD:
                card = new CardRecomAd(mContext, mRefer);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_AD:
                card = new CardNativeAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_BIG_AD:
                card = new CardNativeBigAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_FALL_AD:
                card = new CardFallAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_LIVE_USER:
                card = new CardLiveUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE:
                // The same live id produces two different classes depending on refer: "point_like"
                // and "point_hot" get the fall layout, and all other refers get the big video
                // card.
                if ("point_like".equals(mRefer) ||
                        "point_hot".equals(mRefer)) {
                    card = new CardLiveFallView(mContext, mRefer);
                } else {
                    card = new CardLiveBigVideoView(mContext, mRefer);
                }
                break;
            case VIEW_TYPE_FORECAST_LIVE:
                card = new CardForecastLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE_NEW_STAR_VIEW:
                card = new CardLiveNewStarView(mContext, mRefer);
                break;
            case VIEW_TYPE_DYNAMIC_PIC:
                card = new CardDynamicPicView(mContext, mRefer, mDynamicActionListener);
                break;
            case VIEW_TYPE_USER:
                card = new CardGroupUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAQU_BIG_AD:
                card = new CardWaquBigAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAQU_SMALL_AD:
                card = new CardWaquSmallAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAP_ENTER:
                card = new CardWapEnterView(mContext, mRefer);
                break;
            case VIEW_TYPE_DYNAMIC_VIDEO:
                card = new CardPlaybackItemView(mContext, mRefer, mDynamicActionListener);
                break;
            case VIEW_TYPE_FALL_SNAP:
                card = new CardSnapView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_SNAP:
                card = new CardSmallSnapView(mContext, mRefer);
                break;
            case VIEW_TYPE_TITLE:
                card = new CardTitleView(mContext, mRefer);
                break;
            case VIEW_TYPE_TOPIC:
                card = new CardCommonTopicView(mContext, mRefer);
                break;
            case VIEW_TYPE_HISTORY_FAV:
                card = new CardHisFavItemView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT:
                card = new CardCommentView(mContext, mRefer, mOnCommentClickListener);
                break;
            case VIEW_TYPE_BIG_PLAYLIST:
                card = new CardBigPlayListView(mContext, mRefer);
                break;
            case VIEW_TYPE_TOP_PLAYLIST:
                card = new CardTopPlayListView(mContext, mRefer);
                break;
            case VIEW_TYPE_WATCH_AGAIN:
                card = new CardScanVideoAgainView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_LIVE:
                card = new CardSmallLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECOM_LIVES:
                card = new CardRecomLivesView(mContext, mRefer);
                break;
            case VIEW_TYPE_MUSIC:
                card = new CardMusicItemView(mContext, mRefer);
                break;
            case VIEW_TYPE_TAG:
                card = new CardTagView(mContext, mRefer);
                break;
            case VIEW_TYPE_TAG_SEARCH:
                card = new CardSearchTagView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECOM_TAG:
                // This card type also receives the adapter itself as a constructor argument.
                card = new CardRecomTagView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_ARTICLE_ZERO:
                card = new CardArticleZeroPicView(mContext, mRefer);
                break;
            case VIEW_TYPE_ARTICLE_ONE:
                card = new CardArticleOnePicView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT_ENTRANCE:
                card = new CardCommentEntranceView(mContext, mRefer);
                break;
            case VIEW_TYPE_ARTICLE_TWO:
                card = new CardArticleTwoPicView(mContext, mRefer);
                break;
            default:
                card = new CardEmptyView(mContext, mRefer);
        }

        // Set after construction so that every card type gets the refer ids and the adapter
        // back-reference, whichever constructor it used.
        card.mReferCid = mReferCid;
        card.mReferWid = mReferWid;
        card.mAdapter = this;

        return card;
    }

    /**
     * True only while the flag is set and the list is idle (mState 0); if either condition fails,
     * the result is false.
     */
    public boolean isAllowedAnim() {
        return allowedAnim && mState == 0;//判断是否允许刷新
    }

    /**
     * Only a real change of value schedules a refresh. Removing any pending message first means
     * quick toggles collapse into one: a change at 0 ms and another at 500 ms give a single
     * notifyDataSetChanged at about 1500 ms.
     */
    public void setAnimAllowedStatus(boolean allowedAnim) {
        if (allowedAnim != this.allowedAnim) {
            mHandler.removeMessages(NOTIFYDATE);
            mHandler.sendEmptyMessageDelayed(NOTIFYDATE, 1000);
        }

        // The field is assigned after scheduling, which is harmless because the refresh runs at
        // least 1000 ms later and will read the new value.
        this.allowedAnim = allowedAnim;
    }


    //listview滑动
    @Override
    public void onListViewScrollChanged(int newState) {
        LogUtil.d("animate1   =" + newState);
        // A repeated report of the same state is ignored. Only a move into state 0 schedules a
        // refresh; moving to a scrolling state does not cancel a refresh that is already pending.
        if (mState != newState) {
            this.mState = newState;
            if (mState == 0) {
                mHandler.removeMessages(NOTIFYDATE);
                mHandler.sendEmptyMessageDelayed(NOTIFYDATE, 1000);
            }
        }

    }

    /**
     * Registers this adapter for scroll-state callbacks, and a null grid is ignored. Without this
     * call mState stays 0, so isAllowedAnim depends only on the flag.
     */
    public void setListView(PullToRefreshStaggeredGridView listView) {
        if (listView != null) {
            listView.setOnListViewScrollChangeListener(this);
        }
    }
}
