/*
 * Builds a version-1 database whose keep_video table has only id and wid. It then opens that
 * database through DaoMaster's helper at version 2, with UpdateUtil.checkDbUpgrade as the upgrade
 * listener, and reads it back through the DAO. The row must come back with wid intact and
 * keepDownload at 0, so the upgrade has to add the missing columns without dropping rows.
 */
package com.belvilor.android.general_video.utils;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.model.KeepVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	@Test
	public void anOldTableGetsTheMissingColumnsSoItsRowsCanBeRead() {
		// A database of an older version whose keep table has only id and wid.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("old_child.db", 0, null);
		old.execSQL("CREATE TABLE keep_video (id INTEGER PRIMARY KEY AUTOINCREMENT, wid VARCHAR)");
		old.execSQL("INSERT INTO keep_video (wid) VALUES (?)", new Object[] { "w1" });
		// Version 1 below the helper's 2 is what makes opening it an upgrade.
		old.setVersion(1);
		// Closed so the helper reopens the file from disk.
		old.close();

		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "old_child.db", 2);
		// The listener is set before the database is opened, since opening at the higher version
		// is when the helper upgrades.
		helper.setOnUpgradeListener(UpdateUtil::checkDbUpgrade);
		List<KeepVideo> kept = new DaoMaster(helper.getReadableDatabase(), 2).newSession().getKeepVideoDao().getAll();

		assertEquals(1, kept.size());
		assertEquals("w1", kept.get(0).wid);
		// The column did not exist in the old table, so the row reads back with 0.
		assertEquals(0, kept.get(0).keepDownload);
	}
}
