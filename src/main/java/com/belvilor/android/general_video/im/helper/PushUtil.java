/*
 * Listens for new IM messages as an eager singleton. For each one it may post a system
 * notification, and for one-to-one chats it sends a local broadcast. Notifications are only posted
 * while the app is in the background, never for group messages or for the user's own messages.
 * They also require both a sender uid taken from a custom element and non-empty preview text from
 * ImMessageUtil. Tapping one opens the chat with that sender and removes the notification.
 */
package com.belvilor.android.general_video.im.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.utils.ImAccountUtil;
import com.belvilor.android.general_video.utils.NotificationHelper;

import java.util.List;

public class PushUtil implements TIMMessageListener {

    /**
     * Registering here means the listener is attached once, when the singleton below is created at
     * class load, so getInstance() must be touched for pushes to work.
     */
    private PushUtil() {
        TIMManager.getInstance().addMessageListener(this);
    }

    private static PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            pushNotify(message);
            if (TIMConversationType.C2C == message.getConversation().getType()) {
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
            }
        }
        // Returning false leaves the messages available to other registered TIM listeners.
        return false;
    }

    private void pushNotify(TIMMessage msg) {
        // A null message, or an app in the foreground, returns early without any notification.
        if (msg == null || !ImAccountUtil.isAppInBackground(WaquApplication.getInstance())) {
            return;
        }
        if (msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C) {
            // group messages are not notified
            if (msg.getConversation().getType() == TIMConversationType.Group) {
                return;
            }
            // Messages the user sent, and messages with no elements, are skipped.
            if (!msg.isSelf() && msg.getElementCount() > 0) {
                String uid = "";
                String nickName = "";
                String contentStr = "";
                String picAddress = "";
                // If several custom elements carry a sender, the last one wins. A sender of null
                // leaves the fields empty.
                for (int ii = 0; ii < msg.getElementCount(); ++ii) {
                    TIMElem tempTimElem = msg.getElement(ii);

                    if (TIMElemType.Custom.equals(tempTimElem.getType())) {
                        ImExtUserInfo extUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(tempTimElem);
                        UserInfo fromUser = extUserInfo.getFromUser();
                        if (fromUser != null) {
                            uid = fromUser.uid;
                            nickName = fromUser.nickName;
                            picAddress = fromUser.picAddress;
                        }
                    }
                }
                contentStr = ImMessageUtil.getMsgContent(msg);

                LogUtil.d("notification -----> pushutil , uid = " + uid + ",nickName = " + nickName + ", contentStr = " + contentStr);

                // Both values must be non-empty. A message whose only element is a custom share
                // type therefore gives empty content and no notification.
                if (!StringUtil.isNull(uid) && !StringUtil.isNull(contentStr)) {
                    NotificationManager mNotificationManager = (NotificationManager) WaquApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WaquApplication.getInstance());
                    mBuilder.setContentTitle(nickName + ":").setContentText(contentStr).setTicker(nickName + ":" + contentStr)// 通知首次出现在通知栏，带上升动画效果的
                            .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                            .setDefaults(Notification.DEFAULT_ALL)// 设置默认的三色灯与震动器
                            .setSmallIcon(R.drawable.app_icon);// 设置通知小ICON
                    Notification notify = mBuilder.build();

                    notify.contentIntent = NotificationHelper.getChatPendingIntent(uid, nickName, picAddress, "ac_chat_content",
                            "ac_chat_content");
                    notify.flags |= Notification.FLAG_AUTO_CANCEL; //点击自动删除

                    long timeMillis = System.currentTimeMillis();
                    // The id is the millisecond time with its first four digits dropped. For
                    // example, "1234567890123" becomes "567890123", which fits in an int, so
                    // separate notifications normally get distinct ids rather than replacing each
                    // other.
                    mNotificationManager.notify(Integer.parseInt(String.valueOf(timeMillis).substring(4, String.valueOf(timeMillis).length())), notify);
                }
            }
        }
    }


}
