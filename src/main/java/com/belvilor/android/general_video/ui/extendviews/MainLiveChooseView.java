/*
 * Provides an overlay panel on top of an activity's content with three actions: upload a video,
 * start a live stream, or post a picture. Any tap, whether on an action, the close icon or the
 * background, removes the overlay from the activity's content frame. Starting a live stream checks
 * login and then runs BeforeLiveTask, whose callbacks onGetDataSuccess and onGetDataFail decide
 * the next screen from the success flag and message code. Posting a picture checks login, offers a
 * chooser popup, and then moves through onActivityResult: a gallery or camera result leads to
 * cropping, and a result carrying a cropped path opens UploadDynamicActivity. The context is cast
 * to Activity throughout, so it must be one.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.dynamic.ui.UploadDynamicActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.general_video.live.txy.invite_live.CropActivity;
import com.belvilor.android.general_video.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.general_video.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.io.File;

public class MainLiveChooseView extends RelativeLayout implements View.OnClickListener, BeforeLiveTask.BeforeLiveListener{
    /**
     * Kept for casts to Activity when starting activities, showing dialogs and removing the
     * overlay.
     */
    private Context mContext;
    private TextView mUploadVideoTv, mStartLiveTv, mUploadDynamic;
    private ImageView mCloseChooseIv;
    private LinearLayout mChooseLayer;
    /**
     * Holds the camera output path set before capture and read when request 130 returns; a later
     * cropped result replaces it.
     */
    private String mDynamicPicPath;
    /**
     * Created on first use and then reused for later taps.
     */
    private ChooseCoverPopupWindow mChooseCoverPopupWindow;

    public MainLiveChooseView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MainLiveChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.layer_choose_live, this);
        mChooseLayer = (LinearLayout)findViewById(R.id.layout_choose_view);
        mUploadVideoTv = (TextView) findViewById(R.id.tv_upload_video);
        mStartLiveTv = (TextView) findViewById(R.id.tv_start_live);
        mUploadDynamic = (TextView) findViewById(R.id.tv_upload_dynamic);
        mCloseChooseIv = (ImageView) findViewById(R.id.iv_close_choose_view);

        // The root itself listens, so a tap anywhere outside the panel also closes the overlay.
        setOnClickListener(this);
        mCloseChooseIv.setOnClickListener(this);
        mStartLiveTv.setOnClickListener(this);
        mUploadDynamic.setOnClickListener(this);
        mUploadVideoTv.setOnClickListener(this);
    }

    public void showChooseView(){
        // The live entry is hidden for the "general_child" profile and on SDK levels before ICS.
        if("general_child".equals(PrefsUtil.getProfile())
                || !SdkLevelUtil.isICSOrLater()){
            mStartLiveTv.setVisibility(GONE);
        }else {
            mStartLiveTv.setVisibility(VISIBLE);
        }

        // Swings the close icon from -45 to 45 degrees about its centre over 300 ms, and
        // setFillAfter keeps it at the final angle.
        Animation closeViewAni = new RotateAnimation(-45, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        closeViewAni.setDuration(300);
        closeViewAni.setFillAfter(true);
        // Clearing the animation first restarts it cleanly when the panel is shown again.
        mCloseChooseIv.clearAnimation();
        mCloseChooseIv.startAnimation(closeViewAni);

        // The panel slides in from the bottom, and OvershootInterpolator makes it pass its end
        // point briefly before settling.
        Animation chooseViewAni = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        chooseViewAni.setInterpolator(new OvershootInterpolator());
        mChooseLayer.clearAnimation();
        mChooseLayer.startAnimation(chooseViewAni);
    }

    @Override
    public void onClick(View v) {
        if(mStartLiveTv == v){
            startLive();
        }else if(mUploadVideoTv == v){
            startUploadVideo();
        }else if(mUploadDynamic == v){
            startUploadDynamic();
        }
        // Runs after every branch, including taps on the background or close icon that match none
        // of the buttons.
        hideView();
    }

    private void startUploadDynamic(){
        // The chooser opens only when loginAndBindPhone returns false.
        if(!LiveUtil.loginAndBindPhone((Activity)mContext, 0, "phome", mContext.getString(R.string.login_tip_upload_video), "upload", "play_video")){
            hideView();
            if(mChooseCoverPopupWindow == null){
                mChooseCoverPopupWindow = new ChooseCoverPopupWindow(mContext);
                mChooseCoverPopupWindow.setOnSelectFromCameraListener(new ChooseCoverPopupWindow.OnSelectFromCameraListener() {

                    @Override
                    public void onSelectFromCamera() {
                        File mPhotoFile;
                        Intent intent;
                        // The file is named after the current millisecond, so each capture gets a
                        // new file under the live cover directory.
                        mDynamicPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
                        mPhotoFile = new File(mDynamicPicPath);
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT set, the camera writes to this file and may return no
                        // data, which is why the path is kept in a field.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));

                        ((Activity)mContext).startActivityForResult(intent, 130);
                    }
                });
            }
            mChooseCoverPopupWindow.show();
        }
    }

    private void startUploadVideo(){
        // Logged out, it opens login if connected and shows a toast otherwise; logged in, it opens
        // the upload page.
        if(!Session.getInstance().isLogined()){
            if(NetworkUtil.isConnected(mContext)){
                LoginControllerActivity.invoke((Activity)mContext, 0, "phome", mContext.getString(R.string.login_tip_upload_video), "upload");
            }else{
                CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), 0);
            }
        }else{
            UploadControlActivity.invoke(mContext);
        }
    }

    private void startLive(){
        // When logged out, it opens login if the network is connected and shows a toast if not,
        // then returns without running the task.
        if(!Session.getInstance().isLogined()){
            if(NetworkUtil.isConnected(mContext)){
                LoginControllerActivity.invoke((Activity)mContext, 0, "phome", mContext.getString(R.string.login_tip_start_live), "clive");
            }else{
                CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), 0);
            }
            return;
        }
        // The task runs on its own, and its outcome arrives through this view's listener
        // callbacks.
        BeforeLiveTask beforeLiveTask = new BeforeLiveTask(mContext, this);
        beforeLiveTask.start(LivePosterAvailableContent.class);
    }

    public void hideView(){
        ((ViewGroup)((Activity) mContext).getWindow().findViewById(android.R.id.content)).removeView(this);
    }

    @Override
    public void onGetDataSuccess(LivePosterAvailableContent content) {
        // A null content shows nothing; a successful one opens InviteLiveActivity with the
        // content.
        if(content != null){
            if(content.success){
                InviteLiveActivity.invoke(mContext, content);
            }else{
                // An empty message shows nothing; each listed code leads to its own dialog or
                // screen, and any other code shows a generic toast.
                if(StringUtil.isNotNull(content.msg)){
                    if(content.msg.equals("55")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("您的主播资料正在审核中，请耐心等待");
                        builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Dialogs are shown only while the activity is not finishing.
                        if(mContext != null && !((Activity)mContext).isFinishing()){
                            builder.create().show();
                        }
                    }else if(content.msg.equals("101")){
                        PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE,(Activity)mContext);
                    }else if(content.msg.equals("999")){
                        CommonUtil.showToast(mContext, "该账户已经被禁用", Toast.LENGTH_LONG);
                        // The reason dialog appears only when a cause is given, and the end time
                        // is added only when forbiddenEndTime > 0, formatted yyyy-MM-dd HH:mm.
                        if(!StringUtil.isNull(content.cause)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("禁播原因");
                            builder.setMessage(content.cause + "\n"
                                    + (content.forbiddenEndTime > 0 ? "解禁时间：" + DateHelper.formatCreateTime(content.forbiddenEndTime, "yyyy-MM-dd HH:mm") : ""));
                            builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            if(mContext != null && !((Activity)mContext).isFinishing()){
                                builder.create().show();
                            }
                        }
                    }else if(content.msg.equals("105") || content.msg.equals("85")){
                        ApplyForAnchorActivity.invoke(mContext);
                    }else{
                        CommonUtil.showToast(mContext, "暂时无法开启直播，请稍后重试！", Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                // A picked image's URI goes to cropping with an empty save path; a missing URI
                // shows a toast.
                case 129:
                    if(data != null){
                        Uri picUri = data.getData();
                        if(picUri == null){
                            CommonUtil.showToast(mContext, "选择图片失败，请重新选择", Toast.LENGTH_SHORT);
                        }else{
                            startPhotoZoom(picUri, "");
                            LogUtil.d("choose dynamic pic = " + picUri.getPath());
                        }
                    }
                    break;
                case 130:
                    // The camera result is trusted only if the saved file exists; the crop then
                    // gets both its URI and its path.
                    if(!StringUtil.isNull(mDynamicPicPath) && new File(mDynamicPicPath).exists()){
                        LogUtil.d("choose dynamic pic = " + mDynamicPicPath);
                        startPhotoZoom(Uri.fromFile(new File(mDynamicPicPath)), mDynamicPicPath);
                    }else{
                        CommonUtil.showToast(mContext, "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case 131:
                    if(data != null){
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            // The cropped image path from the "crop_img_path" extra replaces the
                            // stored path and is passed on with "phome".
                            mDynamicPicPath = bundle.getString("crop_img_path");

                            UploadDynamicActivity.invoke(mContext, mDynamicPicPath, "phome");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 剪切图片
     * @param uri 裁剪前图片的uri地址
     * @param path 剪切的图片保存的地址
     */
    public void startPhotoZoom(Uri uri, String path) {
        CropActivity.invoke(mContext, uri, path, false, true);
    }

    @Override
    public void onGetDataFail() {
        // Only a toast is shown; the overlay is not reopened and the task is not retried.
        CommonUtil.showToast(mContext, "开启直播失败，请重试！", Toast.LENGTH_LONG);
    }
}
