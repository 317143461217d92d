/*
 * Turns a TIMMessage into preview text and fills in its offline push settings. The preview is
 * built from the message's element types. The push settings carry the current user's nickname, uid
 * and a fixed type in an encoded payload.
 */
package com.belvilor.android.general_video.im.helper;

import android.net.Uri;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;

import java.util.HashMap;
import java.util.Map;

public class ImMessageUtil {
    /**
     * The loop keeps the last non-custom element and the last custom element it finds. The
     * non-custom one always wins. Text yields its own text, and image, file, sound, group-tip and
     * video yield fixed bracket labels. Any other type yields "". A custom element is used only
     * when no other element exists.
     */
    public static String getMsgContent(TIMMessage timMessage) {
        String contentStr = "";
        TIMElem timElem = null;
        TIMCustomElem tempTimCustomElem = null;
        // 消息元素
        for (int ii = 0; ii < timMessage.getElementCount(); ++ii) {
            TIMElem tempTimElem = timMessage.getElement(ii);

            if (tempTimElem.getType().equals(TIMElemType.Custom)) {
                tempTimCustomElem = (TIMCustomElem) tempTimElem;
            } else {
                timElem = tempTimElem;
            }
        }

        if (timElem != null) {
            if (timElem.getType() == TIMElemType.Text) {
                TIMTextElem e = (TIMTextElem) timElem;
                contentStr = e.getText();
            } else if (timElem.getType() == TIMElemType.Image) {
                contentStr = "[图片]";
            } else if (timElem.getType() == TIMElemType.File) {
                contentStr = "[文件]";
            } else if (timElem.getType() == TIMElemType.Sound) {
                contentStr = "[语音]";
            } else if (timElem.getType() == TIMElemType.GroupTips) {
                contentStr = "[群事件通知]";
            } else if (timElem.getType() == TIMElemType.Video) {
                contentStr = "[视频]";
            }
        } else if (tempTimCustomElem != null) {
            ImExtUserInfo infoL = ImUserInfoManager.getInstance().getImExtUserInfo(tempTimCustomElem);
            // The share and message_chat_web types deliberately leave the preview empty. Only
            // add_attend_friend uses the element's data, and any other type also yields "".
            if ("share".equals(infoL.type)) {
            } else if ("message_chat_web".equals(infoL.type)) {
            } else if ("add_attend_friend".equals(infoL.type)) {
                contentStr = infoL.data;
            }
        }
        return contentStr;
    }

    /**
     * The description is "nickname:content" and is set only when a nickname exists. Push is
     * enabled even when no user info is available.
     */
    public static void setOfflinePushSettings(TIMMessage message, String msgContent) {
        UserInfo mFromUserInfo = Session.getInstance().getCurUserInfo();

        TIMMessageOfflinePushSettings config = new TIMMessageOfflinePushSettings();

        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.nickName)) {
            config.setDescr(mFromUserInfo.nickName + ":" + msgContent);
        }
        Map<String, String> extMap = new HashMap<String, String>();

        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.uid)) {
            extMap.put("uid", mFromUserInfo.uid);
        }
        // The type value "15" is always sent, even when uid and nickName are left out.
        extMap.put("type", "15");

        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.nickName)) {
            extMap.put("nickName", mFromUserInfo.nickName);
        }

        String extStr = JsonUtil.toJson(extMap);

        // Uri.encode emits only ASCII, so the default charset used by getBytes() does not change
        // the resulting bytes.
        String encode = Uri.encode(extStr);

        byte[] extByte = encode.getBytes();

        config.setExt(extByte);

        config.setEnabled(true);

        message.setOfflinePushSettings(config);
    }
}
