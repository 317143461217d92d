/*
 * A banner that announces a user's live broadcast, either as a scheduled preview or as currently
 * on air. showView stores the Live and switches which controls and texts are visible based on
 * liveStatus. onClick reads the stored Live, so clicks do nothing until showView has been given a
 * non-null Live. Status 200 shows a close button and the scheduled time. Status 100 shows a button
 * to go to the broadcast.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 用户直播提醒
 */
public class UserForeNoticeView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept from construction so onClick can show toasts.
     */
    private Context mContext;
    // 关闭图片
    private ImageView mCloseIv;
    // 跳转直播间按钮
    private TextView mGoLiveTv;
    // 直播标题
    private TextView mLiveTitleTv;
    // 直播状态
    private TextView mLiveStatusTv;
    // 直播时间
    private TextView mLiveTimeTv;

    /**
     * Written only by showView; while it is still null, onClick ignores every click.
     */
    private Live mLive;

    public UserForeNoticeView(Context context) {
        super(context);
        init(context);
    }

    public UserForeNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserForeNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this; inflating with this as root attaches the layout directly to
     * the banner.
     */
    private void init(Context context) {
        this.mContext = context;
        View usView = LayoutInflater.from(mContext).inflate(R.layout.live_user_fore_notice, this);
        mCloseIv = (ImageView)usView.findViewById(R.id.iv_forenotice_close);
        mGoLiveTv = (TextView)usView.findViewById(R.id.tv_go_to_live);
        mLiveTitleTv = (TextView)usView.findViewById(R.id.tv_live_title);
        mLiveStatusTv = (TextView)usView.findViewById(R.id.tv_fore_status);
        mLiveTimeTv = (TextView)usView.findViewById(R.id.tv_fore_time);

        mCloseIv.setOnClickListener(this);
        mGoLiveTv.setOnClickListener(this);
        // A click on the banner itself reaches onClick with v == this.
        setOnClickListener(this);
    }

    // liveStatus: 200 直播预告, 100 正在直播
    public void showView(Live live) {
        // A null live is ignored. A status other than 200 or 100 still replaces mLive but leaves
        // the texts and visibility as they were.
        if(live != null) {
            this.mLive = live;
            if(mLive.liveStatus == 200) {
                mCloseIv.setVisibility(View.VISIBLE);
                mGoLiveTv.setVisibility(View.GONE);
                mLiveTitleTv.setText(mLive.name);
                mLiveStatusTv.setText("直播预告");
                // The schedule time is formatted with the "MM月dd日 HH:mm" pattern and followed by
                // "进行直播".
                String timeStr = DateUtil.formatDate(mLive.scheduleTime, "MM月dd日 HH:mm") + "进行直播";
                mLiveTimeTv.setText(timeStr);
                setVisibility(View.VISIBLE);
            } else if (mLive.liveStatus == 100) {
                mCloseIv.setVisibility(View.GONE);
                mGoLiveTv.setVisibility(View.VISIBLE);
                mLiveTitleTv.setText(mLive.name);
                mLiveStatusTv.setText("正在直播");
                // Clears any preview time left from an earlier showView call on the same view.
                mLiveTimeTv.setText("");
                setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(mLive != null) {
            // Closing only hides the banner; mLive stays set.
            if(mCloseIv == v) {
                setVisibility(View.GONE);
            } else if(mGoLiveTv == v) {
                // The go button reacts only while on air, and the banner click (below) only for a
                // preview.
                if(mLive.liveStatus == 100) {
                    CommonUtil.showToast(mContext, "跳转直播页面", 0);
                }
            } else if(this == v) {
                if(mLive.liveStatus == 200) {
                    CommonUtil.showToast(mContext, "跳转直播预告页面", 0);
                }
            }
        }
    }

}
