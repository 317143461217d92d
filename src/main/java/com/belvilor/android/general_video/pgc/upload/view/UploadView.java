/*
 * A list card for one video that is uploading or already uploaded. setCardContent passes the item
 * to setUploadVideo, which shows the thumbnail, title, duration, a stats line and a status label
 * chosen by a switch on the status code. UploadControlAdapter supplies the list position and, for
 * status 4, a handler that keeps the progress and speed text live, so setAdapter should run before
 * setCardContent. Taps open a menu for delete and rename, open topic lists or show the review
 * cause. A rename updates the database for local videos and sends the inner UpdateVideoName
 * request for remote ones.
 */
package com.belvilor.android.general_video.pgc.upload.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.general_video.pgc.upload.response.DeleteVideoResponse;
import com.belvilor.android.general_video.pgc.view.UserUploadVideoDialog;
import com.belvilor.android.general_video.popwindow.UploadPopupWindow;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 已上传 Item
 *
 */
public class UploadView extends AbstractCard<UploadingVideo> implements View.OnClickListener {
    private CircleImageView pgcPortrait;
    private TextView pgcName;
    private View pgcView;
    /**
     * The item from the latest bind; every click handler and the rename request read it, so they
     * act on whatever was bound last.
     */
    private UploadingVideo uploadingVideo;
    private ImageView videoImg;
    private TextView videoName;
    private TextView videoPlayCount;
    /**
     * Created again on each tap of the menu icon; stays null until the first tap, which the click
     * checks rely on.
     */
    private UploadPopupWindow mMenuPopupWindow;
    private UploadControlAdapter adapter;
    private TextView videoDuration;
    private TextView checkVideoDetail;
    private TextView progress;
    private TextView speed;
    /**
     * Index in the adapter's list, set only through setAdapter; removal, local rename and topic
     * launches depend on it.
     */
    private int position;
    private ImageView more;
    /**
     * Holds the new name between the dialog callback and getPostParams, which reads it when the
     * request is built.
     */
    private String updateName;

    /**
     * Only this constructor calls initView; the XML constructors leave every child view field
     * null.
     */
    public UploadView(Context context, String refer) {
        super(context, refer);
        initView();
    }

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The position argument is ignored; the card relies on the one passed to setAdapter.
     */
    @Override
    public void setCardContent(UploadingVideo uploadingVideo, int position, ViewGroup parent) {
        setUploadVideo(uploadingVideo);
    }

