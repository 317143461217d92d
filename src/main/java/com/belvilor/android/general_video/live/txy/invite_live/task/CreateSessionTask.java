/*
 * Creates a live session by posting to CREATE_SESSION and reports back through
 * CreateSeesionListener. The request carries the poster URL and name, an optional start time,
 * topic and source, and four feature flags. A start time of "0" means going live now, which adds
 * the record flag and chat room id. There is no progress dialog; both failure paths show a toast
 * before calling onCreateSessionFail. Success passes the result on without a null check.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;

/**
 * 创建直播
 */
public class CreateSessionTask extends GsonRequestWrapper<LiveUserInfoContent>{

    private Context mContext;
    private String mLiveName,mLiveTime,chatRoomId,topicCid,postUrl,source;
    private boolean isRecord,openSignedMatch,activateMic,receiveWacoin,autoShowCity;
    private CreateSeesionListener mListener;

    /**
     * Parameter order differs from field order: postUrl comes before name, and the booleans run
     * receiveWacoin, activateMic, autoShowCity, openSignedMatch, so positional mix-ups are easy.
     */
    public CreateSessionTask(Context mContext, String postUrl,String name,String time, String chatRoomId, boolean isRecord,String topicCid,String source,boolean receiveWacoin,boolean activateMic,boolean autoShowCity,boolean openSignedMatch, CreateSeesionListener mListener) {
        this.mListener = mListener;
        this.mLiveName = name;
        this.mLiveTime = time;
        this.mContext = mContext;
        this.chatRoomId = chatRoomId;
        this.isRecord = isRecord;
        this.topicCid = topicCid;
        this.postUrl = postUrl;
        this.source = source;
        this.activateMic = activateMic;
        this.openSignedMatch = openSignedMatch;
        this.receiveWacoin = receiveWacoin;
        this.autoShowCity = autoShowCity;
    }


    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CREATE_SESSION;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String,String> params = new ArrayMap<>();
        // posterUrl and name are put unconditionally, unlike the optional keys below.
        params.put("posterUrl",postUrl);
        params.put("name", mLiveName);

        // startTime is sent only when non-empty, and "0" itself is sent.
        if(StringUtil.isNotNull(mLiveTime)) params.put("startTime", mLiveTime);

        // With mLiveTime "0" the request gets startTime "0", isRecord "true" or "false", and
        // chatRoomId; any other time omits both of these.
        if("0".equals(mLiveTime)){//即时开播
            params.put("isRecord", String.valueOf(isRecord));
            params.put("chatRoomId",chatRoomId);//直播房间id
        }

        //参与的话题
        if(StringUtil.isNotNull(topicCid))
            params.put("topic",topicCid);

        if(StringUtil.isNotNull(source))
            params.put("source",source);

        // Booleans are sent as the strings "true" or "false".
        params.put("openSignedMatch", String.valueOf(openSignedMatch));

        params.put("activateMic", String.valueOf(activateMic));

        params.put("receiveWacoin", String.valueOf(receiveWacoin));

        //自动定位城市
        params.put("antoCalCity", String.valueOf(autoShowCity));

        PostParams.generalPubParams(params);
        return params;
    }

    @Override
    protected void onAuthFailure(int status) {
        // getString is called on mContext directly, so this path needs a non-null context.
        CommonUtil.showToast(mContext, mContext.getString(R.string.offline_upload_video_fail), Toast.LENGTH_LONG);
        if(mListener != null) {
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        LogUtil.d("-------------onError--- " + status);
        CommonUtil.showToast(mContext, "创建直播失败", Toast.LENGTH_LONG);
        if(mListener != null) {
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent result){
        // The result may be null; the listener must check it.
        if(mListener != null) {
            mListener.onCreateSessionSuccess(result);
        }
    }

    /**
     * 访问网络回调
     */
    public interface CreateSeesionListener{
        void onCreateSessionSuccess(LiveUserInfoContent content);
        void onCreateSessionFail();
    }
}
