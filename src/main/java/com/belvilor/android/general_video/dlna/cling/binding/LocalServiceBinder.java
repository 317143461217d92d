/*
 * Reads a service class into a LocalService model and reports any failure as
 * LocalServiceBindingException.
 */
package com.belvilor.android.general_video.dlna.cling.binding;

import com.belvilor.android.general_video.dlna.cling.model.meta.LocalService;
import com.belvilor.android.general_video.dlna.cling.model.types.ServiceId;
import com.belvilor.android.general_video.dlna.cling.model.types.ServiceType;

public interface LocalServiceBinder {

    public LocalService read(Class<?> serviceClass) throws LocalServiceBindingException;

    /**
     * The caller gives the service id, service type, query-state-variable support flag and string
     * conversion types directly, instead of taking them from the class alone.
     */
    public LocalService read(Class<?> serviceClass,
                             ServiceId serviceId,
                             ServiceType serviceType,
                             boolean supportsQueryStateVariables,
                             Class[] stringConversionTypes)
            throws LocalServiceBindingException;
}