    public void setAdapter(UploadControlAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void initView() {
        LayoutInflater.from(mContext).inflate(
                R.layout.upload_item_view, this);
        videoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
        progress = (TextView) findViewById(R.id.upload_video_progress);
        speed = (TextView) findViewById(R.id.speed);
        videoName = (TextView) findViewById(R.id.video_title);
        videoPlayCount = (TextView) findViewById(R.id.tv_play_count);
        checkVideoDetail = (TextView) findViewById(R.id.check_video_detail);
        pgcPortrait = (CircleImageView) findViewById(R.id.pgc_portrait);
        pgcName = (TextView) findViewById(R.id.pgc_name);
        pgcName.setOnClickListener(this);
        pgcView = findViewById(R.id.video_topic_ll);
        more = (ImageView) findViewById(R.id.img_video_action);
        more.setOnClickListener(this);
        videoDuration = (TextView) findViewById(R.id.tv_duration);
    }

    public void setUploadVideo(UploadingVideo uploadVideo) {
        uploadingVideo = uploadVideo;
        // Remote items with a non-empty URL load from the network, local items load their
        // thumbnail from disk, and remote items with no URL get the loading placeholder.
        if (!uploadVideo.isLocal && uploadVideo.imgUrl != null && !StringUtil.isNull(uploadVideo.imgUrl)) {
            ImageLoaderUtil.loadImage(uploadVideo.imgUrl, videoImg);
        } else if (uploadVideo.isLocal) {
            ImageLoaderUtil.loadImageFromDisk(uploadVideo.videoImgPath, videoImg);
        } else {
            ImageLoaderUtil.loadImage(R.drawable.bg_video_loading, videoImg);
        }
        videoName.setText(uploadVideo.title);
        // Remote durations are multiplied by 1000 first, so a remote 90 and a local 90000 produce
        // the same text.
        videoDuration.setText(uploadVideo.isLocal ? StringUtil.generateTime(uploadVideo.duration) : StringUtil.generateTime(uploadVideo.duration * 1000L));
        // Published remote videos (status 1) show play count, favourite count and upload time;
        // statuses 21 and 100 show the time plus the detail button, and every other case shows
        // only the time.
        if (!uploadVideo.isLocal && uploadVideo.status == 1) {
            videoPlayCount.setText(String.format(getContext().getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(uploadVideo.watchCount), CommonUtil.getFilterCount(uploadVideo.favCount), DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
            checkVideoDetail.setVisibility(View.GONE);
        } else if (uploadVideo.status == 21 || uploadVideo.status == 100) {
            videoPlayCount.setText(String.valueOf(DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
            checkVideoDetail.setVisibility(View.VISIBLE);
        } else {
            videoPlayCount.setText(String.valueOf(DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
            checkVideoDetail.setVisibility(View.GONE);
        }

        // Listeners are attached on every bind because the card is reused for different items.
        checkVideoDetail.setOnClickListener(this);
        pgcView.setOnClickListener(this);

        switch (uploadVideo.status) {
            case 0:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.upload_waiting));
                break;
            // The second setTextColor overrides the first, so the label ends up in
            // text_color_second_main. The text reads in progress only on Wi-Fi and waiting
            // otherwise; without an adapter no live updates are registered.
            case 4:
                speed.setVisibility(View.VISIBLE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                progress.setTextColor(getResources().getColor(R.color.black));
                progress.setText(NetworkUtil.isWifiAvailable() ? getResources().getString(R.string.upload_video_progress) : getResources().getString(R.string.upload_waiting));
                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                if (adapter != null) {
                    adapter.handler.setUploadView(progress, speed, uploadVideo, position);
                }
                break;
            // Statuses 3 and 13 both get the red failure label.
            case 3:
            case 13:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                progress.setTextColor(getResources().getColor(R.color.red_normal));
                progress.setText(getResources().getString(R.string.upload_fail));
                break;
            // A published video hides the progress label and shows the topic area instead.
            case 1:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                break;
            case 12:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.red_normal));
                progress.setText(getResources().getString(R.string.invalid_file));
                break;
            case 21:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.red_normal));
                progress.setText(getResources().getString(R.string.upload_check_fail));
                break;
            case 2:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.video_offline));
                break;
            case 90:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.video_offlining));
                break;
            case 99:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.video_delete));
                break;
            case 10:
            case 11:
            case 14:
            case 20:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.upload_checking));
                break;
            case 22:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.reset_name_auditing));
                break;
            case 100:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                progress.setText(getResources().getString(R.string.admin_deleted));
                break;
            // Unknown codes do not touch the progress visibility or text, so they keep whatever
            // the previous bind of this reused card left.
            default:
                speed.setVisibility(View.GONE);
                pgcView.setVisibility(View.GONE);
                progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
                break;
        }

        // The topic name is shown only when the video has a topic, whatever its status.
        Topic topic = uploadVideo.getTopic();
        if (topic != null) {
            pgcName.setVisibility(View.VISIBLE);
            pgcName.setText(topic.name);
        } else {
            pgcName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == more) {
            // The popup is built from isHaveUploaded, which the popup uses to decide its layout.
            showPopWindow(uploadingVideo.isHaveUploaded);
        } else if (v == pgcName) {
            Topic topic = uploadingVideo.getTopic();
            if (topic != null) {
                // mRefer comes from the AbstractCard constructor; the topic area below uses the
                // fixed "studio_video" refer instead.
                TopicVideosActivity.invoke(mContext, topic, mRefer, "", position);
            }
        } else if (mMenuPopupWindow != null && v == mMenuPopupWindow.mTvDelete) {
            adapter.removeVideo(uploadingVideo, position);
            mMenuPopupWindow.dismiss();
        } else if (mMenuPopupWindow != null && v == mMenuPopupWindow.mTvUpdateVideoName) {
            // Renaming is refused while the status is 20, 11, 22 or 14; the toast asks the user to
            // wait for the review to finish.
            if (uploadingVideo.status == 20 || uploadingVideo.status == 11 || uploadingVideo.status == 22 || uploadingVideo.status == 14) {
                CommonUtil.showToast(getContext(), "视频正在审核中，请审核完成后修改", Toast.LENGTH_SHORT);
                mMenuPopupWindow.dismiss();
            } else {
                UserUploadVideoDialog mEventDialog = new UserUploadVideoDialog(getContext());
                mEventDialog.showDialog(uploadingVideo.title, "upload");
                // The title changes locally before the server replies. An empty entry keeps the
                // old title and sends no request for remote videos. Local videos write the title
                // to the database, copy it into the adapter's entry at position and refresh the
                // list.
                mEventDialog.setPositiveOnClickListener((String content) -> {
                    if (StringUtil.isNotNull(content)) {
                        uploadingVideo.title = content;
                    }
                    if (!uploadingVideo.isLocal) {
                        if (StringUtil.isNotNull(content)) {
                            updateName = String.valueOf(content);
                            UpdateVideoName();
                        }
                    } else {//本地数据处理
                        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
                        ((UploadingVideo) adapter.getList().get(position)).title = uploadingVideo.title;
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog is closed only after the entry is handled, including the local
                    // database write.
                    mEventDialog.cancel();
                });
                mMenuPopupWindow.dismiss();
            }
        } else if (v == checkVideoDetail) {
            // Shows the stored cause, the explanation tied to statuses 21 and 100, which are the
            // only ones that show this button; the button text means "got it" and just closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(uploadingVideo.cause);
            builder.setNegativeButton("我知道了", (DialogInterface dialogInterface, int i) -> dialogInterface.cancel());
            builder.create().show();
        } else if (v == pgcView) {
            TopicVideosActivity.invoke(getContext(), uploadingVideo.getTopic(), "studio_video", "", position);
        }
    }

    /**
     * POSTs the bound video's wid and updateName, plus the shared public parameters from
     * PostParams, to the rename endpoint.
     */
    private class UpdateVideoName extends GsonRequestWrapper<DeleteVideoResponse> {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().UPDATE_VIDEO_NAME;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("wid", uploadingVideo.wid);
            params.put("name", updateName);
            PostParams.generalPubParams(params);
            return params;
        }

        @Override
        protected void onAuthFailure(int e) {
            // Auth failures, network errors and an unsuccessful response all show the same
            // rename-failed toast.
            CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
        }

        @Override
        protected void onError(int error, VolleyError e) {
            CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
        }

        @Override
        protected void onSuccess(DeleteVideoResponse response) {
            // A null response is ignored. On success the card moves to status 22 and the adapter
            // refresh rebinds it, showing the "name under review" label.
            if (response != null) {
                if (response.success) {
                    uploadingVideo.status = 22;
                    progress.setText(getResources().getString(R.string.reset_name_auditing));
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void UpdateVideoName() {
        // Builds a new request object on each call, so every confirmed remote rename sends its own
        // request.
        new UpdateVideoName().start(1, DeleteVideoResponse.class);
    }

    public void showPopWindow(boolean isProcessed) {
        // The previous popup is not dismissed here; only the newest one is compared in onClick.
        mMenuPopupWindow = null;
        mMenuPopupWindow = new UploadPopupWindow(getContext(), isProcessed);
        mMenuPopupWindow.mTvUpdateVideoName.setOnClickListener(this);
        mMenuPopupWindow.mTvDelete.setOnClickListener(this);
        mMenuPopupWindow.show();
    }
}
