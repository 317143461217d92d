/*
 * Binds recommended Live entries into square grid cells and records a view event each time a cell
 * is bound. getView reuses the RecommondLiveItemView kept as the row's tag, gives it the Live at
 * that position, then calls analyticsScanedLives. That method saves an LPLiveEvent with the
 * position, uid, ctag, status and the activity's refer sequence through the DAO. setRefer supplies
 * the refer string and replaces the context, which must be a BaseActivity for the event step to
 * work.
 */
package com.belvilor.android.general_video.live.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.widget.RecommondLiveItemView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 推荐的直播间展示
 */
public class RecommondLiveGvAdapter  extends AbsListAdapter<Live> {
    private String mRefer;

    public RecommondLiveGvAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setRefer(String refer, Context context) {
        mContext = context;
        this.mRefer = refer;
    }

    public View getView(int pos, View v, ViewGroup p) {
        View view;
        RecommondLiveItemView mLiveItemView = new RecommondLiveItemView(mContext);
        // Each side is a third of the screen width; for example, a 1080 px wide screen gives 360
        // by 360.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext) / 3,
                ScreenUtil.getScreenWidth(mContext) / 3);
        mLiveItemView.setLayoutParams(layoutParams);
        if (v == null) {
            view = mInflater.inflate(R.layout.live_recommond_item_view, null);
            mLiveItemView.initView(view);
            view.setTag(mLiveItemView);
        } else {
            view = v;
            mLiveItemView = (RecommondLiveItemView) view.getTag();
        }

        mLiveItemView.setData(getList().get(pos));
        // An event is saved on every bind, so scrolling a row back into view records it again.
        analyticsScanedLives(getList().get(pos), mRefer, pos);
        return view;
    }
    protected void analyticsScanedLives(final Live live, String ruse, int position) {
        if (live != null) {
            // The Live's hashCode is passed as the second key value alongside lsid and the refer
            // string.
            LPLiveEvent event = new LPLiveEvent(live.lsid, live.hashCode(), ruse);
            event.position = position;
            // Uses the anchor's uid when an anchor is present, and falls back to the Live's own
            // uid otherwise.
            event.uid = live.anchor!=null?live.anchor.uid:live.uid;
            event.ctag = live.ctag;
            event.liveStatus=live.liveStatus;
            // Throws ClassCastException if the context given to the constructor or setRefer is not
            // a BaseActivity.
            event.rseq = ((BaseActivity) mContext).getReferSeq();

            DaoManager.getDao(LpLiveEventDao.class).save(event);
        }
    }
}
