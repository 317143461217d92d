/*
 * Callback pair that is handed a device item when one appears or disappears.
 */
package com.belvilor.android.general_video.dlna.listener;

import com.belvilor.android.general_video.dlna.content.DeviceItem;

public interface DeviceAdOrRemLis {
	void deviceAdd(final DeviceItem deviceItem);
	void deviceRem(final DeviceItem deviceItem);
}
