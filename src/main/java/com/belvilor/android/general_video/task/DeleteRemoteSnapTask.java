package com.belvilor.android.general_video.task;

import com.belvilor.android.framework.store.model.Snap;

/**
 * 删除服务器上的趣点: the item menu reports the removed snap back to the card.
 */
public class DeleteRemoteSnapTask {

	public interface OnDeleteSnapListener {
		void deleteSnapSuccess(Snap snap);
	}
}
