/*
 * Tests a checker that, when the home starts, shows a dialog offering a formal app and, once a
 * trial ends, makes play checks answer true on Wi-Fi. Each test starts from setUp, which stores
 * the formal package name in prefs, makes Wi-Fi the active network and builds a host activity. The
 * tests read the dialog's message and button text through latestMessage, move the stored
 * first-launch time back to end the trial, or install the formal package on the shadow package
 * manager.
 */
package com.belvilor.android.general_video.forcerecomm;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ShadowEmbeddedActivity;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowSandboxAuthority.class, ShadowEmbeddedActivity.class})
public class ForceRecommCheckerTest {

	// A concrete BaseActivity whose getRefer answers "phome"; it is the activity passed to
	// launchCheck and playCheck.
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "phome";
		}
	}

	private Host mHost;

	@Before
	public void setUp() {
		// The second test installs this same package name, so the two strings must stay equal.
		PrefsUtil.saveCommonStringPrefs("force_apk_pkg", "com.example.formal");
		// Wi-Fi has to be active first: after the trial, playCheck is asserted true on Wi-Fi and
		// false once the network is switched to mobile.
		wifi(true);
		mHost = Robolectric.buildActivity(Host.class).setup().get();
	}

	private static void wifi(boolean on) {
		// A connected, available network of Wi-Fi or mobile type, with subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static String latestMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Children 1 and 2 of the dialog's first content view hold the message and the button;
		// joining them with "|" lets one assertEquals check both, and an empty message gives "|"
		// plus the button text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) layout.getChildAt(1)).getText().toString() + "|" + ((TextView) layout.getChildAt(2)).getText().toString();
	}

	@Test
	public void theFirstStartOffersTheFormalAppAndTheTrialEndsAfterItsDays() {
		ForceRecommChecker checker = ForceRecommChecker.getInstance();
		// the home's start checks it
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertEquals("试用3天后将不再屏蔽广告,欢迎安装正式版|立即安装", latestMessage());
		// The default 0 means a positive value shows that the home's start stored the first
		// launch.
		long first = PrefsUtil.getLongPrefs("fr_first_launch_Time", 0L);
		assertTrue(first > 0);
		Video video = new Video();
		video.wid = "w2001";
		// within the trial a video plays
		assertFalse(checker.playCheck(mHost, video));
		// four days later it doesn't, on Wi-Fi only
		PrefsUtil.saveLongPrefs("fr_first_launch_Time", System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
		assertTrue(checker.playCheck(mHost, video));
		checker.launchCheck(mHost);
		assertEquals("试用期已过,将不再屏蔽广告,欢迎安装正式版|立即安装", latestMessage());
		wifi(false);
		assertFalse(checker.playCheck(mHost, video));
	}

	@Test
	public void withTheFormalAppInstalledItOffersToOpenIt() {
		PackageInfo formal = new PackageInfo();
		formal.packageName = "com.example.formal";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(formal);
		ForceRecommChecker.getInstance().launchCheck(mHost);
		// With the formal app installed the message is empty, so only the open button's text
		// follows "|".
		assertEquals("|打开正式版", latestMessage());
		assertFalse(ForceRecommChecker.getInstance().playCheck(mHost, new Video()));
	}
}
