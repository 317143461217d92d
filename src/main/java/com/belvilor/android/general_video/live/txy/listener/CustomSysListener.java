/*
 * Logs this account out when the IM SDK reports it was forced offline. registerMessageListener
 * installs a TIMUserStatusListener on the TIMManager instance. When the main tab activity is still
 * running, the listener closes a running live screen, reopens the main tab and has the activity
 * log out with a message. When the activity is gone or finishing, the listener logs out locally
 * instead. The two paths store opposite values in the "flag_force_im_off_line" preference.
 */
package com.belvilor.android.general_video.live.txy.listener;

import android.app.Activity;

import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.account.AccountAction;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.utils.UserUtil;

import java.util.Observable;
import java.util.Stack;

public class CustomSysListener extends Observable {
    
  private MainTabActivity activity;
  
  public CustomSysListener(MainTabActivity activity){
      this.activity = activity;
  }
  
  public void registerMessageListener() {
      TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
          @Override
          public void onForceOffline() {
              LogUtil.d("-----------force off line-----------");
              // The in-app path needs an activity that is not finishing, so that it can reopen the
              // main tab and show the logout message.
              if (activity != null && !activity.isFinishing()) {
            	//先检测直播状态 关闭直播界面
                checkLiveStatus();
                PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
          	    MainTabActivity.invoke(activity);
                // forceLogout runs only while the session still counts as logged in, so a forced
                // offline after an ordinary logout shows no message.
                if (Session.getInstance().isLogined()) {
                    activity.forceLogout("您的账号在其他地方登录，如非本人操作请更换密码");
                }
              } else {
                simpleWaquLogout();  
          	    PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", true);
              }
          }

          @Override
          public void onUserSigExpired() {

          }
      });
  }
  
  private void simpleWaquLogout(){
	  Analytics.getInstance().event("lgout", "refer:force_im_offline");
	  // The server is told of the logout only when a network is connected; the local session reset
	  // below runs either way.
	  if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
		  AccountAction.getInstance().didLogout(null);
	  }

	  // The session is logged out and at once logged back in with the default-sid user info, so it
	  // never keeps the forced-out account.
	  Session.getInstance().logout();
	  UserInfo ui = UserUtil.getDefaultSidUserInfo();
	  Session.getInstance().login(ui);
	  // 立即同步act
	  Analytics.getInstance().flush();
	  // Both stored counters are reset to 0, so no counts from the forced-out account remain.
	  PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", 0);
	  PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", 0);
	  // 退出IM
	  ImLoginManager.getInstance().logoutIm();
  }
  
  /**
   * Finishes at most one AvLiveActivity: the one nearest the top of the activity stack, above its
   * bottom entry, that is not already finishing.
   */
  public static void checkLiveStatus(){
	  Stack<Activity> stack = WaquApplication.getInstance().getActivityStack(); 
	  if(stack != null){
		  for(int i = stack.size() - 1; i > 0; i--){
			  Activity activity = stack.get(i);
			   if (activity != null && !activity.isFinishing() && activity instanceof AvLiveActivity) {
				   ((AvLiveActivity)activity).forceLiveFinish();
				   LogUtil.d("---------force finish ------------");
				   break;
			   }
		  }
	  }
  }
  
}
