/*
 * Shows a horizontally scrolling strip of chat-room members, paged from the server twenty at a
 * time. setChatRoomId should come before loadData, because every request sends the id as groupId.
 * isLoading is set in onPreExecute and cleared in every callback, which keeps a second request
 * from starting while one is in flight. mContent keeps the latest response: its last_pos is the
 * next start offset, and -1 stops loading at the right edge. onRefreshData lets a caller supply a
 * member list directly, replacing what is shown along with the paging state.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.adapter.ImGroupMemberAdapter;
import com.belvilor.android.general_video.im.content.UserFaceContent;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

/**
 * 显示群成员列表视图
 */
public class GroupMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

    private ImGroupMemberAdapter memberAdapter;
    private String mChatRoomId;

    private boolean isLoading;

    /**
     * Updated by every successful response, even a null or empty one, and by onRefreshData. A null
     * value stops further right-edge loading.
     */
    private UserFaceContent mContent;

    public GroupMemberListView(Context context) {
        super(context);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context mContext) {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_list, this);
        HorizontalListView mHorizontalListView = (HorizontalListView) findViewById(R.id.hlv_group_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalListView.setLayoutManager(layoutManager);

        memberAdapter = new ImGroupMemberAdapter(mContext, "plive");
        mHorizontalListView.setAdapter(memberAdapter);
        mHorizontalListView.setOnLoadMoreListener(this);
    }

    public void setChatRoomId(String mChatRoomId) {
        this.mChatRoomId = mChatRoomId;
    }

    public void loadData(int loadType) {
        if (!isLoading) new LoadDataTask(loadType).start(UserFaceContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {

        /**
         * The default of 2 is always overwritten by the constructor argument.
         */
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            this.mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("groupId", mChatRoomId);
            pb.append("size", 20);
            // Only a non-refresh load with a previous response continues from last_pos. Example: a
            // response with last_pos 20 makes the next call send start=20 and size=20, while type
            // 1 always sends start=0.
            if (null != mContent && mLoadType != 1) {
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected void onAuthFailure(int httpStatusCode) {
            isLoading = false;
        }

        @Override
        protected void onError(int status, VolleyError error) {
            isLoading = false;
        }

        @Override
        protected void onSuccess(UserFaceContent mUserFaceContent) {
            // The response is stored before the empty check, so an empty page still updates
            // last_pos, while the adapter keeps its rows.
            mContent = mUserFaceContent;
            isLoading = false;
            if (null != mContent && !CommonUtil.isEmpty(mUserFaceContent.userFaces)) {
                if (mLoadType == 1) {
                    memberAdapter.setList(mUserFaceContent.userFaces);
                } else {
                    memberAdapter.addAll(mUserFaceContent.userFaces);
                }
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadLeft() {

    }

    @Override
    public void onLoadRight() {
        // Appends the next page only when a previous response exists and reports more members.
        if (null != mContent && -1 != mContent.last_pos) {
            loadData(2);
        }
    }

    /**
     * A null content is ignored. Otherwise the shown list and the paging state both come from the
     * given content.
     */
    public void onRefreshData(UserFaceContent content) {
        if (null != content) {
            memberAdapter.setList(content.userFaces);
            memberAdapter.notifyDataSetChanged();
            mContent = content;
        }
    }
}
