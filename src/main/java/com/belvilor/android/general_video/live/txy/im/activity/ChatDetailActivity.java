/*
 * Opens the chat screen for either a one-to-one or a group conversation. It reads the chat type,
 * peer id and nickname from the launching Intent and hands them to an ImChatDetailView, which does
 * the chat work. onCreate reads the extras before building the view because setChatInfo needs
 * them, then registers the view's message listener, which onDestroy removes. loadForeNotice is
 * public and fetches forecast live info for the current peer into the notice view.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.forecast_live.task.ForecastLiveTask;
import com.belvilor.android.general_video.live.txy.im.view.ImChatDetailView;
import com.belvilor.android.general_video.live.txy.im.view.UserForeNoticeView;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 聊天详情页面
 * 包括群聊天和私信聊天
 */
public class ChatDetailActivity extends BaseActivity {
    /**
     * 0表示1v1聊天，1表示群组聊天
     */
    public static int CHAT_TYPE_C2C = 0;
    public static int CHAT_TYPE_GROUP = 1;

    // 聊天类型
    private int mChatType;

    // 群聊id或私聊id
    private String mStrPeerName;
    private String mNickName;

    private ImChatDetailView mImChatDetailView;
    UserForeNoticeView mUserForeNoticeView;

    /**
     * The extra keys "chat_type", "peerName" and "nickName" must match the keys read in initExtra,
     * or the screen opens with default values.
     */
    public static void invoke(Context context, int type, String name, String nickName) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("chat_type", type);
        intent.putExtra("peerName", name);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_im_group_chat);

        // Order matters: initView passes mChatType, mStrPeerName and mNickName to setChatInfo, so
        // the extras must be read first.
        initExtra();
        initView();
        setMessageListener();

    }

    private void initView() {
        mImChatDetailView = (ImChatDetailView) findViewById(R.id.layer_im_chat_view);
        mUserForeNoticeView = (UserForeNoticeView) findViewById(R.id.rl_fore_notice);

        mImChatDetailView.setChatInfo(mChatType, mStrPeerName, mNickName);
        // 初始化聊天界面
        mImChatDetailView.initData();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing chat_type defaults to group chat (1). Missing name extras leave the fields
            // null.
            mChatType = intent.getIntExtra("chat_type", CHAT_TYPE_GROUP);
            mStrPeerName = intent.getStringExtra("peerName");
            mNickName = intent.getStringExtra("nickName");
        }
    }

    /**
     * 设置新消息接收的监听
     */
    private void setMessageListener() {
        // 注册消息的监听
        mImChatDetailView.registerMsgListener();
    }

    public void loadForeNotice(String nickName) {
        // Requests forecast info for nickName and the current peer id. On success with non-null
        // content it shows content.live; a failure changes nothing on screen.
        ForecastLiveTask task = new ForecastLiveTask(this, nickName, mStrPeerName, new ForecastLiveTask.ForecastLiveInfoListener() {
            @Override
            public void onGetForecastLiveSuccess(LiveUserInfoContent content) {
                if (content != null) {
                    mUserForeNoticeView.showView(content.live);
                }
            }

            @Override
            public void onGetForecastLiveFail() {

            }
        });
        task.start(LiveUserInfoContent.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results through to the chat view, for example when returning from a picker it
        // started, and skips this if the view was never created.
        if (mImChatDetailView != null) {
            mImChatDetailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMsgListener in onCreate so the view stops receiving messages once the
        // screen is gone.
        mImChatDetailView.removeMsgListener();
    }

    @Override
    public String getRefer() {
        return "p_gcd";
    }

}
