/*
 * Login screen offering QQ, WeChat and Weibo sign-in through AuthHandler, with this activity as
 * the OnLoginListener. On success it stores the uid, nickname, network type and profile image URL
 * in prefs, refreshes the invite code, shows a toast and closes. On failure it shows a toast and
 * closes. onActivityResult passes each result to SinaAuth and TencentAuth so their sign-in flows
 * can finish.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.auth.AuthHandler;
import com.belvilor.android.general_video.auth.AuthInfo;
import com.belvilor.android.general_video.auth.OnLoginListener;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.ui.invite.handler.InviteCodeHandler;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnLoginListener{

	private TextView mQQTv;
	private TextView mWXTv;
	private TextView mSNTv;
	private AuthHandler mAuthHandler;

	
	public static void invoke(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_login);
		mAuthHandler = new AuthHandler();
		initView();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_login);
		mQQTv = (TextView) findViewById(R.id.tv_qq_login);
		mWXTv = (TextView) findViewById(R.id.tv_wx_login);
		mSNTv = (TextView) findViewById(R.id.tv_sn_login);
		mQQTv.setOnClickListener(this);
		mWXTv.setOnClickListener(this);
		mSNTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches by view identity against the three stored text views; any other view is ignored.
		if(v == mQQTv){
			mAuthHandler.login(this, AuthHandler.AuthType.QQ_AUTH, this);
		}else if(v == mWXTv){
			mAuthHandler.login(this, AuthHandler.AuthType.WX_AUTH, this);
		}else if(v == mSNTv){
			mAuthHandler.login(this, AuthHandler.AuthType.SINA_AUTH, this);
		}
	}

	@Override
	public String getRefer() {
		// This screen supplies no refer name.
		return null;
	}

	@Override
	public void loginSuccess(AuthInfo info) {
		PrefsUtil.saveStringPrefs("login_uid", info.uid);
		PrefsUtil.saveStringPrefs("login_nickname", info.nickname);
		PrefsUtil.saveStringPrefs("login_sns", info.type);
		PrefsUtil.saveStringPrefs("login_logo", info.profileUrl);

		// Runs after the login prefs are written.
		InviteCodeHandler.refreshCode();
		
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void loginFail() {
		Toast.makeText(this, "登录失败，请从新登录", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes to both third-party handlers whatever its request code, and then to the
		// base class.
		SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
