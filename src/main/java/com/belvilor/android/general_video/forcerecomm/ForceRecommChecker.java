/*
 * Decides when to steer the user toward a separately installed recommended app. It uses
 * ForceGeneralApkTask for the install state, a stored first-launch time for a trial period, and
 * the Wi-Fi state. launchCheck stores that time on its first run, and playCheck reads it. When a
 * recommended app is configured and installed, each public check shows the open-or-uninstall
 * dialog; otherwise launchCheck and playSkipAd offer an install dialog when Wi-Fi is available.
 * Every dialog request logs an analytics page start and writes RecordRecommDesc data to file.
 */
package com.belvilor.android.general_video.forcerecomm;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.ForceGeneralApkTask;
import com.belvilor.android.general_video.components.ForceRecommDialog;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.PlayActivity;

public class ForceRecommChecker {

    private static ForceRecommChecker checker;

    private ForceRecommChecker(){
        
    }
    
    public static ForceRecommChecker getInstance(){
        if(checker == null){
            checker = new ForceRecommChecker();
        }
        return checker;
    }
    
    /**
     * Returns true only when a recommended app is configured, it is not installed, Wi-Fi is
     * available and the trial has run out. If the app is installed, the launch dialog shows and
     * the result stays false.
     */
    public boolean playCheck(final BaseActivity context, final Video video){
        boolean ntPlay = false;
        if(ForceGeneralApkTask.hasForceInstallApp()){
            if(ForceGeneralApkTask.checkInstalled(context)){
                // 每次都提示
                launchRecommApp(context, video);
            }else{
                if(!NetworkUtil.isWifiAvailable()){
                    return false;
                }
                // If launchCheck never stored a time, the default 0 makes durTime the whole
                // current epoch time, so the trial counts as over.
                long firstLaunchTime = PrefsUtil.getLongPrefs("fr_first_launch_Time", 0l);
                long durTime = System.currentTimeMillis() - firstLaunchTime;
                // The day count is turned into milliseconds; for example, 3 days gives 3 ×
                // 86,400,000 = 259,200,000 ms.
                if(durTime >= ForceGeneralApkTask.getTryUseDay() * 24 * 60 * 60 * 1000l){
                    ntPlay = true;
                }
            }
        }
        return ntPlay;
    }
    
    /**
     * Unlike playCheck, this ignores the trial and offers installation on Wi-Fi. The close control
     * is hidden, so the user either installs or takes the continue-watching-ads button.
     */
    public void playSkipAd(final BaseActivity context, final Video video){
        if(ForceGeneralApkTask.hasForceInstallApp()){
            if(ForceGeneralApkTask.checkInstalled(context)){
                // 每次都提示
                launchRecommApp(context, video);
            }else{
                // 提示安装
                if(NetworkUtil.isWifiAvailable()){
                    showInstallDialog(context, "", "继续看广告", video, true);
                }
            }
        }
    }

