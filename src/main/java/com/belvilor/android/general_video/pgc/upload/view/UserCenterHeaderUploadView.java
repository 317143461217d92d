/*
 * A list card that shows one of the user's playlists: its title, rename review status, up to three
 * thumbnails and a capped video count. setCardContent is the entry point: it fixes the refer tag,
 * inflates or looks up the views, stores the position and playlist, fills the content and records
 * an analytics event. onClick opens either a playlist detail screen (a top variant when type is 2)
 * or the player, depending on which region was tapped. The edit icon opens a rename dialog whose
 * success callback updates the card in place. The refer, query, context and category fields come
 * from AbstractCard.
 */
package com.belvilor.android.general_video.pgc.upload.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopPlayListDetailActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import io.vov.vitamio.utils.StringUtils;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import unnamed.ConfirmDialog;
import com.belvilor.android.general_video.ui.adapters.PlayListAdapter;
import unnamed.PlaylistUpdater;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.framework.utils.CommonUtil;

public class UserCenterHeaderUploadView extends AbstractCard<PlayList>
        implements View.OnClickListener{

    /**
     * Index of this card in its list, passed on to PlayActivity when a thumbnail is tapped.
     */
    private int mPosition;
    private PlayListAdapter mAdapter;

    protected TextView mPlaylistTitleTv;
    protected RelativeLayout mFirstVideoLayout;
    protected RelativeLayout mSecondVideoLayout;
    protected RelativeLayout mThirdVideoLayout;

    protected ImageView mEditPgcPlIV;

    protected TextView mFirstVideoTitleTv;
    protected TextView mFirstVideoDurationTv;

    protected TextView mSecondVideoTitleTv;
    protected TextView mSecondVideoDurationTv;

    protected TextView mVideoCountTv;

    protected ImageView mFirstVideoIV;
    protected ImageView mSecondVideoIV;
    protected ImageView mThirdVideoIV;

    TextView mStatus;

    /**
     * Set by setCardContent; onClick and the rename callback all read this playlist.
     */
    PlayList  mPlayList;

    @Override
    public void setCardContent(PlayList item, int position, ViewGroup parent) {
        // A null item is skipped, so the card keeps whatever it showed before.
        if (item != null) {
            // Every item gets the fixed refer "user_qd" before analytics and navigation use
            // mRefer.
            mRefer = "user_qd";
            initView();
            mPosition = position;
            mPlayList  = item;
            setPlaylistInfo();
            analyticsScanedPlids(mPlayList,mRefer,position);
        }
    }

    public UserCenterHeaderUploadView(Context context, String tag) {
        super(context,tag);
    }

    public UserCenterHeaderUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterHeaderUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView(){
        // A null title view means the layout has not been inflated yet, so inflation happens once
        // per card. The lookups below run again on every call.
        if (mPlaylistTitleTv == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.user_center_header_upload_view, this);
        }
        mPlaylistTitleTv= (TextView) findViewById(R.id.tv_pl_title);
        mFirstVideoLayout = (RelativeLayout) findViewById(R.id.rlayout_first_video);
        mSecondVideoLayout = (RelativeLayout) findViewById(R.id.rlayout_second_video);
        mThirdVideoLayout = (RelativeLayout) findViewById(R.id.rlayout_third_video);
        mStatus = (TextView) findViewById(R.id.status);
        mEditPgcPlIV = (ImageView)findViewById(R.id.iv_pgc_pl_edit);

        // The third slot is a square of side w, and the first two slots are w*375/240 wide and w
        // tall. For example, w = 240 gives 375 x 240 for the first two slots.
        mThirdVideoLayout.getLayoutParams().width =  this.mesureImageWidth();
        mThirdVideoLayout.getLayoutParams().height =  this.mesureImageWidth();
        mFirstVideoLayout.getLayoutParams().width = this.mesureImageWidth()*375/240;
        mFirstVideoLayout.getLayoutParams().height = this.mesureImageWidth();
        mSecondVideoLayout.getLayoutParams().width = this.mesureImageWidth()*375/240;
        mSecondVideoLayout.getLayoutParams().height = this.mesureImageWidth();

        mFirstVideoTitleTv = (TextView) findViewById(R.id.tv_first_title);
        mSecondVideoTitleTv = (TextView) findViewById(R.id.tv_second_title);
        mFirstVideoDurationTv = (TextView) findViewById(R.id.tv_first_duration);
        mSecondVideoDurationTv = (TextView) findViewById(R.id.tv_second_duration);

        mFirstVideoIV = (ImageView) findViewById(R.id.iv_first_video);
        mSecondVideoIV = (ImageView) findViewById(R.id.iv_second_video);
        mThirdVideoIV = (ImageView) findViewById(R.id.iv_third_video);
        mVideoCountTv= (TextView) findViewById(R.id.tv_video_count);

        mFirstVideoLayout.setOnClickListener(this);
        mSecondVideoLayout.setOnClickListener(this);
        mThirdVideoLayout.setOnClickListener(this);

        mEditPgcPlIV.setOnClickListener(this);

        setOnClickListener(this);
    }

    /**
     * Divides the screen width, minus 30dp of margin, into a 240/990 share. For example, a 1080px
     * screen with 30dp = 90px gives (1080-90)*240/990 = 240. The integer math truncates.
     */
    private int mesureImageWidth(){
        // Screen width is initialised lazily the first time it is still zero.
        if(ScreenUtil.screenWidth==0){
            ScreenUtil.initScreenWidth(mContext);
        }
        return (ScreenUtil.screenWidth-ScreenUtil.dip2px(mContext,30.0F))*240/990;
    }

    protected void setPlVideoInfo(PlayList playList){
        // Status priority: a sensitive name wins over renameStatus 1 (pending review), which wins
        // over 3 (rejected). Any other state hides the label.
        if(playList.sensitive){
            mStatus.setVisibility(VISIBLE);
            mStatus.setText("名字不和谐");
        }else if(playList.renameStatus == 1){
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText("待审核");
        }else if(playList.renameStatus == 3){
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText("未通过");
        }else{
            mStatus.setVisibility(View.GONE);
        }
        // With no videos, the texts and count are hidden and all three slots show the loading
        // placeholder stretched with FIT_XY.
        if(CommonUtil.isEmpty(playList.videos)) {
            mFirstVideoTitleTv.setVisibility(View.GONE);
            mSecondVideoTitleTv.setVisibility(View.GONE);
            mFirstVideoDurationTv.setVisibility(View.GONE);
            mSecondVideoDurationTv.setVisibility(View.GONE);
            mVideoCountTv.setVisibility(View.GONE);
            mFirstVideoIV.setImageResource(R.drawable.bg_video_loading);
            mSecondVideoIV.setImageResource(R.drawable.bg_video_loading);
            mThirdVideoIV.setImageResource(R.drawable.bg_video_loading);

            mFirstVideoIV.setScaleType(ImageView.ScaleType.FIT_XY);
            mSecondVideoIV.setScaleType(ImageView.ScaleType.FIT_XY);
            mThirdVideoIV.setScaleType(ImageView.ScaleType.FIT_XY);

        }else{

            mVideoCountTv.setVisibility(View.VISIBLE);
            // Shows playList.total rather than the list size, capped at 9999.
            mVideoCountTv.setText(String.valueOf(playList.total > 9999 ? 9999 : playList.total));
            setVideoInfo(playList.videos.get(0), mFirstVideoTitleTv, mFirstVideoDurationTv, mFirstVideoIV);

            if(playList.videos.size() > 1){
                setVideoInfo(playList.videos.get(1), mSecondVideoTitleTv, mSecondVideoDurationTv, mSecondVideoIV);
            }else{
                // Passing null clears the second slot so that a recycled card does not keep an
                // earlier video.
                setVideoInfo(null, mSecondVideoTitleTv, mSecondVideoDurationTv, mSecondVideoIV);
            }

            // The third slot shows only a cover image with no title; a missing or null third entry
            // falls back to the placeholder.
            if(playList.videos.size() > 2 && playList.videos.get(2) != null){
                ImageUtil.loadImage(playList.videos.get(2).imgUrl, mThirdVideoIV);
                mThirdVideoIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                mThirdVideoIV.setImageResource(R.drawable.bg_video_loading);
                mThirdVideoIV.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        }
    }
    /**
     * Fills one slot. A null video hides the title and duration and shows the stretched
     * placeholder. Otherwise the cover is centre-cropped. Duration is in seconds and is multiplied
     * by 1000L as a long to give milliseconds for generateTime.
     */
    private void setVideoInfo(Video video, TextView videoTitleTv, TextView videoDurationTv,
                              ImageView imgView) {
        if(video != null){
            videoTitleTv.setVisibility(View.VISIBLE);
            videoDurationTv.setVisibility(View.VISIBLE);
            videoTitleTv.setText(video.title);
            videoDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtil.loadImage(video.imgUrl, imgView);
        }else{
            videoTitleTv.setVisibility(View.GONE);
            videoDurationTv.setVisibility(View.GONE);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setImageResource(R.drawable.bg_video_loading);
        }

    }

    @Override
    public void onClick(View v) {
        // Any exception during navigation or dialog setup is logged and swallowed, so the tap
        // simply has no effect.
        try{
            String wmid;
            // The id passed to detail screens is mQuery when present, otherwise mReferCid.
            if (StringUtil.isNull(mQuery)) {
                wmid = mReferCid;
            } else {
                wmid = mQuery;
            }
            // The last argument tells the detail screen which area was tapped: "name" for the card
            // itself, "vpic" for a thumbnail, "num" for the count slot.
            if(v == this){
                if (mPlayList.type == 2) {
                    TopPlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "name");
                } else {
                    PlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "name");
                }
            }else if(v == mFirstVideoLayout){
                // The first thumbnail plays the first video; with no videos it opens the playlist
                // detail instead.
                if( CommonUtil.isEmpty(mPlayList.videos) || mPlayList.videos.size() == 0){
                    if (mPlayList.type == 2) {
                        TopPlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "vpic");
                    } else {
                        PlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "vpic");
                    }
                }else{
                    PlayActivity.invoke(mContext,mPlayList.videos.get(0),mPosition,mRefer,mReferCid,mQuery);
                }

            }else if(v== mSecondVideoLayout){
                // The second thumbnail plays the second video only when one exists; otherwise it
                // opens the detail screen.
                if(!CommonUtil.isEmpty(mPlayList.videos) && mPlayList.videos.size()>1){
                    PlayActivity.invoke(mContext,mPlayList.videos.get(1),mPosition,mRefer,mReferCid,mQuery);
                }else{
                    if (mPlayList.type == 2) {
                        TopPlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "vpic");
                    } else {
                        PlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "vpic");
                    }
                }
            }else if(v== mThirdVideoLayout) {
                // The third slot always opens the detail screen and never plays a video.
                if (mPlayList.type == 2) {
                    TopPlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "num");
                } else {
                    PlayListDetailActivity.invoke(mContext, mPlayList, mRefer, wmid, "num");
                }
            }else if(v == mEditPgcPlIV){
                if(mPlayList != null) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
                    builder.setInputText(mPlayList.name);
                    builder.setTitle("修改趣单名称");
                    builder.setHint("请输入新趣单名称");
                    builder.setPositiveButton(R.string.app_sure,
                            new ConfirmDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final String input) {
                                    // Input that is blank after trimming is rejected with a toast.
                                    // Valid input is sent to the updater untrimmed.
                                    if (StringUtil.isNull(input.trim())) {
                                        CommonUtil.showToast(mContext, "趣单名称不能为空", 0);
                                        return;
                                    } else {
                                        new PlaylistUpdater().updateName(mContext, mPlayList.id, input, new PlaylistUpdater.OnUpdateListener() {

                                            @Override
                                            public void updatePlSuccess() {
                                                // After a successful rename the title is updated
                                                // locally and marked as pending review, matching the
                                                // renameStatus 1 label.
                                                mPlaylistTitleTv.setText(input);
                                                mStatus.setVisibility(View.VISIBLE);
                                                mStatus.setText("待审核");
                                            }
                                        });
                                    }
                                }

                            });

                    // Cancel has an empty handler and takes no extra action.
                    builder.setNegativeButton(R.string.app_cancel,
                            new ConfirmDialog.OnButtonClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, String input) {

                                }
                            });
                    // The dialog is shown only while the host activity is not finishing. mContext
                    // is cast to Activity here, so any cast failure is caught and logged by the
                    // handler below.
                    if(!((Activity) mContext).isFinishing()){
                        builder.create().show();
                    }
                }
            }
        }catch(Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * Depends on initView having run and mPlayList being set, which setCardContent does in that
     * order.
     */
    private void setPlaylistInfo() {
        Log.e("waaqu", "waqu===" + mPlayList.name);
        mPlaylistTitleTv.setText(mPlayList.name);
        setPlVideoInfo(mPlayList);
    }
}
