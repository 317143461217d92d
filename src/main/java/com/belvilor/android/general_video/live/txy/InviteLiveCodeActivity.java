/*
 * Lets a user type an invite code and submit it from the title bar action to apply for host
 * certification. The input is first checked for blank text and for network connectivity; only then
 * is it posted along with the shared public parameters, with a progress dialog showing until the
 * request ends. A successful response opens InviteLiveActivity and closes this screen. A rejected
 * one shows the server's message, and auth or network errors show a generic retry toast.
 */
package com.belvilor.android.general_video.live.txy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

/**
 * 申请成为直播主播创作者，输入邀请码
 *
 */
@Deprecated
public class InviteLiveCodeActivity extends BaseActivity {

	private EditText mCodeEdt;
	private TextView mQQCode;

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, InviteLiveCodeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_layer_invite_code);
		initView();
	}

	private void initView() {
		// Reuses the base activity's title bar: the search icon is hidden and the action text
		// becomes the submit button.
		mTitleBar.mTitleContent.setText("申请认证");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("下一步");
		mTitleBar.setActionVisible(true);
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));

		mCodeEdt = (EditText) findViewById(R.id.edt_invite_code);
		mQQCode = (TextView) findViewById(R.id.qq_code);
		mQQCode.setText("123456789");
		// Tapping the contact number copies the same text to the clipboard.
		mQQCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShortcutsUtil.copy2Clipboard("123456789");
			}
		});

		mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				identifyInviteCode();
			}
		});
	}
	
	private void identifyInviteCode() {
		// Checks run in order, first blank input after trimming, then connectivity; either failure
		// only shows a toast and sends no request.
		if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
			CommonUtil.showToast(this, "请输入邀请码", 0);
		} else if(!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, getString(R.string.net_error), 0);
		} else {
			// Every response callback dismisses this dialog, but only while the activity is not
			// finishing, so a closed screen is left alone.
			final Dialog dialog = MProgressDialog.dialog(this, "正在验证邀请码...");
			new GsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().LIVE_INVITE_CODE;
				}
				
				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> param = new ArrayMap<String, String>();
					// The field is read again when the request builds its parameters, trimmed the
					// same way as in the blank check.
					param.put("code", mCodeEdt.getText().toString().trim());

					// Adds the shared public parameters to the same map before it is returned.
					PostParams.generalPubParams(param);
					return param;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onAuthFailure(int status) {
					CommonUtil.showToast(InviteLiveCodeActivity.this, "邀请码验证失败,请稍后重试", 0);
					if (!isFinishing()) {
						dialog.dismiss();
					}
				}

				@Override
				protected void onError(int status, VolleyError error) {
					if (!isFinishing()) {
						dialog.dismiss();
					}
					CommonUtil.showToast(InviteLiveCodeActivity.this, "邀请码验证失败,请稍后重试", 0);
				}

				@Override
				protected void onSuccess(ResultInfoContent content) {
					if (!isFinishing()) {
						dialog.dismiss();
					}
					// A null body only dismisses the dialog; success set to false shows the
					// server's msg instead of moving on.
					if (content != null) {
						if (content.success) {
							// Finishing after the launch means Back does not return to the code
							// form.
							InviteLiveActivity.invoke(InviteLiveCodeActivity.this);
							finish();
						} else {
							CommonUtil.showToast(InviteLiveCodeActivity.this, content.msg, 0);
						}
					}
				}
			}.start(Request.Method.POST, ResultInfoContent.class);
		}
	}
	
	@Override
	public String getRefer() {
		return "pinvite_code";
	}
	
}
