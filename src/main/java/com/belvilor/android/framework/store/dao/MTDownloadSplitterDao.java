/*
 * Plain DAO for MTDownloadSplitter rows, using only AbstractDao's generic reads and writes.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.MTDownloadSplitter;

public class MTDownloadSplitterDao extends AbstractDao<MTDownloadSplitter> {

	public MTDownloadSplitterDao() {
		super(MTDownloadSplitter.class);
	}
}
