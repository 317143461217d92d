/*
 * Supplies the allowed string values through getValues.
 */
package com.belvilor.android.general_video.dlna.cling.binding;

public interface AllowedValueProvider {
    String[] getValues();
}
