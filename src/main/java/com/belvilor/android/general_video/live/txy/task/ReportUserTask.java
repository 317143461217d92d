/*
 * Shows reason-picker dialogs, one for reporting an anchor, room or group and one for ignoring a
 * friend. report posts the chosen reason straight from the item click, with the result shown only
 * as a toast. ignore sends nothing and just hands the chosen reason to its listener. Both dialogs
 * appear only when the context is an Activity that is not finishing, so with any other context the
 * builder is set up but nothing is shown.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 举报
 */
public class ReportUserTask {

	/**
	 * These are the values for report's type argument, and the same string is also sent as the
	 * category field.
	 */
	public static final String REPORT_ANCHOR = "anchor";
	public static final String REPORT_ROOM = "room";
	public static final String REPORT_GROUP = "group";
	
	public void report(Context context, String type, String reportedId) {
		
		AlertDialog.Builder reportBuilder = new AlertDialog.Builder(context);
		// The tapped index i picks the reason from this array, which the click listener captures.
		final String[] reportContents = context.getResources().getStringArray(R.array.report_content);

		reportBuilder.setCancelable(true);
		reportBuilder.setItems(reportContents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int i) {
				// Tapping an item is the confirmation, and each tap starts a new request at once.
				new GsonRequestWrapper<ResultInfoContent>() {

					@Override
					protected String generalUrl() {
						return WaquAPI.getInstance().REPORT_ROOM;
					}

					@Override
					protected ArrayMap<String, String> getPostParams() {
						ArrayMap<String, String> params = new ArrayMap<String, String>();
						// The field name for the id depends on type: group for REPORT_GROUP, lsid
						// for REPORT_ROOM, and anchor for any other value, null included.
						if (REPORT_GROUP.equals(type)) {
							params.put("group", reportedId);
						} else if (REPORT_ROOM.equals(type)) {
							params.put("lsid", reportedId);
						} else {
							params.put("anchor", reportedId);
						}
						
						params.put("reason", reportContents[i]);
						params.put("category", type);
						PostParams.generalPubParams(params);
						return params;
					}

					@Override
					protected void onAuthFailure(int errorCode) {
						CommonUtil.showToast("举报失败!");
					}

					@Override
					protected void onError(int errorCode, VolleyError error) {
						CommonUtil.showToast("举报失败!");
					}

					@Override
					protected void onSuccess(ResultInfoContent content) {
						// A null reply counts as a failure, just as a false success flag does.
						CommonUtil.showToast(content != null && content.success ? "举报成功!" 
								: "举报失败!");
					}
				}.start(Request.Method.POST, ResultInfoContent.class);
			}
		});
		
		if (context instanceof Activity && !((Activity)context).isFinishing()) {
			AlertDialog dialog = reportBuilder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

	}

	public void ignore(Context context, final IgnoreListener mListener) {
		
		AlertDialog.Builder reportBuilder = new AlertDialog.Builder(context);
		final String[] reportContents = context.getResources().getStringArray(R.array.ignore_friend_reason);
		// A one-element array, so the click listener can store the chosen reason.
		final String mReason[] = new String[1];
		reportBuilder.setCancelable(true);
		reportBuilder.setItems(reportContents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int i) {
				mReason[0] = reportContents[i];
				if (mListener != null) {
					mListener.ignore(mReason[0]);
				}
			}
		});

		if (context instanceof Activity && !((Activity)context).isFinishing()) {
			AlertDialog dialog = reportBuilder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

	}

	public interface IgnoreListener {
		public void ignore(String reson);
	}
}
