package com.belvilor.android.general_video.live.txy;

import android.view.ViewGroup;
import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuImInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuRole;
import com.belvilor.android.general_video.waqushow.util.LiveWaquShowHelper;
import com.belvilor.android.stubs.ApiServer;
import com.belvilor.android.stubs.StandInShowSurface;
import com.esotericsoftware.spine.Skeleton;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaquShowTest {

	private ApiServer mServer;
	private AvLiveActivity mActivity;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
		ImLoginManager.getInstance().loginIm("u1003", "");
	}

	@After
	public void tearDown() {
		// the room leaves the group's listeners, as when it closes
		TIMManager.getInstance().removeMessageListener(mActivity);
		surface(mActivity).getApplication().exit();
		mServer.stop();
	}

	private static StandInShowSurface surface(AvLiveActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (StandInShowSurface) content.getChildAt(content.getChildCount() - 1);
	}

	private static String texture(Skeleton skeleton, String slot) {
		if (!(skeleton.findSlot(slot).getAttachment() instanceof RegionAttachment)) {
			return "";
		}
		RegionAttachment attachment = (RegionAttachment) skeleton.findSlot(slot).getAttachment();
		return ((FileTextureData) attachment.getRegion().getTexture().getTextureData()).getFileHandle().path();
	}

	/** A room page's openWaquShowPage opens the show shop at the room's skin url (from its live info); the shop previews a role: its files come from the server, its dresses in its slots; show gifts go on after it. */
	@Test
	public void shopPreviewsARoleInItsDressesAndSavesAnother() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5002", false);
		// the shop opens, stands the show up and previews a role while the room's welcome still fetches
		// its show: all fetch the same files
		activity.getLiveGameHelper().showGameView(LiveGameHelper.GAME_PAY_TURN, WaquAPI.getInstance().getHost() + "m/live/turn.html");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Object room = shadowOf((WebView) activity.getLiveContainer().findViewById(R.id.webview_pay_turn)).getJavascriptInterface("waqubridge");
		room.getClass().getMethod("openWaquShowPage", String.class).invoke(room, (Object) null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ViewGroup shop = (ViewGroup) activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1);
		WebView page = (WebView) shop.findViewById(R.id.webview_pay_turn);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(WaquAPI.getInstance().getHost() + "m/live/waqushow.html"));
		StandInShowSurface surface = surface(activity);
		Object bridge = shadowOf(page).getJavascriptInterface("waqubridge");
		bridge.getClass().getMethod("previewWaquShow", String.class, int[].class).invoke(bridge, "1", null);
		ArticleDetailActivityTest.waitFor(() -> performs(surface, "stand")
				&& texture(surface.getLastFrame().get(0), "head").endsWith("dress/2/dress.png"));

		assertTrue(new File(FileHelper.getWaquShowDir(), "dress/2/dress.png").exists());
		Skeleton shown = surface.getLastFrame().get(0);
		assertTrue(texture(shown, "body").endsWith("dress/1/dress.png"));
		assertTrue(texture(shown, "head").endsWith("dress/2/dress.png"));
		assertEquals(LiveWaquShowHelper.WQX_EDITABLE_STATUS, activity.getWaquShowHelper().getStatus());

		// saved with another body: the page's message, and the show wears it
		bridge.getClass().getMethod("saveWaquShow", String.class, int[].class, String.class)
				.invoke(bridge, "1", new int[] { 3, 2, -1, -1, -1, -1, -1 }, "保存成功");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ArticleDetailActivityTest.waitFor(() -> !surface.getLastFrame().isEmpty()
				&& texture(surface.getLastFrame().get(0), "body").endsWith("dress/3/dress.png"));

		// the welcome that the preview replaced handed the room's show queue on: a show gift still performs
		RoomGiftsManager.getInstance().addGift2Queue(showGift("102"));
		ArticleDetailActivityTest.waitFor(() -> performs(surface, "lie"));
	}

	/** Entering a room with a show: a viewer sees the anchor's role welcome, then the show idles; its anchor sees it lie. */
	@Test
	public void roomShowWelcomesAViewerThenIdles() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5002", false);
		StandInShowSurface surface = surface(activity);
		ArticleDetailActivityTest.waitFor(() -> performs(surface, "welcome"));
		ArticleDetailActivityTest.waitFor(() -> performs(surface, "lie") && !activity.getWaquShowHelper().isDisplaying());

		surface.getApplication().exit();
		SignIn.as("u1002");
		AvLiveActivity own = mActivity = AvLiveActivityTest.open("l5002", true);
		ArticleDetailActivityTest.waitFor(() -> performs(surface(own), "lie"));
		assertEquals(LiveWaquShowHelper.WQX_LIE_STATUS, own.getWaquShowHelper().getStatus());
	}

	private static ImExtUserInfo showGift(String actionId) {
		ImExtUserInfo info = new ImExtUserInfo();
		info.type = ImExtUserInfo.DONATE;
		info.waquXiu = new WaquXiuImInfo();
		info.waquXiu.actionId = actionId;
		info.waquXiu.donateRole = new WaquXiuRole();
		info.waquXiu.donateRole.roleXiuId = "1";
		info.waquXiu.donateRole.dressIds = new int[] { 3, 2, -1, -1, -1, -1, -1 };
		return info;
	}

	private static boolean performs(StandInShowSurface surface, String animation) {
		List<Skeleton> frame = surface.getLastFrame();
		return frame.size() == 1 && frame.get(0).getData().findAnimation(animation) != null;
	}

	/** Show gifts sent in the room play in turn: the second waits for the first's performance to complete; then the show is free. */
	@Test
	public void queuedShowGiftsPerformInTurn() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveWaquShowHelper helper = activity.getWaquShowHelper();
		StandInShowSurface surface = surface(activity);
		// two show gifts from another viewer reach the room's group
		TIMManager.getInstance().login("u1002", null, AvLiveActivityTest.noop());
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", AvLiveActivityTest.noop());
		for (String action : new String[] { "103", "102" }) {
			TIMMessage msg = new TIMMessage();
			TIMCustomElem elem = new TIMCustomElem();
			elem.setData(JsonUtil.toJson(showGift(action)).getBytes(StandardCharsets.UTF_8));
			msg.addElement(elem);
			TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001").sendMessage(msg, AvLiveActivityTest.noopSent());
		}
		TIMManager.getInstance().login("u1003", null, AvLiveActivityTest.noop());

		ArticleDetailActivityTest.waitFor(() -> performs(surface, "welcome"));
		assertTrue(helper.isDisplaying());
		ArticleDetailActivityTest.waitFor(() -> performs(surface, "lie"));
		// its character goes with the last performance
		ArticleDetailActivityTest.waitFor(() -> !helper.isDisplaying() && surface.getLastFrame().isEmpty());
	}
}
