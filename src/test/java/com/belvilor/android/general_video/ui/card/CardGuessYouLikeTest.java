/*
 * Tests the guess-you-like card and the page it opens, against the stub server on a free port. The
 * card starts GuessLikeVideoActivity only once it is bound to content with a picture. guesses()
 * builds that page from the captured intent and waits for its list adapter to fill. Attending a
 * topic through TopicLike changes which video comes first when the page is loaded again from the
 * same intent.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSandboxAuthority.class)
public class CardGuessYouLikeTest {

	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "phome";
		}
	}

	private ApiServer mServer;

	@Before
	public void setUp() {
		// Only the API base is redirected to the local server, and WaquAPI is reset so it reads
		// the new address.
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		WaquAPI.getInstance().reset();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Undoes the redirect so later tests are not sent to this stopped server.
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	/**
	 * The list is taken as the third child of the page's root layout, so a change in layout order
	 * breaks it. Polling stops after 300 rounds of 10 ms, about three seconds, and returns even if
	 * the list is empty, so callers check the count themselves.
	 */
	private static HomeAdapter guesses(Intent intent) throws InterruptedException {
		GuessLikeVideoActivity guess = Robolectric.buildActivity(GuessLikeVideoActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) guess.findViewById(android.R.id.content)).getChildAt(0);
		// under its title
		assertEquals("猜你喜欢", org.robolectric.util.ReflectionHelpers.<com.belvilor.android.general_video.ui.extendviews.BaseTitleBar>getField(guess, "mTitleBar").mTitleContent.getText().toString());
		HomeAdapter adapter = (HomeAdapter) ((ListView) root.getChildAt(2)).getAdapter();
		for (int i = 0; i < 300 && adapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return adapter;
	}

	@Test
	public void theCardOpensTheGuessesThatPutMyTopicsFirst() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CardGuessYouLike card = new CardGuessYouLike(host, "phome");
		// not bound to a card with its picture yet: a tap does nothing
		card.performClick();
		// Unbound, the card starts nothing.
		assertNull(shadowOf(host).getNextStartedActivity());
		CardContent.Card content = new CardContent.Card();
		content.localAd = new CardContent.LocalAd();
		// The picture URL points at the stub server, on the port it actually took.
		content.localAd.picList = Arrays.asList("http://127.0.0.1:" + mServer.getPort() + "/img/guess.png");
		card.setCardContent(content, 0, null);
		card.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(GuessLikeVideoActivity.class.getName(), intent.getComponent().getClassName());

		// most watched first
		HomeAdapter adapter = guesses(intent);
		// Four guesses load, with w2003 first before any topic is attended.
		assertEquals(4, adapter.getCount());
		assertEquals("w2003", adapter.getList().get(0).video.wid);

		// once I attend 音乐, its video leads
		Topic music = new Topic();
		music.cid = "music";
		music.name = "音乐";
		// Attends the 音乐 topic, with cid "music", for the "phome" refer.
		TopicLike.doLike(music, false, "phome", true);
		// There is no condition to poll here, so a fixed 50 rounds of about 10 ms let the attend
		// request complete and its callbacks run.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A fresh page from the same intent now puts w2002 first.
		assertEquals("w2002", guesses(intent).getList().get(0).video.wid);
	}
}
