/*
 * Shows a list of Video items as text-only rows with a title and a play count, and marks the row
 * whose video equals the one now playing. onBindViewHolder reads the video at the position into
 * the shared mVideo field. setViewInfo then fills the holder from that field, so it must run after
 * that assignment for the same position. Each bind also reports the video through
 * analyticsScanedWids with its topic cid and position.
 */
package com.belvilor.android.general_video.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerVideoAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

/**
 * 无图横向列表适配器
 */
@Deprecated
public class HRecyclerNoPicAdapter extends AbsRecyclerVideoAdapter {

    /**
     * Video of the row being bound. Set in onBindViewHolder and read by setViewInfo, so it only
     * reflects the most recent bind.
     */
    private Video mVideo;

    public HRecyclerNoPicAdapter(Context context, String flag) {
        super(context, flag);
    }

    @Override
    public View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_play_card_no_pic, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new PlayCardNoPicViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // An empty or missing list leaves the row untouched instead of indexing into it.
        if (CommonUtil.isEmpty(getList())) {
            return;
        }
        mVideo = (Video) getList().get(position);
        PlayCardNoPicViewHolder tHolder = (PlayCardNoPicViewHolder) holder;
        setViewInfo(tHolder);

        // A video without a topic reports an empty cid.
        analyticsScanedWids(mVideo, mVideo.getTopic() == null ? "" : mVideo.getTopic().cid, mRefer , position);
    }

    private void setViewInfo(PlayCardNoPicViewHolder tHolder) {
        tHolder.mVideoTitle.setText(mVideo.title);
        // The playing row gets a blue title, a text label and no icon. Every other row gets the
        // second text color, a filtered count and the play icon. Both branches set all three
        // properties so a recycled holder keeps nothing from an earlier row.
        if (mCurPlayVideo != null && mCurPlayVideo.equals(mVideo)) {
            tHolder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
            tHolder.mPlayCount.setText("正在播放");
            tHolder.mPlayCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tHolder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
            tHolder.mPlayCount.setText(CommonUtil.getFilterCount(mVideo.watchCount));
            tHolder.mPlayCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_num_flag, 0, 0, 0);
        }
    }

    public class PlayCardNoPicViewHolder extends AbsRecyclerViewHolder {
        public TextView mVideoTitle;
        public TextView mPlayCount;

        public PlayCardNoPicViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View view) {
            mVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);
            mPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
        }
    }
}
