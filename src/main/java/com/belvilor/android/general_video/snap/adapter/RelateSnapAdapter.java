/*
 * Recycler adapter for related snaps that shows each snap's image. On every bind it saves a view
 * event to LquDianEventDao with the snap's topic id, refer, position and the host activity's refer
 * sequence.
 */
package com.belvilor.android.general_video.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

public class RelateSnapAdapter extends AbsRecyclerAdapter<Snap> {

    public RelateSnapAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_relate_snap, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new SnapViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // Binds nothing when the list is empty.
        if (!CommonUtil.isEmpty(getList())) {
            Snap snap = getList().get(position);
            SnapViewHolder viewHolder = (SnapViewHolder) holder;
            // A snap with no qudianId shows the ic_make_snap drawable instead of a remote image.
            if (StringUtil.isNull(snap.qudianId)) {
                ImageLoaderUtil.loadImage(R.drawable.ic_make_snap, viewHolder.mSnapPic);
            } else {
                ImageLoaderUtil.loadImage(snap.imgUrl, viewHolder.mSnapPic);
            }

            // Snaps without a topic send an empty cid. The event is saved on each bind, so
            // scrolling back to a row records it again.
            analyticsScanedSnaps(snap, (snap.getTopic() == null ? "" : snap.getTopic().cid), mRefer, position);
        }
    }

    /**
     * mContext must be a BaseActivity, because the refer sequence is read through that cast. The
     * snap's hash code is passed to the event as is. A null snap records nothing.
     */
    protected void analyticsScanedSnaps(Snap snap, String cid, String refer, int position) {
        if (snap != null) {
            LquDianEvent le = new LquDianEvent(snap.qudianId, cid, snap.ctag, snap.hashCode(), refer);
            le.position = position;
            le.rseq = ((BaseActivity) mContext).getReferSeq();
            DaoManager.getDao(LquDianEventDao.class).save(le);
        }
    }

    public class SnapViewHolder extends AbsRecyclerViewHolder {

        private ImageView mSnapPic;

        public SnapViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View view) {
            mSnapPic = (ImageView) view.findViewById(R.id.img_snap_pic);
        }
    }
}
