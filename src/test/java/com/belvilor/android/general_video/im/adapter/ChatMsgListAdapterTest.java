/*
 * Checks which view class ChatMsgListAdapter returns for each kind of chat message. Each
 * ChatMsgInfo wraps a new TIMMessage with an optional element and an optional extension, which is
 * a TIMCustomElem holding JSON. The view is chosen from these two, so one adapter over five such
 * messages covers text, share, system tip, empty and web cases.
 */
package com.belvilor.android.general_video.im.adapter;

import android.widget.FrameLayout;

import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.im.view.ImReceiveTextView;
import com.belvilor.android.general_video.im.view.ImReciveShareView;
import com.belvilor.android.general_video.live.txy.im.view.ImCustomSysView;
import com.belvilor.android.general_video.live.txy.view.LiveHallCommonMsgItemView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The chat's card for each kind of message: text and share (and a web page) by side, other custom elements as system tips. */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgListAdapterTest {

	/**
	 * A null extJson leaves the message without an extension; otherwise the JSON is stored as
	 * UTF-8 bytes in a custom element.
	 */
	private static ChatMsgInfo msg(TIMElem elem, String extJson) throws Exception {
		ChatMsgInfo info = new ChatMsgInfo();
		info.setMessage(new TIMMessage());
		info.setElem(elem);
		if (extJson != null) {
			TIMCustomElem ext = new TIMCustomElem();
			ext.setData(extJson.getBytes("utf-8"));
			info.setExtElem(ext);
		}
		return info;
	}

	@Test
	public void eachMessageKindGetsItsCard() throws Exception {
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The adapter is hosted by a bare Activity, which is enough for it to inflate its views.
		ChatMsgListAdapter adapter = new ChatMsgListAdapter(host, "test");
		TIMTextElem text = new TIMTextElem();
		text.setText("hi");
		List<ChatMsgInfo> list = new ArrayList<ChatMsgInfo>();
		list.add(msg(text, "{\"uid\":\"u1001\",\"nickName\":\"小鹿\"}"));
		// The share's data is itself a JSON string nested inside the outer JSON, hence the doubled
		// escaping.
		list.add(msg(null, "{\"uid\":\"u1001\",\"type\":\"share\",\"data\":\"{\\\"type\\\":\\\"video\\\",\\\"title\\\":\\\"猫\\\"}\"}"));
		list.add(msg(null, "{\"type\":\"p_custom_tip\",\"data\":\"小鹿修改了群名称\"}"));
		// With neither element nor extension the message falls to the common item view checked at
		// position 3.
		list.add(msg(null, null));
		// The web-page type is rendered with the same share card as a shared video.
		list.add(msg(null, "{\"uid\":\"u1001\",\"type\":\"message_chat_web\",\"data\":\"{}\"}"));
		adapter.setList(list);
		FrameLayout parent = new FrameLayout(host);
		assertEquals(ImReceiveTextView.class, adapter.getView(0, null, parent).getClass());
		assertEquals(ImReciveShareView.class, adapter.getView(1, null, parent).getClass());
		assertEquals(ImCustomSysView.class, adapter.getView(2, null, parent).getClass());
		assertEquals(LiveHallCommonMsgItemView.class, adapter.getView(3, null, parent).getClass());
		assertEquals(ImReciveShareView.class, adapter.getView(4, null, parent).getClass());
	}
}
