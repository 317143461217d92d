/*
 * Takes the current user off a live-room mic seat, both on the server and in the AV room.
 * doActionOffMic tells the listener to close the mic, starts the off-mic POST, and then changes
 * authority in the current AV room without waiting for the reply. Any server failure clears the
 * user's uid from the local seat snapshot and reports that snapshot as a success. A good reply
 * passes on the server's mic data instead.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.OnLineMicContent;
import com.belvilor.android.general_video.live.liveinterface.OnLineMicListener;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.txy.control.QavsdkControl;

/**
 * 用户下麦
 */
public class UserOffMicTask {

	private String lsid;
	private String sitType;
	private OnLineMicListener mListener;
	/**
	 * Local seat snapshot, changed in place only on the failure path.
	 */
	private OnLineMic mOnLineMic;

	public UserOffMicTask(String lisd, String sitType, OnLineMic onLineMic, OnLineMicListener listener){
		this.mListener = listener;
		this.mOnLineMic = onLineMic;
		this.lsid = lisd;
		this.sitType = sitType;
	}
	
	public void doActionOffMic() {
		if (mListener != null) {
			// The listener closes the mic before any network call, so this happens even if the
			// server later fails.
			mListener.closeMic();
		}
		
		offLineMic();
		QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
		if (mQavsdkControl != null) {
			AVContext avContext = mQavsdkControl.getAVContext();
			AVRoomMulti avRoomMulti = avContext.getRoom();
			if (avRoomMulti != null) {
				// The authority change runs right after the request starts, not in its callback,
				// and its result is ignored.
				avRoomMulti.changeAuthority(170L, null, 0, new AVRoomMulti.ChangeAuthorityCallback() {
					@Override
					protected void onChangeAuthority(int result){
					}
				});
			}
		}
	}

	private void offLineMic() {
		new GsonRequestWrapper<OnLineMicContent>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().ACTION_OFF_MIC_URL;
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 20000;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<>();
				// Only lsid and the seat type are posted, and a lsid that StringUtil.isNull
				// accepts is sent as an empty string.
				params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
				params.put("sitType", sitType);
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				offLineMicFail("", sitType);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				offLineMicFail("", sitType);
			}

			@Override
			protected void onSuccess(OnLineMicContent response) {
				if (null == response) {
					offLineMicFail("", sitType);
				} else if (!response.success) {
					offLineMicFail("", sitType);
				} else {
					// With no listener, a successful reply is dropped entirely.
					if (mListener != null) {
						if (response.imMsg != null && response.imMsg.mic != null) {
							offLineMicSuccess(response.imMsg.mic, sitType);
						} else {
							offLineMicSuccess(null, sitType);
						}
					}
				}
			}
		}.start(Request.Method.POST, OnLineMicContent.class);
	}


	private void offLineMicFail(String msg, String seatType) {
		//本地麦位信息中当前用户所在的麦位，将其uid置空，表示不在麦位
		if (mOnLineMic != null) {
			// Seats are checked in the order single, gold, silver, iron, and only the first one
			// holding the current user is cleared. For example, if single's uid is empty and gold
			// holds the user, gold's uid is set to an empty string.
			if (mOnLineMic.single != null && StringUtil.isNotNull(mOnLineMic.single.uid) && Session.getInstance().isCurrentUser(mOnLineMic.single.uid)) {
				mOnLineMic.single.uid = "";
			} else if (mOnLineMic.gold != null && StringUtil.isNotNull(mOnLineMic.gold.uid) && Session.getInstance().isCurrentUser(mOnLineMic.gold.uid)) {
				mOnLineMic.gold.uid = "";
			} else if (mOnLineMic.silver != null && StringUtil.isNotNull(mOnLineMic.silver.uid) && Session.getInstance().isCurrentUser(mOnLineMic.silver.uid)) {
				mOnLineMic.silver.uid = "";
			} else if (mOnLineMic.iron != null && StringUtil.isNotNull(mOnLineMic.iron.uid) && Session.getInstance().isCurrentUser(mOnLineMic.iron.uid)) {
				mOnLineMic.iron.uid = "";
			}

			// The locally edited snapshot reaches the listener through the success callback. A
			// null mOnLineMic means no callback at all on failure.
			offLineMicSuccess(mOnLineMic, seatType);
		}
	}

	private void offLineMicSuccess(OnLineMic mic, String seatType) {
		if (mListener != null) {
			mListener.offLineMicSuccess(mic, seatType);
		}
	}
}
