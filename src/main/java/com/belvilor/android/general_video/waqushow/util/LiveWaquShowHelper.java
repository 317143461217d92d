/*
 * Wraps one lazily created WaquShow for a live-room activity and decides which state its figure
 * shows and when it is hidden. Default role info, the current status string and two flags
 * (showFragment, needHide) are shared by the hide and show paths. Hide requests come through
 * hideDefaultWaquShow, keyed by layer type. Show requests come through showDefaultWaquShow, which
 * first checks the activity's gift container and live container and only then calls
 * hideWaquShow(false). Most delegating methods do nothing until getWaquShow has created the show.
 */
package com.belvilor.android.general_video.waqushow.util;

import android.view.View;
import android.widget.FrameLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.general_video.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.general_video.live.view.AbsBigGiftView;
import com.belvilor.android.general_video.waqushow.model.WaquXiuDefaultInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuImInfo;
import com.belvilor.android.general_video.waqushow.ui.WaquShow;
import com.belvilor.android.general_video.waqushow.ui.WaquShowAsset;

public class LiveWaquShowHelper {

	/**
	 * Each status string is passed as the state argument to WaquShow's build methods, and
	 * mCurStatus holds the last one set.
	 */
	public static final String WQX_WELCOME_STATUS = "welcome";//XIU欢迎状态
	public static final String WQX_FULL_SCREEN_STATUS = "fullscreen";//XIU全屏动作状态
	public static final String WQX_PERFORM_STATUS = "perform";//XIU演出状态
	public static final String WQX_EDITABLE_STATUS = "editable";//XIU编辑状态
	public static final String WQX_TALKING_STATUS = "talking";//XIU talking状态
	public static final String WQX_LIE_STATUS = "lie";//XIU lie躺着状态
	public static final String WQX_STANDING_STATUS = "standing";//XIU standing站着状态

	private AvLiveActivity mAvLiveActivity;

	private WaquShow mWaquShow;
	
	private WaquXiuDefaultInfo mWaquXiuDefaultInfo;//主播或当前用户的秀秀信息
	/**
	 * Only showDefaultWaquXiu and buildPreviewRole change this; hideWaquShow(false) reads it to
	 * pick the state to restore.
	 */
	private String mCurStatus = WQX_LIE_STATUS;//当期秀秀状态

	//1 代表在fragment上显示，2 代表在直播上显示  3代表在Gift上显示 4代表在软键盘上显示
	public static final int TYPE_LAYER_FRAGMENT = 1;
	public static final int TYPE_LAYER_ABS_LIVE = 2;
	public static final int TYPE_LAYER_ABS_GIFT = 3;
	public static final int TYPE_LAYER_SOFT_INPUT= 4;
	/**
	 * Set true when the fragment layer hides the figure and false when it shows again;
	 * showWaquXiuForGift reads it so the figure stays hidden while the fragment is open.
	 */
	private boolean showFragment;//礼物面板是否展示
	/**
	 * Written by hideWaquShow before its null check, so it records a request even before the show
	 * exists; showDefaultWaquXiu clears it.
	 */
	private boolean needHide;//礼物展示有秀秀时，隐藏waqushow
	
	public LiveWaquShowHelper(AvLiveActivity context){
		mAvLiveActivity = context;
	}

	/**
	 * Other methods here that check mWaquShow for null silently skip their work until this has run
	 * once.
	 */
	public WaquShow getWaquShow() {
		if(mWaquShow == null){
			mWaquShow = new WaquShow(mAvLiveActivity);//初始化
		}
		return mWaquShow;
	}

	public void setDefaultXiuInfo(WaquXiuDefaultInfo info){
		mWaquXiuDefaultInfo = info;
	}

