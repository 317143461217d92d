package com.belvilor.android.general_video.live.txy.listener;

/**
 * 主要用于房间新建和关闭 以及画面接收更更新方面的监听事件
 */
public interface OnRoomActionListener {
  /**进入房间*/
  int ENTER_ROOM = 1;
  /**离开房间*/
  int EXIT_ROOM = 2;
  /**有画面事件*/
  int HAS_VIDEO_DATA = 3;
  /**无画面事件*/
  int NO_VIDEO_DATA = 4;
  /**有音频事件*/
  int HAS_SOUND_DATA = 5;
  /**无音频事件*/
  int NO_SOUND_DATA = 6;

  /** 新建房间时回调 */
  void onRoomCreate(int errCode);

  /** 解散房间的回调 */
  void onRoomClose(int errCode);

  /**
   * 推流端画面 或声音发生变化时 回调的方法
   *
   * @params openIdList 产生画面或者声音变化的帅哥id列表
   * @params eventId HAS_VIDEO_DATA - 有画面 NO_VIDEO_DATA - 无画面
   */
  void onEndpointsUpdateInfo(int eventId, String[] openIdList);

  /**
   * 页面view初始化完成时
   */
  void onRoomViewCreated();

}
