/*
 * Shows one grid of local videos under a title holding the first video's creation date. A tap
 * either returns the video to the choosing screen for upload or, in type 2, opens the crop screen.
 * Before returning a video, the tap checks the UploadingVideoDao table for an active upload of the
 * same path and lets the user rename the video in a dialog. Call initView with a view containing
 * the grid and title before setLocalVideo, because setViewData uses both widgets.
 */
package com.belvilor.android.general_video.pgc.upload.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.general_video.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.general_video.pgc.upload.adapter.LocalVideoGvAdapter;
import com.belvilor.android.general_video.pgc.view.UserUploadVideoDialog;
import com.belvilor.android.general_video.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.List;

public class LocalVideoView extends LinearLayout implements AdapterView.OnItemClickListener {

    private Context context;
    private TextView title;
    private GridViewForScrollView gridView;
    private LocalVideoGvAdapter localLocalVideoGvAdapter;
    private List<UploadingVideo> uploadVideos;
    /**
     * The type given to the first constructor; 2 routes taps to the crop screen and any other
     * value to the upload return path.
     */
    private int mType;

    public LocalVideoView(Context context, int type) {
        super(context);
        this.context = context;
        mType = type;
    }

    /**
     * This constructor leaves context null and mType at 0, so taps take the upload path, and
     * setViewData hands a null context to the adapter.
     */
    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the widgets up in the passed view rather than inflating a layout of its own; the grid
     * reports taps to this class.
     */
    public void initView(View view) {

        gridView = (GridViewForScrollView) view.findViewById(R.id.gv_local_video_view);
        gridView.setOnItemClickListener(this);
        title = (TextView) view.findViewById(R.id.tv_video_create_time);
    }

    /**
     * Replaces the list and rebuilds the adapter at once, so initView must already have run.
     */
    public void setLocalVideo(List<UploadingVideo> uploadVideos) {
        this.uploadVideos = uploadVideos;
        setViewData();
    }

    public void setViewData() {
        // Each call makes a new adapter instead of refreshing the old one.
        localLocalVideoGvAdapter = new LocalVideoGvAdapter(context);
        localLocalVideoGvAdapter.setList(uploadVideos);
        gridView.setAdapter(localLocalVideoGvAdapter);
        // Only the first video's createTime sets the date title, so every video in the list is
        // expected to share that date. An empty list throws here.
        title.setText(DateHelper.formatCreateTime(Long.valueOf(uploadVideos.get(0).createTime), "yyyy年MM月dd日"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // type 2 hands the chosen video to the snap crop screen instead of uploading it
        if (mType != 2) {
            List<UploadingVideo> videoList = null;
            try {
                // Finds rows with the same videoPath whose status is anything other than 101; a
                // match counts as the file already being uploaded.
                videoList = DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq(uploadVideos.get(position).videoPath)).where(UploadingVideoDao.Properties.status.notEq(101)).list();
            } catch (Exception e) {
                // If the query throws, the exception is logged and videoList stays null.
                LogUtil.e(e);
            }

            if (!CommonUtil.isEmpty(videoList)) {
                // The toast tells the user the video is already uploading and to retry later; the
                // screen stays open.
                CommonUtil.showToast(getContext(), "视频正在上传中，请稍后重试！", Toast.LENGTH_SHORT);
            } else {
                final UploadingVideo video = uploadVideos.get(position);
                UserUploadVideoDialog mEventDialog = new UserUploadVideoDialog(context);
                mEventDialog.showDialog(video.title, "upload");
                mEventDialog.setPositiveOnClickListener(new UserUploadVideoDialog.PositiveListener() {
                    @Override
                    public void positiveOnClick(String content) {
                        // An empty entry keeps the original title, so just confirming the dialog
                        // uploads under the existing name.
                        if (StringUtil.isNotNull(content)) {
                            video.title = content;
                        }
                        // The chosen video goes back as the RESULT_OK intent. The cast requires
                        // this view to live inside ChooseVideoActivity, which then finishes.
                        Intent intent = new Intent(context, UploadControlActivity.class);
                        intent.putExtra(UploadControlActivity.UPLOAD_VIDEO, video);
                        ((ChooseVideoActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((ChooseVideoActivity) context).finish();
                    }
                });
            }
        } else {
            UploadingVideo video = uploadVideos.get(position);
            // Type 2 skips the upload check and the rename dialog, passing only the file path to
            // the crop screen.
            SnapVideoCropActivity.invoke((Activity) getContext(), video.videoPath, true, "upload", "");
        }
    }
}
