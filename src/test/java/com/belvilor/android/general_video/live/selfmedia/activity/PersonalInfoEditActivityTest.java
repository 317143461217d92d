package com.belvilor.android.general_video.live.selfmedia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 编辑: a tap on the 昵称 row opens the nickname's input with the name */
	@Test
	public void theNicknameRowOpensItsInput() throws Exception {
		SignIn.as("u1001");
		Anchor me = new Anchor();
		me.uid = "u1001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
				.putExtra("extra_anchor", me).putExtra("photoAlbum", new ArrayList<PhotoAlbum>());
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		for (int i = 0; i < 500 && activity.findViewById(R.id.rlayout_anchor_nickname) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Tap.on(activity.findViewById(R.id.rlayout_anchor_nickname));
		Intent input = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalInfoInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals("type_modify_nickname", input.getStringExtra("type"));
		assertEquals("小鹿", input.getStringExtra("value"));
		// the name has one line: the keyboard's Enter breaks none into it
		PersonalInfoInputActivity name = Robolectric.buildActivity(PersonalInfoInputActivity.class, input).setup().get();
		EditText field = ReflectionHelpers.getField(name, "mInputEdt");
		field.setSelection(field.length());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("小鹿", field.getText().toString());
	}

	/** A full album (the avatar and three photos) has no add cell: a photo deleted gives it back */
	@Test
	public void aPhotoDeletedFromAFullAlbumLeavesRoomToAddOne() throws Exception {
		SignIn.as("u1001");
		Anchor me = new Anchor();
		me.uid = "u1001";
		ArrayList<PhotoAlbum> album = new ArrayList<PhotoAlbum>();
		for (String id : new String[] {"avatar", "p1", "p2", "p3"}) {
			PhotoAlbum photo = new PhotoAlbum("avatar".equals(id) ? "avatar" : "photo");
			photo.id = id;
			album.add(photo);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
				.putExtra("extra_anchor", me).putExtra("photoAlbum", album);
		PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_photo_album);
		assertEquals(4, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rlayout_delete_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 500 && ((PhotoAlbum) grid.getAdapter().getItem(1)).id.equals("p1"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("add", ((PhotoAlbum) grid.getAdapter().getItem(3)).type);
	}
}
