package com.belvilor.android.general_video.live.txy;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvLiveActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm("u1003", "");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private AvLiveActivity open(String lsid) throws InterruptedException {
		Live live = new Live();
		live.lsid = lsid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvLiveActivity.class);
		intent.putExtra(AvLiveActivity.EXTRA_LIVE, live);
		AvLiveActivity activity = Robolectric.buildActivity(AvLiveActivity.class, intent).setup().get();
		for (int i = 0; i < 500 && activity.isForbidden(false) && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void roomOnAirJoinsItsGroupAndShowsTheGroupsChat() throws InterruptedException {
		AvLiveActivity activity = open("l5001");
		assertFalse(activity.isForbidden(false));
		assertEquals("c5001", activity.getLive().chatroomId);

		// another viewer of the room speaks in its group
		TIMManager.getInstance().login("u1002", noop());
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", noop());
		TIMMessage msg = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("晚上好");
		msg.addElement(text);
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001").sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(TIMMessage m) {
			}
		});
		TIMManager.getInstance().login("u1003", noop());
		shadowOf(Looper.getMainLooper()).idle();

		ListView chat = findList(activity.getWindow().getDecorView());
		assertEquals(1, chat.getAdapter().getCount());
		assertEquals("u1002: 晚上好", chat.getAdapter().getItem(0));
	}

	@Test
	public void endedRoomClosesWithoutJoiningItsGroup() throws InterruptedException {
		AvLiveActivity activity = open("l5003");
		assertTrue(activity.isFinishing());
		assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isForbidden(false));
	}

	private static TIMCallBack noop() {
		return new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		};
	}
}
