/*
 * Drives casting of a video to a UPnP media renderer through one shared helper instance. connect
 * sends a protocol-info request to the chosen device's ConnectionManager service. Each later step
 * (setting the transport URI, playing, polling the position) runs when a message arrives on
 * mHandle, which is handed to most action callbacks; the handler also reports results to the
 * registered DlnaControlListener. MySerceConnection injects the AndroidUpnpService once the
 * service binds, and both classes share the mDeviceItems list. releaseUpnpServer tears this down
 * and drops the singleton, so the next getInstance starts fresh.
 */
package com.belvilor.android.general_video.dlna.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.dlna.cling.android.AndroidUpnpService;
import com.belvilor.android.general_video.dlna.cling.model.meta.Device;
import com.belvilor.android.general_video.dlna.cling.model.meta.Service;
import com.belvilor.android.general_video.dlna.cling.model.types.UDAServiceType;
import com.belvilor.android.general_video.dlna.content.DeviceItem;
import com.belvilor.android.general_video.dlna.dmc.GetPositionInfoCallback;
import com.belvilor.android.general_video.dlna.dmc.GetProtocolInfoCallback;
import com.belvilor.android.general_video.dlna.dmc.GetTransportInfoCallback;
import com.belvilor.android.general_video.dlna.dmc.PauseCallback;
import com.belvilor.android.general_video.dlna.dmc.PlayerCallback;
import com.belvilor.android.general_video.dlna.dmc.SeekCallback;
import com.belvilor.android.general_video.dlna.dmc.SetAVTransportURIActionCallback;
import com.belvilor.android.general_video.dlna.dmc.StopCallback;
import com.belvilor.android.general_video.dlna.listener.DeviceAdOrRemLis;
import com.belvilor.android.general_video.dlna.listener.DeviceRegistryListener;
import com.belvilor.android.general_video.dlna.ui.DevicesPopupWindow;
import com.belvilor.android.general_video.dlna.util.DlnaUtils;

import java.util.ArrayList;
import java.util.List;

public class DlnaHelper {

	/**
	 * Read by the handler's position poll: once this is true, code 13 stops rescheduling itself,
	 * so polling ends after the request in progress.
	 */
	public static boolean isExit = false;

	/**
	 * releaseUpnpServer resets this to null, after which getInstance builds a new helper with
	 * empty state.
	 */
	private static DlnaHelper mInstance;

	/**
	 * The renderer that every control action targets. Each action method reads it inside its try
	 * block, so a null target ends as a caught exception rather than a crash.
	 */
	public  DeviceItem mTargetDeviceItem;
	private MySerceConnection mServiceConnection;
	/**
	 * MySerceConnection sets this when the service binds and clears it when the service
	 * disconnects. The control methods use it without a null check and rely on their catch blocks.
	 */
	public AndroidUpnpService upnpService;
	private DeviceRegistryListener mRegistryListener;
	public String metaData;
	private DevicesPopupWindow mDevicesPopupWindow;
	private Context mDevicesContext;
	private ProgressDialog mProgressDialog;
	private DlnaControlListener mDlnaControlListener;
	/**
	 * Passed unchanged to SetAVTransportURIActionCallback on each setAvURL call.
	 */
	private int controlType = 1;
	private long currentVolume = 0;
	public String mPlayUrl;
	public static boolean isShooting = false;
	public boolean isGetNoMediaPlay = false;
	int currentPlayPosition; //记录播放时间
	private boolean threadGetState = false;
	public boolean isMute = false;
	String relTime;
	private boolean mCheckVideoPlay = false; //是否验证打开投屏开始播放

	public static DlnaHelper getInstance() {
		if(mInstance == null)
			mInstance = new DlnaHelper();
		return mInstance;
	}

