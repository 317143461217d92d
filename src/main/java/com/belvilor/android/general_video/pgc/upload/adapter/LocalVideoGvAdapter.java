/*
 * Builds one cell per video in code: an ImageView loaded from the thumbnail path on disk, over a
 * TextView showing the duration formatted by StringUtil.generateTime. A recycled cell is reused,
 * and its children are read back by index, 0 for the image and 1 for the text, so that order of
 * addView calls must not change.
 */
package com.belvilor.android.general_video.pgc.upload.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * One grid cell per local video: its thumbnail from disk over its duration.
 */
public class LocalVideoGvAdapter extends AbsListAdapter<UploadingVideo> {

    public LocalVideoGvAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.addView(new ImageView(mContext));
            cell.addView(new TextView(mContext));
        }
        UploadingVideo video = mList.get(position);
        ImageLoaderUtil.loadImageFromDisk(video.videoImgPath, (ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(StringUtil.generateTime(video.duration));
        return cell;
    }
}
