/*
 * A horizontally scrolling strip of video cards under a clickable title row, which works in two
 * modes. In card mode, setData(int, Card) builds the list from a card's suggested videos or its
 * tag videos. In presenter mode, setData(int) asks a presenter for works, downloads or history,
 * and the results come back through onProvideVideos or onEmpty. mType, set by either setData,
 * decides the title, what a title click opens, what reaching the right end does and how results
 * become cards. A scroll listener stores the first visible position in mCard and calls onLoadRight
 * when the last card is fully visible, with isLoading stopping repeat calls.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.DownVideosPresenter;
import com.belvilor.android.general_video.presenter.MyHisVideosPresenter;
import com.belvilor.android.general_video.presenter.MyWorkRoomPresenter;
import com.belvilor.android.general_video.presenter.PresenterListener;
import com.belvilor.android.general_video.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.MyDownloadActivity;
import com.belvilor.android.general_video.ui.MyHistoryActivity;
import com.belvilor.android.general_video.ui.MyWorkRoomActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.TagDetailActivity;
import com.belvilor.android.general_video.ui.adapters.HRecyclerWithPicCardAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向视频列表
 */
public class HorizontalVideosView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener, View.OnClickListener, PresenterListener<Object>, AbsRecyclerViewHolder.OnItemClickListener {

    private HorizontalListView mHVListView;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout mHTitleLv;
    private TextView mHTitleTv, mHVCountTv;
    private ImageView mHTitleIv;

    private BaseActivity mContext;
    private int mType;
    /**
     * Mode values held in mType; setData(int, Card) picks GUASS_YOU_LIKE or MATERIAL itself, while
     * setData(int) takes WORKROOM, DOWNLOAD or HISTORY from the caller.
     */
    public static int WORKROOM = 0;//作品
    public static int GUASS_YOU_LIKE = 1;//猜你喜欢
    public static int MATERIAL = 2;//素材
    public static int DOWNLOAD = 3;//下载
    public static int HISTORY = 4;//历史

    /**
     * Set true by onLoadRight and cleared by every onScrolled, so an idle scroll state at the end
     * calls onLoadRight once until the list moves again.
     */
    private boolean isLoading;
    private HRecyclerWithPicCardAdapter mCardAdapter;
    /**
     * Card from the last non-null setData(int, Card); it carries the strip's scroll position
     * between bindings and stays null in presenter mode.
     */
    private CardContent.Card mCard;
    private MyWorkRoomPresenter mPresenter;

    public HorizontalVideosView(Context context) {
        super(context);
        // The cast needs the view to be inflated with a BaseActivity context, whose getRefer()
        // value goes to the adapter and to every activity launched from here.
        mContext = (BaseActivity) getContext();
        LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
        initView();
    }

