/*
 * Copies data from the child-profile database into the current database, then deletes the child
 * database file. startMerge returns at once when that file is missing. Otherwise a background
 * thread opens the file through DaoMaster with the app version code, letting UpdateUtil migrate an
 * older schema. It then copies history, kept videos, download splitters and topics through
 * DaoManager, may log in the stored user, and removes the file and its journal. Deletion comes
 * after the copy inside the try block, so an exception leaves the file in place for a later call.
 */
package com.belvilor.android.general_video.task;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.utils.UpdateUtil;

import java.io.File;

public class MergeChildDataTask {

    public void startMerge() {
        LogUtil.d("-----> start merge child data");
        // The file name comes from Session for the profile general_child, and getDatabasePath
        // resolves it inside the app's database directory.
        final String childDbName = Session.getInstance().getDbName("general_child");
        final File childDbFile = Application.getInstance().getDatabasePath(childDbName);
        if (childDbFile == null || !childDbFile.exists()) {
            LogUtil.d("-----> child db null or don't exist");
            return;
        }
        LogUtil.d("-----> child db path : " + childDbFile.getAbsolutePath());
        synchronized (MergeChildDataTask.class) {
            new Thread(() -> {
                LogUtil.d("-----> do merge child data");
                DaoMaster.OpenHelper helper = null;
                try {
                    helper = new DaoMaster.OpenHelper(WaquApplication
                            .getInstance(), childDbName, WaquApplication.getInstance().getVersionCode());
                    // Opening with the current version code runs onUpgrade for an older file, so
                    // its schema matches the current DAOs before they read from it.
                    helper.setOnUpgradeListener(new DaoMaster.DatabaseOnUpgradeListener() {
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            UpdateUtil.checkDbUpgrade(db, oldVersion, newVersion);
                        }
                    });
                    DaoMaster oldDaoMaster = new DaoMaster(helper.getReadableDatabase(), WaquApplication
                            .getInstance().getVersionCode());
                    DaoSession oldDaoSession = oldDaoMaster.newSession();
                    doMergeData(oldDaoSession);
                    helper.close();

                    // When File.delete returns false, FileHelper.delete is tried on the same path.
                    if (!childDbFile.delete()) {
                        FileHelper.delete(childDbFile.getAbsolutePath());
                    }

                    File journal = new File(childDbFile.getParentFile(), "wq_general_child.db-journal");
                    if (!journal.delete()) {
                        FileHelper.delete(journal.getAbsolutePath());
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    // Closes the helper on the exception path as well, when opening or merging
                    // throws.
                    if (helper != null) {
                        helper.close();
                    }
                }
                LogUtil.d("-----> merge child data and delete db file finish");
            }).start();
        }
    }

    private void doMergeData(DaoSession oldDaoSession) {
        // Each table is read whole with getAll and saved into the matching DAO of the current
        // database. The other three tables pass an extra true flag to save.
        DaoManager.getDao(HisVideoDao.class).save(oldDaoSession.getHisVideoDao().getAll());
        DaoManager.getDao(KeepVideoDao.class).save(oldDaoSession.getKeepVideoDao().getAll(), true);
        DaoManager.getDao(MTDownloadSplitterDao.class).save(oldDaoSession.getMTDownloadSplitterDao().getAll(), true);
        DaoManager.getDao(TopicDao.class).save(oldDaoSession.getTopicDao().getAll(), true);

        UserInfo childUser = oldDaoSession.getUserInfoDao().getUser();
        // The child user is logged in only when it is not a sid user and no one is logged in, so
        // an existing login is never replaced.
        if (childUser != null && !childUser.isSidUser() && !Session.getInstance().isLogined()) {
            Session.getInstance().login(childUser);
        }
    }
}