    public void launchCheck(final BaseActivity context){
        if(ForceGeneralApkTask.hasForceInstallApp()){
            if(ForceGeneralApkTask.checkInstalled(context)){
                // 每次都提示
                launchRecommApp(context, null);
            }else{
                long firstLaunchTime = PrefsUtil.getLongPrefs("fr_first_launch_Time", 0l);
                // A stored 0 means no first-launch time yet, so the first call records now and
                // later calls keep the original start of the trial.
                if(firstLaunchTime == 0){
                    firstLaunchTime = System.currentTimeMillis();
                    PrefsUtil.saveLongPrefs("fr_first_launch_Time", firstLaunchTime);
                }

                // 提示安装
                if(NetworkUtil.isWifiAvailable()){
                    long durTime = System.currentTimeMillis() - firstLaunchTime;
                    // Inside the trial window the message announces the trial; once the window has
                    // passed, the message says ad blocking has ended.
                    if(durTime < ForceGeneralApkTask.getTryUseDay() * 24 * 60 * 60 * 1000l){
                        showInstallDialog(context, "试用3天后将不再屏蔽广告,欢迎安装正式版", "", null, false);
                    }else{
                        showInstallDialog(context, "试用期已过,将不再屏蔽广告,欢迎安装正式版", "", null, false);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a non-cancelable install dialog and passes msg and bottomMsg to it unchanged. A true
     * hideClose removes the close control, so only the buttons end the dialog.
     */
    private void showInstallDialog(final BaseActivity context, String msg, String bottomMsg, final Video video, boolean hideClose){
        final ForceRecommDialog dialog = new ForceRecommDialog(context);
        dialog.setCancelable(false);
        dialog.setBottomMsg(bottomMsg);
        if(hideClose){
            dialog.hideCloseView();
        }
        dialog.setMessage(msg).setCenterMsg("立即安装").setDialogListener(new ForceRecommDialog.DialogListener() {

            @Override
            public void onClose() {
                dialog.dismiss();
                // The page name is pplay_install when shown from PlayActivity and phome_install
                // otherwise, the same choice as the onPageStart call below, so start and end pair
                // up.
                Analytics.getInstance().onPageEnd(context instanceof PlayActivity? "pplay_install" : "phome_install");
                Analytics.getInstance().event("fric", "refer:" + (context instanceof PlayActivity ? "pplay_install" : "phome_install"));
            }
            
            @Override
            public void onCenterClick() {
                ForceGeneralApkTask.forceInstallApp(context);
                // video is null when reached from launchCheck, so RecordRecommDesc receives null
                // in that case.
                RecordRecommDesc.getInstance().recordPlayVideo(video);
                dialog.dismiss();
                Analytics.getInstance().onPageEnd(context instanceof PlayActivity? "pplay_install" : "phome_install");
                Analytics.getInstance().event("frin", "refer:" + (context instanceof PlayActivity ? "pplay_install" : "phome_install"), "target:" + ForceGeneralApkTask.getTargetPkg());
            }
            
            @Override
            public void onBottomClick() {
                dialog.dismiss();
                Analytics.getInstance().onPageEnd(context instanceof PlayActivity? "pplay_install" : "phome_install");
                Analytics.getInstance().event("friskip", "refer:" + (context instanceof PlayActivity ? "pplay_install" : "phome_install"),
                        "url:" + video.adUrl);
            }
        });
        // The dialog is skipped for a finishing activity, but the analytics page start and both
        // file records below still run.
        if (!context.isFinishing()) {
            dialog.show();
        }
        Analytics.getInstance().onPageStart(context instanceof PlayActivity ?
                "pplay_install" : "phome_install");
        RecordRecommDesc.getInstance().recordToFile();
        RecordRecommDesc.getInstance().recordDBToFile();
    }
    
    /**
     * Shows a non-cancelable dialog with no close control that offers to open the recommended app
     * or uninstall this one. video may be null and is passed on to
     * ForceGeneralApkTask.launchRecommApp.
     */
    public void launchRecommApp(final BaseActivity context, final Video video){
        final ForceRecommDialog dialog = new ForceRecommDialog(context);
        dialog.setCancelable(false);
        dialog.setBottomMsg("卸载" + context.getString(R.string.app_name));
        dialog.hideCloseView().setCenterMsg("打开正式版").setDialogListener(new ForceRecommDialog.DialogListener() {
            
            // Does nothing; the close view is hidden for this dialog.
            @Override
            public void onClose() {
            }
            
            @Override
            public void onCenterClick() {
                ForceGeneralApkTask.launchRecommApp(context, video);
                Analytics.getInstance().onPageEnd("pplay_launch");
                Analytics.getInstance().event("fril", "refer:" + "pplay_launch", "target:" + ForceGeneralApkTask.getTargetPkg());
            }
            
            @Override
            public void onBottomClick() {
                ForceGeneralApkTask.unInstallRecommApp(context);
                Analytics.getInstance().onPageEnd("pplay_launch");
                Analytics.getInstance().event("friu", "refer:" + "pplay_launch");
            }
        });
        if (!context.isFinishing()) {
            dialog.show();
        }
        Analytics.getInstance().onPageStart("pplay_launch");
        RecordRecommDesc.getInstance().recordToFile();
        RecordRecommDesc.getInstance().recordDBToFile();
    }
}