	/**
	 * 建立连接
	 */
	public void connect() {
		// Stopping first ends any earlier cast on the current target and clears isShooting before
		// it is set again for this connection.
		stop();
		isShooting = true;
		showProgress("连接中，请稍后...");
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service avTransportService = device
					.findService(new UDAServiceType("ConnectionManager"));
			if (null != avTransportService) {

				// Asks the ConnectionManager for protocol info for video/mp4. The outcome comes
				// back through mHandle, whose code 2 branch continues with setAvURL.
				upnpService.getControlPoint().execute(
						new GetProtocolInfoCallback(avTransportService,
								upnpService.getControlPoint(), "video/mp4", mHandle));

			} else {
				LogUtil.d("connect fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放
	 */
	public void play() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service testService = device
					.findService(new UDAServiceType("AVTransport"));
			if (null != testService) {
				Log.e("start connect", "start connect");
				upnpService.getControlPoint().execute(
						new PlayerCallback(testService, mHandle));
			} else {
				Log.e("null", "null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seekBarPosition(long seconds) {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Log.e("control action", "seekBarPosition");
			Service testService = device
					.findService(new UDAServiceType("AVTransport"));
			// DlnaUtils.secToTime converts the seconds into the time string that is sent with the
			// Seek action.
			String time = DlnaUtils.secToTime(seconds);
			if (null != testService) {
				upnpService.getControlPoint().execute(
						new SeekCallback(WaquApplication.getInstance().getTopActivity(), testService,
								time, mHandle));
			} else {
				Log.e("null", "null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getTransportInfo(boolean isSetUrl) {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service testService = device
					.findService(new UDAServiceType("AVTransport"));
			if (null != testService) {
				// isSetUrl and the constant 3 go to the callback unchanged. The handler calls this
				// with false after code 1.
				upnpService.getControlPoint().execute(
						new GetTransportInfoCallback(testService, mHandle, isSetUrl, 3));
			} else {
				LogUtil.d("getTransportInfo fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getPositionInfo() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service testService = device
					.findService(new UDAServiceType("AVTransport"));
			if (null != testService) {
				// The handler's code 13 loop calls this every 500 ms. The code 24 branch reads
				// duration and progress strings from a message's data.
				upnpService
						.getControlPoint()
						.execute(
								new GetPositionInfoCallback(testService, mHandle, WaquApplication.getInstance().getTopActivity()));
			} else {
				LogUtil.d("getPositionInfo fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPlayErrorMessage() {
		Intent intent = new Intent();
		// The broadcast is sent from the top activity and carries no extras; only the action
		// string tells receivers that the cast failed.
		intent.setAction("com.zxt.droiddlna.action.video.connect.error");
		WaquApplication.getInstance().getTopActivity().sendBroadcast(intent);
	}

	private void stopGetPosition() {
		// This drops only pending poll messages. A position request that has already been sent can
		// still deliver its result.
		mHandle.removeMessages(13);
	}

	public void setAvURL() {
		// Posting keeps the dialog work on the main thread whichever thread calls setAvURL. The
		// URI action below is sent without waiting for the dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showProgress("连接中，请稍后...");
			}
		});

		try {
			Device device = mTargetDeviceItem.getDevice();
			Service SetAvTransportURIService;
			SetAvTransportURIService = device.findService(new UDAServiceType("AVTransport"));

			if (SetAvTransportURIService != null) {
				// mPlayUrl and metaData must be set before this call, because they are read here
				// and sent as the new transport URI and its metadata.
				upnpService.getControlPoint().execute(
						new SetAVTransportURIActionCallback(SetAvTransportURIService, mPlayUrl, metaData, mHandle, controlType));

			} else {
				Log.e("null", "null");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void pause() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service testService = device.findService(new UDAServiceType("AVTransport"));
			if (testService != null) {
				// No handler is passed here, so pause results never reach mHandle.
				upnpService.getControlPoint().execute(new PauseCallback(testService));
			} else {
				Log.e("null", "null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示设备对话框
	 */
	public void showDevices(Context context, String playUrl, DlnaChooseDeviceListener dlnaChooseDeviceListener) {
		// another page's call starts again, with its own popup and UPnP service
		if (mDevicesPopupWindow != null && mDevicesContext != context) {
			releaseUpnpServer();
			// releaseUpnpServer nulled mInstance, so getInstance builds a new helper, and this
			// call lands in the branch that creates a popup for the new context.
			getInstance().showDevices(context, playUrl, dlnaChooseDeviceListener);
			return;
		}
		Analytics.getInstance().event("aire", "type:kAirPlayLogOpenList");
		// The popup is built once for a page, which reuses it with that page's listener.
		if (mDevicesPopupWindow == null) {
			mDevicesPopupWindow = new DevicesPopupWindow(context, dlnaChooseDeviceListener);
			mDevicesContext = context;
		}
		// A popup that already exists for this context keeps the listener it was created with; a
		// different listener passed later is ignored.
		mDevicesPopupWindow.showDialog();
	}

	public void missDevicePopView() {
		if (mDevicesPopupWindow != null) {
			mDevicesPopupWindow.disMiss();
		}
	}

	public void stop() {
		isShooting = false;
		if (mTargetDeviceItem != null) {
			try {
				Device device = mTargetDeviceItem.getDevice();
				Service testService = device.findService(new UDAServiceType("AVTransport"));
				// Sent without a handler, so the outcome of the stop is not reported.
				upnpService.getControlPoint().execute(new StopCallback(testService));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the listener only once; later calls return it and ignore their argument.
	 */
	public DeviceRegistryListener getRegistryListener(DeviceAdOrRemLis deviceAdOrRemLis) {
		if (mRegistryListener == null) {
			mRegistryListener = new DeviceRegistryListener(deviceAdOrRemLis);
		}
		return mRegistryListener;
	}

	public void addRegistryListener() {
		if (mRegistryListener != null) {
			upnpService.getRegistry().addListener(mRegistryListener);
		}
	}

	public void releaseUpnpServer() {
		// Order matters here. The stop action is sent while upnpService is still set, and the
		// registry is shut down before that reference is dropped.
		stop();
		mDeviceItems.clear();
		if (mDevicesPopupWindow != null) {
			mDevicesPopupWindow = null;
		}

		if (upnpService != null) {
			upnpService.getRegistry().shutdown();
		}
		
		if (upnpService != null) {
			upnpService.getRegistry().removeListener(mRegistryListener);;
		}

		if (upnpService != null) {
			upnpService = null;
		}

		if (mServiceConnection != null) {
			// Unbinds the UPnP service. The connection is then dropped, so getServiceConnection
			// builds a new one.
			WaquApplication.getInstance().unbindService(mServiceConnection);
		}

		if (mDevicesPopupWindow != null) {
			mDevicesPopupWindow = null;
		}

		if (mServiceConnection != null) {
			mServiceConnection = null;
		}

		if (mRegistryListener != null) {
			mRegistryListener = null;
		}
		// Removing all pending messages ends the position loop. After this, getHandler returns
		// null and the next getInstance creates a fresh helper.
		mHandle.removeCallbacksAndMessages(null);
		mHandle = null;
		mInstance = null;
	}
	
	public void resume() {
		if (upnpService != null) {
			upnpService.getRegistry().resume();
		}
	}
	/**
	 * The same list object is passed to MySerceConnection. Clearing it here or there clears it for
	 * both.
	 */
	public List<DeviceItem> mDeviceItems = new ArrayList<DeviceItem>();

	public MySerceConnection getServiceConnection(DeviceAdOrRemLis deviceAdOrRemLis) {
		if (mServiceConnection == null) {
			mServiceConnection = new MySerceConnection(getRegistryListener(deviceAdOrRemLis), mDeviceItems);
		}
		return mServiceConnection;
	}
	
	public void refreshDevices() {
		if (upnpService != null) {
			mDeviceItems.clear();
			upnpService.getRegistry().removeAllRemoteDevices();
			upnpService.getControlPoint().search();
		}
	}

	/**
	 * 投放结果回调接口
	 */
	public interface DlnaControlListener{
		//连接成功并成功回调设置视频播放地址
		void connectSuc();
		//连接失败
		void connectFail();
		//设置视频播放地址成功
		void setUrlSuc();
		//设置视频播放地址失败
		void setUrlFail();
		void playSuc();
		void playFail();
		void getProgress(int duration, int progress);
	}

	public void setDlnaControlListener(DlnaControlListener dlnaControlListener){
		this.mDlnaControlListener = dlnaControlListener;
	}

	public Handler getHandler(){
		return mHandle != null ? mHandle : null;
	}

	public interface DlnaChooseDeviceListener {
		void chooseDevice();
	}

	private Handler mHandle = new Handler(Looper.getMainLooper()){
		public void handleMessage(final Message msg) {
			LogUtil.d("播放进度 = " + msg.what);
			// The handler runs on the main looper, so branches can touch dialogs and listeners
			// directly. Each message code selects one step: 2 sets the transport URI, 1 reports
			// success and queries transport info, 3 starts the position loop and plays, and 0
			// cancels everything and reports failure.
			switch (msg.what) {
				case 25:
					mCheckVideoPlay = true;
				break;

				case 0:
					// All pending messages, including the position loop, are removed before
					// stopping, so no further step runs after the failure.
					removeCallbacksAndMessages(null);
					stop();
					Analytics.getInstance().event("aire", "type:kAirPlaySendFaild");
					disProgress();
					if (mDlnaControlListener != null) {
						mDlnaControlListener.connectFail();
					}

				break;
				case 1: // 投放成功
					Analytics.getInstance().event("aire", "type:kAirPlaySendSuccess");
					if (mDlnaControlListener != null) {
						mDlnaControlListener.connectSuc();
					}
					getTransportInfo(false);
					break;

				case 2: // 建立连接成功
					setAvURL();
				break;

				case 3:
					// The loop starts 500 ms after play is sent. Each code 13 then reschedules
					// itself, polling at 0.5 s, 1 s, 1.5 s and so on, until isExit is set or code
					// 13 is removed.
					sendEmptyMessageDelayed(13, 500);
					play();
				break;

				case 13:
					getPositionInfo();
					if (!isExit) {
						sendEmptyMessageDelayed(13, 500);
					}
				break;

				case 15:
					disProgress();

				break;

				case 16:
					disProgress();

				break;

				case 17:
					disProgress();
					if (mDlnaControlListener != null)
						mDlnaControlListener.playFail();
				break;
				case 22:
					disProgress();
					setPlayErrorMessage();
					stopGetPosition();
				break;
				case 24:

					int duration = DlnaUtils.getRealTime(msg.getData().getString("duration"));
					int progress = DlnaUtils.getRealTime(msg.getData().getString("progress"));
					// Example: if both strings parse to 120, playback has reached its end and
					// polling stops. With a duration of 120 and a progress of 30, the dialog is
					// dismissed. While either value parses to 0, the dialog stays up.
					if (duration != 0 && progress != 0 && duration == progress) {
						//接结束完成
						removeMessages(13);
					}

					if (duration != 0 && progress != 0 && duration != progress)
						disProgress();
					if (mDlnaControlListener != null) {
						mDlnaControlListener.getProgress(duration, progress);
					}
				break;
			}
		};
	};

	public void showProgress(String msg) {
		// msg is used only when the dialog is first created. Later calls reshow the same dialog
		// with its first text.
		if (mProgressDialog == null) {
			mProgressDialog = MProgressDialog.dialog(WaquApplication.getInstance().getTopActivity(), msg);
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void disProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
