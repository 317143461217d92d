/*
 * Robolectric tests that drive the personal-info editor against a local ApiServer, which is
 * started before each test and stopped after it. Each test builds PersonalInfoEditActivity from an
 * Intent that carries either an Anchor (extra_anchor) or a userId. It then polls the main looper
 * until the views it needs exist, taps rows, and follows the started Intent into
 * PersonalInfoInputActivity or CropActivity. Answers come back by handing the child page's result
 * code and intent to the editor through receiveResult or callOnActivityResult. Several checks then
 * open a second editor to see what the server kept.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.live.txy.invite_live.CropActivity;
import com.belvilor.android.general_video.live.txy.invite_live.service.UploadLiveService;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditActivityTest {

	/**
	 * Started per test so each test talks to its own running stub server; tearDown stops it again.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 编辑: a tap on the 昵称 row opens the nickname's input with the name; the name saved there is the title's */
	@Test
	public void theNicknameRowOpensItsInputAndTheNameSavedIsTheTitles() throws Exception {
		// SignIn.as both signs in and returns the session's UserInfo, which some later tests
		// modify directly.
		SignIn.as("u1001");
		Anchor me = new Anchor();
		me.uid = "u1001";
		// The Anchor holds only a uid, so the 小鹿 asserted below must come from what the editor
		// loads, not from this intent; the empty album list stands for a user with no photos.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
				.putExtra("extra_anchor", me).putExtra("photoAlbum", new ArrayList<PhotoAlbum>());
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		// Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
		// round so posted callbacks run; the loop ends early once the nickname row is inflated.
		for (int i = 0; i < 500 && activity.findViewById(R.id.rlayout_anchor_nickname) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Tap.on(activity.findViewById(R.id.rlayout_anchor_nickname));
		// The tap only records the started Intent under Robolectric, so the input page is built by
		// hand from it below.
		Intent input = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalInfoInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals("type_modify_nickname", input.getStringExtra("type"));
		assertEquals("小鹿", input.getStringExtra("value"));
		// the name has one line: the keyboard's Enter breaks none into it
		PersonalInfoInputActivity name = Robolectric.buildActivity(PersonalInfoInputActivity.class, input).setup().get();
		EditText field = ReflectionHelpers.getField(name, "mInputEdt");
		// The caret goes to the end so that Enter would append a line break after the name if the
		// field allowed one.
		field.setSelection(field.length());
		// Only the ACTION_DOWN half of the key press is sent; the text must stay exactly 小鹿
		// afterwards.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("小鹿", field.getText().toString());
		// mTitleBar is private, so it is read by reflection; its title shows the nickname before
		// and after the edit.
		BaseTitleBar title = ReflectionHelpers.getField(activity, "mTitleBar");
		assertEquals("小鹿", title.mTitleContent.getText().toString());
		field.setText("小鹿鹿");
		// The title bar's action button saves the field and is expected to finish the input page
		// once the server answers.
		Tap.on(((BaseTitleBar) ReflectionHelpers.getField(name, "mTitleBar")).mAction);
		for (int i = 0; i < 500 && !name.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Feeds the input page's result to the editor as the answer to the request that started
		// input, as the system would on returning.
		shadowOf(activity).receiveResult(input, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("小鹿鹿", title.mTitleContent.getText().toString());
	}

	/** A full album (the avatar and three photos) has no add cell: a photo deleted gives it back */
	@Test
	public void aPhotoDeletedFromAFullAlbumLeavesRoomToAddOne() throws Exception {
		SignIn.as("u1001");
		Anchor me = new Anchor();
		me.uid = "u1001";
		ArrayList<PhotoAlbum> album = new ArrayList<PhotoAlbum>();
		for (String id : new String[] {"avatar", "p1", "p2", "p3"}) {
			// The first entry is typed avatar and the rest photo, giving the editor a full album
			// of one avatar plus three photos.
			PhotoAlbum photo = new PhotoAlbum("avatar".equals(id) ? "avatar" : "photo");
			photo.id = id;
			album.add(photo);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
				.putExtra("extra_anchor", me).putExtra("photoAlbum", album);
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_photo_album);
		// Four cells with four entries means no add cell is shown while the album is full.
		assertEquals(4, grid.getAdapter().getCount());
		// Position 1 is p1, the first photo after the avatar; its delete button asks for
		// confirmation in an AlertDialog.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rlayout_delete_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits, within about 5 seconds, until the adapter's second item is no longer p1, i.e. the
		// deletion has been applied.
		for (int i = 0; i < 500 && ((PhotoAlbum) grid.getAdapter().getItem(1)).id.equals("p1"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Worked count: four entries minus p1 leaves three, and the add cell that returns makes
		// four again, with the add cell at the last index, 3.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("add", ((PhotoAlbum) grid.getAdapter().getItem(3)).type);
	}

	/** The editor of uid as the user page opens it, its profile loaded from the server; answers once its rows are in. */
	private static PersonalInfoEditActivity openLoaded(String uid) throws Exception {
		// Unlike the tests above, no photoAlbum extra is given, so the editor fetches the profile
		// and album for this uid itself.
		Anchor me = new Anchor();
		me.uid = uid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class).putExtra("extra_anchor", me);
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		// The gender row is used as the signal that the loaded profile has been bound to the
		// views.
		ArticleDetailActivityTest.waitFor(() -> activity.findViewById(R.id.tv_anchor_gender) != null);
		return activity;
	}

	/** 换头像 from the album while the system rebuilds the editor: the picture, cropped and uploaded, is the new avatar */
	@Test
	public void anAvatarPickedWhileTheEditorIsRebuiltBecomesTheAvatar() throws Exception {
		// String.valueOf turns a null address into "null", so the comparison at the end works even
		// when the user had no picture.
		String before = String.valueOf(SignIn.as("u1002").picAddress);
		Context app = RuntimeEnvironment.getApplication();
		// The shadow ActivityManager is made to list UploadLiveService among the running services,
		// so any check the editor makes of running services finds it.
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app, UploadLiveService.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
		Anchor me = new Anchor();
		me.uid = "u1002";
		// The controller is kept, not just the activity, because the editor is recreated midway;
		// every later step reads editor.get() to reach the rebuilt instance.
		ActivityController<PersonalInfoEditActivity> editor = Robolectric.buildActivity(PersonalInfoEditActivity.class,
				new Intent(app, PersonalInfoEditActivity.class).putExtra("extra_anchor", me)).setup();
		GridView grid = (GridView) editor.get().findViewById(R.id.gv_photo_album);
		ArticleDetailActivityTest.waitFor(() -> grid.getAdapter().getCount() > 0);
		// Cell 0 is the avatar; clicking it opens the choose-cover popup whose album option is
		// clicked next.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ReflectionHelpers.<android.view.View>getField(ReflectionHelpers.getField(editor.get(), "mChooseCoverPopupWindow"), "mAlbumTv").performClick();
		// Rebuilds the editor after the gallery pick was requested, so the results below reach a
		// new instance that must still handle them.
		editor.recreate();
		File pic = new File(app.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(pic);
		// A blank 300 by 300 PNG written to the cache directory stands in for the picture picked
		// from the album.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Request code 129 carries the picked file's Uri; the editor answers by starting
		// CropActivity with it.
		shadowOf(editor.get()).callOnActivityResult(129, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
		ReflectionHelpers.<BaseTitleBar>getField(crop, "mTitleBar").mAction.performClick();
		// Request code 131 returns the crop page's result intent to the editor.
		shadowOf(editor.get()).callOnActivityResult(131, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// Robolectric does not run started services on its own, so UploadLiveService is created
		// and given one start command here.
		Robolectric.buildService(UploadLiveService.class).create().startCommand(0, 1);
		// The upload is done once the session user's picture address differs from the one recorded
		// before.
		ArticleDetailActivityTest.waitFor(() -> !before.equals(String.valueOf(Session.getInstance().getCurUserInfo().picAddress)));
		assertTrue(!before.equals(String.valueOf(Session.getInstance().getCurUserInfo().picAddress)));
	}

	/** 性别: 选 "女", 服务端记下, 行上显示; 再打开编辑页仍是女 */
	@Test
	public void theChosenGenderIsSavedAndShown() throws Exception {
		SignIn.as("u1002").nickName = "老周";
		PersonalInfoEditActivity activity = openLoaded("u1002");
		TextView gender = (TextView) activity.findViewById(R.id.tv_anchor_gender);
		// Before any change the loaded profile shows 男.
		assertEquals("男", gender.getText().toString());
		Tap.on(activity.findViewById(R.id.rlayout_anchor_gender));
		// Item 1 of the gender dialog is the one chosen as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ArticleDetailActivityTest.waitFor(() -> "女".equals(gender.getText().toString()));

		// A fresh editor loads the profile again, so 女 here shows the server stored the choice
		// rather than only the first screen showing it.
		TextView reopened = (TextView) openLoaded("u1002").findViewById(R.id.tv_anchor_gender);
		assertEquals("女", reopened.getText().toString());
	}

	/** 签名: 签名行打开输入页, 保存后回到编辑页, 行上是新签名, 服务端也记下 */
	@Test
	public void theSignatureIsEditedSavedAndShown() throws Exception {
		UserInfo user = SignIn.as("u1002");
		user.nickName = "老周";
		PersonalInfoEditActivity activity = openLoaded("u1002");
		TextView desc = (TextView) activity.findViewById(R.id.tv_anchor_desc);
		assertEquals("唱歌给你听", desc.getText().toString());
		Tap.on(activity.findViewById(R.id.rlayout_anchor_desc));
		// getNextStartedActivityForResult is used so that the same intent, with its request, can
		// be answered through receiveResult below.
		Intent input = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("type_modify_desc", input.getStringExtra("type"));
		PersonalInfoInputActivity page = Robolectric.buildActivity(PersonalInfoInputActivity.class, input).setup().get();
		EditText field = ReflectionHelpers.getField(page, "mInputEdt");
		assertEquals("唱歌给你听", field.getText().toString());
		field.setText("周末不唱");
		Tap.on(((BaseTitleBar) ReflectionHelpers.getField(page, "mTitleBar")).mAction);
		ArticleDetailActivityTest.waitFor(page::isFinishing);
		shadowOf(activity).receiveResult(input, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("周末不唱", desc.getText().toString());

		assertEquals("周末不唱", ((TextView) openLoaded("u1002").findViewById(R.id.tv_anchor_desc)).getText().toString());
	}

	/** 完善资料 (as after signing up): 复制 puts the loaded room id on the clipboard; 跳过 closes the page with RESULT_OK */
	@Test
	public void theRoomIdIsCopiedAndSkipClosesWithOk() throws Exception {
		SignIn.as("u1002").nickName = "老周";
		// Opened with a userId extra instead of an Anchor, the editor shows the 完善资料 title and a
		// skip action in mAction3.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class).putExtra("userId", "u1002");
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		// Waits until the room id row exists and shows 1002 as loaded.
		ArticleDetailActivityTest.waitFor(() -> activity.findViewById(R.id.tv_anchor_roomId) != null
				&& "1002".equals(((TextView) activity.findViewById(R.id.tv_anchor_roomId)).getText().toString()));
		BaseTitleBar title = ReflectionHelpers.getField(activity, "mTitleBar");
		assertEquals("完善资料", title.mTitleContent.getText().toString());
		Tap.on(activity.findViewById(R.id.tv_copy_roomId));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must hold exactly the loaded room id.
		assertEquals("1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Tap.on(title.mAction3);
		// The skip closes the page at once, with no request awaited, so no polling is needed
		// before these checks.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
