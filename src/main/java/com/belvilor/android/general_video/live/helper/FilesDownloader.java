/*
 * Downloads a batch of files through the shared GifDownloader, reporting each finished file and
 * then the end of the batch to a FilesDownloadListener. Callers add items with addUrls and then
 * call startDownload, which submits only the items added since the previous start. Two lists hold
 * the items. mTempUrls is the queue still to be submitted. mUrls holds every item not yet
 * completed, and the completion callbacks shrink it under its own lock.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.DownloadContent;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.waqushow.ui.WaquShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载蛙趣秀
 */
public class FilesDownloader {

    /**
     * Items added and not yet completed. Download callbacks on worker threads share this list, so
     * every access here locks on the list itself.
     */
    private List<DownloadContent> mUrls = new ArrayList<DownloadContent>();

    /**
     * Items added but not yet submitted. startDownload reads and clears it without a lock, so
     * addUrls and startDownload belong on the same thread.
     */
    private List<DownloadContent> mTempUrls = new ArrayList<DownloadContent>();

    public WaquShowDownLoadHelper.DownloadWaquShowListener mListener;
    public ImExtUserInfo mTempXiu;
    public WaquShow.PreviewShow mPreviewShow;
    boolean complete = false;

    /**
     * 添加挂件下载地址
     * @param urls
     */
    public void addUrls(List<DownloadContent> urls) {
        // A null or empty list adds nothing.
        if (!CommonUtil.isEmpty(urls)) {
            synchronized (mUrls) {
                mUrls.addAll(urls);
            }
            mTempUrls.addAll(urls);
        }
    }

    /**
     * Only stores the three values in public fields; it starts no download.
     */
    public void saveTempValue(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewXiu
            , WaquShowDownLoadHelper.DownloadWaquShowListener listener) {
        mListener = listener;
        mTempXiu = tempXiu;
        mPreviewShow = previewXiu;
    }

    /**
     * 开始下载挂件
     * @param listener
     */
    public void startDownload(final FilesDownloadListener listener) {
        // Items that are null or have no url are skipped but stay in mUrls, so a batch containing
        // one never reaches onComplete.
        for (final DownloadContent content : mTempUrls) {
            if (content != null && StringUtil.isNotNull(content.url)) {

                LogUtil.d("下载蛙趣秀  "+" == URL"+"  ");
                // The item's priority orders it in GifDownloader's queue, and desFilePath is the
                // folder the file is saved in.
                GifDownloader.getInstance().addDownloadTask(content.priority, content.url,
                        content.desFilePath, new GifDownloader.DownloadListener() {
                            @Override
                            public void onComplete(File file) {
                                LogUtil.d("下载蛙趣秀 ："+"下载路径"+content.url);
                                //AR秀修改名称
                                if(content.type == 1
                                        && StringUtil.isNotNull(content.version)){
                                        // Example: a finished pic.zip with version 3 is moved into
                                        // the AR folder as pic_3.zip. Files of other types, or
                                        // with no version, stay where they were saved.
                                        file.renameTo(new File(FileHelper.getArDir()+ file.getName().substring(0,file.getName().lastIndexOf(".")) + "_" + content.version + ".zip"));
                                }
                                LogUtil.d("文件名称 = "+file.getName());
                                if (listener != null) {
                                    listener.onSingleComplete(file.getName(), content.desFilePath);
                                }
                                // Failures never remove their item, so onComplete is not reached
                                // for that batch. If an item was added twice, each completion
                                // removes one copy. The downloads end on GifDownloader's worker
                                // threads at once: the list is changed and checked under its lock,
                                // so that the last one to end sees it empty.
                                synchronized (mUrls) {
                                    if (!CommonUtil.isEmpty(mUrls)) {
                                        if(mUrls.contains(content)) {
                                            mUrls.remove(content);
                                            LogUtil.d("下载蛙趣秀  "+"删除路径");
                                        }
                                    }
                                    if (CommonUtil.isEmpty(mUrls) && listener != null) {
                                        listener.onComplete();
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String e) {
                                if (listener != null) {
                                    listener.onFailed(e,content.url);
                                }
                            }
                        });
            }
        }
        // Clearing means a later startDownload submits only items added after this call, while
        // mUrls still waits for these ones.
        mTempUrls.clear();
    }

    public interface FilesDownloadListener {
        void onSingleComplete(String filePath,String desFilePath);

        void onComplete();

        void onFailed(String e, String url);
    }
}
