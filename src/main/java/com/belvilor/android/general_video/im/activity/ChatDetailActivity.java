/*
 * Chat screen for one-to-one or group chat. Every public invoke funnels into the private one,
 * which opens the screen only after a successful IM login and passes the target as a serialized
 * UserInfo; for a group the id rides in uid and the name in nickName. init runs on create and on
 * every new intent and clears the chat view's cache when the target uid changes. The message
 * listener is registered once in onCreate and removed in onDestroy.
 */
package com.belvilor.android.general_video.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.forecast_live.task.ForecastLiveTask;
import com.belvilor.android.general_video.live.txy.im.view.ImChatDetailView;
import com.belvilor.android.general_video.live.txy.view.UserForeNoticeView;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 聊天详情页
 */
public class ChatDetailActivity extends BaseActivity {
    /**
     * 0表示1v1聊天，1表示群组聊天
     */
    public static int CHAT_TYPE_C2C = 0;
    /**
     * Not final; the value travels as the "chat_type" extra, and init falls back to CHAT_TYPE_C2C
     * when it is missing.
     */
    public static int CHAT_TYPE_GROUP = 1;

    private int mChatType;
    private ImChatDetailView mImChatDetailView;
    private UserForeNoticeView mUserForeNoticeView;
    private UserInfo mToUserInfo;
    private String mSourceRefer = "";

    public static void invoke(Context context, UserInfo toUserInfo, String source) {
        invoke(context, CHAT_TYPE_C2C, toUserInfo, source);
    }

    private static void invoke(Context context, int type, UserInfo toUserInfo, String source) {
        // Without a successful IM login only a toast appears and no screen is started.
        if (!WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess()) {
            CommonUtil.showToast("IM未登录成功!");
        } else {
            Intent intent = new Intent(context, ChatDetailActivity.class);
            intent.putExtra("extra_im_user", toUserInfo);
            intent.putExtra("sourceRefer", source);
            intent.putExtra("chat_type", type);
            context.startActivity(intent);
        }
    }

    /**
     * type: CHAT_TYPE_C2C with the peer's uid and nickName, or CHAT_TYPE_GROUP with the group id and name.
     */
    public static void invoke(Context context, int type, String uid, String nickName, String source) {
        // Only uid and nickName are filled, which is all init and setChatInfo read.
        UserInfo toUserInfo = new UserInfo();
        toUserInfo.uid = uid;
        toUserInfo.nickName = nickName;
        invoke(context, type, toUserInfo, source);
    }

    public static void invoke(Context context, int type, String name, String nickName) {
        // Same as the five-argument form with an empty source.
        invoke(context, type, name, nickName, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.live_im_group_chat);
        init();
        // Registered here rather than in init, which also runs on each onNewIntent; onDestroy
        // removes it.
        mImChatDetailView.registerMsgListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, init would read the old extras through getIntent.
        setIntent(intent);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("sourceRefer");
            mChatType = intent.getIntExtra("chat_type", CHAT_TYPE_C2C);
            mImChatDetailView = (ImChatDetailView) findViewById(R.id.layer_im_chat_view);
            mUserForeNoticeView = (UserForeNoticeView) findViewById(R.id.rl_fore_notice);
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra("extra_im_user");

            // The cache is cleared only when a previous target with a non-empty uid differs from
            // the new one: A to B clears, A to A keeps the messages, and the first open clears
            // nothing.
            if (mToUserInfo != null && userInfo != null && StringUtil.isNotNull(mToUserInfo.uid) && !mToUserInfo.uid.equals(userInfo.uid)) {
                mImChatDetailView.clearCache();
            }
            mToUserInfo = userInfo;
            mImChatDetailView.setChatInfo(mChatType, mToUserInfo.uid, mToUserInfo.nickName);
            mImChatDetailView.initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mImChatDetailView != null) {
            // Results of screens started from the chat view are passed on to it.
            mImChatDetailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loadForeNotice(String nickName) {
        // The notice is queried for the current target's uid; a failure leaves the notice view
        // unchanged, and only a non-null result shows its live data.
        ForecastLiveTask task = new ForecastLiveTask(this, nickName, mToUserInfo.uid, new ForecastLiveTask.ForecastLiveInfoListener() {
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
    protected void onDestroy() {
        super.onDestroy();
        if (mImChatDetailView != null) {
            mImChatDetailView.removeMsgListener();
        }
    }

    @Override
    public String getRefer() {
        return "chat";
    }
}
