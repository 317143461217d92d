/*
 * Empty marker interface that gives view contracts such as LiveView a common supertype.
 */
package com.belvilor.android.general_video.im.viewfeatures;

public interface MvpView {

}
