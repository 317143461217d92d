/*
 * Shows a card announcing a scheduled live broadcast and lets the user open its notice or cancel
 * it. After inflation, initForeCastLive stores the Live and fills the title and content. Clicking
 * the card opens ForeLiveNoticeActivity with that Live. Clicking the cancel label starts a
 * CancleForecastLiveTask POST with its uid and lsid, with this view as the listener. On success
 * the view shows a toast and hides itself; failure feedback comes from the task.
 */
package com.belvilor.android.general_video.live.txy.forecast_live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.ForeLiveNoticeActivity;
import com.belvilor.android.general_video.live.txy.forecast_live.task.CancleForecastLiveTask;
import com.belvilor.android.general_video.live.txy.forecast_live.task.CancleForecastLiveTask.CancleForecastLiveListener;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 直播预告
 */
public class LiveForeNoticeView extends RelativeLayout implements  View.OnClickListener, CancleForecastLiveListener{

    public LiveForeNoticeView(Context context) {
        super(context);
        // All three constructors inflate the same layout into this view and then bind its
        // children, so initView can find them under the returned root.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.live_fore_notice_view, this);
        initView(root);
    }

    public LiveForeNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.live_fore_notice_view, this);
        initView(root);
    }

    public LiveForeNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.live_fore_notice_view, this);
        initView(root);
    }

    private View mForeCastLive;
    private TextView mCancleForeCastLive;
    private TextView mForeCastLiveTitle;
    private TextView mForeCastLiveContent;

    private void initView(View rootView){
        mForeCastLive = rootView.findViewById(R.id.forecast_live);
        mCancleForeCastLive = (TextView) rootView.findViewById(R.id.cancle_forecast_live);
        mForeCastLiveTitle = (TextView) rootView.findViewById(R.id.forecast_live_title);
        mForeCastLiveContent = (TextView) rootView.findViewById(R.id.live_content);

        // Both clickable children share this view's onClick, which tells them apart by reference.
        mForeCastLive.setOnClickListener(this);
        mCancleForeCastLive.setOnClickListener(this);
    }

    /**
     * Set only by initForeCastLive, and read by both click branches, so that call is expected
     * before the card can be clicked.
     */
    private Live live;

    public void initForeCastLive(Live live){
        this.live = live;
        // The title is the formatted live.endTime followed by the start-broadcast text, with two
        // spaces between.
        mForeCastLiveTitle.setText(StringUtil.generateTime(live.endTime) + "  开始直播");
        mForeCastLiveContent.setText(live.name);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden card takes no layout space.
     */
    public void setViewVisiable(boolean isShow){
        if(isShow){
            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mForeCastLive){
            ForeLiveNoticeActivity.invoke(getContext(), live);
        }else if(view == mCancleForeCastLive){
            //撤销直播
            CancleForecastLiveTask cancleForecastLiveTask = new CancleForecastLiveTask(getContext(), live.uid, live.lsid, LiveForeNoticeView.this);
            cancleForecastLiveTask.start(Request.Method.POST, ResultInfoContent.class);
        }
    }

    /**
     * Left empty because the task already shows a failure toast before calling this; the card
     * stays visible, so the user can press cancel again.
     */
    @Override
    public void onCancleForecastLiveFail() {

    }

    /**
     * Called only when the response parsed with success set; hiding the card removes the revoked
     * notice from the screen.
     */
    @Override
    public void onCancleSuccessLiveSuccess() {
        CommonUtil.showToast(getContext(), "撤销直播成功", Toast.LENGTH_LONG);
        setVisibility(GONE);
    }
}
