/*
 * Requests an STData result from the server and passes the outcome to a GetUploadSTSDataListener.
 * The constructor picks the mode: a new upload sends the file name, size and optional data, and a
 * resume sends only a wid. generalUrl builds the GET URL for that mode and picks the matching
 * endpoint. The three callbacks each forward to the listener only when one was given. A null
 * success result triggers no callback at all.
 */
package com.belvilor.android.general_video.pgc.upload.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.STData;

public class UploadSTSDataTask extends GsonRequestWrapper<STData> {

    private Context mContext;
    private String fileName;
    private String wid;
    private String data;
    private long fileSize;
    private boolean isResumeUpload;
    private GetUploadSTSDataListener mListener;

    public UploadSTSDataTask(Context context, long fileSize, String fileName, GetUploadSTSDataListener listener) {
        this.mContext = context;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mListener = listener;
        this.isResumeUpload = false;
    }

    public UploadSTSDataTask(Context context, String data, long fileSize, String fileName, GetUploadSTSDataListener listener) {
        this.mContext = context;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mListener = listener;
        this.data = data;
        this.isResumeUpload = false;
    }

    /**
     * Resume mode sets only wid, so fileName, fileSize and data keep their defaults; generalUrl
     * never reads them in this mode.
     */
    public UploadSTSDataTask(Context context, String wid, GetUploadSTSDataListener listener) {
        this.mContext = context;
        this.wid = wid;
        this.mListener = listener;
        this.isResumeUpload = true;
    }

    public interface GetUploadSTSDataListener {
        void onVideoSTSAuthFailure();

        void onVideoSTSError();

        void onVideoSTSSuccess(STData stsData);

    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        // Resume mode sends only "wid" to UPLOADED_VIDEO_STS; new uploads send filename and
        // filesize (plus data) to UPLOAD_VIDEO_STS.
        if (isResumeUpload) {
            paramBuilder.append("wid", wid);
        } else {
            // data is optional: the four-argument constructor leaves it null, and then the "data"
            // parameter is left out of the URL entirely.
            if (StringUtil.isNotNull(data)) {
                paramBuilder.append("data", data);
            }
            paramBuilder.append("filename", fileName);
            paramBuilder.append("filesize", fileSize);
        }
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), isResumeUpload ? WaquAPI.getInstance().UPLOADED_VIDEO_STS : WaquAPI.getInstance().UPLOAD_VIDEO_STS);
    }

    @Override
    protected void onAuthFailure(int e) {
        if (mListener != null) {
            mListener.onVideoSTSAuthFailure();
        }
    }

    @Override
    protected void onError(int e, VolleyError error) {
        if (mListener != null) {
            mListener.onVideoSTSError();
        }
    }

    @Override
    protected void onSuccess(STData result) {
        // A null result is dropped silently, so the listener gets neither a success nor an error
        // call and must not wait on one.
        if (mListener != null && result != null) {
            mListener.onVideoSTSSuccess(result);
        }
    }
}
