package com.belvilor.android.general_video.dlna.cling.android;

import com.belvilor.android.general_video.dlna.cling.UpnpService;
import com.belvilor.android.general_video.dlna.cling.UpnpServiceConfiguration;
import com.belvilor.android.general_video.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.general_video.dlna.cling.registry.Registry;

/**
 * UPnP service for Android applications.
 */
public interface AndroidUpnpService {

    /**
     * @return The UPnP service core.
     */
    public UpnpService get();

    /**
     * @return The configuration of the UPnP service.
     */
    public UpnpServiceConfiguration getConfiguration();

    /**
     * @return The registry of devices.
     */
    public Registry getRegistry();

    /**
     * @return The control point for sending messages.
     */
    public ControlPoint getControlPoint();

}