	public WaquXiuDefaultInfo getWaquXiuDefaultInfo(){
		return mWaquXiuDefaultInfo;
	}
	/**
	 * 更新默认秀秀的基本信息
	 * @param roleId
	 * @param dressIds
	 */
	public void updateDefaultXiuInfo(String roleId, int[] dressIds){
		// Without default info or the user's own role, the update is dropped silently.
		if(mWaquXiuDefaultInfo != null && mWaquXiuDefaultInfo.myRole != null){
			mWaquXiuDefaultInfo.myRole.roleXiuId = roleId;
			mWaquXiuDefaultInfo.myRole.dressIds = dressIds;
		}
	}
	public boolean isNeedHide(){
		return needHide;
	}
	public void showWelcomeAnimation() {
		// The anchor sees their own figure lying, labelled "我". Other viewers get the anchor's
		// welcome action as a donate-type message (donate_type wqxiu_anchor) on RoomGiftsManager's
		// gift queue, so it is not played directly.
		if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && mAvLiveActivity.getLive() != null && mAvLiveActivity.getLive().anchor != null) {
			if (Session.getInstance().isCurrentUser(mAvLiveActivity.getLive().anchor.uid)) {
				setMyName("我");
				showDefaultWaquXiu(WQX_LIE_STATUS);
			} else {
				if(mWaquXiuDefaultInfo == null || mWaquXiuDefaultInfo.anchorRole == null){
					return;
				}
				ImExtUserInfo userInfo =  new ImExtUserInfo();
				userInfo.type = "donate";
				userInfo.donate_type = "wqxiu_anchor";
				WaquXiuImInfo xiu = new WaquXiuImInfo();
				xiu.donateRole = mWaquXiuDefaultInfo.anchorRole;
				xiu.actionId = mWaquXiuDefaultInfo.welcomeActionId;
				userInfo.waquXiu = xiu;
				RoomGiftsManager.getInstance().addGift2Queue(userInfo);
			}
		}
	}

	/**
	 * 秀秀的组装，和数据映射
	 * @param extUserInfo
	 */
	public void showWaquXiu(ImExtUserInfo extUserInfo) {
		// Nothing happens until the show exists, or when the message has no waquXiu payload.
		if(mWaquShow == null || extUserInfo == null || extUserInfo.waquXiu == null)
			return;
		mWaquShow.setHide(false);
		// The state is chosen in this order. If actionId equals the default welcomeActionId, the
		// default action is built with welcome status, e.g. both "w1". Otherwise a yindexType of 1
		// gives fullscreen and any other value gives perform.
		if(StringUtil.isNotNull(extUserInfo.waquXiu.actionId) && mWaquXiuDefaultInfo != null && extUserInfo.waquXiu.actionId.equals(mWaquXiuDefaultInfo.welcomeActionId)){
			mWaquShow.buildDefaultAction(extUserInfo,mWaquXiuDefaultInfo, WQX_WELCOME_STATUS);
		}else{
			if(extUserInfo.waquXiu.yindexType == 1){
				mWaquShow.buildActionActor(extUserInfo, WQX_FULL_SCREEN_STATUS);
			}else {
				mWaquShow.buildActionActor(extUserInfo, WQX_PERFORM_STATUS);
			}
		}
	}

	/**
	 * 代表正在播放动作
	 * @return
	 */
	public boolean isDisplaying(){
		// Returns false when the show has not been created.
		return mWaquShow == null ? false : mWaquShow.isDisplaying();
	}

	/**
	 * 秀秀昵称
	 * @param nickA
	 * @param nickB
	 */
	public void setNickNames(String nickA, String nickB) {
		if (mWaquShow != null) {
			mWaquShow.setNickNames(nickA, nickB);
		}
	}

	/**
	 * 设置自己的名字
	 * @param nickA
	 */
	public void setMyName(String nickA) {
		if (mWaquShow != null) {
			mWaquShow.setMyName(nickA);
		}
	}

	/**
	 * 展示默认秀秀的状态,只要有动作不执行此方法
	 */
	public void showDefaultWaquXiu(String type) {
		// If the show or default info is missing, even mCurStatus stays unchanged. Otherwise
		// status and needHide are always recorded, but the default action is rebuilt only when no
		// action is playing; editable status rebuilds even over a playing action.
		if (mWaquShow != null && mWaquXiuDefaultInfo != null) {
			mWaquShow.setHide(false);
			needHide = false;
			mCurStatus = type;
			if(!mWaquShow.isDisplaying() || WQX_EDITABLE_STATUS.equals(mCurStatus)) {
				mWaquShow.buildDefaultAction(null,mWaquXiuDefaultInfo, mCurStatus);
			}
		}
	}

	public String getStatus() {
		return mCurStatus;
	}

	/**
	 * 隐藏、展示 waqushow
	 * @param hide
	 */
	private void hideWaquShow(boolean hide){
		needHide = hide;
		if(mWaquShow == null)
			return;
		if(hide){
			// While an action is playing, hiding is skipped and that action stays visible, though
			// needHide is still true.
			if(!mWaquShow.isDisplaying()){
				mWaquShow.setHide(hide);
			}
		}else {
			// Showing never restores a previous state such as talking. An editable status becomes
			// lie for the live creator and standing for other users; any other status becomes lie.
			if(WQX_EDITABLE_STATUS.equals(mCurStatus)){ //设置编辑状态
				UserInfo userInfo =  Session.getInstance().getCurUserInfo();
				if(userInfo != null && userInfo.isLiveCreater){
					showDefaultWaquXiu(WQX_LIE_STATUS); // 主播
				}else {
					showDefaultWaquXiu(WQX_STANDING_STATUS);//用户
				}
			}else {
				showDefaultWaquXiu(WQX_LIE_STATUS);
			}
		}
	}

	public void showTalkerWaqushow(ImExtUserInfo extUserInfo) {
		if(mWaquShow != null){
			mWaquShow.buildTalkerAction(extUserInfo);
		}
	}

	public void hideTalkerWaqushow() {
		if(mWaquShow != null){
			mWaquShow.hideTalker();
		}
	}

	/**
	 * 隐藏默认显示的秀秀
	 * @param type
	 * @param view
	 */
	public void hideDefaultWaquShow(int type,View view) {
		// Fragment and soft-input layers always hide the figure. The live layer hides it only if
		// its view asks for that, and the gift layer only if the big gift cannot show the figure.
		// For types 2 and 3 the view must be an AbsBaseLiveView or an AbsBigGiftView, or the cast
		// throws ClassCastException. An unknown type does nothing.
		if(type == TYPE_LAYER_FRAGMENT){
			showFragment = true;//因为父页面隐藏，子页面也会发生隐藏
			hideWaquShow(true);
		}else if(type == TYPE_LAYER_ABS_LIVE){//从直播上隐藏不影响Fragment
			if(((AbsBaseLiveView) view).needHideWaquShow()){
				hideWaquShow(true);
			}
		}else if(type == TYPE_LAYER_ABS_GIFT){//如果大礼物需要隐藏定显示的秀秀
			if(!((AbsBigGiftView)view).canShowWaquXiu()){
				hideWaquShow(true);
			}
		}else if(type == TYPE_LAYER_SOFT_INPUT){//隐藏定显示的秀秀
			hideWaquShow(true);
		}

	}

	/**
	 * 显示默认的秀秀
	 * 1，如果Fragment显示，隐藏
	 * 2，如果第一层有秀秀隐藏
	 * 3，如果三层都没现实展示秀秀
	 */
	public void showDefaultWaquShow(int type,View view){
		// Clearing showFragment here is what lets a later gift-layer close show the figure again;
		// an unknown type is ignored.
		if(type == TYPE_LAYER_FRAGMENT){
			showFragment = false;
			showWaquXiuForFragment();
		}else if(type == TYPE_LAYER_ABS_LIVE){
			showWaquXiuForLive(view);
		}else if(type == TYPE_LAYER_ABS_GIFT){
			showWaquXiuForGift(view);
		}else if(type == TYPE_LAYER_SOFT_INPUT){
			showWaquXiuForSoft();
		}
	}


	private void showWaquXiuForFragment() {
		// Only the first child of the gift container is checked, and it must be an AbsBigGiftView.
		// The figure is shown if that gift allows it, or at once if the container is missing or
		// empty.
		FrameLayout mGiftTopContainer = mAvLiveActivity.getGiftContainer();
		//判断Fragment下是否有GIft礼物面板未关闭，
		if(mGiftTopContainer != null && mGiftTopContainer.getChildCount() > 0){
			View childView = mGiftTopContainer.getChildAt(0);
			if(((AbsBigGiftView) childView).canShowWaquXiu()){//礼物需要默认显示秀秀隐藏
				hideWaquShow(false);
			}
		}else {
			hideWaquShow(false);
		}
	}

	private void showWaquXiuForLive(View liveView) {
		FrameLayout mGiftTopContainer = mAvLiveActivity.getGiftContainer();
		if(mGiftTopContainer != null && mGiftTopContainer.getChildCount() > 0){
			View childView = mGiftTopContainer.getChildAt(0);
			// A live view that never asked to hide the figure does nothing on close. If a gift is
			// on top, that gift must also allow the figure.
			if(((AbsBigGiftView) childView).canShowWaquXiu() && ((AbsBaseLiveView) liveView).needHideWaquShow()){
				hideWaquShow(false);
			}
		}else if(((AbsBaseLiveView) liveView).needHideWaquShow()){
			hideWaquShow(false);
		}
	}

	/**
	 * 第二层的view关闭时不判断Fragment
	 */
	private void showWaquXiuForGift(View giftView) {
		// When the gift layer closes, the live layer beneath it takes priority over the fragment
		// and keyboard checks.
		FrameLayout mContainerView = mAvLiveActivity.getLiveContainer();
		if(mContainerView != null && mContainerView.getChildCount() > 0){
			View childView = mContainerView.getChildAt(0);
			if(((AbsBaseLiveView) childView).needHideWaquShow()){
				//从小礼物上去有秀秀，需要将LiveGiftBoardView 取出来将秀秀显示，如果显示了直接关闭
				if(childView instanceof LiveGiftBoardView && giftView != null && !((AbsBigGiftView) giftView).canShowWaquXiu()){
					((LiveGiftBoardView)childView).showStandXiu();
				}
			}else {//说明第二层还需绘制秀秀
				hideWaquShow(false);
			}
		}else if(giftView != null){//此判断是防止回调多次
			if(!((AbsBigGiftView) giftView).canShowWaquXiu()){ //礼物展示需要隐藏
				if(!showFragment && mAvLiveActivity.mKeyboardHeight <=0){//如果Fragment没有展示并且软键盘没展示 并需要此展示
					hideWaquShow(false);
				}
			}
		}
	}

	private void showWaquXiuForSoft() {
		// When the keyboard closes, the gift container is checked first, then the live container
		// (with no gift view), and only if both are empty is the figure shown directly.
		if(mAvLiveActivity.getGiftContainer() != null && mAvLiveActivity.getGiftContainer().getChildCount() > 0){
			showWaquXiuForFragment();
		}else if(mAvLiveActivity.getLiveContainer() != null && mAvLiveActivity.getLiveContainer().getChildCount() > 0){
			showWaquXiuForGift(null);
		}else {
			hideWaquShow(false);
		}
	}


	/**
	 * 展示礼物骨骼
	 * @param x
	 * @param y
	 * @param drawID
	 */
	public void showGiftXiu(float bx,float by,float x ,float y,String drawID) {
		// Draws an extra skeleton at the given positions; clearGiftSkeleton turns it off by
		// passing zeros and a null drawID.
		if(mWaquShow != null){
			mWaquShow.setGiftXiu(bx,by,x, y, drawID);
			mWaquShow.drawExtraSkeleton(true);
		}
	}

	/**
	 * 隐藏礼物骨骼
	 */
	public void clearGiftSkeleton() {
		if(mWaquShow != null){
			mWaquShow.setGiftXiu(0, 0,0, 0, null);
			mWaquShow.drawExtraSkeleton(false);
		}
	}

	public void buildPreviewRole(String id,String weaponId,int[] dressIds){
		// A null id is ignored. Status becomes editable, so a later show picks lie or standing by
		// role. Missing dressIds are parsed from the role id. Requires getWaquShow to have run, as
		// mWaquShow is used here without a null check.
		if (StringUtil.isNotNull(id)) {
			mCurStatus = WQX_EDITABLE_STATUS;
			if (dressIds == null) {
				dressIds = WaquShowAsset.parseRoleDressIds(id);
			}
			mWaquShow.setMyName("我");
			mWaquShow.buildPreviewRole(id, weaponId, dressIds);
		}
	}
}
