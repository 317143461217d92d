/*
 * Lazily creates one listener registered with TIMManager that passes each incoming message to
 * java.util.Observable observers and also handles some messages itself. For every message,
 * observers are notified first, and then each element is checked in turn. Person-to-person
 * messages send an app-wide broadcast and update the friend list in processC2CElem. Custom group
 * system elements are logged and may trigger a reload of the forbidden-group list. onNewMessage
 * lets other code push a message into the same observer path, and clear unregisters the listener
 * so that the next getInstance registers a fresh one.
 */
package com.belvilor.android.general_video.im.helper;

import android.content.Intent;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.model.ImFriend;

import java.util.List;
import java.util.Observable;

import com.belvilor.android.framework.utils.LogUtil;

/**
 *  用于底层SDK 推送消息以及通知发送
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile MessageEvent instance;

    /**
     * Registration happens in the constructor, so the listener becomes active on the first
     * getInstance call.
     */
    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance(){
        if (instance == null){
            synchronized (MessageEvent.class) {
                if (instance == null){
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage timMessage : list) {
            // 发送通知
            setChanged();
            notifyObservers(timMessage);

            // The conversation type is checked per element, so a C2C message with three elements
            // sends three broadcasts and runs processC2CElem three times.
            for (int i = 0; i < timMessage.getElementCount(); ++i) {
                TIMElem elem = timMessage.getElement(i);

                //    处理当前未读消息
                if(TIMConversationType.C2C == timMessage.getConversation().getType()){
                    //    个人间消息刷新未读
                    WaquApplication.getInstance().sendBroadcast(new Intent("action_im_message_change"));
                    processC2CElem(elem);
                }
                // 处理群系统消息
                if(timMessage.getConversation().getType() == TIMConversationType.System) {
                    if (elem.getType() == TIMElemType.GroupSystem) {
                        TIMGroupSystemElem timGroupSystemElem = (TIMGroupSystemElem) elem;
                        if (timGroupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO){
                            ImExtUserInfo extUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(timGroupSystemElem);
                            // Each custom-info element ends the element loop with a break,
                            // whatever its type, so later elements of the message are not
                            // examined; the early break for an application only skips the reload.
                            if ("p_own_applied".equals(extUserInfo.type)) {
                                LogUtil.e("--------data apply = " + extUserInfo.data);
                                break;
                            } else if ("p_mem_join_suc".equals(extUserInfo.type)) {
                                LogUtil.e("--------data join success = " + extUserInfo.data);
                                // A member-join success reloads the forbidden-group list from the
                                // server with a null callback.
                                ImUserInfoManager.getInstance().getForbidGroupListFromServer(null);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Skips the per-element handling and only notifies observers.
     */
    public void onNewMessage(TIMMessage msg) {
        setChanged();
        notifyObservers(msg);
    }

    public void clear(){
        TIMManager.getInstance().removeMessageListener(this);
        // Resetting instance lets getInstance build and register a new listener later; observers
        // added to the old instance are not carried over.
        instance = null;
    }

    private void processC2CElem(TIMElem elem){
        // Only custom elements are read for a follow or unfollow payload; other element types are
        // ignored.
        if (elem.getType().equals(TIMElemType.Custom)) {
            ImExtUserInfo secret = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
            LogUtil.e("-----111111, receive onlineMessage for friend, type : " + secret.type);
            // An unfollow removes the friend through ImUserInfoManager, passing false as given,
            // and broadcasts the uid as a "uid" extra.
            if ("cancel_attend_friend".equals(secret.type)) {
                //    取消关注
                ImUserInfoManager.getInstance().removeFriend(false, secret.uid);
                Intent intent = new Intent("action_cancel_friend");
                intent.putExtra("uid", secret.uid);
                WaquApplication.getInstance().sendBroadcast(intent);
            } else if ("add_attend_friend".equals(secret.type)) {
                //    添加关注
                ImFriend friend = new ImFriend();
                // A follow builds a friend from the payload's uid, nickname and picture and adds
                // it through ImUserInfoManager.
                friend.uid = secret.uid;
                friend.nickName = secret.nickName;
                friend.picAddress = secret.pic;
                ImUserInfoManager.getInstance().addFriend(friend);
            }
        }
    }
}
