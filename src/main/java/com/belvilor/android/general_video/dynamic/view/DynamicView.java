/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvilor.android.general_video.dynamic.view;

public class DynamicView {
}
