/*
 * Dialog that lists DLNA devices and lets the user pick one as the cast target. Its list is the
 * same list object held by the DlnaHelper singleton, so changes made here and in the helper are
 * seen by both. On creation it binds the UPnP service with a connection from DlnaHelper, passing
 * itself as the add/remove listener. deviceAdd and deviceRem, implemented here, post their changes
 * to the UI thread, where they update the list, the adapter and the empty-state view. A 10-second
 * timer after opening or retrying shows that view if nothing was found.
 */
package com.belvilor.android.general_video.dlna.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.dlna.adapter.DeviceAdapter;
import com.belvilor.android.general_video.dlna.cling.android.AndroidUpnpServiceImpl;
import com.belvilor.android.general_video.dlna.content.DeviceItem;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;
import com.belvilor.android.general_video.dlna.helper.MySerceConnection;
import com.belvilor.android.general_video.dlna.listener.DeviceAdOrRemLis;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.List;

public class DevicesPopupWindow extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, ScrollOverListView.OnPullDownListener, DeviceAdOrRemLis {
    private BaseActivity mContext;
    private List<DeviceItem> mDeviceItems;
    private DeviceAdapter mAdapter;
    private DlnaHelper.DlnaChooseDeviceListener mDlnaControlListener;

    private MySerceConnection mMySerceConnection;
    private TextView mReSearch;
    private ScrollOverListView mListView;
    private RelativeLayout mStatusView;

    public DevicesPopupWindow(Context context, DlnaHelper.DlnaChooseDeviceListener dlnaControlListener) {
        super(context, R.style.dialog_style);
        // The context must be a BaseActivity, or this cast throws; later code relies on it for
        // isFinishing and runOnUiThread.
        this.mContext = (BaseActivity) context;
        this.mDlnaControlListener = dlnaControlListener;

        initView();
    }

    private void initView() {
        setContentView(R.layout.cling_device_activity);

        findViewById(R.id.v_root_container).setOnClickListener(this);
        mReSearch = (TextView) findViewById(R.id.tv_retry);
        mListView = (ScrollOverListView) findViewById(R.id.device_listview);
        mStatusView = (RelativeLayout) findViewById(R.id.error);

        mListView.setOnPullDownListener(this);
        mReSearch.setOnClickListener(this);

        // This assigns a reference, not a copy, so adding or removing rows here also edits
        // DlnaHelper's list.
        mDeviceItems = DlnaHelper.getInstance().mDeviceItems;
        mAdapter = new DeviceAdapter(mContext, 0, mDeviceItems);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.changeHeaderViewByState(2);
        //10秒后显示没有设备
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果设备为空的话展示网络错误
                if (CommonUtil.isEmpty(mDeviceItems)) {
                    mStatusView.setVisibility(View.VISIBLE);
                }

                mListView.refreshComplete();
            }
        }, 10000);

        mMySerceConnection = DlnaHelper.getInstance().getServiceConnection(this);

        // Binding goes through the application object, and BIND_AUTO_CREATE starts the service if
        // it is not running.
        WaquApplication.getInstance().bindService(
                new Intent(WaquApplication.getInstance(), AndroidUpnpServiceImpl.class),
                mMySerceConnection, Context.BIND_AUTO_CREATE);
    }

    public void showDialog() {
        // Showing is skipped if the activity is finishing or the dialog is already up; showing a
        // dialog for a finishing activity can fail with a window token error.
        if (mContext != null && !mContext.isFinishing() && !isShowing()) {
            show();
        }
    }

    public void disMiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are read at position - 1 because the list's first row is its pull-down header;
        // tapping the second row selects mDeviceItems[0].
        if (!CommonUtil.isEmpty(mDeviceItems)) {
            if (mDeviceItems.get(position - 1) != null) {
                // 判断是否已经选择了设备，如果直接连接相同设备的话直接返回不重新连接
                if (DlnaHelper.isShooting) {
                    // Picking the device already being cast to returns without reconnecting.
                    if (DlnaHelper.getInstance().mTargetDeviceItem != null &&
                            DlnaHelper.getInstance().mTargetDeviceItem.equals(mDeviceItems.get(position - 1))) {

                        return;
                    }
                    // another TV: the one cast to stops before the target moves (connect stops only the new one)
                    DlnaHelper.getInstance().stop();
                }
                // 选择设备
                DlnaHelper.getInstance().mTargetDeviceItem = mDeviceItems.get(position - 1);
                if (mDlnaControlListener != null) {
                    mDlnaControlListener.chooseDevice();
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry view resets the header, hides the empty view and searches again; any other
        // registered click (the root container) closes the dialog.
        if (v == mReSearch) {
            mListView.changeHeaderViewByState(2);
            mStatusView.setVisibility(View.GONE);
            onRefresh();
        } else {
            dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Here refreshComplete is called only when the list is still empty after 10 seconds; if
        // devices came in, deviceAdd has already ended the refresh.
        DlnaHelper.getInstance().refreshDevices();
        //10秒后显示没有设备
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果设备为空的话展示网络错误
                if (CommonUtil.isEmpty(mDeviceItems)) {
                    mStatusView.setVisibility(View.VISIBLE);
                    mListView.refreshComplete();
                }
            }
        }, 10000);
    }

    /**
     * No paging; loading more is not supported.
     */
    @Override
    public void onMore() {

    }

    @Override
    public void deviceAdd(final DeviceItem deviceItem) {
        // List and adapter changes are posted to the UI thread through the activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The contains check uses equals, so a device reported twice is listed once.
                if (!mDeviceItems.contains(deviceItem)) {
                    mDeviceItems.add(deviceItem);
                    mAdapter.notifyDataSetChanged();
                }
                //如果设备为空的话展示网络错误, 有了设备收起
                mStatusView.setVisibility(CommonUtil.isEmpty(mDeviceItems) ? View.VISIBLE : View.GONE);

                mListView.refreshComplete();
            }
        });
    }

    @Override
    public void deviceRem(final DeviceItem deviceItem) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal goes by equals and does nothing if the item is absent; the empty view is
                // shown when the last device goes, but this method never hides it.
                mDeviceItems.remove(deviceItem);
                mAdapter.notifyDataSetChanged();
                //如果设备为空的话展示网络错误
                if (CommonUtil.isEmpty(mDeviceItems)) {
                    mStatusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
