/*
 * Small helpers for the launcher, clipboard and soft keyboard. They add a one-time home-screen
 * shortcut guarded by a saved flag, copy and read plain text through the system clipboard, and
 * show or hide the keyboard for a given view.
 */
package com.belvilor.android.general_video.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;

/**
 * 桌面快捷方式、剪贴板和软键盘的小工具。
 */
public class ShortcutsUtil {

	private static final String PREFS_SHORTCUT_CREATED = "shortcut_created";

	/** 首次启动时在桌面放一个启动图标, 之后不再重复创建 */
	public static void createShortcut(Context context) {
		// The flag is saved only after the broadcast is sent, so a missing launch intent leaves it
		// unset and a later call tries again.
		if (PrefsUtil.getCommonBooleanPrefs(PREFS_SHORTCUT_CREATED, false)) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The shortcut carries the app's label and icon and starts the same intent the launcher
		// uses for this package.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add an icon that is already there.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
		PrefsUtil.saveCommonBooleanPrefs(PREFS_SHORTCUT_CREATED, true);
	}

	public static void copy2Clipboard(String text) {
		ClipboardManager cm = (ClipboardManager) WaquApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text is stored, as plain text.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 剪贴板里的文字, 没有时返回 null */
	public static String get2Clipboard() {
		ClipboardManager cm = (ClipboardManager) WaquApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		// Only the first item is read; an empty clipboard or an item without text gives null.
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return null;
		}
		return clip.getItemAt(0).getText().toString();
	}

	public static void showSoftInput(Context context, View view) {
		// Focus comes first because the input method is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for this to hide
		// anything.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
