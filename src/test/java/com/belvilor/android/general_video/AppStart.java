package com.belvilor.android.general_video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvilor.android.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not part of the test run): resolves the launcher from the
 * manifest's MAIN/LAUNCHER filter, builds it with the manifest's Application, with the API server
 * stand-in running, lets the loopers run until the list that it shows is in and saves a picture of
 * the window under target/screens/.
 * Run: mvn -q test-compile exec:exec@start (its graphics mode is the pom's start.graphics)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static ApiServer sServer;

	/** The server runs before the Application starts (Robolectric makes it before each test). */
	@BeforeClass
	public static void startServer() {
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void start() throws Exception {
		Activity launcher = launch();
		View decor = launcher.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("user.dir"), "target/screens");
		dir.mkdirs();
		File png = new File(dir, launcher.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("started " + launcher.getClass().getName() + "; picture: " + png);
	}

	/**
	 * Starts the manifest's launcher as Android would and runs its loopers (frames included) until
	 * the list that it shows is in, for at most 20 seconds.
	 */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertFalse("the manifest names no launcher", found.isEmpty());
		String name = found.get(0).activityInfo.name;
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("the launcher " + name + " is not in the build yet");
		}
		main.setClassName(RuntimeEnvironment.getApplication(), name);
		// a device's network has a type name (the feedback pages send it); Robolectric's leaves it null
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		for (int i = 0; i < 200 && !listIn(activity.getWindow().getDecorView()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// the cards that came in are laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** Whether the window shows a list that holds items. */
	static boolean listIn(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return false;
		}
		if (view instanceof RecyclerView) {
			return ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0;
		}
		if (view instanceof AdapterView) {
			return ((AdapterView<?>) view).getCount() > 0;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (listIn(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
