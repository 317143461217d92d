/*
 * Lists the IM groups the user belongs to, lets them filter the list by name, and either opens a
 * group chat or, when launched with a video, playlist or topic, shares that item into the chosen
 * group. The group list comes from ImUserInfoManager, and this activity receives the results
 * through its GroupsLoadListener callbacks, which fill mGroupListCache. Every search keystroke is
 * filtered against that cache, and the filtered copy goes to the adapter. Sharing sends a custom
 * element holding the share info as JSON, then sends any note the user typed as a separate text
 * message. A broadcast receiver, registered in onCreate and released in onDestroy, refreshes the
 * list when the user leaves a group.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.adapter.GroupInfoAdapter;
import com.belvilor.android.general_video.live.txy.im.dialog.CustomShareDialog;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImShareInfo;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class UserGroupsActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, ImUserInfoManager.GroupsLoadListener, JoinGroupTask.OnDoActionListener, LoadStatusView.LoadErrorListener, ScrollOverListView.OnPullDownListener {

    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private GroupInfoAdapter mAdapter;
    TextView mSearchTip;
    /**
     * Full, unfiltered result of the last successful load; searchGroup always filters from here,
     * so the adapter never holds the master list.
     */
    private List<ImGroupInfo> mGroupListCache;
    private String mGroupNameKeyWord;
    private Video mShareVideo;
    private PlayList mSharePl;
    private Topic mShareTopic;
    /**
     * True when any share extra arrived; package-visible so the dialog and send callbacks can
     * switch it off after a share or a cancel.
     */
    boolean isShareMode;
    private ExitGroupReceiver mReceiver;

    /**
     * Each overload puts at most one share item in the intent; the no-item overload opens plain
     * browse mode.
     */
    public static void invoke(Activity context, Video video) {
        Intent intent = new Intent(context, UserGroupsActivity.class);
        intent.putExtra("extra_video", video);
        context.startActivity(intent);
    }

    public static void invoke(Activity context, PlayList pl) {
        Intent intent = new Intent(context, UserGroupsActivity.class);
        intent.putExtra("extra_playlist", pl);
        context.startActivity(intent);
    }

    public static void invoke(Activity context, Topic topic) {
        Intent intent = new Intent(context, UserGroupsActivity.class);
        intent.putExtra("extra_topic", topic);
        context.startActivity(intent);
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, UserGroupsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "puser_group";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_user_groups);
        getExtra();
        initView();
        //监听退出群通知
        mReceiver = new ExitGroupReceiver();
        IntentFilter filter = new IntentFilter("action_exit_group");
        registerReceiver(mReceiver, filter);
    }

    private void getExtra() {
        Intent i = getIntent();
        if (getIntent() != null) {
            mShareVideo = (Video) i.getSerializableExtra("extra_video");
            mSharePl = (PlayList) i.getSerializableExtra("extra_playlist");
            mShareTopic = (Topic) i.getSerializableExtra("extra_topic");
        }
        // Share mode needs any one of the three extras; if several are present, getImShareInfo
        // uses the video first, then the playlist, then the topic.
        isShareMode = mShareVideo != null || mSharePl != null || mShareTopic != null;
    }

    private void initView() {
        mGroupListCache = new ArrayList<>();

        // The title depends on the mode only; the list itself comes from the same server call in
        // both modes.
        if (!isShareMode) {
            mTitleBar.titleView.setText("关注的群");
        } else {
            mTitleBar.titleView.setText("我加入的群");
        }
        mTitleBar.rightView.setVisibility(View.GONE);

        mSearchTip = (TextView) findViewById(R.id.tv_search_tip);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_user_group);
        mAdapter = new GroupInfoAdapter(this, getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        EditText searchGroupEt = (EditText) findViewById(R.id.v_search_group);
        // Touching the search box hides the hint; returning false lets the EditText still take
        // focus and show the keyboard.
        searchGroupEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchTip.setVisibility(View.GONE);
                return false;
            }
        });
        searchGroupEt.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        // Shows the loading status first, and the load callbacks replace it once the server
        // answers.
        mStatusView.setStatus(0, getRefer());
        ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setShowHeader adds header rows to the list, so the click position is shifted back to an
        // adapter index; with one header, position 1 maps to list item 0.
        ImGroupInfo info = (ImGroupInfo) mAdapter.getList().get(position - mListView.getHeaderViewsCount());
        if (!isShareMode) {
            // A forbidden group opens the appeal dialog in both modes instead of a chat or a
            // share.
            if (info.forbid) {
                JoinGroupTask task = new JoinGroupTask();
                task.showForbidDialog(mContext, info.ownerId, info.groupId, info.forbidMsg);
            } else {
                ChatDetailActivity.invoke(this, ChatDetailActivity.CHAT_TYPE_GROUP, info.groupId, info.groupName);
            }
        } else {
            // The network is checked only in share mode, before the share dialog opens, so a user
            // offline doesn't write a note that can't be sent.
            if (!NetworkUtil.isConnected(this)) {
                CommonUtil.showToast(this, "网络不可用，请检查网络设置!", 0);
                return;
            }

            if (info.forbid) {
                JoinGroupTask task = new JoinGroupTask();
                task.showForbidDialog(mContext, info.ownerId, info.groupId, info.forbidMsg);
            } else {
                //分享
                final ImShareInfo imShareInfo = getImShareInfo(info);
                // Null here means no share extra is set, which can happen once isShareMode is true
                // from an earlier intent but the fields are empty.
                if (imShareInfo == null) {
                    CommonUtil.showToast(this, "暂不支持你要分享的类型", 0);
                    return;
                }

                CustomShareDialog dialog = new CustomShareDialog(this);
                dialog.setShareTitle("分享到" + info.groupName);
                dialog.setSharePic(imShareInfo.pic);
                dialog.setShareContent(imShareInfo.desc);
                dialog.setPositiveBtnClickListener(new CustomShareDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String content) {
                        share(info, imShareInfo, content);
                    }
                });
                dialog.setNegativeBtnClickListener(new CustomShareDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String content) {
                        // Cancelling leaves share mode, so later taps on any group open its chat
                        // instead of sharing.
                        isShareMode = false;
                    }
                });
                // Guards against showing a dialog on a finishing activity, which would throw a
                // window-token error.
                if (!isFinishing()) {
                    dialog.create().show();
                }
            }
        }
    }

    /**
     * The share card goes first; the optional note is sent only from the card's success callback,
     * so the note can't reach the group without the card.
     */
    final void share(ImGroupInfo info, ImShareInfo shareInfo, final String content) {
        final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, info.groupId);
        if (conversation == null) {
            CommonUtil.showToast(this, "分享失败!", 0);
        } else {
            TIMMessage message = new TIMMessage();
            ImExtUserInfo extUserInfo = new ImExtUserInfo();
            // The share info is serialised to JSON and wrapped as a custom element, which the
            // receiving side decodes.
            TIMCustomElem customElem = extUserInfo.getShareCustomExtElem(JsonUtil.toJson(shareInfo));
            message.addElement(customElem);
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String s) {
                    CommonUtil.showToast(mContext, "分享失败!", 0);
                    LogUtil.e("---------------i = " + code + ", s = " + s);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    LogUtil.e("---------------share success-----------------");
                    CommonUtil.showToast(mContext, "分享成功!", 0);
                    // Leaves share mode after one successful share, so the next tap opens the
                    // chat.
                    isShareMode = false;
                    if (StringUtil.isNotNull(content)) {
                        sendMessage(conversation, content);
                    }
                }
            });
        }
    }

    /**
     * Sends the user's note as a text element plus the custom element that carries the user's
     * extra info; failures are only logged, not shown.
     */
    final void sendMessage(TIMConversation conversation, String content) {
        try {
            int MAX_LETTER_LENGTH = 1024;
            // The limit counts UTF-8 bytes, not characters: 400 Chinese characters at three bytes
            // each make 1200 bytes, so the note is dropped silently.
            if (content.getBytes("utf8").length > MAX_LETTER_LENGTH) {
                return;
            }
            TIMMessage timMessage = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(content);
            int addResult = timMessage.addElement(elem);
            // A non-zero result from addElement means the element was rejected, so the message is
            // abandoned before it is sent.
            if (addResult != 0) {
                LogUtil.e("---------add element error:" + addResult);
                return;
            }

            ImExtUserInfo extUserInfo = new ImExtUserInfo();
            timMessage.addElement(extUserInfo.getCustomExtElem());
            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                //发送消息回调
                @Override
                public void onError(int code, String desc) {
                    // Replaces the SDK's error text for these two codes with readable text, but
                    // the result only reaches the log.
                    if (code == 85)
                        desc = "消息太长";
                    else if (code == 6011)
                        desc = "对方账号不存在或未登陆！";
                    LogUtil.e("send message failed. code: " + code + " errmsg: " + desc);
                }

                @Override
                public void onSuccess(TIMMessage msg) {
                    LogUtil.e("Send text Msg ok");
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Builds the payload from whichever share item is set; content holds that item's identifier
     * and type tells the receiver how to read it.
     */
    private ImShareInfo getImShareInfo(ImGroupInfo info) {
        ImShareInfo shareInfo = new ImShareInfo();
        shareInfo.title = "分享到" + info.groupName;
        if (mShareVideo != null) {
            shareInfo.desc = mShareVideo.title;
            shareInfo.content = mShareVideo.wid;
            shareInfo.pic = mShareVideo.imgUrl;
            shareInfo.type = "video";
        } else if (mSharePl != null) {
            shareInfo.desc = mSharePl.name;
            shareInfo.content = mSharePl.id;
            shareInfo.pic = mSharePl.image;
            shareInfo.type = "playlist";
        } else if (mShareTopic != null) {
            shareInfo.desc = "这里有好多" + mShareTopic.name + "视频，赶紧来看吧!";
            shareInfo.content = mShareTopic.cid;
            // The topic object carries no image, so the picture URL is built from the topic's cid.
            shareInfo.pic = String.format("http://img.media.example/topics/icon/%s.jpg", mShareTopic.cid);
            shareInfo.type = "topic";
        } else {
            shareInfo = null;
        }
        return shareInfo;
    }

    @Override
    public void loadGroupsSuccess(List<ImGroupInfo> groupInfos) {
        // A load that succeeds ends the loading state and both pull actions, then replaces the
        // cache with the new list.
        mStatusView.setStatus(3, getRefer());
        mListView.notifyRefreshComplete();
        mListView.loadMoreComplete();
        mGroupListCache.clear();
        mGroupListCache.addAll(groupInfos);
        // Re-applies the current keyword, so a refresh during a search keeps the filtered view.
        searchGroup();
    }

    @Override
    public void loadGroupsFail() {
        mListView.notifyRefreshComplete();
        mListView.loadMoreComplete();
        // The status value depends on connectivity, so the error view differs between having no
        // network and a failing server.
        mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 4 : 2, getRefer());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        mGroupNameKeyWord = s.toString();
        // With nothing cached yet, typing starts a reload instead of filtering an empty list;
        // loadGroupsSuccess then applies the keyword.
        if (CommonUtil.isEmpty(mGroupListCache)) {
            ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
        } else {
            searchGroup();
        }

        // The hint shows again only when the box is cleared.
        mSearchTip.setVisibility(StringUtil.isNull(mGroupNameKeyWord) ? View.VISIBLE : View.GONE);
    }

    private void searchGroup() {
        List<ImGroupInfo> groupInfos = new ArrayList<>();
        // An empty or null keyword shows every cached group.
        if (StringUtil.isNull(mGroupNameKeyWord)) {
            groupInfos.addAll(mGroupListCache);
        } else {
            for (ImGroupInfo groupInfo : mGroupListCache) {
                // The match is a case-sensitive substring test; a group with a null name would
                // throw here.
                if (groupInfo.groupName.contains(mGroupNameKeyWord)) {
                    groupInfos.add(groupInfo);
                }
            }
        }
        // The adapter gets a fresh list each time, so filtering never changes mGroupListCache.
        mAdapter.setList(groupInfos);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Both status-view retry actions reload the whole list from the server.
     */
    @Override
    public void onError() {
        ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
    }

    @Override
    public void onEmptyError() {
        ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
    }

    @Override
    public void onRefresh() {
        ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
    }

    /**
     * Loading more fetches the whole list again rather than a next page; loadGroupsSuccess
     * replaces the cache, so entries are not duplicated.
     */
    @Override
    public void onMore() {
        ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
    }

    /**
     * These results come from the appeal flow started by showForbidDialog.
     */
    @Override
    public void doActionSuccess() {
        CommonUtil.showToast(mContext, "申述成功", 0);
    }

    @Override
    public void doActionFail() {
        CommonUtil.showToast(mContext, "申述失败", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the receiver not being created, which can happen if onCreate failed
        // before it was registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 用于接收刷新
     */
    class ExitGroupReceiver extends BroadcastReceiver {
        private ExitGroupReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each exit-group broadcast triggers a list refresh, so a group the user has left
            // drops out of the list.
            mListView.refresh();
        }
    }
}
