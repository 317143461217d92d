/*
 * Abstract play fragment requiring subclasses to supply the next video, report a tab index and
 * switch tabs by index.
 */
package com.belvilor.android.general_video.player;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.ui.fragments.BasePlayFragment;

public abstract class AbstractRelatePlayFragment extends BasePlayFragment {

	public abstract Video getPlayNexter();
	
	public abstract int getAbleTab();
	
	public abstract void playNextTab(int index);
}
