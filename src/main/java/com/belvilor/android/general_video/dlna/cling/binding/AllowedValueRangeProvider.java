/*
 * Supplies a numeric range of allowed values as minimum, maximum and step.
 */
package com.belvilor.android.general_video.dlna.cling.binding;

public interface AllowedValueRangeProvider {

    public long getMinimum();
    
    public long getMaximum();
    
    public long getStep();
}
