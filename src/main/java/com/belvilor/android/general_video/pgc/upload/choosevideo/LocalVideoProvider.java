package com.belvilor.android.general_video.pgc.upload.choosevideo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UploadingVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地视频: the device's videos from MediaStore, newest first, one group per day they were added
 * (ChooseVideoActivity shows each group under its date). Every choose type lists the same videos.
 */
public class LocalVideoProvider {

    private Context mContext;

    public LocalVideoProvider(Context context, int type) {
        mContext = context;
    }

    /** null when the media store can't be read */
    public List<List<UploadingVideo>> getLocalVideos() {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        List<List<UploadingVideo>> groups = new ArrayList<List<UploadingVideo>>();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String lastDay = null;
        try {
            while (cursor.moveToNext()) {
                UploadingVideo video = new UploadingVideo();
                video.videoPath = cursor.getString(0);
                video.title = cursor.getString(1);
                // local durations stay in milliseconds (isLocal)
                video.duration = cursor.getLong(2);
                video.size = cursor.getLong(3);
                video.createTime = String.valueOf(cursor.getLong(4) * 1000L);
                video.isLocal = true;
                // the signed-in user uploads it: the upload queue and the list pick rows by uid, newest uploadTime first
                video.uid = Session.getInstance().getCurUserInfo().uid;
                video.uploadTime = System.currentTimeMillis();
                String videoDay = day.format(new Date(Long.parseLong(video.createTime)));
                if (!videoDay.equals(lastDay)) {
                    groups.add(new ArrayList<UploadingVideo>());
                    lastDay = videoDay;
                }
                groups.get(groups.size() - 1).add(video);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }
}
