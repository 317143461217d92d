/*
 * Writes to the .waqu folder on external storage what another install needs to import this one's
 * data. That is a copy of the default database, a serialized set of "package:rootDir:dbName"
 * entries keyed by profile, and a "~"-joined description of a played video. ForceRecommImport
 * reads the set and the database copy, and its getLaunchVideo reads and deletes the video file.
 * Each write is skipped when external storage is not mounted, and errors are logged, not thrown.
 */
package com.belvilor.android.general_video.forcerecomm;

import android.os.Environment;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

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

import org.apache.commons.io.FileUtils;

/**
 * 记录需要强推的描述文件
 */
public class RecordRecommDesc {

	/**
	 * Created on the first getInstance call; the class holds no other state.
	 */
	private static RecordRecommDesc recommDesc;

	private RecordRecommDesc() {
	}

	public static RecordRecommDesc getInstance() {
		if (recommDesc == null) {
			recommDesc = new RecordRecommDesc();
		}
		return recommDesc;
	}

	/**
	 * Copies the default database into .waqu under its own name, the path importData builds from
	 * an entry's third field.
	 */
	public void recordDBToFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String wacquDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
			File dir = new File(wacquDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileUtils.copyFileToDirectory(Application.getInstance().getDatabasePath(Config.DEFAULT_DATABASE), dir);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	/**
	 * 记录包名、文件地址,数据库名。用作更新、安装后直接读取数据
	 *
	 */
	public void recordToFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}

		File sdCardDir = Environment.getExternalStorageDirectory();
		String wacquDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
		File dir = new File(wacquDir);
		if(!dir.exists()){
			dir.mkdirs();
		}

		File file  = new File(wacquDir, "recomm_" + PrefsUtil.getProfile());
		// The entry has the form "package:rootDir:dbName", which importData splits on ":".
		StringBuilder record = new StringBuilder(Application.getInstance().getPackageName());
		record.append(":");
		record.append(FileHelper.getRootDirectory());
		record.append(":");
		record.append(Config.DEFAULT_DATABASE);
		LinkedHashSet<String> recordList;
		try {
			// An existing file that is empty or holds no serialized set makes readObject throw;
			// the error is logged and no entry is added.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ois = openRecordStream(fis);
					recordList  = (LinkedHashSet<String>) ois.readObject();
					if (recordList == null) {
						recordList = new LinkedHashSet<String>(1);
					}
					boolean canAdd = true;
					String ownPkg = Application.getInstance().getPackageName();
					for (String pkg : recordList) {
						// One entry per package. Any existing entry for this package,
						// including one marked ":imported", blocks adding another.
						if (pkg.equals(ownPkg) || pkg.startsWith(ownPkg + ":")) {
							canAdd = false;
							break;
						}
					}
					if (canAdd) {
						recordList.add(record.toString());
						// Rewrites the file while fis is still open on it; reading has already
						// finished, so the old content is no longer needed.
						writeObject(file, recordList);
					}
					ois.close();
				} finally {
					fis.close();
				}
			} else {
				// On first use the set starts with this install's entry alone.
				file.createNewFile();
				recordList = new LinkedHashSet<String>(1);
				recordList.add(record.toString());
				writeObject(file, recordList);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Same allowlist deserializer as in ForceRecommImport: only LinkedHashSet, HashSet and String
	 * resolve.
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
	 * 录制描述文件到指定文件
	 */
	private void writeObject(File file, Object object) throws Exception {
		// Truncates and replaces the file with one serialized object, a set from recordToFile or a
		// String from recordPlayVideo.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes nine "~"-separated fields in the order getLaunchVideo reads them; the file's
	 * modification time starts that reader's two-minute window.
	 */
	public void recordPlayVideo (Video video){
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}

		File sdCardDir = Environment.getExternalStorageDirectory();
		String wacquDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
		File dir = new File(wacquDir);
		if(!dir.exists()){
			dir.mkdirs();
		}

		File file  = new File(wacquDir, "recomm_launch_video" + PrefsUtil.getProfile());
		try {
			// With a null video only an empty file is left; getLaunchVideo then fails to read it,
			// logs the error and deletes it.
			if(!file.exists()){
				file.createNewFile();
			}
			if(video!=null){
				StringBuilder record = new StringBuilder();
				record.append(video.wid).append("~");
				// Tildes are stripped from the title so it cannot add fields and break the count
				// of nine; other fields are appended unchanged.
				record.append(TextUtils.isEmpty(video.title) ? "" : video.title.replaceAll("~","")).append("~");
				record.append(video.duration).append("~");
				record.append(video.getPlayUrls()).append("~");
				record.append(video.bigImgUrl).append("~");
				record.append(video.createTime).append("~");
				record.append(video.watchCount).append("~");
				record.append(video.sourceType).append("~");
				Topic t = video.getTopic();
				// A video with no topic leaves the last field empty.
				record.append(t==null?"":t.cid);
				writeObject(file,record.toString());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
