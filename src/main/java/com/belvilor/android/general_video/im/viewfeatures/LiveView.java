/*
 * Declares the callbacks a live-room screen implements to react to instant-messaging events. Most
 * methods take an ImExtUserInfo carrying the message's extension data. showVoiceMsg and
 * showChatMsg take the raw TIMMessage, and showTopComment, forbid, unForbid and enterChatRoom take
 * both. quitLive and liveError take no argument. The interface extends MvpView, so any LiveView
 * can be passed where an MvpView is expected.
 */
package com.belvilor.android.general_video.im.viewfeatures;

import com.tencent.TIMMessage;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;

public interface LiveView extends MvpView{
    /**
     * The only callback taking a bare number: the total is passed straight in rather than read
     * from ImExtUserInfo.
     */
    public void updateOnlineCount(int total);
    public void showMicFace(ImExtUserInfo extUserInfo);
    public void updateGuard(ImExtUserInfo extUserInfo);
    public void setGuard(ImExtUserInfo extUserInfo);
    public void updateLivePkInfo(ImExtUserInfo extUserInfo);
    public void fightMic(ImExtUserInfo extUserInfo);
    public void updateAnchorProperty(ImExtUserInfo extUserInfo);
    public void updateChatBadge(ImExtUserInfo extUserInfo);
    public void showVoiceMsg(TIMMessage message);
    public void showLeftGift(ImExtUserInfo extUserInfo);
    public void updateMic(ImExtUserInfo extUserInfo);
    public void updateGiftTicket(ImExtUserInfo extUserInfo);
    public void showTopComment(TIMMessage message, ImExtUserInfo extUserInfo);
    public void updateUserWaDiamond(ImExtUserInfo extUserInfo);
    public void updateWinAll(ImExtUserInfo extUserInfo);
    public void quitLive();
    public void offlineGuard(ImExtUserInfo extUserInfo);
    public void startWaCoinRain(ImExtUserInfo extUserInfo);
    public void updateZuanZuanLe(ImExtUserInfo extUserInfo);
    public void showChatMsg(TIMMessage message);
    public void switchTencentCdn(ImExtUserInfo extUserInfo);
    public void changeWacoinReward(ImExtUserInfo extUserInfo);
    /**
     * The only callback with a result: implementers return a boolean to whoever dispatches the
     * message, while every other method here returns void.
     */
    public boolean forbid(TIMMessage message, ImExtUserInfo extUserInfo);
    public void unForbid(TIMMessage message, ImExtUserInfo extUserInfo);
    public void forbidMic(ImExtUserInfo extUserInfo);
    public void showRedCard(ImExtUserInfo extUserInfo);
    public void showWhiteCard(ImExtUserInfo extUserInfo);
    public void showYellowCard(ImExtUserInfo extUserInfo);
    public void forceOffMic(ImExtUserInfo extUserInfo);
    public void changeLiveMode(ImExtUserInfo extUserInfo, boolean stop);
    public void showStampGift(ImExtUserInfo extUserInfo);
    public void enterEffect(ImExtUserInfo extUserInfo);
    public void chatEffect(ImExtUserInfo extUserInfo);
    public void robbedGuardianShip(ImExtUserInfo extUserInfo);
    public void updateRiskInfo(ImExtUserInfo extUserInfo);
    public void liveError();
    public void enterChatRoom(TIMMessage message, ImExtUserInfo extUserInfo);
    public void quitChatRoom(ImExtUserInfo extUserInfo);
    public void updateFansCount(ImExtUserInfo extUserInfo);
}
