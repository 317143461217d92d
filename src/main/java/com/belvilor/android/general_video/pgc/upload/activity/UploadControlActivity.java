/*
 * Shows the user's uploads: local database records first, then pages fetched from the server by
 * GetUploadVideos. getData loads the records and then sends a first-page request at offset 0.
 * onMore sends a request for the next page, using mContent.last_pos as the offset, and onSuccess
 * stores each response in mContent and appends its videos. The title-bar action opens
 * ChooseVideoActivity with request code 126. The picked video is inserted into the database, put
 * at the top of the list and handed to UploadHelper. Item clicks replay, upload again or drop
 * stale local records depending on each video's status and its local file.
 */
package com.belvilor.android.general_video.pgc.upload.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.UploadVideoContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.pgc.upload.service.UploadService;
import com.belvilor.android.general_video.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.general_video.ui.NativePlayerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class UploadControlActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
    /**
     * Extra key under which the picked UploadingVideo is read back in onActivityResult.
     */
    public static String UPLOAD_VIDEO = "upload_video";
    private ScrollOverListView mListView;
    private UploadControlAdapter adapter;
    private LoadStatusView mStatusView;
    /**
     * Last server page; its last_pos is the next offset, and -1 there hides the footer and stops
     * onMore.
     */
    private UploadVideoContent mContent;
    private List<UploadingVideo> uploadVideos;
    private UploadingVideo uploadVideo;
    private String qdid;
    private UploadControlHeaderView mHeaderView;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, UploadControlActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_control_activity);
        initView();
        getData();
    }

    private void getData() {
        // Status 0 is shown only while the adapter has no rows, for example right after onRefresh
        // has cleaned it.
        if (CommonUtil.isEmpty(adapter.getList())) {
            mStatusView.setStatus(0, getRefer());
        }


        try {
            // getUserInfo can throw; the catch below then skips setList, but the server request on
            // the last line still runs.
            String uid = Session.getInstance().getUserInfo().uid;//从数据库中读取数据
            if(StringUtil.isNotNull(uid)) {
                // Selects this user's records whose status is not 101, newest uploadTime first.
                List<UploadingVideo> videos = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
                        .where(UploadingVideoDao.Properties.uid.eq(uid)).where(UploadingVideoDao.Properties.status.notEq(101))
                        .orderDesc(UploadingVideoDao.Properties.uploadTime).list();
                // If uid is null, uploadVideos keeps its old value, which starts as the empty list
                // from initView.
                uploadVideos = videos;
            }
            if (!CommonUtil.isEmpty(uploadVideos)) Log.e("waqu",uploadVideos.get(0).status +"");
            // Database rows go in before the request; onSuccess later appends server videos with
            // addAll, so the local rows stay on top.
            adapter.setList(uploadVideos);
        }  catch (Exception e) {
            LogUtil.e(e);
        }
        // Load type 1 requests offset 0 and makes onSuccess set status 3.
        new GetUploadVideos(1).start(UploadVideoContent.class);
    }

    private void initView() {
        // Must happen before getData, which can leave this list unchanged and still hand it to the
        // adapter.
        uploadVideos = new LinkedList<UploadingVideo>();
        mTitleBar.setActionVisible(true);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText(R.string.upload_video);
        mTitleBar.mAction.setTextColor(getResources().getColor(
                R.color.blue_normal));
        mTitleBar.mAction.setOnClickListener(this);

        mTitleBar.mTitleContent.setText(R.string.upload_control);
        // getData reads adapter.getList(), so onCreate has to call initView before getData.
        adapter = new UploadControlAdapter(this, getRefer());
        mListView = (ScrollOverListView) findViewById(R.id.upload_control_listview);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mHeaderView = new UploadControlHeaderView(this, getRefer());
        // The header takes list position 0, which onItemClick subtracts with getHeaderViewsCount.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public String getRefer() {
        return "studio_video";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled results fall through to super only.
        if (resultCode == -1) {
            // 126 is the request code this class passes to ChooseVideoActivity.invoke.
            if (requestCode == 126) {
                uploadVideo = (UploadingVideo) data.getSerializableExtra(UPLOAD_VIDEO);
                if (uploadVideo != null) {
                    addUploadVideo();
                    startUpload();
                }

            }
            // On result 123 the video chooser is opened next, again with request code 126.
            if (requestCode == 123) {
                ChooseVideoActivity.invoke(this, ChooseVideoActivity.UPLOAD_TYPE, 126);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startUpload() {
        // The record is already inserted and listed by addUploadVideo; UploadHelper is only
        // started when it has a path.
        if (!StringUtil.isNull(uploadVideo.videoPath)) {
            UploadHelper.getInstance().startUpload();
        }
    }

    private void addUploadVideo() {

        // With UploadService not running the video is stored with status 4; otherwise it keeps the
        // status it came back with.
        if (!WaquApplication.isRuningService(WaquApplication.getInstance(), UploadService.class.getName())) {
            uploadVideo.status = 4;
        }
        // The insert happens before the adapter update, so a later refresh from the database still
        // finds the video.
        DaoManager.getDao(UploadingVideoDao.class).insert(uploadVideo);
        adapter.add(0, uploadVideo);
        adapter.notifyDataSetChanged();
        mStatusView.setStatus(3, getRefer());
    }


    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                // Users for whom isSidUser is true, or who have a pgc_cid, go straight to the
                // chooser; all others are sent to PgcUserIdentiActivity first.
                if (userInfo.isSidUser() || !StringUtil.isNull(userInfo.pgc_cid)) {
                    ChooseVideoActivity.invoke(this, ChooseVideoActivity.UPLOAD_TYPE, 126);
                } else {
                    PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_TOPIC_CHOOSE, this);
                }
            } catch (IllegalUserException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        try {
            // pos counts header rows, so with one header pos 1 maps to index 0; a click on the
            // header gives -1, which throws and is caught below.
            UploadingVideo uploadVideo = adapter.getList().get(pos - mListView.getHeaderViewsCount());
            if (StringUtil.isNotNull(qdid)) {
                uploadVideo.playlist = qdid;
            }
            if (!uploadVideo.isLocal) {
                // Server items are matched to a local record by wid; unique() can throw when
                // several match, which the outer catch logs.
                UploadingVideo localUploadVideo = DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.wid.eq(uploadVideo.wid)).unique();
                // For a status other than 1, a local file on disk is preferred: status 13 starts
                // the upload again, any other status plays the file natively.
                if (uploadVideo.status != 1) {
                    if (localUploadVideo != null && StringUtil.isNotNull(localUploadVideo.videoPath) && new File(localUploadVideo.videoPath).exists()) {
                        if (localUploadVideo.status == 13) {
                            reUploadVideo(localUploadVideo);
                        } else {
                            NativePlayerActivity.invoke(this, localUploadVideo.title, localUploadVideo.videoPath, false);
                        }
                    } else {
                        //本地文件不存在时，删除数据库中的记录
                        if (localUploadVideo != null) {
                            DaoManager.getDao(UploadingVideoDao.class).delete(localUploadVideo);
                        }
                        // Without a usable local file, statuses 10 to 13 do nothing further; any
                        // other status opens the server copy.
                        if (uploadVideo.status != 11 && uploadVideo.status != 10 && uploadVideo.status != 12 && uploadVideo.status != 13)
                            PlayActivity.invoke(getBaseContext(), uploadVideo, pos, getRefer());
                    }
                } else {
                    // For status 1 any local record for this wid is dropped and the server copy is
                    // played.
                    if (localUploadVideo != null) {
                        DaoManager.getDao(UploadingVideoDao.class).delete(localUploadVideo);
                    }
                    PlayActivity.invoke(getBaseContext(), uploadVideo, pos, getRefer());
                }
            } else {
                // Local items with status 3 or 0 are uploaded again; all others play from
                // videoPath.
                if (uploadVideo.status == 3 || uploadVideo.status == 0)
                    reUploadVideo(uploadVideo);
                else
                    NativePlayerActivity.invoke(this, uploadVideo.title, uploadVideo.videoPath, false);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void reUploadVideo(UploadingVideo uploadVideo) {
        // Same rule as addUploadVideo: status 0 when UploadService is running, 4 when it is not.
        if (Application.isRuningService(Application.getInstance(), UploadService.class.getName())) {
            uploadVideo.status = 0;
        } else {
            uploadVideo.status = 4;
        }
        adapter.notifyDataSetChanged();
        // The new status is saved before UploadHelper starts, so the helper can read it from the
        // database.
        DaoManager.getDao(UploadingVideoDao.class).update(uploadVideo);
        UploadHelper.getInstance().startUpload();
    }


    @Override
    public void onRefresh() {
        // Empties the list and reloads both the database rows and the first server page.
        adapter.clean();
        getData();
    }

    @Override
    public void onMore() {
        // Pages only when rows exist and the last response gave a last_pos other than -1, so
        // nothing is sent before the first success.
        if (adapter != null && adapter.getCount() > 0 &&
                mContent != null && mContent.last_pos != -1) {
            mListView.setShowFooter();
            new GetUploadVideos(2).start(UploadVideoContent.class);
        }
    }

    @Override
    public void onError() {
        getData();
    }

    @Override
    public void onEmptyError() {
        getData();
    }

    public void setStatus() {
        // Status 1 when there is no adapter or it has no rows.
        if (adapter == null || CommonUtil.isEmpty(adapter.getList())) {
            mStatusView.setStatus(1, getRefer());
        }
    }

    public void refreshData() {
        // Reloads only while the footer is shown; setStatus then runs either way.
        if (adapter != null && mListView.isFooterShown()) {
            getData();
        }
        setStatus();
    }

    private void setFooter(UploadVideoContent content) {
        if (content != null) {
            // last_pos -1 hides the footer, and any other value keeps it shown; a null page leaves
            // it as it is.
            if (content.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    private class GetUploadVideos extends GsonRequestWrapper<UploadVideoContent> {
        private int mLoadType;

        private GetUploadVideos(int type) {
            this.mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // The first page, or any request sent before a response exists, uses offset 0;
            // otherwise, with last_pos 20, the request asks for 20 items from offset 20.
            if (mContent != null && mLoadType != 1) {
                pb.append("offset", mContent.last_pos);
            } else {
                pb.append("offset", 0);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPLOAD_VIDEO_LIST);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Ends both pull states; the status changes only with an empty list, to 1 when
            // connected and 2 when not.
            if (adapter.getList() == null || adapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1
                        : 2, getRefer());
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Rows already present set status 3; an empty list gets 1 or 2 depending on
            // connectivity.
            if (adapter.getList() != null && adapter.getList().size() > 0) {
                mStatusView.setStatus(3, getRefer());
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1
                        : 2, getRefer());
            }
        }

        @Override
        protected void onSuccess(UploadVideoContent content) {
            // mContent is replaced on every success, even with null, which makes onMore stop until
            // the next non-null page.
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Only a first-page load sets status 3; later pages leave the status unchanged.
            if(mLoadType == 1){
            	mStatusView.setStatus(3, getRefer());
            }
            if (content != null && !CommonUtil.isEmpty(content.topics)) {
                Keeper.saveTopic(mContent.topics, true);
            }
            if (content != null && !CommonUtil.isEmpty(content.videos)) {
                adapter.addAll(content.videos);
                adapter.notifyDataSetChanged();
            }
            // If nothing came from either the database or the server, status 1 replaces the 3 set
            // above.
            if (CommonUtil.isEmpty(adapter.getList())) {
                mStatusView.setStatus(1, getRefer());
            }
            setFooter(content);
        }
    }
}
