/*
 * Hands the bound UPnP service to DlnaHelper. On connection it stores the service in the helper,
 * attaches the registry listener and starts an asynchronous device search; on disconnection it
 * clears the helper's reference.
 */
package com.belvilor.android.general_video.dlna.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvilor.android.general_video.dlna.cling.android.AndroidUpnpService;
import com.belvilor.android.general_video.dlna.content.DeviceItem;
import com.belvilor.android.general_video.dlna.listener.DeviceRegistryListener;

import java.util.List;

public class MySerceConnection implements ServiceConnection {

	private DeviceRegistryListener mListener;
	private AndroidUpnpService mUpnpService;
	/**
	 * When getServiceConnection builds this connection, this is the same list as
	 * DlnaHelper.mDeviceItems, so clearing it clears the helper's list too.
	 */
	private List<DeviceItem> mDeviceItems;
	
	public MySerceConnection(DeviceRegistryListener listener, List<DeviceItem> deviceItems) {
		mListener = listener;
		mDeviceItems = deviceItems;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (mDeviceItems != null) {
			mDeviceItems.clear();
		}
		mUpnpService = (AndroidUpnpService) service;
		DlnaHelper.getInstance().upnpService = (AndroidUpnpService) service;
		mUpnpService.getRegistry().addListener(mListener);
		DlnaHelper.getInstance().addRegistryListener();
		// Search asynchronously for all devices, they will respond soon
		mUpnpService.getControlPoint().search();

		// Picks the first known device as the target only when no target has been chosen yet.
		if (mDeviceItems != null) {
			if (mDeviceItems.size() > 0) {
				if (DlnaHelper.getInstance().mTargetDeviceItem == null) {
					DlnaHelper.getInstance().mTargetDeviceItem = mDeviceItems.get(0);
				}
			}
		}
		
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		DlnaHelper.getInstance().upnpService = null;
	}
}
