/*
 * Builds each row in code as a LocalVideoView holding a date TextView over a three-column grid,
 * then lets initView set up that view. The children are added with their ids before initView runs.
 * A recycled convertView is reused as it is, so only setLocalVideo runs for it with that row's
 * list of videos. Each new row is also given the type passed to the adapter.
 */
package com.belvilor.android.general_video.pgc.upload.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.view.LocalVideoView;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;

import java.util.List;

/**
 * 选择本地视频: one row per day, a LocalVideoView with the date over a grid of that day's videos.
 */
public class ChooseVideoAdapter extends AbsListAdapter<List<UploadingVideo>> {

    private int mType;

    public ChooseVideoAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalVideoView view = (LocalVideoView) convertView;
        if (view == null) {
            view = new LocalVideoView(mContext, mType);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mContext);
            title.setId(R.id.tv_video_create_time);
            view.addView(title);
            GridViewForScrollView grid = new GridViewForScrollView(mContext);
            grid.setId(R.id.gv_local_video_view);
            grid.setNumColumns(3);
            view.addView(grid);
            view.initView(view);
        }
        view.setLocalVideo(mList.get(position));
        return view;
    }
}
