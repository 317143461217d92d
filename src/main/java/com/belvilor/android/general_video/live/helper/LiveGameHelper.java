/*
 * Opens and updates the game and task panels of a live room and keeps two prize labels on the game
 * entrance current. Each panel is created on its first request and reused after that.
 * updateGameInfo caches the latest zuanzuanle and yingbafang data, refreshes the shared game board
 * and passes the data to updateGameEntrance. updateGameEntrance writes labels only while the
 * entrance layout is open, and fillExpandedGameEntrance repeats that from the cache.
 * setEntranceView must run before any label can be written.
 */
package com.belvilor.android.general_video.live.helper;

import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.model.WinAllModel;
import com.belvilor.android.general_video.live.model.ZuanzuanLe;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.LiveAnchorTaskView;
import com.belvilor.android.general_video.live.txy.view.LiveGameBoardView;
import com.belvilor.android.general_video.live.txy.view.LivePayTurnView;
import com.belvilor.android.general_video.live.txy.view.LiveRedPkgTaskView;
import com.belvilor.android.general_video.live.view.WaquShowShopView;
import com.belvilor.android.general_video.ui.widget.ExpandableLayout;

public class LiveGameHelper {

    private AvLiveActivity mAvLiveActivity;
    public static final String GAME_PAY_TURN = "turn" ;  //转转乐
    public static final String GAME_YINGBAFANG = "yingbafang" ;  //赢霸房
    public static final String GAME_ZUANZUANLE = "zuanzuanle" ;  //钻钻乐
    public static final String GAME_ANCHOR_TASK = "anchor_task" ;  //主播任务
    public static final String GAME_RED_PKG_TASK = "red_pkg_task" ;  //红包任务
    public static final String WAQU_SHOW_SHOP = "waqu_show_shop";   //蛙趣秀商城
    public static final int GAME_WIN_EIGHT_BEGIN = 0;
    public static final int GAME_WIN_EIGHT_LOTTERY = 1;

    private WinAllModel mWinAllModel;
    private ZuanzuanLe mZuanzuanle;

    private ExpandableLayout mExpandableLayout;
    private TextView mYbfQualityView;
    private TextView mZzlQualityView;

    private LiveGameBoardView liveGameBoardView;
    private LivePayTurnView mLivePayTurnView;
    private WaquShowShopView mWaquShowShopView;
    private LiveAnchorTaskView mLiveAnchorTaskView;
    private LiveRedPkgTaskView mLiveRedPkgTaskView;

    public LiveGameHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * Handles only the yingbafang and zuanzuanle types, which share one board view; other types do
     * nothing. The board reloads its data on every call, not only when it is created.
     */
    public void showGameView(boolean needLoad, String gameType, String url) {
        if (GAME_YINGBAFANG.equals(gameType) || GAME_ZUANZUANLE.equals(gameType)) {
            if (liveGameBoardView == null) {
                liveGameBoardView = new LiveGameBoardView(mAvLiveActivity);
            }
            liveGameBoardView.setYingbafang(url);
            liveGameBoardView.showZuanzuanleTab(needLoad);
            liveGameBoardView.loadData(true, gameType);
        }
    }

    /**
     * 递过来的是turn（转盘游戏）、anchor_task(主播任务)、red_pkg_task(红包任务)和waqu_show_shop(蛙趣秀商城)
     *
     * @param gameType
     * @param url
     */
    public void showGameView(String gameType, String url) {
        // Each of the four types keeps its own view. The boolean passed to showView is true only
        // on the call that created the view. Other types are ignored.
        if (GAME_PAY_TURN.equals(gameType)) {
            if (mLivePayTurnView == null) {
                mLivePayTurnView = new LivePayTurnView(mAvLiveActivity, gameType);
                mLivePayTurnView.showView(url, true);
            } else {
                mLivePayTurnView.showView(url, false);
            }
        } else if (GAME_ANCHOR_TASK.equals(gameType)) {
            if (mLiveAnchorTaskView == null) {
                mLiveAnchorTaskView = new LiveAnchorTaskView(mAvLiveActivity, gameType);
                mLiveAnchorTaskView.showView(url, true);
            } else {
                mLiveAnchorTaskView.showView(url, false);
            }
        }else if(GAME_RED_PKG_TASK.equals(gameType)){
            if(mLiveRedPkgTaskView == null){
                mLiveRedPkgTaskView = new LiveRedPkgTaskView(mAvLiveActivity,gameType);
                mLiveRedPkgTaskView.showView(url,true);
            }else{
                mLiveRedPkgTaskView.showView(url,false);
            }
        } else if (WAQU_SHOW_SHOP.equals(gameType)) {
            if (mWaquShowShopView == null) {
                mWaquShowShopView = new WaquShowShopView(mAvLiveActivity, gameType);
                mWaquShowShopView.showView(url, true);
            } else {
                mWaquShowShopView.showView(url, false);
            }
        }
    }

