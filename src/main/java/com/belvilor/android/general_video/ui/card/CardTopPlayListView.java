/*
 * Shows a ranked playlist card with its name, a follow button and up to three top videos in a
 * horizontal strip. setCardContent binds the playlist, resets the strip's scroll and fills the
 * slots. Clicks follow or unfollow through PlaylistKeeper, play a slot's video, or open the
 * playlist detail. A local broadcast receiver, registered while the view exists and is attached,
 * keeps the follow button in step with other screens, and the PlaylistKeeper listener callbacks
 * also redraw the button from mCard.playlist.liked.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.PlaylistKeeper;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.TopPlayListDetailActivity;

public class CardTopPlayListView extends AbstractCard<CardContent.Card> implements
        View.OnClickListener, PlaylistKeeper.PlActionListener {

    private TextView mTitleTv;
    private TextView mAttentionTv;
    private HorizontalScrollView mScrollView;
    private View mTop1RootView;
    private ImageView mTop1CoverIv;
    private TextView mTop1TitleTv;
    private View mTop2RootView;
    private ImageView mTop2CoverIv;
    private TextView mTop2TitleTv;
    private View mTop3RootView;
    private ImageView mTop3CoverIv;
    private TextView mTop3TitleTv;

    /**
     * Non-null exactly while a receiver is registered; the attach and detach hooks test it to
     * avoid registering twice.
     */
    private PlChangeReceiver mPlChangeReceiver;

    public CardTopPlayListView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardTopPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardTopPlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_top_playlist_view, this);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mAttentionTv = (TextView) findViewById(R.id.tv_attention);
        mScrollView = (HorizontalScrollView) findViewById(R.id.hsl_top_playlist);
        mTop1RootView = findViewById(R.id.item_top_1);
        ImageView top1TagIv = (ImageView) mTop1RootView.findViewById(R.id.tv_video_tag);
        mTop1CoverIv = (ImageView) mTop1RootView.findViewById(R.id.iv_video_cover);
        mTop1TitleTv = (TextView) mTop1RootView.findViewById(R.id.tv_video_title);

        mTop2RootView = findViewById(R.id.item_top_2);
        ImageView top2TagIv = (ImageView) mTop2RootView.findViewById(R.id.tv_video_tag);
        mTop2CoverIv = (ImageView) mTop2RootView.findViewById(R.id.iv_video_cover);
        mTop2TitleTv = (TextView) mTop2RootView.findViewById(R.id.tv_video_title);

        mTop3RootView = findViewById(R.id.item_top_3);
        ImageView top3TagIv = (ImageView) mTop3RootView.findViewById(R.id.tv_video_tag);
        mTop3CoverIv = (ImageView) mTop3RootView.findViewById(R.id.iv_video_cover);
        mTop3TitleTv = (TextView) mTop3RootView.findViewById(R.id.tv_video_title);

        // Rank badges are fixed per slot, so they are set once here rather than on each bind.
        top1TagIv.setImageResource(R.drawable.ic_no_1);
        top2TagIv.setImageResource(R.drawable.ic_no_2);
        top3TagIv.setImageResource(R.drawable.ic_no_3);

        setOnClickListener(this);
        mAttentionTv.setOnClickListener(this);
        mTop1RootView.setOnClickListener(this);
        mTop2RootView.setOnClickListener(this);
        mTop3RootView.setOnClickListener(this);
        findViewById(R.id.item_more).setOnClickListener(this);
        // Registered at construction, so the first attach finds mPlChangeReceiver already set and
        // does not register again.
        registerReceiver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that was detached, and so had its receiver cleared, registers again.
        if (mPlChangeReceiver == null) {
            registerReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init or onAttachedToWindow.
        unRegisterReceiver();
    }

    /**
     * Errors from unregistering are caught and logged, and the field is cleared either way so a
     * later attach can register afresh.
     */
    private void unRegisterReceiver() {
        if (mPlChangeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlChangeReceiver);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            mPlChangeReceiver = null;
        }
    }

    /**
     * Creates a new receiver on every call and overwrites the field, so callers must check
     * mPlChangeReceiver first, as onAttachedToWindow does.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pl_attention_change");
        mPlChangeReceiver = new PlChangeReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlChangeReceiver, filter);
    }

    @Override
    public void setCardContent(CardContent.Card data, int position, ViewGroup parent) {
        // Cards without a playlist are ignored, and the view keeps its previous content and
        // position.
        if (data == null || data.playlist == null) {
            return;
        }
        mCard = data;
        mPosition = position;
        // A reused view may still be scrolled from an earlier card, so the strip goes back to its
        // start.
        mScrollView.scrollTo(0, 0);
        setViewInfo();
    }

    private void setViewInfo() {
        mTitleTv.setText(mCard.playlist.name);
        updateAttentionStatus();
        // When CommonUtil.isEmpty reports the list, all three slots hide and no analytics event is
        // sent.
        if (CommonUtil.isEmpty(mCard.playlist.videos)) {
            mTop1RootView.setVisibility(View.GONE);
            mTop2RootView.setVisibility(View.GONE);
            mTop3RootView.setVisibility(View.GONE);
        } else {
            // The list size picks how many slots show: 1 fills slot one and hides two and three, 2
            // fills one and two, and 3 or more fill all three and ignore any extra videos.
            switch (mCard.playlist.videos.size()) {
                case 1:
                    setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
                    setVideoInfo(null, mTop2RootView, mTop2TitleTv, mTop2CoverIv);
                    setVideoInfo(null, mTop3RootView, mTop3TitleTv, mTop3CoverIv);
                    break;
                case 2:
                    setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
                    setVideoInfo(mCard.playlist.videos.get(1), mTop2RootView, mTop2TitleTv, mTop2CoverIv);
                    setVideoInfo(null, mTop3RootView, mTop3TitleTv, mTop3CoverIv);
                    break;

                default:
                    setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
                    setVideoInfo(mCard.playlist.videos.get(1), mTop2RootView, mTop2TitleTv, mTop2CoverIv);
                    setVideoInfo(mCard.playlist.videos.get(2), mTop3RootView, mTop3TitleTv, mTop3CoverIv);
                    break;
            }
            analyticsScanedPlids(mCard.playlist, getCardRefer(), mPosition);
        }
    }

    /**
     * A null video hides the slot; otherwise the slot is made visible again, since an earlier bind
     * may have hidden it.
     */
    private void setVideoInfo(ScanVideo scanVideo, View rootView, TextView title, ImageView cover) {
        if (scanVideo == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        title.setText(scanVideo.title);
        ImageLoaderUtil.loadImage(scanVideo.imgUrl, cover);
    }

    /**
     * Liked playlists show the followed label on the selected background with third-level text
     * color; others show the follow label on the default background with white text.
     */
    private void updateAttentionStatus() {
        if (mCard.playlist != null && mCard.playlist.liked) {
            mAttentionTv.setText(R.string.app_btn_attended);
            mAttentionTv.setBackgroundResource(R.drawable.bg_attention_btn_sel);
            mAttentionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
        } else {
            mAttentionTv.setText(R.string.app_btn_attend);
            mAttentionTv.setBackgroundResource(R.drawable.bg_attention_btn);
            mAttentionTv.setTextColor(getResources().getColor(R.color.text_color_white));
        }
    }

    @Override
    public void onClick(View v) {
        // The button toggles: a liked playlist is removed and any other is kept, with this view as
        // the listener whose callbacks redraw the button.
        if (v == mAttentionTv) {
            if (mCard.playlist != null) {
                if (mCard.playlist.liked) {
                    PlaylistKeeper.deletePlaylist(mContext, mCard.playlist, getCardRefer(), this, "");
                } else {
                    PlaylistKeeper.keepPlaylist(mContext, mCard.playlist, getCardRefer(), this, "");
                }
            }
        } else if (v == mTop1RootView) {
            // Slot views are hidden when their video is missing, so a tap here arrives only for a
            // slot that setViewInfo filled; slots two and three read indexes 1 and 2 the same way.
            if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
                ScanVideo scanVideo = mCard.playlist.videos.get(0);
                if (scanVideo != null) {
                    PlayActivity.invoke(mContext, scanVideo, mPosition, getCardRefer());
                }
            }
        } else if (v == mTop2RootView) {
            if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
                ScanVideo scanVideo = mCard.playlist.videos.get(1);
                if (scanVideo != null) {
                    PlayActivity.invoke(mContext, scanVideo, mPosition, getCardRefer());
                }
            }
        } else if (v == mTop3RootView) {
            if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
                ScanVideo scanVideo = mCard.playlist.videos.get(2);
                if (scanVideo != null) {
                    PlayActivity.invoke(mContext, scanVideo, mPosition, getCardRefer());
                }
            }
        } else {
            // Taps on the card body or the more item open the playlist detail, using getQuery() as
            // the query and falling back to mReferCid when StringUtil.isNull reports it.
            String query = "";
            if (StringUtil.isNull(getQuery())) {
                query = mReferCid;
            } else {
                query = getQuery();
            }
            TopPlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), query, "");
        }
    }

    /**
     * Listens for the 'action_pl_attention_change' local broadcast, which carries the changed
     * PlayList as the serializable 'extra_playlist' extra.
     */
    private class PlChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_pl_attention_change".equals(intent.getAction())) {
                PlayList pl = (PlayList) intent.getSerializableExtra("extra_playlist");
                // Only a matching playlist id is applied, so a change to another playlist leaves
                // this card alone; liked, isPinned and inSubFlow are copied before the button is
                // redrawn.
                if (pl != null && mCard != null && mCard.playlist != null
                        && StringUtil.isNotNull(pl.id)
                        && pl.id.equals(mCard.playlist.id)) {
                    mCard.playlist.liked = pl.liked;
                    mCard.playlist.isPinned = pl.isPinned;
                    mCard.playlist.inSubFlow = pl.inSubFlow;
                    updateAttentionStatus();
                }
            }
        }
    }

    /**
     * Callback of PlaylistKeeper.PlActionListener, for which this view passes itself on follow
     * clicks; it redraws the button from mCard.playlist.liked.
     */
    @Override
    public void keepPlSuccess() {
        updateAttentionStatus();
    }

    @Override
    public void delPlSuccess() {
        updateAttentionStatus();
    }
}
