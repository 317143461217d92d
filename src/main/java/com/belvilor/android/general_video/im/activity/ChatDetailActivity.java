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
import com.belvilor.android.general_video.im.view.ImChatDetailView;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 聊天详情页
 */
public class ChatDetailActivity extends BaseActivity {
    private ImChatDetailView mImChatDetailView;
    private UserInfo mToUserInfo;
    private String mSourceRefer = "";

    /**
     * The activity opens only after IM login has succeeded; otherwise only a toast is shown.
     */
    public static void invoke(Context context, UserInfo toUserInfo, String source) {
        if (!WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess()) {
            CommonUtil.showToast("IM未登录成功!");
        } else {
            Intent intent = new Intent(context, ChatDetailActivity.class);
            intent.putExtra("extra_im_user", toUserInfo);
            intent.putExtra("sourceRefer", source);
            context.startActivity(intent);
        }
    }

    /**
     * 私信: type 0 (1v1) with the peer's uid and nickName; this screen holds 1v1 chats only.
     */
    public static void invoke(Context context, int type, String uid, String nickName, String source) {
        UserInfo toUserInfo = new UserInfo();
        toUserInfo.uid = uid;
        toUserInfo.nickName = nickName;
        invoke(context, toUserInfo, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.live_im_group_chat);
        init();
    }

    /**
     * setIntent comes first so init() reads the new intent through getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("sourceRefer");
            mImChatDetailView = (ImChatDetailView) findViewById(R.id.layer_im_chat_view);
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra("extra_im_user");

            // The cached chat is cleared only when switching to a different uid. The first open
            // and reopening the same user keep it.
            if (mToUserInfo != null && userInfo != null && StringUtil.isNotNull(mToUserInfo.uid) && !mToUserInfo.uid.equals(userInfo.uid)) {
                mImChatDetailView.clearCache();
            }
            mToUserInfo = userInfo;
            mImChatDetailView.setChatInfo(false, mToUserInfo, getRefer());
            mImChatDetailView.initData(true);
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
        // The view is null if init() never ran because the intent was null.
        if (mImChatDetailView != null) {
            mImChatDetailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getRefer() {
        return "chat";
    }
}
