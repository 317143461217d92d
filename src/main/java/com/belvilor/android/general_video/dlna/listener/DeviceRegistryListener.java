/*
 * Passes device discovery events from the registry on to a listener. Each added or removed Device
 * is wrapped in a new DeviceItem and handed to the DeviceAdOrRemLis given at construction.
 */
package com.belvilor.android.general_video.dlna.listener;

import com.belvilor.android.general_video.dlna.cling.model.meta.Device;
import com.belvilor.android.general_video.dlna.cling.registry.Registry;
import com.belvilor.android.general_video.dlna.cling.registry.RegistryListener;
import com.belvilor.android.general_video.dlna.content.DeviceItem;

/**
 * 设备注册监听: 发现/移除的设备交给设备列表
 */
public class DeviceRegistryListener implements RegistryListener {

	private DeviceAdOrRemLis mDeviceAdOrRemLis;

	public DeviceRegistryListener(DeviceAdOrRemLis deviceAdOrRemLis) {
		mDeviceAdOrRemLis = deviceAdOrRemLis;
	}

	@Override
	public void deviceAdded(Registry registry, Device device) {
		mDeviceAdOrRemLis.deviceAdd(new DeviceItem(device));
	}

	@Override
	public void deviceRemoved(Registry registry, Device device) {
		// This is a fresh DeviceItem, not the instance that deviceAdded passed on.
		mDeviceAdOrRemLis.deviceRem(new DeviceItem(device));
	}
}
