package com.belvilor.android.general_video.im.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.UserInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImChatDetailViewTest {

	private static final TIMCallBack NONE = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};

	@Test
	public void sentTextShowsInViewAndReachesPeer() {
		TIMManager.getInstance().login("me", NONE);
		ImChatDetailView view = new ImChatDetailView(RuntimeEnvironment.getApplication());
		UserInfo peer = new UserInfo();
		peer.uid = "you";
		peer.nickName = "You";
		view.setChatInfo(false, peer, "chat");
		view.initData(true);
		ViewGroup bottom = (ViewGroup) view.getChildAt(1);
		((EditText) bottom.getChildAt(0)).setText("hello");
		bottom.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) view.getChildAt(0)).getAdapter().getCount());
		assertEquals("hello", ((ListView) view.getChildAt(0)).getAdapter().getItem(0));

		TIMManager.getInstance().login("you", NONE);
		final List<TIMMessage> got = new ArrayList<TIMMessage>();
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "me").getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				got.addAll(msgs);
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
		assertEquals("hello", ((TIMTextElem) got.get(0).getElement(0)).getText());
	}
}
