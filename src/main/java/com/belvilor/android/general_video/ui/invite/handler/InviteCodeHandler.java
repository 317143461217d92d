/*
 * Fetches the user's invite codes as a raw JSON string from an endpoint chosen by the current
 * profile, and caches that string in preferences under "login_user_code". refreshCodeSyc runs the
 * request on the calling thread, and refreshCode runs it in an AsyncTask. getInviteCode and
 * getInviteCodeCount parse the cached string into CodeContent on every call, so they show whatever
 * the last finished refresh stored.
 */
package com.belvilor.android.general_video.ui.invite.handler;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.invite.content.CodeContent;

import java.util.Collections;
import java.util.List;

public class InviteCodeHandler {

	public static void refreshCodeSyc() {
		String result = requestInviteCode();
		System.out.println("codes result = " + result);
		// The raw response is stored unparsed and replaces any earlier value.
		PrefsUtil.saveStringPrefs("login_user_code", result);
	}

	public static void refreshCode() {
		new RequestInviteCode().execute();
	}

	public static List<String> getInviteCode() {
		String codeString = PrefsUtil.getStringPrefs("login_user_code", "");
		CodeContent content = JsonUtil.fromJson(codeString, CodeContent.class);
		// Callers never get null: a missing cache, an unparsable string or a missing code list all
		// give Collections.emptyList(), which is immutable.
		if (content != null && content.code != null) {
			return content.code;
		}

		return Collections.emptyList();
	}

	public static int getInviteCodeCount() {
		String codeString = PrefsUtil.getStringPrefs("login_user_code", "");
		CodeContent content = JsonUtil.fromJson(codeString, CodeContent.class);
		if (content != null) {
			// For example, cached JSON with three codes gives 3, and parsed content without a code
			// list gives 0.
			return content.code == null ? 0 : content.code.size();
		}

		return 0;
	}

	private static String requestInviteCode() {
		ParamBuilder builder = new ParamBuilder();
		// The profile string fills the %s segment of the path, and the result goes with the
		// builder's parameter list into parseGetUrl to make the request URL.
		String url = WaquAPI.parseGetUrl(builder.getParamList(), String.format(WaquAPI.getInstance().getHost() + "v2_1/m/and/%s/inviteCode.json", PrefsUtil.getProfile()));
		return ServiceManager.getNetworkService().getSync(url);
	}

	private static class RequestInviteCode extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInviteCode();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("codes result = " + result);
			// This runs only after the request returns, so a getInviteCode call while the task is
			// still running reads the old cache.
			PrefsUtil.saveStringPrefs("login_user_code", result);
		}

	}

}
