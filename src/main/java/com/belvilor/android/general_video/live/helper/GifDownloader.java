/*
 * Downloads files from urls on a pool of three threads, saving each in a given folder and
 * reporting the file or the error to a DownloadListener. addDownloadTask makes sure the folder
 * exists and queues a GifLoadTask. Tasks waiting for a thread are taken by priority, highest
 * first, through compareTo. A file already on disk that is at least as long as the server's
 * reported length is returned without downloading it again.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class GifDownloader {
    private static GifDownloader instance;

    private final ExecutorService executorService;

    private GifDownloader() {
        executorService = PriorityThreadPoolExecutors.newFixedThreadPool(3);
        // 这里是生成一个带权重的ThreadPoolExecutor
    }

    /**
     * Created on the first call and reused after that, so every caller shares one pool of three
     * threads.
     */
    public static GifDownloader getInstance() {
        if (instance == null) {
            instance = new GifDownloader();
        }
        return instance;
    }

    public void addDownloadTask(int priority, String url, String savePath, final DownloadListener listener) {
        File file = new File(savePath);
        // mkdir makes only the last level of savePath, so its parent folders must already exist.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        GifLoadTask task = new GifLoadTask(priority, url, savePath, listener);
        // 下载task

        executorService.submit(task);

    }

    /**
     * Uses priority 0, so these tasks wait behind any queued task with a higher priority.
     */
    public void addDownloadTask(String url, String savePath, final DownloadListener listener) {
        addDownloadTask(0, url, savePath, listener);
    }

    /**
     * The name an image is stored under: the hash of the text between the url's last slash and
     * its last dot. For example, ".../pic.gif" is saved as String.valueOf("pic".hashCode()). A
     * name without a dot after the last slash is taken whole.
     */
    public static String imageFileName(String url) {
        // With no slash in the url, start is 0 and the name is taken from the beginning of the
        // url.
        int start = url.lastIndexOf("/") + 1;
        int end = url.lastIndexOf(".") >= start ? url.lastIndexOf(".") : url.length();
        return String.valueOf(url.substring(start, end).hashCode());
    }

    class GifLoadTask extends PriorityTask<File> {

        private DownloadListener listener;

        private GifLoadTask(int priority, final String url, final String savePath, DownloadListener listener) {
            super(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    LogUtil.d("Gif Download url =" + url);
                    URL url1 = new URL(url);
                    URLConnection conn = url1.openConnection();
                    // Only connecting is limited to 8 seconds; no read timeout is set here.
                    conn.setConnectTimeout(8000);
                    conn.connect();
                    int len;

                    byte[] buffer = new byte[1024];
                    int countSize = conn.getContentLength();
                    // A length of -1 means the server sent no Content-Length, so the task fails
                    // instead of downloading.
                    if (countSize >= 0) {
                        // Any url that contains .zip anywhere keeps its last path segment as the
                        // name, including any query string. Other urls get the hashed name from
                        // imageFileName.
                        String fileName;
                        //如果不是zip 为图片
                        if (!url.contains(".zip")) {
                            fileName = imageFileName(url);
                        } else {
                            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        }
                        File f = new File(savePath + File.separator + fileName);
                        // Example: if the server reports 2048 bytes, a saved file of 2048 bytes or
                        // more is returned as is, while one of 1000 bytes is deleted and fetched
                        // again. A reported length of 0 reuses any existing file.
                        if (f.exists()) {
                            //本地文件已完整则直接使用，否则删除本地文件，重新下载
                            if (f.length() >= countSize) {
                                return f;
                            } else {
                                f.delete();
                            }
                        }
                        InputStream in = conn.getInputStream();
                        // The output stream is closed before the input stream, and each close runs
                        // even if copying throws.
                        try {
                            FileOutputStream out = new FileOutputStream(f);
                            try {
                                while ((len = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                        return f;
                    } else {
                        //接受不到资源,直接抛出异常。
                        throw new IOException("Content-Length not present");
                    }
                }
            });
            //传递优先级
            mPriority = priority;
            this.listener = listener;
        }

        /**
         * Runs when the task ends and turns its outcome into one listener call. get() yields the
         * file on success. An interruption reports a null file and sets the interrupt flag again.
         * An exception thrown by the download, such as the missing-length IOException, arrives
         * wrapped in ExecutionException, and its message goes to onFailed.
         */
        @Override
        protected void done() {
            try {
                if (listener != null) {
                    listener.onComplete(get());
                }
            } catch (InterruptedException e) {
                if (listener != null) {
                    listener.onComplete(null);
                }
                e.printStackTrace();
                // 重置中断标识
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e.getMessage());
                }
            }
        }

        /**
         * The comparison is reversed, so a task with a larger mPriority compares as smaller and
         * runs first. Example: for tasks of priority 5 and 1, the 5 task gets a negative result
         * and goes ahead.
         */
        @Override
        public int compareTo(PriorityTask<File> another) {
            LogUtil.d("星星顺序  this " + mPriority + "that  " + another.mPriority
                    + "  value " + mPriority.compareTo(another.mPriority));
            return another.mPriority.compareTo(mPriority);
        }
    }

    public interface DownloadListener {
        void onComplete(File file);

        void onFailed(String msg);
    }

}
