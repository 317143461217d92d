/*
 * Lists online members as one row per Anchor and lets a row be removed by position. getView reuses
 * any non-null convertView. It hands each row this adapter, its Anchor, its position, and the
 * refer and Live given at construction.
 */
package com.belvilor.android.general_video.popwindow.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.popwindow.live.view.OnLineMemberView;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 在线成员列表
 */
public class OnLineMemberListAdapter extends AbsListAdapter<Anchor> {

    public interface RemoveItemListener {
        public void removeItem(int position);
    }

    private RemoveItemListener mRemoveItemListener;
    private String mRefer;
    private Live mLive;

    public OnLineMemberListAdapter(Context context, RemoveItemListener removeItemListener, String refer,Live live) {
        super(context);
        mRefer = refer;
        mLive = live;
        mRemoveItemListener = removeItemListener;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        OnLineMemberView onLineMemberView = new OnLineMemberView(mContext);
        View view = null;
        // Inflating into the new view as root returns that root, so view and its tag are the same
        // object; any non-null convertView is taken to hold an OnLineMemberView in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.online_member_item_view, onLineMemberView);
            onLineMemberView.initView(view);
            view.setTag(onLineMemberView);
        } else {
            onLineMemberView = (OnLineMemberView) convertView.getTag();
            view = convertView;
        }

        onLineMemberView.setData(this, getList().get(pos), mRefer, mLive,pos);
        return view;
    }

    /**
     * 在线成员列表移除某一对象
     * @param pos
     */
    public void removeItem(int pos) {
        // An empty list or a position at or past the end does nothing.
        if(!CommonUtil.isEmpty(getList()) && getList().size()>pos){
            getList().remove(pos);
            // When refer is "paudience", as OnLineMemberFragment passes, the item leaves the list
            // but neither the listener nor notifyDataSetChanged runs; for other refers a non-null
            // listener gets the removed position and then the list is redrawn.
            if(!mRefer.equals("paudience")){
                //非观众列表来源时才通知并刷新
                if(null != mRemoveItemListener){
                    mRemoveItemListener.removeItem(pos);
                }
                notifyDataSetChanged();
            }
        }
    }
}
