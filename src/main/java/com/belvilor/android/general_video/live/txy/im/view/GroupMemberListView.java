/*
 * Shows a horizontal strip of group members for the room set through setChatRoomId, loaded in
 * pages of 10 from the group member list request. Load type 1 starts again at position 0 and
 * replaces the adapter's list; other types continue from the previous response's last_pos and
 * append. mContent holds the latest response, and isLoading keeps requests from overlapping.
 * onRefreshData fills the strip from a JSON string instead of the network.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.adapter.ImGroupMemberAdapter;
import com.belvilor.android.general_video.live.txy.im.content.UserFaceContent;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class GroupMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

    /**
     * Latest response. Its last_pos is the start of the next page, and -1 stops right-edge loading
     * in onLoadRight.
     */
    private UserFaceContent mContent;
    /*数据加载状态*/
    private boolean isLoading;
    /*群ID*/
    private String mChatRoomId;
    /*群成员列表*/
    private ImGroupMemberAdapter memberAdapter;

    public GroupMemberListView(Context context) {
        super(context);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_im_group_member_list, this);
        HorizontalListView mListView = (HorizontalListView) findViewById(R.id.hlv_group_member);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(linearLayoutManager);
        memberAdapter = new ImGroupMemberAdapter(context, "plive");
        mListView.setAdapter(memberAdapter);
        mListView.setOnLoadMoreListener(this);
    }

    /**
     * 设置群ID
     */
    public void setChatRoomId(String id) {
        this.mChatRoomId = id;
    }

    /**
     * Ignored while a request is in flight. isLoading is set in onPreExecute and cleared in each
     * of the three result callbacks.
     */
    public void loadData(int loadType) {
        if (!isLoading) {
            new LoadDataTask(loadType).start(UserFaceContent.class);
        }
    }

    @Override
    public void onLoadLeft() {
    }

    @Override
    public void onLoadRight() {
        // Reaching the right end loads the next page unless no response exists yet or last_pos is
        // -1.
        if (mContent != null && -1 != mContent.last_pos) {
            loadData(2);
        }
    }

    class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {

        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("groupId", mChatRoomId);
            params.append("size", 10);
            // Type 1, or no earlier response, requests start=0. For example, type 2 after a
            // response with last_pos 10 requests start=10.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.last_pos);
            } else {
                params.append("start", 0);
            }
            return WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            isLoading = false;
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            isLoading = false;
        }

        @Override
        protected void onSuccess(UserFaceContent modelParam) {
            // mContent is replaced even when the page is empty, so that page's last_pos governs
            // the next load. A null response clears mContent, which stops further right-edge
            // loads.
            mContent = modelParam;
            isLoading = false;
            if (mContent != null && !CommonUtil.isEmpty(modelParam.userFaces)) {
                if (mLoadType == 1) {
                    memberAdapter.setList(modelParam.userFaces);
                } else {
                    memberAdapter.addAll(modelParam.userFaces);
                }
                memberAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Replaces the strip with members parsed from str and adopts the result as mContent, so later
     * pages continue from its last_pos. A null or empty str, or a null parse result, changes
     * nothing.
     */
    public void onRefreshData(String str) {
        if (!StringUtil.isNull(str)) {
            UserFaceContent mFaceContent = JsonUtil.fromJson(str, UserFaceContent.class);
            if (mFaceContent != null) {
                memberAdapter.setList(mFaceContent.userFaces);
                memberAdapter.notifyDataSetChanged();
                mContent = mFaceContent;
            }
        }
    }

}
