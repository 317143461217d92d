package com.belvilor.android.general_video.ui.widget.grid;

/**
 * 拖动排序的数据端: the dragged cell is hidden while it moves, and its data is moved on drop.
 */
public interface OnRearrangeListener {

	/** Moves the item at oldPosition to newPosition. */
	void reorderItems(int oldPosition, int newPosition);

	/** Hides the cell at hidePosition; -1 shows all. */
	void setHideItem(int hidePosition);
}