    /**
     * 显示蛙趣秀商城，isInit为true或尚未创建时重新创建
     *
     * @param gameType
     * @param url
     */
    public void showWaquShowShopView(String gameType, String url, boolean isInit) {
        // Unlike showGameView, isInit set to true drops the existing shop view and builds a new
        // one.
        if (mWaquShowShopView != null && !isInit) {
            mWaquShowShopView.showView(url, false);
        } else {
            mWaquShowShopView = new WaquShowShopView(mAvLiveActivity, gameType);
            mWaquShowShopView.showView(url, true);
        }
    }

    public void updateGameView(String gameType) {
        // Only the pay-turn view refreshes, and only after it has been created.
        if (GAME_PAY_TURN.equals(gameType)) {
            if (mLivePayTurnView != null) {
                mLivePayTurnView.refreshWebView();
            }
        }
    }

    public void setEntranceView(ExpandableLayout view) {
        mExpandableLayout = view;
        // A null layout leaves the old label views in place, but updateGameEntrance then writes
        // nothing because the layout is null.
        if (mExpandableLayout != null) {
            mYbfQualityView = (TextView) mExpandableLayout.findViewById(R.id.tv_ybf_game_quality);
            mZzlQualityView = (TextView) mExpandableLayout.findViewById(R.id.tv_zzl_game_quality);
        }
    }


    public void updateGameInfo(ZuanzuanLe zzl, WinAllModel all, boolean isLoadingNow) {
        try {
            // Null arguments keep the cached values, so an update for one game does not erase the
            // other game's data.
            if (zzl != null) {
                mZuanzuanle = zzl;
            }
            if (all != null) {
                mWinAllModel = all;
                if (liveGameBoardView != null) {
                    liveGameBoardView.refreshYingbafang();
                }
            }
            //如果这之后没有新的游戏了 不刷新了。
            if(zzl != null && liveGameBoardView != null && liveGameBoardView.isShown()
                    && liveGameBoardView.getCurZzl() != null && (Integer.valueOf(zzl.gId).intValue()>Integer.valueOf(liveGameBoardView.getCurZzl().gId).intValue()
                    || ((Integer.valueOf(zzl.gId).intValue()==Integer.valueOf(liveGameBoardView.getCurZzl().gId).intValue())
                    && zzl.jackpotWadiamond > liveGameBoardView.getCurZzl().jackpotWadiamond))){
                // Refills only while the board is shown and holds a current game, and only for a
                // newer game or a bigger jackpot in the same game. Example: if the current game is
                // gId 12 with jackpot 500, a new gId 12 with 600 refills, but gId 11, or gId 12
                // with 400, does not. A non-numeric gId throws, and the catch below logs it.
                liveGameBoardView.fillData(zzl,isLoadingNow,true);
            }
            // The cached zuanzuanle is passed, but all is passed as given, so a null all leaves
            // the yingbafang label unchanged.
            updateGameEntrance(mZuanzuanle, all);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void fillExpandedGameEntrance() {
        // Writes the cached values, for example once the entrance has opened after updates that
        // arrived while it was closed.
        updateGameEntrance(mZuanzuanle, mWinAllModel);
    }

    public void updateGameEntrance(ZuanzuanLe zzl, WinAllModel all) {
        // A closed entrance gets no text.
        if (mExpandableLayout != null && mExpandableLayout.isOpened()) {
            if (zzl != null) {
                if (mZzlQualityView != null) {
                    mZzlQualityView.setText(String.valueOf(zzl.lotteryWadiamond));
                    // Status 1 replaces the amount with the text saying the draw is in progress.
                    if (zzl.status == 1) {
                        mZzlQualityView.setText("开奖中");
                    }
                }
            }
            if (all != null) {
                if (mYbfQualityView != null) {
                    mYbfQualityView.setText(String.valueOf(all.lotteryWadiamond));
                }
            }
        }
    }
}
