/*
 * Abstract base pairing a group list adapter with per-position child adapters. hasChild reports
 * children only while expansion is enabled, which it is by default.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.widget.ListAdapter;

public abstract class ExpandableAdapter {
    
    public static final String EXPANDABLE_KEY = "expandable_key";

    private boolean expandable = true;

    public abstract ListAdapter getGroupListAdapter();
    
    public abstract ListAdapter getChildAdapter(int position);
    
    public abstract boolean hasExpandableChild(int pos);
    
    public boolean hasChild(int pos){
        return expandable ? hasExpandableChild(pos) : false;
    }
    
    public void setExpandable(boolean exp){
        expandable = exp;
    }
    
}
