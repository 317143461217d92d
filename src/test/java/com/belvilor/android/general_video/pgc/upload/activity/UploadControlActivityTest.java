package com.belvilor.android.general_video.pgc.upload.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.VideoView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.general_video.ui.NativePlayerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.pgc.upload.choosevideo.LocalVideoProviderTest;
import com.belvilor.android.general_video.pgc.upload.view.UploadView;
import com.belvilor.android.general_video.popwindow.UploadPopupWindow;
import com.belvilor.android.general_video.pgc.view.UserUploadVideoDialog;
import com.belvilor.android.general_video.pgc.upload.manager.UploadControler;
import com.belvilor.android.general_video.pgc.upload.service.UploadService;
import com.belvilor.android.general_video.task.SyncUserInfoTask;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.MainLiveChooseView;
import com.belvilor.android.general_video.utils.UserUtil;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadControlActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1001";
		user.pgc_cid = "pets";
		Session.getInstance().login(user);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the upload service runs (UploadControler uploads only while it does)
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, UploadService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void chosenVideoUploadsItsBytesAndIsListed() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.mp4");
		byte[] bytes = new byte[300 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		FileUtils.writeByteArrayToFile(file, bytes);
		UploadControlActivity activity = Robolectric.buildActivity(UploadControlActivity.class).setup().get();

		// the title bar's upload action opens the chooser, whose pick of the device's cat.mp4 comes back
		Robolectric.setupContentProvider(Media.class, "media");
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class, choose).setup().get();
		ListView days = (ListView) chooser.findViewById(R.id.local_video_views);
		for (int i = 0; i < 200 && days.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		((GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.gv_local_video_view)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// another page starts the uploads again while the video waits for its credentials: it is not uploaded twice
		synchronized (mServer) {
			ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			service.startCommand(0, 2);
			shadowOf(Looper.getMainLooper()).idle();
		}

		UploadingVideo saved = null;
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			saved = DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq(file.getPath())).unique();
			if (saved.status == 101) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(101, saved.status);
		// the bytes are at the storage, and the server lists the video as checked (status 10)
		assertArrayEquals(bytes, mServer.getOss().get("video/u1001/1_cat.v2"));
		activity.onRefresh();
		UploadingVideo listed = null;
		for (int i = 0; i < 200 && listed == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter rows = ((ListView) activity.findViewById(R.id.upload_control_listview)).getAdapter();
			for (int r = 0; r < rows.getCount(); r++) {
				Object row = rows.getItem(r);
				if (row instanceof UploadingVideo && !((UploadingVideo) row).isLocal && saved.wid.equals(((UploadingVideo) row).wid)) {
					listed = (UploadingVideo) row;
				}
			}
		}
		assertEquals("cat.v2", listed.title);
		assertEquals(10, listed.status);
		// its length, as the player takes the stored file (a second a KB)
		assertEquals(300, listed.duration);
		// and a cover, as the storage makes one
		assertTrue(listed.imgUrl.startsWith("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/"));
		// while it is checked, a tap on its row plays the file on the phone, under its title
		ListView rows = (ListView) activity.findViewById(R.id.upload_control_listview);
		for (int r = 0; r < rows.getAdapter().getCount(); r++) {
			if (rows.getAdapter().getItem(r) == listed) {
				rows.performItemClick(null, r, 0);
			}
		}
		NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("cat.v2", ReflectionHelpers.<BaseTitleBar>getField(player, "mTitleBar").mTitleContent.getText().toString());
		assertEquals(Uri.fromFile(file).toString(), shadowOf(ReflectionHelpers.<VideoView>getField(player, "mVideoView")).getVideoURIString());
		// offered beside another video (in its related list), it plays
		String related = WaquAPI.getInstance().getHost() + "v2/m/and/" + PrefsUtil.getProfile() + "/vrv.json?wid=w2001";
		Video offered = null;
		for (Video v : JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(related), VideosContent.class).datas) {
			offered = saved.wid.equals(v.wid) ? v : offered;
		}
		// no pre-roll ad (the ad controller keeps the config that a test before loaded)
		AppAdUtil.getInstance().initLocalConfig();
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), offered, 0, "prelate");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 200 && !play.mWrapPlayer.getVideoView().isPlaying(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());

		// rename it from its menu: the server keeps the name, checking it (status 22)
		UploadView row = row(activity, saved.wid);
		Tap.on(row.findViewById(R.id.img_video_action));
		ReflectionHelpers.<UploadPopupWindow>getField(row, "mMenuPopupWindow").mTvUpdateVideoName.performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.ed_msg_content)).setText("my cat");
		rename.findViewById(R.id.tv_positive).performClick();
		for (int i = 0; i < 200 && listed.status != 22; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(22, listed.status);
		activity.onRefresh();
		UploadView renamed = null;
		for (int i = 0; i < 200 && (renamed = row(activity, saved.wid)) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("my cat", ((TextView) renamed.findViewById(R.id.video_title)).getText().toString());

		// and delete it: gone from the list
		Tap.on(renamed.findViewById(R.id.img_video_action));
		ReflectionHelpers.<UploadPopupWindow>getField(renamed, "mMenuPopupWindow").mTvDelete.performClick();
		for (int i = 0; i < 200 && row(activity, saved.wid) != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(row(activity, saved.wid));
		assertNull(mServer.getOss().get("video/u1001/2_cat.v2"));
	}

	/** Off Wi-Fi nothing starts; credentials the server refuses mark the video failed (3), with the message. */
	/** 上传视频 in the home's choose layer opens this page for a signed-in user */
	@Test
	public void theChooseLayersUploadVideoOpensThisPage() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		MainLiveChooseView layer = new MainLiveChooseView(home);
		((ViewGroup) home.findViewById(android.R.id.content)).addView(layer);
		layer.findViewById(R.id.tv_upload_video).performClick();
		assertEquals(UploadControlActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUploadWaitsForWifiAndFailsWithoutCredentials() throws Exception {
		SignIn.as("u9999");
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// nothing waiting: the service that the home starts says nothing
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		assertEquals(0, ShadowToast.shownToastCount());
		File file = queued("dog", "u9999");
		UploadControler.getInstance().startUpload();
		assertEquals(app.getString(R.string.wify_not_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(file).status);

		// on Wi-Fi: the server knows no such user and gives no credentials
		shadowOf(cm).setActiveNetworkInfo(wifi);
		UploadControler.getInstance().startUpload();
		for (int i = 0; i < 200 && stored(file).status != 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, stored(file).status);
		assertEquals(app.getString(R.string.get_sts_fail), ShadowToast.getTextOfLatestToast());
	}

	/** A video whose file is gone once its credentials come fails for good (8), with the message. */
	@Test
	public void aVideoWhoseFileIsGoneFailsWithItsMessage() throws Exception {
		File file = queued("gone", "u1001");
		UploadControler.getInstance().startUpload();
		assertEquals(4, stored(file).status);
		file.delete();
		// the status is kept before the toast is posted: both are waited for
		for (int i = 0; i < 500 && (stored(file).status != 8 || ShadowToast.getTextOfLatestToast() == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(8, stored(file).status);
		assertEquals("本地文件不存在！", ShadowToast.getTextOfLatestToast());
	}

	/** The first queued video's file is gone: it fails (3) and the queue goes on, uploading the next one */
	@Test
	public void aQueuedVideoWhoseFileIsGoneLetsTheNextOneUpload() throws Exception {
		File gone = queued("gone", "u1001");
		File next = queued("next", "u1001");
		gone.delete();
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		for (int i = 0; i < 500 && stored(next).status != 101; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(101, stored(next).status);
		assertEquals(3, stored(gone).status);
	}

	/** A device video already waiting in the upload queue cannot be picked again: the chooser says so and hands nothing back */
	@Test
	public void aVideoAlreadyUploadingCannotBeChosenAgain() throws Exception {
		File file = queued("cat", "u1001");
		Robolectric.setupContentProvider(Media.class, "media");
		ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChooseVideoActivity.class).putExtra(ChooseVideoActivity.TYPE, ChooseVideoActivity.UPLOAD_TYPE)).setup().get();
		ListView days = (ListView) chooser.findViewById(R.id.local_video_views);
		waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 1);
		((GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.gv_local_video_view)).performItemClick(null, 0, 0);
		assertEquals("视频正在上传中，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(chooser).getResultIntent());
		assertEquals(1, DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq(file.getPath())).list().size());
	}

	/** 上传 by a user not yet identified goes to 身份认证 first, where she chooses her videos' topic; once identified there the video chooser opens, and at each 上传 after, the synced user's too */
	@Test
	public void anUnidentifiedUsersUploadIsIdentifiedFirst() throws Exception {
		UserInfo user = SignIn.as("u1003");
		UploadControlActivity activity = Robolectric.buildActivity(UploadControlActivity.class).setup().get();
		BaseTitleBar title = ReflectionHelpers.getField(activity, "mTitleBar");
		title.mAction.performClick();
		Intent identify = shadowOf(activity).getNextStartedActivity();
		PgcUserIdentiActivity identi = Robolectric.buildActivity(PgcUserIdentiActivity.class, identify).setup().get();
		android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) identi.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("张三");
		((EditText) form.getChildAt(2)).setText("13900000001");
		android.widget.Spinner topics = (android.widget.Spinner) form.getChildAt(3);
		waitFor(() -> topics.getAdapter() != null);
		assertEquals("音乐", topics.getAdapter().getItem(1));
		topics.setSelection(1);
		((BaseTitleBar) form.getChildAt(0)).mAction.performClick();
		waitFor(identi::isFinishing);
		shadowOf(activity).receiveResult(identify, shadowOf(identi).getResultCode(), shadowOf(identi).getResultIntent());
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseVideoActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(ChooseVideoActivity.UPLOAD_TYPE, choose.getIntExtra(ChooseVideoActivity.TYPE, -1));
		assertEquals("music", user.pgc_cid);

		// the server keeps the topic: the user's sync (as at each start) brings it back
		user.pgc_cid = null;
		new SyncUserInfoTask().start(PgcUserContent.class);
		waitFor(() -> user.pgc_cid != null);
		title.mAction.performClick();
		assertEquals(ChooseVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The device's media store: the one video cat.mp4 in the app's cache, titled cat.v2 (a title is no file name). */
	public static class Media extends LocalVideoProviderTest.Media {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{new File(getContext().getCacheDir(), "cat.mp4").getPath(), "cat.v2", 3000L, 300 * 1024L, 1700000000L});
			return c;
		}
	}

	/** A 1 KB video of uid's, waiting in the upload queue. */
	private static File queued(String title, String uid) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".mp4");
		FileUtils.writeByteArrayToFile(file, new byte[1024]);
		UploadingVideo video = new UploadingVideo();
		video.title = title;
		video.videoPath = file.getPath();
		video.size = 1024;
		video.uid = uid;
		DaoManager.getDao(UploadingVideoDao.class).insert(video);
		return file;
	}

	private static UploadingVideo stored(File file) {
		return DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq(file.getPath())).unique();
	}

	/** The shown row of the server's video wid, or null. */
	private static UploadView row(UploadControlActivity activity, String wid) {
		return shownRow(activity, video -> !video.isLocal && wid.equals(video.wid));
	}

	/** The first shown row whose video is one the test wants, or null. */
	private static UploadView shownRow(UploadControlActivity activity, java.util.function.Predicate<UploadingVideo> wanted) {
		ListView list = (ListView) activity.findViewById(R.id.upload_control_listview);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 5000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof UploadView) {
				UploadingVideo video = ReflectionHelpers.getField(v, "uploadingVideo");
				if (video != null && wanted.test(video)) {
					return (UploadView) v;
				}
			}
		}
		return null;
	}

	/** A failed upload (3) on the list: a tap on its row queues it again (waiting, 0) and starts the uploads */
	@Test
	public void aFailedUploadsRowQueuesItAgain() throws Exception {
		File file = queued("dog", "u1001");
		UploadingVideo failed = stored(file);
		failed.isLocal = true;
		failed.status = 3;
		DaoManager.getDao(UploadingVideoDao.class).update(failed);
		UploadControlActivity activity = Robolectric.buildActivity(UploadControlActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.upload_control_listview);
		int at = rows.getHeaderViewsCount();
		assertEquals(file.getPath(), ((UploadingVideo) rows.getAdapter().getItem(at)).videoPath);
		assertEquals(activity.getString(R.string.upload_fail), ((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.upload_video_progress)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, 0);
		assertEquals(0, stored(file).status);
		assertEquals(activity.getString(R.string.upload_waiting), ((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.upload_video_progress)).getText().toString());
		assertEquals(UploadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Rows on the phone: 修改标题 is refused while the video is checked (20); 查看详情 of a refused one (21) shows its cause; another's new title is saved on the phone */
	@Test
	public void aRowsRenameAndDetailFollowItsStatus() throws Exception {
		File checking = queued("checking", "u1001");
		File refused = queued("refused", "u1001");
		File failed = queued("failed", "u1001");
		for (Object[] s : new Object[][]{{checking, 20, null}, {refused, 21, "画面不清晰"}, {failed, 3, null}}) {
			UploadingVideo video = stored((File) s[0]);
			video.isLocal = true;
			video.status = (Integer) s[1];
			video.cause = (String) s[2];
			DaoManager.getDao(UploadingVideoDao.class).update(video);
		}
		UploadControlActivity activity = Robolectric.buildActivity(UploadControlActivity.class).setup().get();

		UploadView row = localRow(activity, checking);
		row.findViewById(R.id.img_video_action).performClick();
		ReflectionHelpers.<UploadPopupWindow>getField(row, "mMenuPopupWindow").mTvUpdateVideoName.performClick();
		assertEquals("视频正在审核中，请审核完成后修改", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof UserUploadVideoDialog);

		localRow(activity, refused).findViewById(R.id.check_video_detail).performClick();
		assertEquals("画面不清晰", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		row = localRow(activity, failed);
		row.findViewById(R.id.img_video_action).performClick();
		ReflectionHelpers.<UploadPopupWindow>getField(row, "mMenuPopupWindow").mTvUpdateVideoName.performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.ed_msg_content)).setText("my dog");
		rename.findViewById(R.id.tv_positive).performClick();
		assertEquals("my dog", stored(failed).title);
		assertEquals("my dog", ((TextView) localRow(activity, failed).findViewById(R.id.video_title)).getText().toString());
	}

	/** The shown row of the phone's video file. */
	private static UploadView localRow(UploadControlActivity activity, File file) {
		return shownRow(activity, video -> file.getPath().equals(video.videoPath));
	}
}
