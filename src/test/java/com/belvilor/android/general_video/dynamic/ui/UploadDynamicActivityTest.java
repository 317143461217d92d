package com.belvilor.android.general_video.dynamic.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.general_video.dynamic.service.UploadDynamicService;
import com.belvilor.android.general_video.ui.MainLiveActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.stubs.ApiServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadDynamicActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1001");
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, UploadDynamicService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aPictureDynamicUploadsItsPictureAndIsPosted() throws Exception {
		// no picture: the message shows and the page closes
		UploadDynamicActivity none = Robolectric.buildActivity(UploadDynamicActivity.class).setup().get();
		assertEquals("选择图片失败，请重新选择", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		UploadDynamicActivity activity = Robolectric.buildActivity(UploadDynamicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadDynamicActivity.class).putExtra("pic_path", pic.getPath())).setup().get();
		ReflectionHelpers.<EditText>getField(activity, "mDescEt").setText("猫");
		// no network: the message shows, nothing is kept as sending, and the page stays to publish later
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		assertEquals(activity.getString(R.string.no_net_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, DaoManager.getDao(DynamicPicDao.class).getAll().size());
		shadowOf(network).setActiveNetworkInfo(connected);
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		assertTrue(activity.isFinishing());
		// a second tap while the page closes posts nothing more
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		assertEquals(1, DaoManager.getDao(DynamicPicDao.class).getAll().size());
		// another page starts the uploads again while the picture waits for the server: it is not sent twice
		synchronized (mServer) {
			ServiceController<UploadDynamicService> service = Robolectric.buildService(UploadDynamicService.class).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			service.startCommand(0, 2);
			shadowOf(Looper.getMainLooper()).idle();
		}

		DynamicPic posted = null;
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			posted = DaoManager.getDao(DynamicPicDao.class).getAll().get(0);
			if (posted.publishStatus == 0) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(0, posted.publishStatus);
		// the picture's bytes are at the storage, under the url the dynamic was posted with
		String key = new URL(posted.picUrls.get(0)).getPath().substring(1);
		assertArrayEquals(FileUtils.readFileToByteArray(pic), mServer.getOss().get(key));
		// a second post of it would be refused as existing and drop its row
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, DaoManager.getDao(DynamicPicDao.class).getAll().size());
	}

	/** A published dynamic is at once on top of the live home's dynamic tab, still sending. */
	@Test
	public void aPublishedDynamicShowsOnTheLiveHomesDynamicTab() throws Exception {
		// the home shows its hot tab, beside it the dynamic tab is made but loads nothing yet
		MainLiveActivity home = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		HomeAdapter cards = ReflectionHelpers.getField(ReflectionHelpers.<BaseFragment[]>getField(home, "mFragments")[0], "mAdapter");
		assertEquals(0, cards.getCount());
		String did = publishAndSeeOnTop("dog", cards);
		assertEquals(1, cards.getList().get(0).trend.tuwen.publishStatus);
		// the upload that the publish page started: once the server has it, the tab's card is sent
		Robolectric.buildService(UploadDynamicService.class).create().startCommand(0, 1);
		for (int i = 0; i < 500 && cards.getList().get(0).trend.tuwen.publishStatus != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, cards.getList().get(0).trend.tuwen.publishStatus);
	}

	/** Two dynamics published one after the other, both still sending: the later one tops the dynamic tab, the earlier one below it. */
	@Test
	public void twoDynamicsStillSendingShowNewestFirst() throws Exception {
		MainLiveActivity home = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		HomeAdapter cards = ReflectionHelpers.getField(ReflectionHelpers.<BaseFragment[]>getField(home, "mFragments")[0], "mAdapter");
		String first = publishAndSeeOnTop("cat", cards);
		Thread.sleep(20);
		String second = publishAndSeeOnTop("dog", cards);
		assertEquals(first, cards.getList().get(1).trend.trId);
	}

	/** A dynamic whose upload ticket never comes (the server can't be reached) ends failed: its card offers 重发 and 删除, and 重发 sends it once the server is back. */
	@Test
	public void aDynamicWhoseUploadTicketFailsIsSentAgainByItsCard() throws Exception {
		MainLiveActivity home = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		BaseFragment tab = ReflectionHelpers.<BaseFragment[]>getField(home, "mFragments")[0];
		HomeAdapter cards = ReflectionHelpers.getField(tab, "mAdapter");
		DynamicPic row = DaoManager.getDao(DynamicPicDao.class).load(publishAndSeeOnTop("sky", cards));
		android.widget.ListView list = ReflectionHelpers.getField(tab, "mListView");
		assertEquals(View.GONE, onScreen(list).findViewById(R.id.iv_dynamic_delete).getVisibility());
		int port = mServer.getPort();
		mServer.stop();
		Robolectric.buildService(UploadDynamicService.class).create().startCommand(0, 1);
		for (int i = 0; i < 500 && row.tryCount < DynamicPic.MAX_TRY; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		mServer = ApiServer.start(port);
		// the card on the tab is told: it offers 删除 and 重发
		View card = onScreen(list);
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_dynamic_delete).getVisibility());
		card.findViewById(R.id.iv_refresh_send).performClick();
		Robolectric.buildService(UploadDynamicService.class).create().startCommand(0, 1);
		for (int i = 0; i < 500 && row.publishStatus != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, row.publishStatus);
	}

	/** The list laid out as on the phone's screen, and its first dynamic's card there. */
	private static View onScreen(android.widget.ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.iv_dynamic_delete) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Publishes a picture dynamic on its page, and waits for the dynamic tab to show it on top. */
	private static String publishAndSeeOnTop(String name, HomeAdapter cards) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		UploadDynamicActivity activity = Robolectric.buildActivity(UploadDynamicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadDynamicActivity.class).putExtra("pic_path", pic.getPath())).setup().get();
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		String did = DaoManager.getDao(DynamicPicDao.class).getNativeDynamicList().get(0).did;
		for (int i = 0; i < 500 && (cards.getCount() == 0 || !did.equals(cards.getList().get(0).trend.trId)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(did, cards.getList().get(0).trend.trId);
		return did;
	}
}
