/*
 * Turns a video page address into a download address by running a synced JavaScript parser under
 * Rhino. getVideoDownLoadUrl reads the script from prefs, fetches the page with a synchronous
 * network call, evaluates the script and calls its parse(url, page). It reports through the
 * handler with one of the three message codes, and it runs as long as the fetch takes.
 */
package com.belvilor.android.general_video.task.parser;

import android.os.Handler;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.task.SyncParserScriptTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * 站点视频地址解析: 取视频页, 交给同步来的解析脚本 (SyncParserScriptTask) 的 parse(url, page) 得到下载地址。
 * 结果发给 handler: 10000 解析失败 (没有脚本或取不到页面), 10001 链接不支持, 10002 下载地址 (obj)。
 */
public class VideoSiteParser {

	public static final int MSG_PARSE_FAILED = 10000;
	public static final int MSG_NOT_SUPPORTED = 10001;
	public static final int MSG_VIDEO_URL = 10002;

	private final Handler mHandler;

	public VideoSiteParser(Handler handler) {
		mHandler = handler;
	}

	public void getVideoDownLoadUrl(String siteUrl) {
		String script = PrefsUtil.getCommonStringPrefs(SyncParserScriptTask.SYNC_PARSER, "");
		// With no script the fetch is skipped and page stays null, so a missing script and an
		// empty page both end as MSG_PARSE_FAILED.
		String page = StringUtil.isNull(script) ? null : ServiceManager.getNetworkService().getSync(siteUrl);
		if (StringUtil.isNull(page)) {
			mHandler.sendEmptyMessage(MSG_PARSE_FAILED);
			return;
		}
		String videoUrl;
		// Context.enter binds a Rhino context to this thread; the exit in the finally block pairs
		// with it on every path, including the early returns.
		Context cx = Context.enter();
		try {
			// 解释执行, Android 上不能生成字节码
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, script, "parser", 1, null);
			// The script must define a global function named parse; any other value counts as a
			// failure.
			Object parse = scope.get("parse", scope);
			if (!(parse instanceof Function)) {
				mHandler.sendEmptyMessage(MSG_PARSE_FAILED);
				return;
			}
			Object result = ((Function) parse).call(cx, scope, scope, new Object[]{siteUrl, page});
			// A null or undefined result becomes null and is reported below as not supported, not
			// as a failure.
			videoUrl = result == null || result instanceof org.mozilla.javascript.Undefined ? null : Context.toString(result);
		} catch (Exception e) {
			LogUtil.e(e);
			// Script errors and exceptions thrown inside parse are reported as failures.
			mHandler.sendEmptyMessage(MSG_PARSE_FAILED);
			return;
		} finally {
			Context.exit();
		}
		if (StringUtil.isNull(videoUrl)) {
			mHandler.sendEmptyMessage(MSG_NOT_SUPPORTED);
		} else {
			mHandler.obtainMessage(MSG_VIDEO_URL, videoUrl).sendToTarget();
		}
	}
}
