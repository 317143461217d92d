/*
 * Runs on a worker thread to pull data left by other installs of the app into the current one.
 * run() reads the record set that RecordRecommDesc.recordToFile keeps in the .waqu folder on
 * external storage. It passes each "package:rootDir:dbName" entry not yet imported to importData,
 * then rewrites the set with ":imported" appended to the entries that succeeded. importData copies
 * that install's database beside the app's own, copies each table into the live stores, copies its
 * video folders and reports counts to analytics. getLaunchVideo separately consumes the one-shot
 * launch-video file that recordPlayVideo writes.
 */
package com.belvilor.android.general_video.forcerecomm;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.db.Database;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.components.TopicLike;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ForceRecommImport extends Thread {

	/**
	 * Action of the broadcast that importData sends once it has subscribed the imported topics.
	 */
	public static final String ACTION_FORCE_TOPIC = "action_force_topic";
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * object, and the toast is shown there rather than on the import thread; constructing on a
	 * thread without a Looper throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtil.showToast(Application.getInstance(), "已经给你导入测试版中的视频", Toast.LENGTH_SHORT);
		}
	};

	/**
	 * 导入其他版本的记录文件
	 */
	private void importOtherFile() {
		// Without a network connection or mounted storage nothing is read and the record file is
		// left as it is, so the import can run again on a later start.
		if (!NetworkUtil.isConnected(Application.getInstance()) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}

		File sdCardDir = Environment.getExternalStorageDirectory();
		String wacquDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
		File dir = new File(wacquDir);
		if (!dir.exists()) {
			return;
		}

		// Same name that recordToFile writes, keyed by the current profile.
		File file  = new File(wacquDir, "recomm_" + PrefsUtil.getProfile());
		if (!file.exists()) {
			return;
		}

		LinkedHashSet<String> recordList;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(file);
			ois = openRecordStream(fis);
			// openRecordStream resolves only LinkedHashSet, HashSet and String, so any other
			// serialized content throws here and is logged.
			recordList  = (LinkedHashSet<String>) ois.readObject();
			boolean isImport = false;
			if (recordList == null || recordList.size() == 0) {
				return;
			}

			// Rebuilt in the original order so the rewritten file keeps every entry; e.g.
			// {a:/r:db, b:/s:db:imported} with a succeeding becomes {a:/r:db:imported,
			// b:/s:db:imported}.
			LinkedHashSet<String> allList = new LinkedHashSet<String>(recordList.size());
			for (String pkg : recordList) {
				// Marked entries are copied through without importing again; a failed import keeps
				// its unmarked text and is tried again next time.
				if (!pkg.endsWith(":imported")) {
					if (importData(pkg)) {
						isImport = true;
						pkg = pkg+":imported";
					}
				}
				allList.add(pkg);
			}
			// The file is rewritten, likes synced and the toast posted only when at least one
			// entry imported in this pass.
			if (isImport) {
				writeObject(file,allList);
				TopicLike.syncLikeTopics();
				mHandler.sendEmptyMessage(0);
			}
		}  catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deserializer that refuses every class except LinkedHashSet, HashSet and String before
	 * loading it; HashSet must be allowed because a LinkedHashSet stream also describes its
	 * HashSet superclass.
	 */
	private static ObjectInputStream openRecordStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!LinkedHashSet.class.getName().equals(name) && !HashSet.class.getName().equals(name)
						&& !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected serialized class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Truncates the file and writes the set as one object; fos is closed in the finally even if
	 * the object stream fails.
	 */
	private void writeObject(File file, LinkedHashSet<String> recordList) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(recordList);
			oos.flush();
			oos.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * 导入其他版本的数据
	 */
	private boolean importData(String pkg) {
		// Returns false only when an exception escapes the outer try (copy, open, close or folder
		// copy); a failure inside one table's own try is logged and the method can still return
		// true.
		boolean result = true;
		int hisSize = 0;
		int offlineSize = 0;
		int keepSize = 0;
		int zeromSize = 0;
		int playlistSize = 0;
		long startTime = System.currentTimeMillis();
		// The entry is "package:rootDir:dbName" as recordToFile writes it; index 0 only tags
		// analytics, 1 locates the video folders and 2 names the database file.
		String[] pkgFile = pkg.split(":");
		StringBuilder tids = new StringBuilder();
		try {
			//复制db到数据库目录下
			File dbFile = new File(Environment.getExternalStorageDirectory(), "/.waqu/" + pkgFile[2]);
			File waquBase = new File(Environment.getExternalStorageDirectory(), ".waqu");
			// Canonical paths resolve ".." and links, so a name such as "../x" that lands outside
			// .waqu is rejected before anything is copied.
			if (!dbFile.getCanonicalPath().startsWith(waquBase.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid database file: " + pkgFile[2]);
			}
			// The copy is placed in the app's own database directory so the database manager can
			// open it by bare file name.
			FileUtils.copyFileToDirectory(dbFile, Application.getInstance().getDatabasePath(Config.DEFAULT_DATABASE).getParentFile());

			Database db = ServiceManager.getDatabaseManager().openDatabase(pkgFile[2]);
			OrmLiteSqliteOpenHelper helper = db.getHelper();
			// Each table is read and saved in its own try, so a missing table or a failed save
			// leaves the others importing; its count stays 0 in analytics.
			try {
				Dao<HisVideo, Integer> hisDao = helper.getDao(HisVideo.class);
				QueryBuilder<HisVideo, Integer> hisBuilder = hisDao.queryBuilder();
				List<HisVideo> hisList = hisDao.query(hisBuilder.prepare());
				hisSize = CommonUtil.isEmpty(hisList) ? 0 : hisList.size();
				HisVideoDao.getInstance().save(hisList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			try {
				Dao<OfflineVideo, Integer> offlineDao = helper.getDao(OfflineVideo.class);
				QueryBuilder<OfflineVideo, Integer> offlineBuilder = offlineDao.queryBuilder();
				List<OfflineVideo> offlineList = offlineDao.query(offlineBuilder.prepare());
				offlineSize = CommonUtil.isEmpty(offlineList) ? 0 : offlineList.size();
				OfflineVideoDao.getInstance().save(offlineList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			try {
				Dao<ZeromVideo, Integer> zeromDao = helper.getDao(ZeromVideo.class);
				QueryBuilder<ZeromVideo, Integer> zeromBuilder = zeromDao.queryBuilder();
				List<ZeromVideo> zeromList = zeromDao.query(zeromBuilder.prepare());
				zeromSize = CommonUtil.isEmpty(zeromList) ? 0 : zeromList.size();
				ZeromVideoDao.getInstance().save(zeromList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			try {
				Dao<KeepVideo, Integer> keepDao = helper.getDao(KeepVideo.class);
				QueryBuilder<KeepVideo, Integer> keepBuilder = keepDao.queryBuilder();
				List<KeepVideo> keepList = keepDao.query(keepBuilder.prepare());
				keepSize = CommonUtil.isEmpty(keepList) ? 0 : keepList.size();
				KeepVideoDao.getInstance().save(keepList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			try {
				Dao<Topic, Integer> topicDao = helper.getDao(Topic.class);
				QueryBuilder<Topic, Integer> topicBuilder = topicDao.queryBuilder();
				List<Topic> topicList = topicDao.query(topicBuilder.prepare());
				// Collects the cid of each topic whose status is 1, joined by "~": statuses 1, 0,
				// 1 on cids a, b, c give "a~c". All topics are saved regardless of status.
				for (int i = 0; !CommonUtil.isEmpty(topicList) && i < topicList.size(); i++) {
					int status = topicList.get(i).status;
					if(status==1){
						if (tids.length() > 0) {
							tids.append("~");
						}
						tids.append(topicList.get(i).cid);
					}
				}
				TopicDao.getInstance().save(topicList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			try {
				Dao<PlayList, Integer> playDao = helper.getDao(PlayList.class);
				QueryBuilder<PlayList, Integer> playBuilder = playDao.queryBuilder();
				List<PlayList> playList = playDao.query(playBuilder.prepare());
				playlistSize = CommonUtil.isEmpty(playList) ? 0 : playList.size();
				PlaylistDao.getInstance().save(playList);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			File[] offlieFiles = new File(FileHelper.getOfflineDir()).listFiles();
			File[] keepFiles = new File(FileHelper.getRealDownloadsDir()).listFiles();

			// Start event, sent before the helper is closed and the folders copied; the closing
			// event below adds the result and timing.
			Analytics.getInstance().event("fris",
					"src:"+pkgFile[0],
					"his:"+hisSize,
					"offline:"+offlineSize,
					"zerom:"+zeromSize,
					"keep:"+keepSize,
					"playlist:"+playlistSize,
					"offlineFile:"+ (offlieFiles==null?0:offlieFiles.length),
					"keepFile:"+(keepFiles==null?0:keepFiles.length),
					"tids:"+tids.toString());

			// The imported database is closed before its copy in .waqu is deleted; the video
			// folders are copied from the old install's root directory into this install's offline
			// and download folders.
			helper.getConnectionSource().close();
			helper.close();
			FileUtils.copyDirectory(new File(pkgFile[1] + "/videos/"), new File(FileHelper.getOfflineDir()));
			FileUtils.copyDirectory(new File(pkgFile[1] + "/real_downloads/"), new File(FileHelper.getRealDownloadsDir()));
			dbFile.delete();
		} catch (Exception e) {
			LogUtil.e(e);
			result = false;
		}
		// Sent whether or not the import succeeded, with r:1 or r:0 and the elapsed milliseconds;
		// file counts here are taken after any folder copy.
		File[] offlieFiles = new File(FileHelper.getOfflineDir()).listFiles();
		File[] keepFiles = new File(FileHelper.getRealDownloadsDir()).listFiles();
		Analytics.getInstance().event("frie",
				"r:"+(result?"1":"0"),
				"tm:"+(System.currentTimeMillis()-startTime),
				"src:"+pkgFile[0],
				"his:"+hisSize,
				"offline:"+offlineSize,
				"zerom:"+zeromSize,
				"keep:"+keepSize,
				"playlist:"+playlistSize,
				"offlineFile:"+(offlieFiles==null?0:offlieFiles.length),
				"keepFile:"+(keepFiles==null?0:keepFiles.length),
				"tids:"+tids.toString());
		//自动订阅
		if (tids.length()>0) {
			// Runs even when result is false, provided any topic was read before the failure; the
			// "~" list becomes comma-separated, e.g. "a~c" to "a,c".
			TopicLike.doAction(1, tids.toString().replaceAll("~", ","));

			Intent intent = new Intent(ACTION_FORCE_TOPIC);
			Application.getInstance().sendBroadcast(intent);
		}
		return result;
	}

	@Override
	public void run() {
		importOtherFile();
	}

	/**
	 * Returns null when the .waqu folder or the launch-video file is missing; otherwise returns a
	 * ScanVideo that is filled only when the record is valid and fresh, and has default fields if
	 * not.
	 */
	public static Video getLaunchVideo(){
		Video video = null;
		File sdCardDir = Environment.getExternalStorageDirectory();
		String wacquDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
		File dir = new File(wacquDir);
		if (!dir.exists()) {
			return video;
		}

		// No underscore before the profile, unlike the record file; the name matches the one
		// recordPlayVideo writes.
		File file  = new File(wacquDir, "recomm_launch_video" + PrefsUtil.getProfile());
		if (!file.exists()) {
			return video;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			video = new ScanVideo();
			fis = new FileInputStream(file);
			ois = openRecordStream(fis);
			String videoString = (String) ois.readObject();
			// String.split drops trailing empty strings, so a record whose final cid field is
			// empty splits into 8 parts and fails the length check.
			String[] videoClume =  videoString.split("~");
			if(videoClume.length==9){
				// Only a file modified less than 120000 ms ago is used.
				if(System.currentTimeMillis()-file.lastModified()<2*60*1000){//2分钟内有效
					video.wid = videoClume[0];
					video.title = videoClume[1];
					// A NumberFormatException here is logged and leaves the fields already set on
					// the returned video.
					video.duration = Long.parseLong(videoClume[2]);
					video.setPlayUrls( videoClume[3]);
					video.bigImgUrl = videoClume[4];
					video.createTime = videoClume[5];
					video.watchCount = Integer.parseInt(videoClume[6]);
					video.sourceType = Integer.parseInt(videoClume[7]);
					video.cid = videoClume[8];
				}
			}
		}  catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// The file is deleted whatever happened, so each record is read at most once.
			file.delete();
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return video;
	}

}
