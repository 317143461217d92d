/*
 * Shows the messaging conversation list: three fixed local entries first, then IM SDK
 * conversations ordered newest first. initData rebuilds mConversationList by re-adding the fixed
 * entries and then asking each non-system SDK conversation for its newest messages. The
 * asynchronous callbacks pass the first non-deleted message to ProcessC2CMsg or ProcessGroupMsg,
 * which drop any older entry for that peer and insert the new one through addListItem by
 * timestamp. msgListener, attached by addMsgListener and detached by removeMsgListener, either
 * updates one entry in place or rebuilds everything. A tap opens the matching screen, or inside
 * AvLiveActivity forwards to mListener; a long press on an SDK conversation offers deletion.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.live.txy.im.activity.ConverSitionListActivity;
import com.belvilor.android.general_video.im.activity.GroupTipsListActivity;
import com.belvilor.android.general_video.im.activity.UserGroupsActivity;
import com.belvilor.android.general_video.live.txy.im.adapter.ConversationListAdapter;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.LiveHallChatView;
import com.belvilor.android.general_video.ui.FeedbackCenterActivity;
import com.belvilor.android.general_video.ui.UserMsgActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ConversationListView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoadStatusView.OnLoadErrorListener,
        ScrollOverListView.OnPullDownListener {

    public static final String CONVERSATION_LIST_ALL_TYPE = "all";

    public static final String CONVERSATION_LIST_GROUP_TYPE = "group";

    /*标题栏*/
    private BaseTitleBar mTitleBar;
    /*加载状态*/
    private LoadStatusView mStatusView;
    /*列表*/
    private ScrollOverListView mListView;

    private Context mContext;

    /**
     * Entries in display order: indices 0 to 2 hold the fixed entries from addNativeConversation,
     * and SDK conversations follow newest first. updateUnReadMessage relies on that layout.
     */
    private List<ImMessageConversation> mConversationList;

    private ConversationListAdapter mAdapter;

    /**
     * Used only when the host context is AvLiveActivity, to hide this view or open a chat without
     * starting a new screen.
     */
    private LiveHallChatView.LiveMsgActionListener mListener;

    public ConversationListView(Context context) {
        super(context);
        init(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.live_msg_list_view, this);

        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
        mTitleBar.mTitleContent.setText("消息");
        mTitleBar.mAction.setText("忽略未读");
        mTitleBar.mAction.setVisibility(VISIBLE);
        mTitleBar.mAction3.setVisibility(VISIBLE);
        mTitleBar.mAction3.setText("群组");
        mTitleBar.mImageSearch.setVisibility(GONE);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.home_list);

        // The adapter starts without data; the first refreshList call hands it mConversationList.
        mConversationList = new ArrayList<>();
        mAdapter = new ConversationListAdapter(mContext, "conver_lv");
        mListView.setAdapter(mAdapter);
        mListView.setHideHeader();

        registerListener();
    }

    /**
     * 注册事件
     */
    private void registerListener() {
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mAction.setOnClickListener(this);
        mTitleBar.mAction3.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    /**
     * The fixed entries carry only a type and a name, with no message. Every loop that reads
     * getMessage() either skips these three types or checks for null.
     */
    private void addNativeConversation() {
        //蛙趣小助手
        ImMessageConversation con = new ImMessageConversation();
        con.setType("c_waqu_system");
        con.setName("蛙趣小助手");
        mConversationList.add(con);
        //群消息
        con = new ImMessageConversation();
        con.setType("c_system");
        con.setName("群消息");
        mConversationList.add(con);
        //意见反馈
        con = new ImMessageConversation();
        con.setName("意见反馈");
        con.setType("c_feedBack");
        mConversationList.add(con);

        refreshList();
    }

    /**
     * The conversation list is given to the adapter only when CommonUtil.isEmpty holds for the adapter's current
     * list. Otherwise only a redraw is requested.
     */
    final void refreshList() {
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mAdapter.setList(mConversationList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the list, re-adds the fixed entries and shows them at once, then visits every SDK
     * conversation index. C2C and group entries arrive later, one per callback, in whatever order
     * the callbacks finish. addListItem's timestamp ordering keeps the list sorted whatever that
     * order is.
     */
    public void initData() {
        mConversationList.clear();
        addNativeConversation();
        long count = TIMManager.getInstance().getConversationCount();
        // With zero SDK conversations only the fixed entries remain.
        if (count <= 0) {
            return;
        }
        TIMConversation con;
        for (long i = 0; i < count; i++) {
            con = TIMManager.getInstance().getConversationByIndex(i);
            // Group conversations whose group has no known info are left out.
            if (con.getType() == TIMConversationType.Group && ImUserInfoManager.getInstance().getGroupInfo(con.getPeer()) == null) {
                continue;
            }
            if (con.getType() == TIMConversationType.System) {
                //过滤掉系统通知
            } else {
                final TIMConversation theCon = con;
                // Five messages are fetched so a deleted newest message can be passed over. The
                // first one whose status is not HasDeleted becomes the entry's message.
                con.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {

                    @Override
                    public void onError(int arg0, String arg1) {
                        LogUtil.d("get msgs failed");
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> arg0) {
                        // An empty history adds no entry for this conversation.
                        if (arg0.size() < 1) {
                            return;
                        }
                        // theMsg stays null if every fetched message is deleted. Both Process
                        // methods then return without adding anything.
                        TIMMessage theMsg = null;
                        for (TIMMessage msg : arg0) {
                            if (msg.status() != TIMMessageStatus.HasDeleted) {
                                theMsg = msg;
                                break;
                            }
                        }
                        if (theCon.getType() == TIMConversationType.Group) {
                            ProcessGroupMsg(theMsg);
                        } else {
                            ProcessC2CMsg(theMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inserts or refreshes the entry of this one-to-one conversation, newest first; the peer's
     * name comes from the last message it sent (among the newest 20). A null message is ignored.
     */
    final void ProcessC2CMsg(TIMMessage msg) {
        if (msg == null) {
            return;
        }
        String peer = msg.getConversation().getPeer();
        // Removes at most one earlier entry for this peer, matched on type c_c2c and name, so the
        // newer one can be reinserted at its time position.
        for (int i = 0; i < mConversationList.size(); i++) {
            if ("c_c2c".equals(mConversationList.get(i).getType()) && peer.equals(mConversationList.get(i).getName())) {
                mConversationList.remove(i);
                break;
            }
        }
        final ImMessageConversation conver = new ImMessageConversation();
        conver.setMessage(msg);
        conver.setName(peer);
        conver.setType("c_c2c");
        // For an incoming message, nick and avatar come from the ImExtUserInfo that
        // ImUserInfoManager derives from the message's last element (index getElementCount() - 1).
        if (!msg.isSelf()) {
            ImExtUserInfo ext = ImUserInfoManager.getInstance().getImExtUserInfo(msg.getElement(msg.getElementCount() - 1));
            conver.setNick(ext.nickName);
            conver.setAvatar(ext.pic);
        } else {
            // the newest is my own: the peer's newest message among the last 20 names it
            msg.getConversation().getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    for (TIMMessage m : msgs) {
                        if (!m.isSelf()) {
                            ImExtUserInfo ext = ImUserInfoManager.getInstance().getImExtUserInfo(m.getElement(m.getElementCount() - 1));
                            conver.setNick(ext.nickName);
                            conver.setAvatar(ext.pic);
                            // The entry was already added and shown without a nick, so the list is
                            // refreshed again once the peer's info is found.
                            refreshList();
                            break;
                        }
                    }
                }
            });
        }
        // The unread count comes from the SDK conversation, not from the fetched messages.
        conver.setUnRead(msg.getConversation().getUnreadMessageNum());
        addListItem(conver);
        refreshList();
    }

    /**
     * Adds or replaces a group conversation entry, named by the peer ID, with the group's name as
     * nick when known. An existing entry whose message is at least as new wins and nothing
     * changes: a stored timestamp of 100 against a new 100 returns early, while a new 101 replaces
     * it. A null msg is ignored.
     */
    final void ProcessGroupMsg(final TIMMessage msg) {
        if (msg != null) {
            final TIMConversation con = msg.getConversation();
            final String groupName = con.getPeer();

            //是否已经有会话，去掉以后重新计算时间排序
            for (int i = 0; i < mConversationList.size(); i++) {
                // Fixed entries have no message, so they are skipped before the timestamp
                // comparison.
                if (mConversationList.get(i).getType().equals("c_feedBack")) {
                    continue;
                }
                if (mConversationList.get(i).getType().equals("c_waqu_system")) {
                    continue;
                }
                if (mConversationList.get(i).getType().equals("c_system")) {
                    continue;
                }
                if (StringUtil.isNotNull(groupName) && groupName.equals(mConversationList.get(i).getName())) {
                    //已有的消息不比新消息旧则不变
                    if (mConversationList.get(i).getMessage().timestamp() >= msg.timestamp()) {
                        return;
                    }
                    //更新最新的
                    else {
                        mConversationList.remove(i);
                        break;
                    }
                }
            }

            // If the group is unknown locally, the group list is fetched first and the entry is
            // built in that callback. The group lookup is repeated there, and the nick falls back
            // to "" if the group is still unknown.
            if (ImUserInfoManager.getInstance().getGroupInfo(groupName) == null) {
                //没有在我的群组里面
                TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(List<TIMGroupBaseInfo> arg0) {
                        ImMessageConversation conver = new ImMessageConversation();
                        conver.setMessage(msg);
                        conver.setName(groupName);
                        conver.setType("c_group");
                        if (ImUserInfoManager.getInstance().getGroupInfo(groupName) != null) {
                            conver.setNick(ImUserInfoManager.getInstance().getGroupInfo(groupName).groupName);
                        } else {
                            conver.setNick("");
                        }
                        conver.setUnRead(con.getUnreadMessageNum());
                        addListItem(conver);

                        //排序并且刷新
                        refreshList();
                    }
                });
                // Returning here keeps the entry from also being added by the synchronous path
                // below.
                return;
            }
            ImMessageConversation conver = new ImMessageConversation();
            conver.setMessage(msg);
            conver.setName(groupName);
            conver.setType("c_group");
            if (ImUserInfoManager.getInstance().getGroupInfo(groupName) != null) {
                conver.setNick(ImUserInfoManager.getInstance().getGroupInfo(groupName).groupName);
            } else {
                conver.setNick("");
            }
            conver.setUnRead(con.getUnreadMessageNum());
            addListItem(conver);

            //排序并且刷新
            refreshList();
        }
    }

    /**
     * 根据时间排序
     */
    final void addListItem(ImMessageConversation model) {
        for (int i = 0; i < mConversationList.size(); i++) {
            if (mConversationList.get(i).getType().equals("c_feedBack")) {
                continue;
            }
            if (mConversationList.get(i).getType().equals("c_waqu_system")) {
                continue;
            }
            if (mConversationList.get(i).getType().equals("c_system")) {
                continue;
            }
            if (model.getMessage().timestamp() > mConversationList.get(i).getMessage().timestamp()) {
                mConversationList.add(i, model);
                return;
            }
        }

        mConversationList.add(model);
    }

    /**
     * 忽略未读
     */
    private void setReadMessage() {
        // Only SDK entries carry a message. Each one is marked read in the SDK and its shown count
        // is set to 0, while the fixed entries' counts are left as they are.
        for (ImMessageConversation model : mConversationList) {
            if (model.getMessage() != null) {
                model.getMessage().getConversation().setReadMessage();
                model.setUnRead(0);

            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (mTitleBar.mAction == v) {
            //忽略未读
            setReadMessage();
        } else if (mTitleBar.mAction3 == v) {
            //群组
            UserGroupsActivity.invoke(mContext);
        } else if (mTitleBar.mImageLogo == v) {
            // Inside AvLiveActivity the back logo only hides this view through the listener.
            // Elsewhere mContext is cast to Activity and finished.
            if (mContext instanceof AvLiveActivity) {
                if (mListener != null) {
                    mListener.hideCoversationView();
                }
            } else {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * The pull-down and load-error callbacks are registered in registerListener but do nothing.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        try {
            // Adapter positions include header views, so they are shifted to index
            // mConversationList. Positions past its end, such as footers, are ignored.
            position = position - mListView.getHeaderViewsCount();
            if (position >= mConversationList.size()) {
                return;
            }
            ImMessageConversation con = mConversationList.get(position);
            if ("c_system".equals(con.getType())) {
                //系统通知
                GroupTipsListActivity.invoke((Activity) mContext);
                // Opening a fixed entry resets its unread counter in ImUserInfoManager.
                ImUserInfoManager.getInstance().setGroupMsgUnReadCount(0);
            } else if ("c_feedBack".equals(con.getType())) {
                //意见反馈
                FeedbackCenterActivity.invoke(mContext, "conversition_lv");
            } else if ("c_waqu_system".equals(con.getType())) {
                //蛙趣小助手
                UserMsgActivity.invoke(mContext);
                ImUserInfoManager.getInstance().setWaquMsgUnReadCount(0);
            } else {
                // Inside AvLiveActivity chats open through the listener; any type other than c_c2c
                // is treated as a group. Nothing happens there if no listener is set.
                if (mContext instanceof AvLiveActivity) {
                    if (mListener != null && "c_c2c".equals(con.getType())) {
                        mListener.groupConversitionClick(ChatDetailActivity.CHAT_TYPE_C2C, con.getName(), con.getDisplayUserName());
                    } else if (mListener != null) {
                        mListener.groupConversitionClick(ChatDetailActivity.CHAT_TYPE_GROUP, con.getName(), con.getNick());
                    }
                } else if ("c_c2c".equals(con.getType())) {
                    ChatDetailActivity.invoke(mContext, ChatDetailActivity.CHAT_TYPE_C2C, con.getName(), con.getDisplayUserName());
                } else {
                    //群消息
                    ChatDetailActivity.invoke(mContext, ChatDetailActivity.CHAT_TYPE_GROUP, con.getName(), con.getNick());
                }

            }
        } catch (Exception e) {
            // Any exception, such as a failed Activity cast, is logged and the tap is dropped.
            LogUtil.e(e);
        }
    }

    public void setLiveMsgActionListener(LiveHallChatView.LiveMsgActionListener listener) {
        mListener = listener;
    }

    /**
     * The same msgListener instance is passed to both the add and the remove call, so the remove
     * call detaches exactly what was attached.
     */
    public void addMsgListener() {
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    public void removeMsgListener() {
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    /**
     * Acts only while ConverSitionListActivity is the top activity. A single message first tries
     * an in-place update. Several messages, or one whose peer has no entry, rebuild the whole list
     * through initData.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {//消息监听器
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {//收到新消息
            if (!CommonUtil.isEmpty(msgs)) {
                if (LiveUtil.isTopActivity(ConverSitionListActivity.class.getName())) {
                    if (!(msgs.size() == 1 && updateUnReadMessage(msgs.get(0)))) {
                        initData();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Finds the entry whose message has the same peer as msg, stores msg and its conversation's
     * unread count, and moves the entry to index 3, the first slot after the fixed entries.
     * Returns false when the list is empty, msg is null or no entry matches, which makes the
     * caller rebuild.
     */
    final boolean updateUnReadMessage(TIMMessage msg) {
        if (CommonUtil.isEmpty(mConversationList) || msg == null) {
            return false;
        }
        for (ImMessageConversation conversation : mConversationList) {
            if (conversation.getMessage() == null) {
                continue;
            }
            if (msg.getConversation().getPeer().equals(conversation.getMessage().getConversation().getPeer())) {
                conversation.setMessage(msg);
                conversation.setUnRead(msg.getConversation().getUnreadMessageNum());
                //置顶会话
                if (mConversationList.size() > 3) {//前3个是固定会话
                    mConversationList.remove(conversation);
                    mConversationList.add(3, conversation);
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
        try {
            position = position - mListView.getHeaderViewsCount();
            if (position >= mConversationList.size()) {
                return true;
            }
            ImMessageConversation con = mConversationList.get(position);
            if ("c_system".equals(con.getType())) {
                //系统通知
                GroupTipsListActivity.invoke((Activity) mContext);
            } else if ("c_feedBack".equals(con.getType())) {
                //意见反馈
                FeedbackCenterActivity.invoke(mContext, "conversition_lv");
            } else if ("c_waqu_system".equals(con.getType())) {
                //蛙趣小助手
                UserMsgActivity.invoke(mContext);
            } else {
                deleteConversition(con);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return true;

    }

    /**
     * The confirm action sits on the negative button and cancel on the positive one. Confirming
     * starts an asynchronous delete of the local messages, then removes the conversation and its
     * local messages. The list is rebuilt only when that removal reports true.
     */
    private void deleteConversition(final ImMessageConversation con) {
        new AlertDialog.Builder(mContext)
                .setTitle("确定删除？")
                .setMessage("确定删除该会话吗？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //删除本地消息和会话
                        con.getMessage().getConversation().deleteLocalMessage(new TIMCallBack() {
                            @Override
                            public void onError(int arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                        boolean flag = TIMManager.getInstance().deleteConversationAndLocalMsgs(con.getMessage().getConversation().getType(), con.getMessage
                                ().getConversation().getPeer());
                        if (flag) {
                            initData();
                        }
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .create().show();
    }

}
