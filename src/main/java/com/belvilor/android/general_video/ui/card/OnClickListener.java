package com.belvilor.android.general_video.ui.card;

import android.view.View;

/**
 * 卡片的点击监听, 即 View.OnClickListener (卡片类声明 implements OnClickListener 时用的就是它)。
 */
public interface OnClickListener extends View.OnClickListener {
}
