/*
 * Checks the private-message lowest-price page against a local ApiServer stub, started fresh for
 * each test with the session logged out. The test opens the page through its invoke, types a price
 * and saves it twice: first as a guest, which the server refuses, then as user u1001, which closes
 * the page. The price kept in shared prefs under sp_apply_price is checked after each save.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.widget.EditText;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateMsgSettingActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Logging out here makes the first save go out as a guest, so its refusal ("未登录") is the
		// expected answer.
		Session.getInstance().logout();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 私信的最低价: 没登录时服务端不收, 登录后保存下来, 页面关闭 */
	@Test
	public void theLowestPriceIsSaved() throws Exception {
		BaseActivity host = Robolectric.buildActivity(UserMsgActivityTest.HomeAdapterHost.class).setup().get();
		// invoke only records the started intent on the host's shadow; the page itself is built
		// from that intent on the next lines.
		PrivateMsgSettingActivity.invoke(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		PrivateMsgSettingActivity activity = Robolectric.buildActivity(PrivateMsgSettingActivity.class, intent).setup().get();
		EditText price = (EditText) activity.findViewById(R.id.et_lowest_wadiamond);
		assertEquals("10", price.getText().toString());
		// the field takes at most 9 digits: more would not be a number the page can save
		price.setText("2500000000");
		activity.mTitleBar.mAction.performClick();
		// The save is a request to the stub server, so the test polls until its answer shows up as
		// the latest toast.
		waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refused save leaves the stored price as it was, 10, the same as the starting text of
		// the field.
		assertEquals(10, PrefsUtil.getCommonIntPrefs("sp_apply_price", 10));

		SignIn.as("u1001");
		// The same page and the same typed text are saved again, now signed in, so only the
		// session differs from the first click.
		activity.mTitleBar.mAction.performClick();
		waitFor(activity::isFinishing);
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		// The ten digits typed keep their first nine, 250000000. The whole number, 2500000000,
		// would be above Java's int limit of 2147483647.
		assertEquals(250000000, PrefsUtil.getCommonIntPrefs("sp_apply_price", 10));
	}
}
