/*
 * Robolectric tests that save a nickname through PersonalInfoInputActivity, with the session
 * holding a known user and a local ApiServer answering. The save helper opens the page in nickname
 * mode, types into its field and taps the title bar's action. It then polls until the page
 * finishes or a toast shows, so a test can tell an accepted save from a refused one.
 */
package com.belvilor.android.general_video.live.selfmedia.task;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalInfoInputActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveUserInfoTaskTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The session user gets a uid, a nickname and a signature, so the tests can check that
		// saving a nickname keeps the signature and that a refusal keeps 阿青.
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		user.nickName = "阿青";
		user.signature = "旧签名";
		Session.getInstance().login(user);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private PersonalInfoInputActivity save(String text) throws InterruptedException {
		// Only the type extra is given, so the page starts as the nickname editor with no current
		// value passed in.
		android.content.Intent intent = new android.content.Intent().putExtra("type", "type_modify_nickname");
		PersonalInfoInputActivity activity = Robolectric.buildActivity(PersonalInfoInputActivity.class, intent).setup().get();
		// The views are reached by position: the title bar is the root layout's first child and
		// the input field its second.
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText(text);
		// Cleared before the tap so a toast seen afterwards belongs to this save.
		ShadowToast.reset();
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		// Waits at most 500 rounds of 10 ms for either outcome: finishing means accepted, a toast
		// means refused.
		for (int i = 0; i < 500 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** 修改昵称: saved on the server, the session user takes it (other fields kept), the screen returns OK. */
	@Test
	public void savesNickName() throws InterruptedException {
		// The spaces around 青青 are expected to be trimmed before saving.
		PersonalInfoInputActivity activity = save(" 青青 ");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		UserInfo user = Session.getInstance().getCurUserInfo();
		assertEquals("青青", user.nickName);
		assertEquals("旧签名", user.signature);
	}

	/** An empty nickname, or one with a word the start loaded as forbidden, is refused before any request. */
	@Test
	public void emptyOrForbiddenNickNameRefused() throws InterruptedException {
		// Whitespace only counts as empty: the page stays open and shows the empty-name toast.
		PersonalInfoInputActivity activity = save("  ");
		assertFalse(activity.isFinishing());
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// Starts loading the sensitive-word list, which the forbidden-name check depends on.
		SensitiveWordManager.getInstance().getSensitiveWords();
		// Polls up to 100 times with 20 ms sleeps, about 2 seconds, until 官方 is known as a
		// sensitive word; the main looper is not idled here.
		for (int i = 0; i < 100 && !SensitiveWordManager.getInstance().hasSensitiveWord("官方"); i++) {
			Thread.sleep(20);
		}
		activity = save("官方客服");
		assertFalse(activity.isFinishing());
		assertEquals("昵称中含有敏感词，请重新输入新的昵称", ShadowToast.getTextOfLatestToast());
		// Neither refusal may change the session user's nickname.
		assertEquals("阿青", Session.getInstance().getCurUserInfo().nickName);
	}
}