    public HorizontalVideosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (BaseActivity) getContext();
        LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
        initView();
    }

    public HorizontalVideosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = (BaseActivity) getContext();
        LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
        initView();
    }

    private void initView() {
        mHTitleLv = (LinearLayout) findViewById(R.id.layout_horizontal_title);
        mHTitleTv = (TextView) findViewById(R.id.tv_horizontal_videos_title);
        mHTitleIv = (ImageView) findViewById(R.id.iv_horizontal_videos_title);
        mHVCountTv = (TextView) findViewById(R.id.tv_horizontal_videos_count);
        mHVListView = (HorizontalListView) findViewById(R.id.hlv_videos);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHVListView.setLayoutManager(mLayoutManager);
        mHVListView.setOnLoadMoreListener(this);
        mHTitleLv.setOnClickListener(this);

        mHVListView.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With no card, as in presenter mode, no position is stored and reaching the end
                // loads nothing.
                if (mCard != null) {
                    mCard.scrollPosition = mLayoutManager.findFirstVisibleItemPosition();
                    // Example: 5 videos plus the trailing "right" card give 6 items, so once index
                    // 5 is fully visible and no load is pending, onLoadRight runs.
                    if (!isLoading && mLayoutManager.findLastCompletelyVisibleItemPosition() == mCardAdapter.getList().size() - 1) {
                        onLoadRight();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any movement resets the guard, so the next time the scroll settles at the end it
                // can trigger again.
                isLoading = false;
            }
        });
    }

    /**
     * The adapter is made once and reused; later data only replaces its list through setList.
     */
    private void setAdapter(){
        if (mCardAdapter == null) {
            mCardAdapter = new HRecyclerWithPicCardAdapter(mContext, mContext.getRefer());
            mCardAdapter.setOnItemClickListener(this);
            mHVListView.setAdapter(mCardAdapter);
        }
    }

    /**
     * The type argument is not read; the mode comes from card.ct. A null card hides only the list
     * and leaves the title and count as they were.
     */
    public void setData(int type, CardContent.Card card) {
        if (card == null) {
            mHVListView.setVisibility(GONE);
            return;
        }

        mCard = card;
        // Restores the strip for a reused view: a stored position of 0 jumps to the start;
        // otherwise, if item 5 or later is shown, it jumps to item 2; in all other cases the
        // position is left alone.
        if (mCard.scrollPosition == 0) {
            mHVListView.scrollToPosition(0);
        } else if (mLayoutManager.findLastVisibleItemPosition() >= 5) {
            mHVListView.scrollToPosition(2);
        }

        mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
        List<CardContent.Card> mList;
        // Case-insensitive match on the card type; any other value, including null, falls into the
        // tag-video branch.
        if ("sug_video".equalsIgnoreCase(card.ct)) {//猜你喜欢
            mType = GUASS_YOU_LIKE;
            mHTitleTv.setText("猜你喜欢");
            if (CommonUtil.isEmpty(card.videos)) {
                mHVListView.setVisibility(GONE);
                return;
            }

            // The list may gain an extra "right" card at the end; see videoTransToCard.
            mList = videoTransToCard(card.ct, card.videos);
            mHVCountTv.setVisibility(GONE);
            mHTitleIv.setImageResource(R.drawable.ic_guess_you_like);
            mHVListView.setVisibility(VISIBLE);
        } else {//素材视频
            mType = MATERIAL;
            mHVCountTv.setVisibility(VISIBLE);
            // Returning here still keeps the card, so a later MATERIAL path checks its tagVideo
            // before reading the tag.
            if (card.tagVideo == null || CommonUtil.isEmpty(card.tagVideo.videos)) {
                mHVListView.setVisibility(GONE);
                return;
            }
            mHTitleIv.setImageResource(R.drawable.ic_material_tag_video);
            mHTitleTv.setText(card.tagVideo.tag);
            // The count shown is the tag's reported videoCount, not the number of videos in this
            // strip.
            mHVCountTv.setText(CommonUtil.getFilterCount(card.tagVideo.videoCount));

            mList = videoTransToCard(card.ct, card.tagVideo.videos);
            mHVListView.setVisibility(VISIBLE);
        }
        setAdapter();
        mCardAdapter.setList(mList);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created first so that presenter callbacks always have one to fill.
     */
    public void setData(int type) {
        mType = type;
        setAdapter();
        if (WORKROOM == type) {//我的工作
            mHTitleTv.setText("作品");
            mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
            mHTitleIv.setImageResource(R.drawable.ic_my_works);
            // Hides the list and count when logged out or when nothing has been loaded yet;
            // onProvideVideos shows them again once data arrives.
            if((mCardAdapter == null || CommonUtil.isEmpty(mCardAdapter.getList()))
                    || !Session.getInstance().isLogined()){
                mHVListView.setVisibility(GONE);
                mHVCountTv.setVisibility(GONE);
            }
            // A new presenter is made and asked for data on every call while logged in; when
            // logged out nothing is requested.
            if (Session.getInstance().isLogined()) {
                mPresenter = new MyWorkRoomPresenter();
                mPresenter.getData(this, mContext.getRefer());
            }
        } else if (DOWNLOAD == type) {//我的下载
            mHTitleTv.setText("我的下载");
            mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
            mHTitleIv.setImageResource(R.drawable.ic_my_download);
            // Downloads and history are fetched whether or not the user is logged in; a fresh
            // presenter is used each time.
            DownVideosPresenter presenter = new DownVideosPresenter();
            presenter.getDownVideos(this);
        }else if(HISTORY == type){//我的历史记录
            mHTitleTv.setText("观看历史");
            mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));

            mHTitleIv.setImageResource(R.drawable.ic_my_histroy);
            MyHisVideosPresenter presenter = new MyHisVideosPresenter();
            presenter.getHisVideos(this);
        }
    }

    public TextView getTitleTv() {
        return mHTitleTv;
    }

    /**
     * Nothing is loaded when the left end is reached.
     */
    @Override
    public void onLoadLeft() {

    }

    /**
     * The card modes open the full list screen, and the other modes only scroll. In every mode the
     * strip then scrolls back to item 2, so it no longer sits at the end.
     */
    @Override
    public void onLoadRight() {
        isLoading = true;
        if (GUASS_YOU_LIKE == mType) {//猜你喜欢
            GuessLikeVideoActivity.invoke(mContext, mContext.getRefer());
        } else if (MATERIAL == mType) {//素材
            TagDetailActivity.invoke(mContext, mContext.getRefer(), mCard.tagVideo.tag);
        }
        mHVListView.smoothScrollToPosition(2);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the title row are handled here; item clicks go to onItemClick.
        if (view == mHTitleLv) {
            if (WORKROOM == mType) {//我的作品
                if (!Session.getInstance().isLogined()) {
                    // A logged-out user is sent to the login screen instead of the workroom.
                    LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), "", "lgin");
                    return;
                } else {
                    MyWorkRoomActivity.invoke(mContext, mContext.getRefer());
                }
            } else if (MATERIAL == mType && mCard.tagVideo != null) {//素材
                TagDetailActivity.invoke(mContext, mContext.getRefer(), mCard.tagVideo.tag);
            } else if (GUASS_YOU_LIKE == mType) {
                GuessLikeVideoActivity.invoke(mContext, mContext.getRefer());
            } else if(DOWNLOAD == mType){
                MyDownloadActivity.invoke(mContext, mContext.getRefer());
            }else if (HISTORY == mType){
                MyHistoryActivity.invoke(mContext, mContext.getRefer());
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only history items start playback, and only when the adapter's list has a card with a
        // video at that position; the position is passed on as the item index.
        if (HISTORY == mType && mCardAdapter != null && !CommonUtil.isEmpty(mCardAdapter.getList())
                && mCardAdapter.getList().get(position) != null && mCardAdapter.getList().get(position).video != null) {
            PlayActivity.invoke(mContext, mCardAdapter.getList().get(position).video, position, mContext.getRefer());
        }
    }

    @Override
    public void onEmpty() {
        mHVListView.setVisibility(GONE);
        mHVCountTv.setVisibility(GONE);
    }

    @Override
    public void onProvideVideos(List<Object> list, boolean isHideFooter) {
        // An empty list hides only the count and leaves the list's visibility as it was.
        if (!CommonUtil.isEmpty(list)) {
            mHVCountTv.setVisibility(VISIBLE);
            // Downloads and history count the returned items, so 3 downloads show
            // getFilterCount(3). Works show the presenter's total instead.
            if(DOWNLOAD == mType || HISTORY == mType){
                mHVCountTv.setText(CommonUtil.getFilterCount(list.size()));
            }else {
                mHVCountTv.setText(CommonUtil.getFilterCount(mPresenter.getTotalSnaps()));
            }

            mHVListView.setVisibility(VISIBLE);
            if (WORKROOM == mType) {//我的作品
                // Work results are already Card objects and are used as they are. Download and
                // history results are Video objects wrapped in cards of type "download" or
                // "history".
                mCardAdapter.setList(transToCard(list));
                mCardAdapter.notifyDataSetChanged();
            } else if (DOWNLOAD == mType) {
                mCardAdapter.setList(transToCard("download", list));
                mCardAdapter.notifyDataSetChanged();
            }else if(HISTORY ==mType){
                mCardAdapter.setList(transToCard("history", list));
                mCardAdapter.notifyDataSetChanged();
            }
        } else {
            mHVCountTv.setVisibility(GONE);
        }
    }

    @Override
    public void onProvideTopics(List<Topic> list) {

    }

    /**
     * Casts each element to Video, which throws ClassCastException for any other type.
     */
    private List<Video> transToVideo(List<Object> list) {
        List<Video> videos = new ArrayList<Video>();
        for (Object object : list) {
            videos.add((Video) object);
        }
        return videos;
    }

    /**
     * Each element must already be a CardContent.Card, or the cast throws ClassCastException.
     */
    private List<CardContent.Card> transToCard(List<Object> list) {
        List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
        for (Object object : list) {
            cards.add((CardContent.Card) object);
        }
        return cards;
    }

    /**
     * Wraps each video in a card of the given type. With 5 or more videos, a card of type "right"
     * with no video is added at the end. For example, 5 videos give 6 cards and 4 videos give 4.
     * The last card, the extra one if it was added, is what the scroll listener waits to see
     * fully.
     */
    private List<CardContent.Card> videoTransToCard(String ct, List<Video> list) {
        List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
        for (Video video : list) {
            CardContent.Card card = new CardContent.Card();
            card.ct = ct;
            card.video = video;
            cards.add(card);
        }
        if (cards.size() >= 5) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "right";
            cards.add(card);
        }
        return cards;
    }

    /**
     * Unlike videoTransToCard, no trailing "right" card is added, so download and history strips
     * end at their last video.
     */
    private List<CardContent.Card> transToCard(String ct, List<Object> list) {
        List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
        for (Object object : list) {
            CardContent.Card card = new CardContent.Card();
            card.ct = ct;
            card.video = (Video) object;
            cards.add(card);
        }
        return cards;
    }
}
