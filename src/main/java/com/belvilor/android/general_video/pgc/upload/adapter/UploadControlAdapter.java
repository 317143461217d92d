/*
 * Lists upload rows as UploadView cards, removes videos and carries UploadHandler, which it gives
 * to UploadControler when built. Local videos are deleted from the database and the list at once.
 * Server videos are removed only after a DeleteVideo request succeeds. Progress messages update
 * the text views of the one bound row. Other messages find the local row with the same videoPath
 * and either drop it or copy its new status. mList is shared by add, removeVideo, findLocal and
 * the handler, and all of them run on the main thread.
 */
package com.belvilor.android.general_video.pgc.upload.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.general_video.pgc.upload.manager.UploadControler;
import com.belvilor.android.general_video.pgc.upload.response.DeleteVideoResponse;
import com.belvilor.android.general_video.pgc.upload.view.UploadView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import java.util.ArrayList;

/**
 * 上传管理列表. Its handler takes the upload messages of UploadControler and ResuambleUpload:
 * 1 progress, 4 uploaded, any other what a new status of the uploading video.
 */
public class UploadControlAdapter extends AbsCardAdapter<UploadingVideo> {
    /**
     * Bundle keys under which progress messages carry the bytes sent so far and the total.
     */
    public static final String CURRENT_SIZE = "current_size";
    public static final String TOTAL_SIZE = "total_size";

    /**
     * The same handler is given to UploadControler and used by rows through setUploadView.
     */
    public UploadHandler handler;

    public UploadControlAdapter(Context context, String refer) {
        super(context, refer);
        handler = new UploadHandler();
        // Each new adapter replaces the controller's handler, so messages reach only the most
        // recently created adapter.
        UploadControler.getInstance().setHandler(handler);
    }

    @Override
    public int getCardTypeCount() {
        // Every row is an UploadView, so there is one card type and every position returns type 0.
        return 1;
    }

    @Override
    public int getItemCardType(int position) {
        return 0;
    }

    @Override
    public AbstractCard<UploadingVideo> onCreateItemCard(ViewGroup parent, int position, int type) {
        return new UploadView(mContext, mRefer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row needs this adapter and its position before it is bound.
        UploadView card = convertView instanceof UploadView ? (UploadView) convertView : new UploadView(mContext, mRefer);
        // setAdapter runs on reused cards too, so a recycled row always knows its current
        // position.
        card.setAdapter(this, position);
        return super.getView(position, card, parent);
    }

    /**
     * The list is created lazily. The position must lie between 0 and the list size, or
     * ArrayList.add throws.
     */
    public void add(int position, UploadingVideo video) {
        if (mList == null) {
            mList = new ArrayList<UploadingVideo>();
        }
        mList.add(position, video);
    }

    /**
     * A local record is dropped at once, stopping its upload if it is the one running; a server
     * video is deleted on the server first.
     */
    public void removeVideo(UploadingVideo video, int position) {
        if (video.isLocal) {
            UploadingVideo running = UploadControler.getInstance().uploadingVideo;
            // Rows match the running upload by videoPath, so only the upload of this exact file is
            // stopped.
            if (running != null && video.videoPath != null && video.videoPath.equals(running.videoPath)) {
                UploadControler.getInstance().stop();
            }
            DaoManager.getDao(UploadingVideoDao.class).delete(video);
            mList.remove(video);
            notifyDataSetChanged();
        } else {
            // 1 is Volley's Request.Method.POST. The row stays listed until the server confirms
            // the delete.
            new DeleteVideo(video).start(1, DeleteVideoResponse.class);
        }
    }

    /** The list row that stands for the local file of the given video, or null. */
    private UploadingVideo findLocal(UploadingVideo video) {
        // Only local rows are matched, by videoPath, and the first match wins. A null video or an
        // empty list gives null.
        if (mList != null && video != null) {
            for (UploadingVideo v : mList) {
                if (v.isLocal && v.videoPath != null && v.videoPath.equals(video.videoPath)) {
                    return v;
                }
            }
        }
        return null;
    }

    private class DeleteVideo extends GsonRequestWrapper<DeleteVideoResponse> {
        private UploadingVideo mVideo;

        private DeleteVideo(UploadingVideo video) {
            mVideo = video;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().DELETE_VIDEO;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            // The server identifies the video to delete by its wid.
            params.put("wid", mVideo.wid);
            PostParams.generalPubParams(params);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            CommonUtil.showToast(mContext, "删除失败", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            CommonUtil.showToast(mContext, "删除失败", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onSuccess(DeleteVideoResponse response) {
            if (response != null && response.success) {
                // The row is removed by equality on the same object passed to removeVideo, so a
                // list rebuilt in the meantime may no longer hold it.
                mList.remove(mVideo);
                notifyDataSetChanged();
            } else {
                CommonUtil.showToast(mContext, "删除失败", Toast.LENGTH_SHORT);
            }
        }
    }

    public class UploadHandler extends Handler {
        private TextView mProgressTv;
        private TextView mSpeedTv;
        private UploadingVideo mVideo;
        private long mPreSize;
        private long mPreTime;

        /**
         * Binds the row of the video being uploaded; progress messages for it update these views.
         */
        public void setUploadView(TextView progressTv, TextView speedTv, UploadingVideo video, int position) {
            // Progress messages whose video has a different videoPath than this one are ignored.
            mProgressTv = progressTv;
            mSpeedTv = speedTv;
            mVideo = video;
        }

        @Override
        public void handleMessage(Message msg) {
            UploadingVideo video = (UploadingVideo) msg.getData().getSerializable(UploadControlActivity.UPLOAD_VIDEO);
            if (msg.what == 1) {
                // A progress message for any video other than the bound one is dropped without
                // touching the views.
                if (mVideo == null || video == null || mVideo.videoPath == null || !mVideo.videoPath.equals(video.videoPath)) {
                    return;
                }
                long cur = msg.getData().getLong(CURRENT_SIZE);
                long total = msg.getData().getLong(TOTAL_SIZE);
                long now = System.currentTimeMillis();
                // The total > 0 check avoids dividing by zero. For example, cur 512000 and total
                // 2048000 give 25%.
                if (total > 0) {
                    mProgressTv.setText(mContext.getString(R.string.upload_video_progress) + " " + (cur * 100 / total) + "%");
                }
                // KB per second since the previous progress message; the first one shows nothing.
                if (mPreTime > 0 && now > mPreTime && cur >= mPreSize) {
                    // Integer arithmetic: 1048576 more bytes in 2000 ms gives
                    // 1048576*1000/2000/1024 = 512 KB/s. The cur >= mPreSize check skips a
                    // negative value when a new upload restarts its count.
                    mSpeedTv.setText((cur - mPreSize) * 1000 / (now - mPreTime) / 1024 + "KB/s");
                }
                mPreSize = cur;
                mPreTime = now;
                return;
            }
            // Status messages apply only to a local row with the same path; any other message is
            // ignored.
            UploadingVideo row = findLocal(video);
            if (row == null) {
                return;
            }
            if (msg.what == 4) {
                // Uploaded (status 101): the list, like its database query, leaves it out.
                mList.remove(row);
            } else {
                // The list object takes the status carried in the message, and the rebuilt row
                // then shows it.
                row.status = video.status;
            }
            // The speed baseline is cleared so the next upload does not measure against this one's
            // last size and time.
            mPreSize = 0;
            mPreTime = 0;
            notifyDataSetChanged();
        }
    }
}
