/*
 * Drives the app from launch through a history card's menu to a WeChat share, against a local
 * ApiServer started once for the class, and reads the outcome from a LocalBroadcastManager
 * receiver. The test saves one history row, opens the history page from the home tab's title-bar
 * action, and waits until a shown card exists and its picture is in the disk cache. It then walks
 * the card's popup menu and the app-choice dialog by their labels. card searches the view tree
 * depth-first for the first shown CardHisFavItemView. Robolectric only records started activities,
 * so the history page is built by hand from the recorded intent.
 */
package com.belvilor.android.general_video.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.AppStart;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.Settings;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.MyHistoryActivity;
import com.belvilor.android.general_video.ui.card.CardHisFavItemView;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.stubs.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static com.belvilor.android.general_video.ui.HomeStartTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A list card's menu shares its video through Sharer: WeChat gets the thumbnail that the card's picture left in the disk cache. */
@RunWith(RobolectricTestRunner.class)
public class SharerTest {

	/**
	 * Shared by every test in the class: started before the first and stopped after the last, on
	 * ApiServer.DEFAULT_PORT.
	 */
	private static ApiServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** The home's history button, a watched video's card, its menu's 分享, 微信好友: WeChat takes it, done. */
	@Test
	public void aCardSharedToWeChatFromTheHomesHistoryIsDone() throws Exception {
		// the loader is a singleton that keeps its first disk folder: start it on this run's, as the app's start does
		ImageLoader.getInstance().destroy();
		Settings.initUserData();
		HisVideo watched = new HisVideo();
		watched.wid = "w2001";
		watched.title = "猫咪开门";
		// The picture URL points at the local ApiServer, so the card's image load is served by it;
		// the same URL is hashed below to find the cached file.
		watched.imgUrl = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/w2001.jpg";
		watched.updateTime = System.currentTimeMillis();
		DaoManager.getDao(HisVideoDao.class).save(watched);
		// Collects each action the receiver sees, in order; the final assertion needs exactly one
		// success and no failure.
		final List<String> answers = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("action_share_success");
		filter.addAction("action_share_fail");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		};
		// Registered before launch, so a broadcast sent at any point in the flow is caught.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);

		MainTabActivity home = (MainTabActivity) AppStart.launch();
		// The home is a tab host: the title bar belongs to the current tab's activity, not to the
		// home itself.
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		((BaseTitleBar) tab.findViewById(R.id.title_bar)).mImageAction.performClick();
		// The click only records the intent, so the history page is built from it by hand on the
		// next line.
		Intent started = shadowOf(tab).getNextStartedActivity();
		final MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class, started).setup().get();
		// Cards can appear after later looper work, so waitFor polls until a shown card exists.
		waitFor(() -> card(history.getWindow().getDecorView()) != null);
		// the card's picture is in the loader's disk cache, where the share looks for it
		final File thumb = new File(FileHelper.getImagesDir(), ImageCache.hashKeyForDisk(watched.imgUrl) + ".0");
		// Waiting here keeps the share from running before the card's picture reaches the disk
		// cache it reads from.
		waitFor(thumb::exists);

		card(history.getWindow().getDecorView()).mActionImg.performClick();
		// The card's action button opens a PopupWindow; the application shadow returns the latest
		// one shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(menu.getContentView(), history.getString(R.string.action_share)).performClick();
		// 分享 opens an AlertDialog whose adapter items are AppInfo entries, one per target app.
		ShadowAlertDialog apps = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> labels = new ArrayList<String>();
		// Labels are gathered first so the WeChat entry is found by its text, whatever its
		// position in the list.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			labels.add(((AppInfo) apps.getAdapter().getItem(i)).label);
		}
		apps.clickOnItem(labels.indexOf("分享给微信好友"));
		waitFor(() -> !answers.isEmpty());
		// Unregistered so this receiver does not collect broadcasts from later tests in the same
		// process.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
		// The list's string form checks order and count at once: one action_share_success and no
		// action_share_fail.
		assertEquals("[action_share_success]", answers.toString());
	}

	/**
	 * Returns the first shown CardHisFavItemView in depth-first child order, or null when none is
	 * shown; a card that is not shown falls through to the ViewGroup check, so only its children,
	 * if any, are searched.
	 */
	private static CardHisFavItemView card(View view) {
		if (view instanceof CardHisFavItemView && view.isShown()) {
			return (CardHisFavItemView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CardHisFavItemView found = card(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
