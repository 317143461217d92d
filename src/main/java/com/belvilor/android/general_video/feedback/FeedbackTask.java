/*
 * Uploads every feedback record saved in the local store to the feedback endpoint as multipart
 * requests, through one lazily created shared instance. execute reads all records from FeedbackDao
 * and starts one PostFeedback per record without waiting for the others. Each request sends form
 * fields built from its record plus app and device details, and attaches a screenshot if a file
 * named after the record id exists. Only onSuccess deletes the record and its picture and then
 * notifies the one listener shared by all requests, so a record whose request fails stays stored
 * and is sent again by the next execute.
 */
package com.belvilor.android.general_video.feedback;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.WaquAPI;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 反馈
 */
public class FeedbackTask {

    private FeedbackTask() {}

    /**
     * The instance is built once, on the first call here, because the holder class is only loaded
     * then.
     */
    public static FeedbackTask getInstance() {
        return FeedbackTaskHolder.instance;
    }

    private static class FeedbackTaskHolder {
        private static FeedbackTask instance = new FeedbackTask();
    }

    /**
     * Inner, not static, so it can read mSendedListener of the shared instance when a response
     * arrives.
     */
    private class PostFeedback extends MultipartStringRequestWrapper {

        private Feedback feedback;

        public PostFeedback(Feedback feedback) {
            this.feedback = feedback;
        }

        /**
         * The path must match the one built in getFileUploads; for id 42 both use the upload dir
         * plus "feedback_42.jpg". The boolean result of delete is ignored.
         */
        private void deletePicFile(long feedBackId) {
            File file = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + String.valueOf(feedBackId) + ".jpg");

            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().FEEDBACK;
        }

        @Override
        protected void onAuthFailure(int status) {

        }

        @Override
        protected void onError(int status, VolleyError error) {

        }

        @Override
        protected void onSuccess(String response) {
            // Deleting the record after a confirmed upload keeps it from being posted again by a
            // later execute.
            DaoManager.getDao(FeedbackDao.class).delete(feedback);
            deletePicFile(feedback.id);
            // The listener is read when the response arrives, not when the request starts, and
            // with N stored records it can be called up to N times.
            if (mSendedListener != null) {
                mSendedListener.feedBackCompletion();
            }
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> pb = new ArrayMap<String, String>();
            pb.put("info", feedback.info);
            // An empty or null page source is sent as "ppm".
            pb.put("pageSource", StringUtil.isNull(feedback.pageSource) ? "ppm" : feedback.pageSource);
            // A type of 0 or less is left out of the request.
            if (feedback.feedbackType > 0) {
                pb.put("type", String.valueOf(feedback.feedbackType));
            }

            if (!StringUtil.isNull(feedback.sessId)) {
                pb.put("sessId", String.valueOf(feedback.sessId));
            }

            if (!StringUtil.isNull(feedback.messageId)) {
                pb.put("messageId", String.valueOf(feedback.messageId));
            }

            if (!StringUtil.isNull(feedback.contact)) {
                pb.put("contact", feedback.contact);
            }

            if (!StringUtil.isNull(feedback.preInfoIds)) {
                pb.put("preInfoIds", feedback.preInfoIds);
            }

            // The video id decides whether all three video fields are sent; title and url go along
            // even when they are empty.
            if (!StringUtil.isNull(feedback.videoWid)) {
                pb.put("wid", feedback.videoWid);
                pb.put("videoTitle", feedback.videoTitle);
                pb.put("videoUrl", feedback.videoUrl);
            }

            pb.put("platform", Config.PLATFORM);
            pb.put("appName", Config.PACKAGE_ID);
            pb.put("version", Application.getInstance().getVersionName());
            pb.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
            pb.put("sysInfo", android.os.Build.VERSION.RELEASE);
            pb.put("net", NetworkUtil.getNetMode());
            pb.put("sid", DeviceUtil.getMacAddress());

            // A session that throws IllegalUserException is only logged, and the feedback is still
            // sent without a uid. A uid is added only for a user that is not a sid user.
            try {
                UserInfo user = Session.getInstance().getUserInfo();
                if (user != null && !user.isSidUser()) {
                    pb.put("uid", user.uid);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            return pb;
        }

        @Override
        public Map<String, File> getFileUploads() {
            Map<String, File> map = new ArrayMap<String, File>(1);
            // The screenshot is attached only when the SDK level is above 8, the id is not
            // negative and the file exists; otherwise the map stays empty and the request carries
            // only form fields.
            if (Build.VERSION.SDK_INT > 8  && feedback.id >= 0) {
                File file = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + feedback.id + ".jpg");
                if (file.exists()) {
                    map.put("screen", file);
                }
            }
            return map;
        }
    }

    public interface OnFeedBackListener {
        void feedBackCompletion();
    }
    private OnFeedBackListener mSendedListener;

    public void setOnFeedBackListener(OnFeedBackListener listener) {
        this.mSendedListener = listener;
    }

    public void execute() {
        List<Feedback> feedbackList = DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class);
        // Requests run independently, so their completion order is not tied to the list order. An
        // empty list starts nothing.
        for (Feedback feedback : feedbackList) {
            new PostFeedback(feedback).start(1);
        }
    }
}
