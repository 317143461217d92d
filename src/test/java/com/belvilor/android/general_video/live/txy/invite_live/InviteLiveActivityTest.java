package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.txy.AvLiveActivityTest;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.task.SyncUserInfoTask;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.AvLiveCloseActivity;
import com.belvilor.android.general_video.live.model.Poster;
import com.belvilor.android.general_video.live.txy.InviteLiveCodeActivity;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.belvilor.android.general_video.ui.MainLiveActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteLiveActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		AvLiveActivityTest.leaveRooms();
		mServer.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void login(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm(uid, "");
	}

	/** A user who is no anchor enters a live invite code: a wrong one is refused, a right one leads on to naming the live. */
	@Test
	public void anInviteCodeLetsAUserGoOnAir() throws Exception {
		login("u1003");
		final InviteLiveCodeActivity page = Robolectric.buildActivity(InviteLiveCodeActivity.class).setup().get();
		EditText code = (EditText) page.findViewById(R.id.edt_invite_code);
		code.setText("ZB0000");
		((BaseTitleBar) page.findViewById(R.id.title_bar)).mAction.performClick();
		waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
		code.setText("ZB8801");
		((BaseTitleBar) page.findViewById(R.id.title_bar)).mAction.performClick();
		waitFor(page::isFinishing);
		assertEquals(InviteLiveActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// an anchor now: the user's next sync brings a room number (the lives' AV room)
		new SyncUserInfoTask().start(PgcUserContent.class);
		waitFor(() -> PrefsUtil.getCommonIntPrefs("sp_room_id", 0) != 0);
		assertEquals(1003, PrefsUtil.getCommonIntPrefs("sp_room_id", 0));
	}

	/** From the live tab's action an anchor names the live, is in their own room on air, and closes it to the close page. */
	@Test
	public void anchorGoesOnAirFromTheLiveTabAndClosesToTheClosePage() throws Exception {
		login("u1002");
		final AvLiveActivity room = goOnAir("今晚唱歌");
		assertEquals(100, room.getLive().liveStatus);
		assertEquals("今晚唱歌", room.getLive().name);
		assertTrue(Session.getInstance().getCurUserInfo().isLiveCreater);
		// on air, the anchor is told that the next PK's sign-up is open; she signs up
		final View pk = room.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status);
		waitFor(() -> pk.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pk.getVisibility());
		pk.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.belvilor.android.general_video.ui.widget.LivePkSignDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pk_sign).performClick();
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

		room.getLiveHallFragment().getView().findViewById(R.id.imgbtn_close_room).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_positive).performClick();
		waitFor(room::isFinishing);
		Intent close = shadowOf(room).getNextStartedActivity();
		assertEquals(AvLiveCloseActivity.class.getName(), close.getComponent().getClassName());
		assertEquals(300, ((Live) close.getSerializableExtra("live")).liveStatus);
		// nobody but the anchor came in: nobody watched
		assertEquals(0, ((Live) close.getSerializableExtra("live")).peopleAmount);
		// the close page lists the anchor's agents
		final AvLiveCloseActivity closed = Robolectric.buildActivity(AvLiveCloseActivity.class, close).setup().get();
		// the live's cover across the page's top, not at its picture's own few pixels
		assertEquals(closed.findViewById(android.R.id.content).getWidth(), closed.findViewById(R.id.live_portrait).getWidth());
		final com.belvilor.android.general_video.live.txy.view.AgentMemberListView agents = (com.belvilor.android.general_video.live.txy.view.AgentMemberListView) closed.findViewById(R.id.agent_members);
		waitFor(() -> agents.memberAdapter.getItemCount() > 0);
		assertEquals("小鹿", agents.memberAdapter.getList().get(0).nickName);
		// 经纪人报告 opens the agent's report
		Tap.on(closed.findViewById(R.id.agent_layout));
		assertEquals(CommonWebviewActivity.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());

		// closing dropped her sign-up: her next live opens with the sign-up open
		final android.widget.ImageView next = (android.widget.ImageView) goOnAir("明晚再唱").getLiveHallFragment().getView().findViewById(R.id.iv_pk_status);
		waitFor(() -> next.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.ic_pk_start, shadowOf(next.getDrawable()).getCreatedFromResId());
	}

	/** From the live tab's action the signed-in anchor names the live title and goes on air: her own room. */
	private static AvLiveActivity goOnAir(String title) throws Exception {
		final MainLiveActivity tab = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		((BaseTitleBar) tab.findViewById(R.id.title_bar)).mImageAction.performClick();
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(tab).getNextStartedActivity()) != null);
		assertEquals(InviteLiveActivity.class.getName(), started[0].getComponent().getClassName());

		final InviteLiveActivity invite = Robolectric.buildActivity(InviteLiveActivity.class, started[0]).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0);
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		assertEquals("请填写直播标题", ShadowToast.getTextOfLatestToast());
		((EditText) root.getChildAt(1)).setText(title);
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		// on its way on air the page is not backed out of
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		waitFor(invite::isFinishing);
		Intent roomIntent = shadowOf(invite).getNextStartedActivity();
		assertEquals(AvLiveActivity.class.getName(), roomIntent.getComponent().getClassName());
		assertTrue(roomIntent.getBooleanExtra(AvLiveActivity.EXTRA_IS_CREATER, false));

		final AvLiveActivity room = Robolectric.buildActivity(AvLiveActivity.class, roomIntent).setup().get();
		waitFor(() -> !room.isForbidden(false));
		return room;
	}

	/** Someone who is no anchor verifies a phone first (身份认证, 101), then is sent to apply (105), from the live tab's action. */
	@Test
	public void nonAnchorIsSentToApply() throws Exception {
		login("u1003");
		final MainLiveActivity tab = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		final Intent[] started = new Intent[1];
		for (Class<?> next : new Class<?>[] {com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity.class, ApplyForAnchorActivity.class}) {
			((BaseTitleBar) tab.findViewById(R.id.title_bar)).mImageAction.performClick();
			waitFor(() -> (started[0] = shadowOf(tab).getNextStartedActivity()) != null);
			assertEquals(next.getName(), started[0].getComponent().getClassName());
			// the phone verified (what the 身份认证 page sends)
			new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/identification.json?uid=u1003&realName=aq&mobile=13900000000").openStream().close();
		}
		assertFalse(ShadowToast.shownToastCount() > 0 && "开启直播失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A banned anchor's 开播 on the live tab: the ban is told, with its cause and end, and no live starts. */
	@Test
	public void aBannedAnchorIsToldSoAndGoesNotOnAir() throws Exception {
		login("u1004");
		final MainLiveActivity tab = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		Tap.on(((BaseTitleBar) tab.findViewById(R.id.title_bar)).mImageAction);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该账户已经被禁用", ShadowToast.getTextOfLatestToast());
		String reason = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(reason, reason.startsWith("违规内容\n解禁时间："));
		assertEquals(null, shadowOf(tab).getNextStartedActivity());
	}

	/** The cover comes from the anchor's poster library: a poster is deleted there (not the default one) and another picked. */
	@Test
	public void anchorPicksTheCoverFromThePosterLibrary() throws Exception {
		login("u1002");
		final MainLiveActivity tab = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		((BaseTitleBar) tab.findViewById(R.id.title_bar)).mImageAction.performClick();
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(tab).getNextStartedActivity()) != null);
		InviteLiveActivity invite = Robolectric.buildActivity(InviteLiveActivity.class, started[0]).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(2).performClick();
		Intent pick = shadowOf(invite).getNextStartedActivity();
		final LiveCoverPicActivity covers = Robolectric.buildActivity(LiveCoverPicActivity.class, pick).setup().get();
		android.widget.GridView grid = (android.widget.GridView) covers.findViewById(R.id.gv_covers);
		assertEquals(2, grid.getAdapter().getCount());

		covers.findViewById(R.id.tv_cover_edit).performClick();
		// the phone's back leaves the edit mode first, as 完成 does
		covers.onBackPressed();
		assertFalse(covers.isFinishing());
		assertEquals(View.GONE, covers.findViewById(R.id.tv_cover_delete).getVisibility());
		covers.findViewById(R.id.tv_cover_edit).performClick();
		// the default poster can't be chosen for deletion; the other one is deleted on the server
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.v_edit_model).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.v_edit_model).performClick();
		assertEquals(1, covers.getVideoSet().size());
		// offline the delete fails: the toast says so and the spinner goes
		mServer.stop();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) covers.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		covers.findViewById(R.id.tv_cover_delete).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络未链接，请检查后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		covers.findViewById(R.id.tv_cover_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(covers.isFinishing());
		assertTrue(shadowOf(covers).getResultIntent().getStringExtra(LiveCoverPicActivity.EXTRA_COVER).endsWith("/img/pp1.jpg"));
	}

	/** A photo taken for the cover is cropped, and the title typed kept, though the system rebuilt the page while the camera ran. */
	@Test
	public void aPhotoTakenForTheCoverIsCroppedAfterThePageWasRebuilt() throws Exception {
		login("u1002");
		org.robolectric.android.controller.ActivityController<InviteLiveActivity> page = Robolectric.buildActivity(InviteLiveActivity.class).setup();
		// the camera is started for a photo at this path (its intent's file address is refused under the test)
		java.io.File photo = new java.io.File(com.belvilor.android.framework.utils.FileHelper.getLiveCoverDir() + "1.jpg");
		org.robolectric.util.ReflectionHelpers.setField(page.get(), "mPhotoPath", photo.getPath());
		photo.getParentFile().mkdirs();
		new java.io.FileOutputStream(photo).close();
		((android.widget.EditText) ((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setText("今晚唱歌");
		page.recreate();
		shadowOf(page.get()).callOnActivityResult(130, android.app.Activity.RESULT_OK, new Intent());
		assertEquals(CropActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("今晚唱歌", ((android.widget.EditText) ((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText().toString());
	}

	/** A cover picked from the album is cropped, uploaded to the storage as a poster (joining the library the cover opens), and the live goes on air with it. */
	@Test
	public void anchorUploadsANewCoverAndGoesOnAirWithIt() throws Exception {
		login("u1002");
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app, com.belvilor.android.general_video.live.txy.invite_live.service.UploadLiveService.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
		java.io.File pic = new java.io.File(app.getCacheDir(), "cover.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(pic);
		android.graphics.Bitmap.createBitmap(2000, 1500, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		final InviteLiveActivity invite = Robolectric.buildActivity(InviteLiveActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(3).performClick();
		org.robolectric.util.ReflectionHelpers.<android.view.View>getField(org.robolectric.util.ReflectionHelpers.getField(invite, "mChooseCoverPopupWindow"), "mAlbumTv").performClick();
		Intent pick = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(invite).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
		Intent cropIntent = shadowOf(invite).getNextStartedActivity();
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
		org.robolectric.util.ReflectionHelpers.<BaseTitleBar>getField(crop, "mTitleBar").mAction.performClick();
		assertTrue(crop.isFinishing());
		// a photo wider than the screen: the box takes the picture's square as it is shown
		assertEquals(shadowOf(crop).getResultIntent().getIntExtra("width", 0), shadowOf(crop).getResultIntent().getIntExtra("height", -1));
		shadowOf(invite).receiveResult(cropIntent, android.app.Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		Robolectric.buildService(com.belvilor.android.general_video.live.txy.invite_live.service.UploadLiveService.class).create().startCommand(0, 1);
		waitFor(() -> org.robolectric.util.ReflectionHelpers.<String>getField(invite, "mCoverPath").startsWith("https://"));
		String cover = org.robolectric.util.ReflectionHelpers.getField(invite, "mCoverPath");
		assertTrue(mServer.getOss().get(new java.net.URL(cover).getPath().substring(1)).length > 0);
		// the library the cover opens holds it, with its id (which its delete sends)
		root.getChildAt(2).performClick();
		java.util.List<Poster> posters = (java.util.List<Poster>) shadowOf(invite).getNextStartedActivity().getSerializableExtra(LiveCoverPicActivity.EXTRA_POSTERS);
		assertEquals(cover, posters.get(posters.size() - 1).url);
		assertTrue(posters.get(posters.size() - 1).id.startsWith("pp"));

		((EditText) root.getChildAt(1)).setText("新封面");
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		waitFor(invite::isFinishing);
		Live live = (Live) shadowOf(invite).getNextStartedActivity().getSerializableExtra(AvLiveActivity.EXTRA_LIVE);
		assertEquals(cover, live.thumbnailUrl);
	}

}
