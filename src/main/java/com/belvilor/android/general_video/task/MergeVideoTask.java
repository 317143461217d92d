/*
 * Moves downloaded videos and their JSON info files out of per-user folders into shared folders,
 * and on a later run deletes the old per-user folders. For each root path (current, internal,
 * external, cache) it derives the volume prefix and checks two old locations: a hidden .waqu
 * folder and the app's Android/data files folder. Users are found from sid and uid_ subfolders.
 * Each user's real_downloads files move to real_downloads under the old location, and its
 * downloaded_json files move to downloaded_json there with a profile suffix. The preference
 * flag_merge_video_success chooses between merging and deleting. isMerging and isDeleting are
 * checked before a worker starts and are set while it runs.
 */
package com.belvilor.android.general_video.task;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.utils.UserUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 合并数据
 */
public class MergeVideoTask {

    /**
     * Created lazily on first getInstance() call; the single instance carries the two busy flags
     * across calls.
     */
    private static MergeVideoTask mInstance;
    private boolean isMerging = false;
    private boolean isDeleting = false;

    private MergeVideoTask() {
    }

    public static MergeVideoTask getInstance() {
        if (mInstance == null) {
            mInstance = new MergeVideoTask();
        }
        return mInstance;
    }

    public void start() {
        if (isMerging) {
            return;
        }
        //合并完成后删除sid及uid_xxx的文件夹
        if (PrefsUtil.getCommonBooleanPrefs("flag_merge_video_success", true)) {
            deleteOldUserData();
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                isMerging = true;
                long startTime = System.currentTimeMillis();
                Analytics.getInstance().event("merge_v", "start_time:" + startTime);
                String currentRootPath = Session.getInstance().getRootPath();
                String internalPath = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "");
                String externalPath = PrefsUtil.getCommonStringPrefs("external_root_file_path", "");
                String cachePath = Application.getInstance().getCacheDir() + SDCardManager.getRootDirSuffix(true);
                // The current root is merged first, then the other two known roots; if it matches
                // none of them, all three are merged as well. Empty preference paths are skipped
                // inside mergeVideo.
                mergeVideo(currentRootPath);
                if (currentRootPath.equals(internalPath)) {
                    mergeVideo(externalPath);
                    mergeVideo(cachePath);
                } else if (currentRootPath.equals(externalPath)) {
                    mergeVideo(internalPath);
                    mergeVideo(cachePath);
                } else if (currentRootPath.equals(cachePath)) {
                    mergeVideo(internalPath);
                    mergeVideo(externalPath);
                } else {
                    mergeVideo(internalPath);
                    mergeVideo(externalPath);
                    mergeVideo(cachePath);
                }
                isMerging = false;
                PrefsUtil.deleteCommonKey("flag_merge_video_success");
                // Cost is measured from the start timestamp taken before the first merge.
                Analytics.getInstance().event("merge_v", "cost_time:" + (System.currentTimeMillis() - startTime));
            }
        }).start();
    }

    private void mergeVideo(String currentRootPath) {
        // Empty root paths and roots with no resolvable volume prefix are skipped.
        if (!StringUtil.isNull(currentRootPath)) {
            long time = System.currentTimeMillis();
            //获取同一分区的路径前缀
            String volumeFilePrefix = FileHelper.getVolumePrefix(currentRootPath);
            if (!StringUtil.isNull(volumeFilePrefix)) {
                // Both old locations sit on the same volume as the root; this one is keyed by
                // Config.PACKAGE_ID.
                String oldPath = volumeFilePrefix + "/.waqu/.waqu_" + Config.PACKAGE_ID;
                //移动视频文件及JSON信息文件
                cutVideosAndJson(oldPath);

                //移动旧视频
                oldPath = volumeFilePrefix + "/Android/data/" + Application.getInstance().getPackageName() + "/files";
                //移动视频文件及JSON信息文件
                cutVideosAndJson(oldPath);
            }
        }
    }

    private void cutVideosAndJson(String oldPath) {
        // Users come from folders actually found under oldPath, not from the session.
        List<UserInfo> userInfoList = getUserInfoFromPath(oldPath);
        if (!CommonUtil.isEmpty(userInfoList)) {
            for (UserInfo user : userInfoList) {
                // All users' files land in the single real_downloads folder under oldPath. For
                // example, the sid general_adult user's real_downloads content moves there.
                String oldVideoPath = Session.getInstance().getUserPath(user, oldPath) + "real_downloads/";
                File oldVideoFolder = new File(oldVideoPath);
                File newVideoFolder = new File(oldPath + "/real_downloads/");
                FileHelper.cutDirFilesToDir(oldVideoFolder, newVideoFolder);
                moveOldVideoJson(user, oldPath);
            }
            try {
                // The key must exist, so the default 5 never applies; any nonzero stored value
                // also moves the session user's videos folder. This step runs only when at least
                // one user folder was found. An IllegalUserException from the session is logged
                // and skips just this step.
                if (PrefsUtil.containsCommonKey("flag_zero_video_count") && PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5) != 0) {
                    UserInfo user = Session.getInstance().getUserInfo();
                    String oldVideoPath = Session.getInstance().getUserPath(user, oldPath) + "videos/";
                    File oldVideoFolder = new File(oldVideoPath);
                    File newVideoFolder = new File(oldPath + "/real_downloads/");
                    FileHelper.cutDirFilesToDir(oldVideoFolder, newVideoFolder);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
        }
    }

    private void moveOldVideoJson(UserInfo user, String oldPath) {
        String userSidOldVideoJsonPath = Session.getInstance().getUserPath(user, oldPath) + "downloaded_json/";
        String speicalSidNewVideoJsonPath = oldPath + "/downloaded_json/";

        File oldVideoJsonFolder = new File(userSidOldVideoJsonPath);
        File[] oldVideoJsons = oldVideoJsonFolder.listFiles();
        // listFiles returns null when the folder is missing or not a directory; that and an empty
        // folder both mean there is nothing to move.
        if (oldVideoJsons == null || oldVideoJsons.length <= 0) {
            return;
        }
        for (File json : oldVideoJsons) {
            String newJsonName;
            try {
                // The suffix keeps the two profiles' files apart in the shared folder. For
                // example, a file named 123 from an adult user becomes 123_sid_general_adult.
                newJsonName = json.getName() + "_sid_" + (user.isAdult() ? "general_adult" : "general_child");
                File newJson = new File(speicalSidNewVideoJsonPath, newJsonName);
                // An existing target is kept and the source stays in place. An IOException from
                // the move is logged and the loop continues with the next file.
                if (!newJson.exists()) {
                    //移动文件
                    FileUtils.moveFile(json, newJson);
                }

            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    private List<UserInfo> getUserInfoFromPath(String filePath) {
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        File folder = new File(filePath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    // Two layouts are recognised: sid/<profile>, resolved through
                    // UserUtil.getSidUserInfo, and uid_<id>/<profile>, built below. Profile names
                    // general_adult and general_child match case-insensitively.
                    if (f.isDirectory() && f.getName().equals("sid")) {
                        //sid下的目录
                        File[] userFiles = f.listFiles();
                        if (userFiles != null && userFiles.length > 0) {
                            for (File user : userFiles) {
                                if (user.getName().equalsIgnoreCase("general_adult") || user.getName()
                                        .equalsIgnoreCase("general_child")) {
                                    userInfoList.add(UserUtil.getSidUserInfo(user.getName()));
                                }
                            }
                        }
                    } else if (f.isDirectory() && f.getName().startsWith("uid_")) {
                        //uid下的目录
                        File[] userFiles = f.listFiles();
                        // For example, folder uid_42 gives uid "42", and a subfolder General_Child
                        // keeps that exact spelling as its profile.
                        String uid = f.getName().substring("uid_".length());
                        if (userFiles != null && userFiles.length > 0) {
                            for (File user : userFiles) {
                                if (user.getName().equalsIgnoreCase("general_adult") || user.getName()
                                        .equalsIgnoreCase("general_child")) {
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.uid = uid;
                                    userInfo.profile = user.getName();
                                    userInfo.source = "01";
                                    userInfoList.add(userInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
        return userInfoList;
    }


    private void deleteOldUserData() {
        // flag_need_delete_all_old_data defaults to true and is set false after one pass, so this
        // cleanup runs once.
        if (isDeleting || !PrefsUtil.getCommonBooleanPrefs("flag_need_delete_all_old_data", true)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                isDeleting = true;
                String internalPath = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "");
                String externalPath = PrefsUtil.getCommonStringPrefs("external_root_file_path", "");
                String cachePath = Application.getInstance().getCacheDir() + SDCardManager.getRootDirSuffix(true);
                //删除旧路径的数据
                deletePathData(internalPath);
                deletePathData(externalPath);
                deletePathData(cachePath);
                // Set false even when some deletions failed, because each failure is only logged,
                // so no retry happens.
                PrefsUtil.saveCommonBooleanPrefs("flag_need_delete_all_old_data", false);
                isDeleting = false;
            }
        }).start();
    }

    /**
     * 删除旧目录下的sid及uid_用户文件夹
     */
    private void deletePathData(String currentRootPath) {
        if (StringUtil.isNull(currentRootPath)) {
            return;
        }
        String volumeFilePrefix = FileHelper.getVolumePrefix(currentRootPath);
        if (StringUtil.isNull(volumeFilePrefix)) {
            return;
        }
        // Same two locations as mergeVideo, written here with a trailing separator.
        String oldPath = volumeFilePrefix + "/.waqu/.waqu_" + Config.PACKAGE_ID + File.separator;
        deleteOldUserDirectory(oldPath);

        oldPath = volumeFilePrefix + "/Android/data/" + Application.getInstance().getPackageName() + "/" + "files/";
        deleteOldUserDirectory(oldPath);
    }

    private void deleteOldUserDirectory(String oldPath) {
        File folder = new File(oldPath);
        File[] files;
        if (folder.exists() && folder.isDirectory()) {
            files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    // Only sid and uid_ entries are removed, so the shared real_downloads and
                    // downloaded_json folders that hold merged files stay. Each failure is logged
                    // and the loop continues.
                    if ((f.getName().equals("sid") || f.getName().startsWith("uid_"))) {
                        try {
                            FileUtils.deleteDirectory(f);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                }
            }
        }
    }


}
