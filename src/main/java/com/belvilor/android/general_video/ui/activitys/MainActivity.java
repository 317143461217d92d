/*
 * Hosts the app's home screen: a title bar, a pager of tab fragments built from a loaded tab list,
 * a button for starting a new short video, and a share prompt view. onCreate wires views,
 * listeners and broadcast receivers, then picks the starting tab from the stored landing page and
 * requests the tab list; onTabsLoaded builds one fragment per title and opens the chosen tab.
 * Startup work is staggered through MainHandler messages sent with delays of zero to five seconds,
 * so that IM login, polling, download resume, upload and file cleanup run after the first frame.
 * Notification and share intents are handled both on creation and in onNewIntent. The receivers
 * and pending handler messages are released in onDestroy.
 */
package com.belvilor.android.general_video.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.account.AccountAction;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.ad.SystemUtil;
import com.belvilor.android.general_video.content.LooperCntContent;
import com.belvilor.android.general_video.content.ServiceConfigContent;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.helper.PushUtil;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.MessageChangeReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.general_video.live.txy.listener.CustomSysListener;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.push.PushBindTask;
import com.belvilor.android.general_video.push.WqIntentService;
import com.belvilor.android.general_video.push.WqPushService;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.general_video.snap.ui.MainShareView;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.MyMsgActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.UserCenterActivity;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.RecommSnapFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.util.List;

import com.belvilor.android.general_video.utils.ThreadPool;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.framework.utils.CommonUtil;
import unnamed.DbUpgrader;
import unnamed.DeviceInfoManager;
import unnamed.DownloadConfig;
import unnamed.DownloadTaskManager;
import unnamed.EditSupport;
import com.belvilor.android.framework.analytics.Analytics;
import unnamed.ExternalShareHandler;
import com.belvilor.android.framework.utils.FileHelper;
import unnamed.ForceLogoutCallback;
import com.belvilor.android.framework.utils.ImageUtil;
import unnamed.LandPageManager;
import unnamed.LaunchHelper;
import unnamed.LaunchThread;
import com.belvilor.android.framework.utils.LogUtil;
import unnamed.LoginSyncManager;
import unnamed.LogoutHelper;
import unnamed.LooperCntTask;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.task.ServiceConfigTask;
import com.belvilor.android.framework.exception.IllegalUserException;
import unnamed.ShareReportTask;
import com.belvilor.android.framework.utils.DeviceUtil;
import unnamed.StartupChecker;
import com.belvilor.android.framework.utils.StringUtil;
import unnamed.TabListRequest;
import unnamed.ThirdAuthManager;
import unnamed.VideoLostDialogListener;
import com.belvilor.android.general_video.components.WeakHandler;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        ReceiverCallBack, PageSlidingIndicator.OnSelectTabClickListener, TabListRequest.Callback {

	/**
	 * Message "what" codes handled by MainHandler. Each code is sent as an empty or delayed
	 * message, and the handler's switch maps it to one activity method.
	 */
	public static final int MSG_LOOPER_CONTENT = 100; // 获取轮询数据
	public static final int MSG_IM_LOGIN = 101; // IM 登录
	public static final int MSG_INIT_DELAYED = 102; // 延迟处理的其他工作
	public static final int MSG_RESERVED_103 = 103;
	public static final int MSG_PUSH_INIT = 104;
    public static final int MSG_VIDEO_LOST_DIALOG = 105; // 视频丢失提示
    public static final int MSG_NETWORK_INIT = 106; // 延迟一些初始化工作
    public static final int MSG_UPLOAD = 107;
    public static final int MSG_SETUP_CACHE = 108;
	/**
	 * Sent with a data Bundle that holds serializable UserInfo values under "old_user" and
	 * "new_user", which the handler passes on to onUserChanged.
	 */
	public static final int MSG_USER_CHANGED = 110;
    public static final int MSG_FACE_VIDEO = 111; // 显示短视频分享视图
    public static final int MSG_SHARE_SNAP = 112; // 拍拍分享

	/**
	 * Values for pageSource. PageChangeListener chooses between them by whether the pager is
	 * resting exactly on the current page.
	 */
	private static String SLIDE_SOURCE = "slide";
	private static String CLICK_SOURCE = "click";
    public int authType; // 授权类型：2、4 走通用授权回调，3 走新浪授权回调
    private PageSlidingIndicator pageIndicator;
	private CustomSysListener sysListener;
    private ImageView createSnapButton; // 拍拍主页拍摄图标
    private RelativeLayout createSnapTip;
	private LoadStatusView loadStatusView;

    /**
     * Time of the last back press that showed the exit toast. Zero means no earlier press, so the
     * first press never exits.
     */
    private long lastBackPressTime;
    /**
     * Created lazily by getHandler and set to null in onDestroy, so calls made after destruction
     * must not assume it is present.
     */
    private MainHandler handler;
	/**
	 * One fragment per loaded tab title, in the same order as those titles. It stays null until
	 * setupTabs runs, and the adapter, the page listener and refreshCurrentFragment all index into
	 * it.
	 */
	private BaseFragment[] fragments; // 页面
	private String pageSource = CLICK_SOURCE; // 页面来源
	/**
	 * Index into fragments. initLandingPage sets it before the tabs exist, setupTabs clamps it to
	 * the loaded tab count, and onPageSelected updates it afterwards.
	 */
	private int currentPage = 1; // 当前页
	private NetworkReceiver networkReceiver;
	private ShareReceiver shareReceiver;
	private MainShareView mainShareView;
	private boolean initialNetworkPending = true; // 跳过首次网络状态变化广播
	private MessageChangeReceiver messageChangeReceiver;
	private AttendReceiver attendReceiver;

	/**
	 * Static bridges that let code outside the activity reach the private showAlert,
	 * updateUnreadBadge and handler members.
	 */
	public static void showAlertOnActivity(MainActivity mainActivity, String msg) {
		mainActivity.showAlert(msg);
	}

	public static void refreshUnreadBadge(MainActivity mainActivity) {
		mainActivity.updateUnreadBadge();
	}

	public static MainHandler getHandlerOf(MainActivity mainActivity) {
		return mainActivity.handler;
	}

    /**
     * Starts the activity with a plain intent that carries no extras, so handleNotificationIntent
     * and the share handling find nothing to act on.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

	@Override
	public void onReceiverCallBack(Intent intent) {
            // Receives broadcasts from both MessageChangeReceiver and AttendReceiver. The
            // message-change action refreshes the badge, and the attend action reloads only the
            // first tab's fragment, if the tabs have been built.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.belvilor.general_video_action_im_message_change".equals(action)) {
                updateUnreadBadge();
            } else if ("com.belvilor.general_video_attend_receiver".equals(action)) {
                if (fragments != null && fragments[0] != null) {
                    fragments[0].refreshData();
                }
            }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The handler must exist before any message is sent, the views must be
		// found before listeners are bound to them, and currentPage must be set by initLandingPage
		// before the tab list arrives in setupTabs.
		super.onCreate(savedInstanceState);
		enableAnalytics(false);

		isImmerse = false;
		setStatusBarTranslucent();//设置状态栏背景透明
		setContentView(R.layout.layer_main);
		setStatusBarColor(R.drawable.bg_home_title);//设置状态栏颜色

		initHandler();
        initViews();
        bindClickListeners();
		registerReceivers();
        initLandingPage();

        DbUpgrader.upgradeVideoDb();
        DbUpgrader.upgradeCommonDb();

		new TabListRequest().load(this);

		new LaunchThread().start();

		LaunchHelper.onLaunch(this);
		StartupChecker.check(this, false);
        // The launch-count preference is read with a default of 1 here, so a missing value also
        // counts as a first launch and triggers the landing page request.
        if (NetworkUtil.isConnected(this) && PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) == 1) {
            LandPageManager.request(this);
		}

        // A logged-in user gets an immediate IM login check and polling one second later.
        // Otherwise, a stored forced-offline flag produces a one-time forced logout with a
        // message, and the flag is then cleared so the message does not repeat.
        if (Session.getInstance().isLogined()) {
			handler.sendEmptyMessage(MSG_IM_LOGIN);
			handler.sendEmptyMessageDelayed(MSG_LOOPER_CONTENT, 1000);
		} else {
            if (PrefsUtil.getCommonBooleanPrefs("flag_force_im_off_line", false)) {
                forceLogout("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\u8bf7\u66f4\u6362\u5bc6\u7801");
			}
            PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
		}

        // Staggered background work. Download resume and upload start two seconds after creation,
        // and stale package cleanup starts five seconds after. Each message is dropped if the
        // activity is finishing when it arrives.
        handler.sendEmptyMessageDelayed(MSG_NETWORK_INIT, 2000);
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, 2000);
        handler.sendEmptyMessageDelayed(MSG_SETUP_CACHE, 5000);

        initPush();

        ExternalShareHandler.handleIntent(this);
        handleNotificationIntent();

        // Here the same launch-count preference is read with a default of 0, so the tip only shows
        // when the stored count is exactly 1.
        if (PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0) == 1) {
            createSnapTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before bindClickListeners, because that method attaches listeners to
     * createSnapButton and createSnapTip, which are looked up here.
     */
    private void initViews() {

        createSnapButton = (ImageView) findViewById(R.id.img_create_snap);

        // 初始化TitleBar
        mTitleBar.backView.setVisibility(View.INVISIBLE);
        mTitleBar.avatarView.setVisibility(View.VISIBLE);
        mTitleBar.searchView.setImageResource(R.drawable.ic_search_white);

        mainShareView = (MainShareView) findViewById(R.id.v_main_share_view);

		mTitleBar.setTitleBgResource(R.drawable.bg_home_title);
        pageIndicator = mTitleBar.getPageIndicatorMatch();
		pageIndicator.setOnSelectTabClickListener(this);
		pageIndicator.setTextColorResource(R.color.white);

        loadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        // Status 0 is set before the tabs are requested, and setupTabs switches it to 3 once the
        // tab list arrives. onUserChanged resets it to 0 when it reloads the tabs.
        loadStatusView.setStatus(0, getRefer());

        createSnapTip = (RelativeLayout) findViewById(R.id.rlayout_create_snap_tip);
    }

    private void initLandingPage() {
        // Maps the stored landing page code to a tab index. For example, "-1" becomes "1", which
        // is index 1; "5" is index 0; "2" is index 2; any other code, such as "3", is index 1. The
        // resolved code is written back to the same preference.
        String page = LandPageManager.getLandPage();
        /** 没有着陆页配置时使用默认页. */
        if ("-1".equals(page)) {
            page = "1";
            PrefsUtil.saveCommonStringPrefs("launch_land_new_page", "1");
        }
        if ("5".equals(page)) {
            currentPage = 0;
        } else if ("2".equals(page)) {
            currentPage = 2;
        } else {
            currentPage = 1;
        }
        PrefsUtil.saveCommonStringPrefs("launch_land_new_page", page);
    }

    private void initPush() {
        // Both calls use the application context, so the push service and intent service
        // registrations are not tied to this activity's lifetime.
        PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
    }

    @Override
	public void onTabsLoaded(List<String> list) {
		setupTabs(list);
	}

	/**
	 * Rebuilds the pager from scratch on every tab load, including the reload in onUserChanged.
	 * The fragments array and the adapter's titles must be set before setAdapter, because the
	 * adapter reads both.
	 */
	private void setupTabs(List<String> list) {
		loadStatusView.setStatus(3, getRefer());

        CustomViewPager pager = (CustomViewPager) findViewById(R.id.v_view_pager);

		fragments = new BaseFragment[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fragments[i] = RecommSnapFragment.newInstance(list.get(i), getRefer());
		}
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.tabTitles = list;
		pager.setAdapter(adapter);

		pageIndicator.setViewPager(pager);

		// The landing page index from initLandingPage can point past the loaded tabs. In that case
		// it falls back to the position of the tab titled "推荐", or to the first tab without one.
		if (currentPage >= list.size()) {
			currentPage = Math.max(0, list.indexOf("推荐"));
		}
		pageIndicator.setCurrentItem(currentPage);
		// Starts only the initially shown fragment, with a name built by substituting the tab
		// title into the format. For a title T, the name becomes "phome_T".
		if (fragments[currentPage] != null) {
			fragments[currentPage].onFragmentStart(String.format("phome_%1$s", list.get(currentPage)), getReferSeq());
		}
		pageIndicator.setOnPageChangeListener(new PageChangeListener());
	}

	/**
     * 绑定点击监听
     */
    private void bindClickListeners() {
        mTitleBar.avatarView.setOnClickListener(this);
        mTitleBar.searchView.setOnClickListener(this);
        createSnapButton.setOnClickListener(this);
        createSnapTip.setOnClickListener(this);
    }

	private void initHandler() {
		WaquApplication.getInstance().setMainActivity(this);
		handler = getHandler();
	}

	/**
	 * Creates the handler on first use, so callers outside onCreate also get a non-null handler
	 * unless onDestroy has already cleared it.
	 */
	public MainHandler getHandler() {
		if (handler == null) {
			handler = new MainHandler(this);
		}
		return handler;
	}

    /**
     * 隐藏“创建拍拍”按钮
     */
    public void hideCreateSnapButton() {
        // The visibility guard keeps repeated calls from restarting the hide animation while the
        // button is already gone. showCreateSnapButton uses the mirror-image guard.
        if (createSnapButton.getVisibility() == View.VISIBLE) {
            createSnapButton.clearAnimation();
            Animation push_out_anim = AnimationUtils.loadAnimation(this, R.anim.anim_hide_switch_image);
            createSnapButton.setAnimation(push_out_anim);
            createSnapButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示“创建拍拍”按钮
     */
    public void showCreateSnapButton() {
        if (createSnapButton.getVisibility() == View.GONE) {
            createSnapButton.clearAnimation();
            Animation push_in_anim = AnimationUtils.loadAnimation(this, R.anim.anim_show_switch_image);
            createSnapButton.setAnimation(push_in_anim);
            createSnapButton.setVisibility(View.VISIBLE);
        }
    }

    /**
	 * 检测IM登录
	 */
	private void checkImLogin() {
		// When IM is not logged in, only a current user that is not a sid user logs in with its
		// uid and tlsSig. When IM is already logged in, the message listener is registered
		// instead. In both cases the forced-offline flag is cleared.
		if (isFinishing()) {
			return;
		}
		if (!ImLoginManager.getInstance().hasLogin()) {
			UserInfo user = Session.getInstance().getCurUserInfo();
			if (user != null && !user.isSidUser()) {
				ImLoginManager.getInstance().loginIm(user.uid, user.tlsSig);
			}
		} else {
			registerImListener();
		}
        PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
	}

	/**
	 * 视频丢失对话框
	 */
	private void showVideoLostDialog() {
		// Shown in response to MSG_VIDEO_LOST_DIALOG. The positive button's handling is delegated
		// to VideoLostDialogListener, which receives this activity and the dialog.
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage("\u60a8\u4e0b\u8f7d\u7684\u89c6\u9891\u5df2\u4e22\u5931\uff0c\u6211\u4eec\u4f1a\u91cd\u65b0\u4e0b\u8f7d\u4e22\u5931\u89c6\u9891");
		dialog.setPositiveButton("\u786e\u5b9a", new VideoLostDialogListener(this, dialog));
		dialog.show();
	}

	/**
	 * 重新下载
	 */
	private void resumeDownloads() {
		// Resumes downloads only when the download configuration allows automatic resume.
		// Otherwise paused tasks stay paused until the user acts.
		if (DownloadConfig.isAutoResume()) {
			DownloadTaskManager.getInstance().resumeTasks();
		}
	}

	/**
	 * 如果已登录，上传本地视频信息
	 */
	private void startUploadIfLogined() {
		if (Session.getInstance().isLogined()) {
			UploadHelper.getInstance().startUpload();
		}
	}

	private void initDelayedTasks() {
        // Runs the directory scan on the thread pool rather than the main thread, because it lists
        // files and checks each package against the installed apps.
        ThreadPool.execute(() -> cleanStaleDownloads(this));//清理已安装应用的安装包
	}

    /**
     * Each file name is expected to start with a package name followed by "_#_". For
     * "com.x.y_#_1.apk", the prefix "com.x.y" is checked, and the file is deleted only when that
     * package is installed. Names without the separator use the whole name as the package.
     */
    public static void cleanStaleDownloads(MainActivity activity) {
        File dirObj = new File(FileHelper.getAppDir());
		String[] files = dirObj.list();
        if (!CommonUtil.isEmpty(files)) {
			for (String file : files) {
                String pkg = file.split("_#_")[0];
                if (StringUtil.isNotNull(pkg) && SystemUtil.checkApkExist(activity, pkg)) {
                    File item = new File(FileHelper.getAppDir() + file);
					if (item.exists()) {
                        item.delete();
					}
				}
			}
		}
	}

	/**
	 * 注册IM事件监听
	 */
	private void registerImListener() {
		// Reuses one CustomSysListener across calls, so repeated registrations go through the same
		// listener object.
		if(sysListener == null){
			sysListener = new CustomSysListener(this);
		}
		sysListener.registerMessageListener();
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		// The connectivity action is a sticky broadcast, so the system delivers the current state
		// as soon as the receiver is registered. NetworkReceiver skips that first delivery through
		// initialNetworkPending.
		networkReceiver = new NetworkReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);

		shareReceiver = new ShareReceiver();
		IntentFilter shareFilter = new IntentFilter();
		shareFilter.addAction("com.belvilor.general_video_action_share_fail");
		shareFilter.addAction("com.belvilor.general_video_action_share_success");
		registerReceiver(shareReceiver, shareFilter);

		messageChangeReceiver = new MessageChangeReceiver(this);
		IntentFilter msgChangeFilter = new IntentFilter();
		msgChangeFilter.addAction("com.belvilor.general_video_action_im_message_change");
		registerReceiver(messageChangeReceiver, msgChangeFilter);

        attendReceiver = new AttendReceiver(this);
        IntentFilter attendFilter = new IntentFilter();
        attendFilter.addAction("com.belvilor.general_video_attend_receiver");
        registerReceiver(attendReceiver, attendFilter);
    }

	/**
	 * 取消广播接收器注册
	 */
	private void unregisterReceivers() {
        // The null checks keep unregisterReceiver from being called with a receiver that was never
        // created.
        if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
        if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
        if (messageChangeReceiver != null) {
			unregisterReceiver(messageChangeReceiver);
		}
        if (attendReceiver != null) {
            unregisterReceiver(attendReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because handleNotificationIntent and ExternalShareHandler
		// read getIntent(), which would otherwise still return the intent that created the
		// activity.
		setIntent(intent);

        // 处理通知点击启动事件
		handleNotificationIntent();

        // 短视频分享
        ExternalShareHandler.handleIntent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isStop = false;
		// Refreshes the avatar and the unread badge on every resume, so the title bar reflects
		// logins, logouts and messages that happened in other screens.
		UserInfo user = Session.getInstance().getCurUserInfo();
        if (user != null && !user.isSidUser()) {
			ImageUtil.loadImage(user.picAddress, mTitleBar.avatarView);
		} else {
			mTitleBar.avatarView.setImageResource(R.drawable.ic_user_unlogin);
		}
		updateUnreadBadge(); // 恢复刷新消息未读数
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
        // Hides the share prompt when the activity pauses, so it does not reappear when the user
        // returns.
        if (mainShareView.getVisibility() == View.VISIBLE) {
            mainShareView.setVisibility(View.GONE);
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

    /**
     * 处理推送分享出来的消息信息
     */
	private void handleNotificationIntent() {
		// Dispatches on the notification action key in the current intent. "ac_play" opens a
		// video, from the serialized Video when one is present and from the id and pid otherwise.
		// "ac_pgc_msg" prefers the video id, then the playlist name. The chat and fans actions
		// send logged-out users to login first. An unknown or missing key does nothing.
		String refer = getIntent().getStringExtra("notification_refer");
        String actionKey = getIntent().getStringExtra("notification_action_key");
        if ("ac_play".equals(actionKey)) {
            String videoId = getIntent().getStringExtra("notification_extra_wid");
            if (videoId != null) {
                Video video = (Video) getIntent().getSerializableExtra("notification_extra");
                if (video != null) {
                    PlayActivity.invoke(MainActivity.this, video, 0, refer, "");
                } else {
                    PlayActivity.invoke(MainActivity.this, videoId, getIntent().getStringExtra("notification_extra_pid"), refer, false);
                }
            }
        } else if ("ac_upload".equals(actionKey)) {
            String uid = getIntent().getStringExtra("notification_extra_uid");
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if (!userInfo.isSidUser()) {
                    userInfo.uid.equals(uid);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
        } else if ("ac_pgc_msg".equals(actionKey)) {
            String videoId = getIntent().getStringExtra("notification_extra_wid");
            String pName = getIntent().getStringExtra("notification_extra_pid");
            if (StringUtil.isNotNull(videoId)) {
                PlayActivity.invoke(this, videoId, pName, refer, false);
            } else if (StringUtil.isNotNull(pName)) {
                PlayListDetailActivity.invoke(this, pName, refer);
            }
        } else if ("ac_chat_content".equals(actionKey)) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
            } else {
                String uid = getIntent().getStringExtra("notification_extra_uid");
                String nickName = getIntent().getStringExtra("notification_nickname");
                String address = getIntent().getStringExtra("notification_picaddress");
                if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(nickName)) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = uid;
                    userInfo.nickName = nickName;
                    userInfo.picAddress = address;
                    ChatDetailActivity.invoke(this, userInfo, getRefer());
                }
            }
        } else if ("ac_comment_me".equals(actionKey)) {
            MyMsgActivity.invoke(MainActivity.this, 0);
        } else if ("ac_push_snap".equals(actionKey)) {
            Snap snap = (Snap) getIntent().getSerializableExtra("notification_snap");
            if (snap != null) {
                SnapPlayActivity.invoke(this, snap, -1, getRefer());
            }
        } else if ("ac_push_fans".equals(actionKey)) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
            } else {
                UserInfo userInfo = Session.getInstance().getCurUserInfo();
                LiveUserFansActivity.invoke(mContext, userInfo.uid, mContext.getRefer());
            }
        }
	}

	/**
	 * Polling runs only for logged-in users. onUserChanged schedules it again after a login and
	 * removes pending polls after a logout.
	 */
	private void startLooperContent() {
		if (!Session.getInstance().isLogined()) {
			return;
		}

        new LooperCntTask(this).start(LooperCntContent.class);
	}

	/**
	 * 更新用户未读消息数
	 */
	private void updateUnreadBadge() {
		// Caps the displayed count. For example, 150 unread shows "99+", 42 shows "42", and 0
		// hides the badge. A logged-out user never sees the badge.
		if (!Session.getInstance().isLogined()) {
			mTitleBar.unreadCountView.setVisibility(View.GONE);
		} else {
			long unReadCount = ImUserInfoManager.getInstance().getTotalUnReadCount();
			if (unReadCount > 0) {
				mTitleBar.unreadCountView.setVisibility(View.VISIBLE);
                if (unReadCount > 99) {
                    mTitleBar.unreadCountView.setText(String.format("%1$s+", 99));
                } else {
                    mTitleBar.unreadCountView.setText(String.valueOf(unReadCount));
                }
			} else {
				mTitleBar.unreadCountView.setVisibility(View.GONE);
			}
		}
	}

	private void doNothing() {
	}

	/**
	 * Holds its activity through WeakHandler, so getOwner can return null once the activity is
	 * gone. In that case, or while the activity is finishing, every pending message and callback
	 * is removed instead of dispatched.
	 */
	public static class MainHandler extends WeakHandler<MainActivity> {

		private MainHandler(MainActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = getOwner();
			if (activity == null || activity.isFinishing()) {
				removeCallbacksAndMessages(null);
			} else {
				switch (msg.what) {
				case MSG_IM_LOGIN:
					activity.checkImLogin();
					break;
                    case MSG_VIDEO_LOST_DIALOG:
                        activity.showVideoLostDialog();
                        break;
                    case MSG_LOOPER_CONTENT:
                        activity.startLooperContent();
                        break;
                    case MSG_NETWORK_INIT:
                        activity.resumeDownloads();
                        break;
                    case MSG_UPLOAD:
                        if (Session.getInstance().isLogined()) {
                            activity.startUploadIfLogined();
                        }
                        break;
                    case MSG_SETUP_CACHE:
                        activity.initDelayedTasks();
                        break;
                    // Refreshes the badge, registers the IM listener, clears stored IM messages
                    // once if the flag is set, and schedules the push setup five seconds later
                    // through MSG_PUSH_INIT.
                    case MSG_INIT_DELAYED:
				        MainActivity.refreshUnreadBadge(activity);
                        sendEmptyMessageDelayed(MSG_PUSH_INIT, 5000);
				        activity.registerImListener();
                        if (PrefsUtil.getCommonBooleanPrefs("sp_clear_im_msg", false)) {
					        ImUserInfoManager.getInstance().clearImMsg();
                            PrefsUtil.saveCommonBooleanPrefs("sp_clear_im_msg", false);
                        }
				        break;
                    case MSG_PUSH_INIT:
                        // PushUtil.getInstance() is called only for its side effect of creating
                        // the instance before the application initializes and binds push.
                        PushUtil.getInstance();
                        WaquApplication.getInstance().initPush();
                        WaquApplication.getInstance().bindPush();
                        break;
				case MSG_USER_CHANGED:
					Bundle bundle = msg.getData();
					UserInfo oldUser = (UserInfo) bundle.getSerializable("old_user");
					UserInfo newUser = (UserInfo) bundle.getSerializable("new_user");
					activity.onUserChanged(oldUser, newUser);
					break;
                    case MSG_FACE_VIDEO:
                        // 提示分享短视频
                        Snap faceVideo = (Snap) msg.obj;
                        if (faceVideo != null && activity.mainShareView.getVisibility() == View.GONE) {
                            activity.mainShareView.setFaceVideo(faceVideo);
                            activity.mainShareView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_SHARE_SNAP:
                        Snap snap = (Snap) msg.obj;
                        if (snap != null) {
                            // msg.arg1 is passed through unchanged to the share screen, together
                            // with the snap and a fixed source tag.
                            BlutoothShareActivity.invoke(snap, activity, msg.arg1, "snap_share");
                        }
                        break;
				}
			}
		}

	}

    class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A scroll event that rests exactly on the current page, with a zero offset, counts as
			// a click-driven change. Any other offset or position counts as a slide.
			if (position == currentPage && positionOffset == 0 && positionOffsetPixels == 0) {
                pageSource = CLICK_SOURCE;
			} else {
                pageSource = SLIDE_SOURCE;
			}
		}

		@Override
		public void onPageSelected(int position) {
            // Pauses the neighbours of the newly selected page and then resumes it. For example,
            // moving from page 1 to page 2 of four pauses fragments 1 and 3 and resumes 2.
            // Reselecting the same page pauses nothing.
            if (position - 1 >= 0 && currentPage != position) {
				fragments[position - 1].onFragmentPause();
			}
            if (position + 1 < fragments.length && currentPage != position) {
				fragments[position + 1].onFragmentPause();
			}
			currentPage = position;
            if (currentPage >= 0 && currentPage < fragments.length && fragments[currentPage] != null) {
                fragments[currentPage].onFragmentResume(getReferSeq());
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Serves the prebuilt fragments array instead of creating fragments in getItem, so the pager
	 * always shows the instances built in setupTabs.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public List<String> tabTitles;

		@Override
        public int getCount() {
            // Reads the activity's fragments field, so the count is 0 before the tabs load and
            // follows the array after each rebuild.
            return fragments == null ? 0 : fragments.length;
		}

		@Override
        public Fragment getItem(int position) {
            return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

        // 不保存页面状态
        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no fragment state across configuration
            // changes or process death.
            return null;
        }

	}

	/**
	 * 网络状态变化监听接收器
	 */
	public class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 跳过注册广播时的系统调用
            if (initialNetworkPending) {
				initialNetworkPending = false;
			} else {
				String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // On every later connectivity change, all tasks are paused first. They are
                    // resumed only when connected over Wi-Fi or a fast mobile network and when
                    // automatic resume is enabled. A slow mobile connection therefore leaves them
                    // paused.
                    DownloadTaskManager.getInstance().pauseTasks();
                    if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
                        if (NetworkUtil.isWifiAvailable() || NetworkUtil.isFastMobileNet()) {
                            if (DownloadConfig.isAutoResume()) {
                                DownloadTaskManager.getInstance().resumeTasks();
                            }
                        }
                    }
				}
			}
		}

	}

	public class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with no action, or arriving while the activity is finishing, are ignored.
            // Only the success action leads to any work here.
            if (StringUtil.isNull(action) || isFinishing()) {
				return;
			}

            if ("com.belvilor.general_video_action_share_success".equals(action)) {
                if (PrefsUtil.getCommonIntPrefs("flag_share_type", -1) == 7) {
                    // For share type 7, logs an event tagged with the stored source type. A source
                    // type of 3 gives "target:3", and a missing value gives "target:-1".
                    String refer = "target:"+ PrefsUtil.getCommonIntPrefs("flag_share_source_type", -1);
                    Analytics.getInstance().event("sa", new String[]{refer});
                }

                if (Session.getInstance().isLogined() && PrefsUtil.getCommonIntPrefs("flag_share_type", -1) == 6) {
                    new ShareReportTask().start(1);
				}
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by identity against the title bar views, the create button and
        // the tip. A tap on the tip only hides it.
        if (v == mTitleBar.avatarView) {
            UserCenterActivity.invoke(this, getRefer());
        } else if (v == mTitleBar.searchView) {
            SearchActivity.invoke(this, getRefer());
        } else if (v == createSnapButton) {
            startCreateSnap();
        } else if (v == createSnapTip){
            createSnapTip.setVisibility(View.GONE);
        }
    }

    /**
     * 拍拍首页加号
     */
    private void startCreateSnap() {
        // Checks in order: the device must support editing, then the user must be logged in, and a
        // logged-out user is sent to login only when the network is connected. Only a logged-in
        // user on a supported device reaches material selection.
        if (!EditSupport.isSupported()) {
            CommonUtil.showToast("\u60a8\u7684\u8bbe\u5907\u6682\u4e0d\u652f\u6301\u526a\u8f91\u529f\u80fd");
        } else if (!Session.getInstance().isLogined()) {
            if (NetworkUtil.isConnected(mContext)) {
                LoginControllerActivity.invoke(mContext, 0, "phome", mContext.getString(R.string.login_tip_upload_video), "clive");
            } else {
                CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            }
        } else {
            ChooseMaterialActivity.invoke(mContext, getRefer());
        }
    }

    @Override
    public void onBackPressed() {
        // A visible tip is closed first. Otherwise, two presses within two seconds exit. For
        // example, presses at 10000 and 11500 ms exit, while a second press at 12500 ms only shows
        // the toast again and restarts the window.
        if (createSnapTip.getVisibility() == View.VISIBLE) {
            createSnapTip.setVisibility(View.GONE);
        } else {
            if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                CommonUtil.showToast(getString(R.string.app_exit));
            }
        }

	}

	/**
	 * Both users are dereferenced, so callers must pass non-null values. The tabs, the device info
	 * and the push binding are refreshed on every change, while the IM, polling, upload and avatar
	 * work below runs only when exactly one of the two is a sid user.
	 */
	public void onUserChanged(UserInfo oldUser, UserInfo newUser) {
		loadStatusView.setStatus(0, getRefer());
		new TabListRequest().load(this);
        DeviceInfoManager.getInstance().cancelRequest();
        DeviceInfoManager.getInstance().request(true);

		PrefsUtil.deleteCommonKey("push_identifier_binded");
		/** 绑定推送 */
		new PushBindTask().start();

		if ((oldUser.isSidUser() && !newUser.isSidUser()) ||
				(!oldUser.isSidUser() && newUser.isSidUser())) {
            /** 登陆成功或退出成功 */
            updateUnreadBadge();//用户切换登录后重置未读数
            ImLoginManager.getInstance().logoutIm();
            // The new user is not a sid user, so login work starts. Otherwise the avatar is reset,
            // pending polls are removed and the first-login flag is cleared.
            if (!newUser.isSidUser()) {
                LoginSyncManager.getInstance().sync(null);
                handler.sendEmptyMessageDelayed(MSG_LOOPER_CONTENT, 1000);
                ImageUtil.loadImage(newUser.picAddress, mTitleBar.avatarView);
                UploadHelper.getInstance().startUpload();//登录成功后重新开始上传
            } else {
                mTitleBar.avatarView.setImageResource(R.drawable.ic_user_unlogin);
                handler.removeMessages(MSG_LOOPER_CONTENT);
                PrefsUtil.saveCommonBooleanPrefs("flag_first_login", false);
            }

            new ServiceConfigTask().start(ServiceConfigContent.class);
        }
    }

	public void forceLogout(String msg) {
        // Does nothing while finishing or when there is no current user. The server-side logout is
        // attempted only when connected, while the local logout always runs, with
        // ForceLogoutCallback carrying the message to show.
        if (isFinishing()) {
			return;
		}
        Analytics.getInstance().event("lgout", new String[]{"refer:main_force_finish"});

        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null) {
            if (NetworkUtil.isConnected(this)) {
                AccountAction.getInstance().didLogout(null);
            }
            LogoutHelper.logout(this, userInfo, DeviceUtil.getMacAddress(), new ForceLogoutCallback(this, msg));
        }
    }

    private void showAlert(String alert) {
		// Ignores empty messages and does nothing while the activity is finishing, since showing a
		// dialog on a finishing activity is not allowed.
		if (isFinishing() || StringUtil.isNull(alert)) {
			return;
		}
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(alert);
        dialog.setPositiveButton("\u786e\u8ba4", v -> dismissDialog(dialog, v));
		dialog.show();
	}

    public static void dismissDialog(CommonDialog dialog, View v) {
		dialog.dismiss();
	}

    @Override
    public String getRefer() {
        // Fixed refer tag that this screen passes to every activity it opens and to the load
        // status view.
        return "phome";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Routes the result to the handler chosen by authType. Values other than 2, 3 and 4 send
        // the result nowhere beyond the base class.
        if (authType == 2 || authType == 4) {
			ThirdAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (authType == 3) {
			SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
        // Unregisters the receivers before the activity goes away, removes pending poll messages
        // and drops the handler, then clears singleton state tied to this screen and records when
        // it closed.
        unregisterReceivers();
		if (handler != null) {
			handler.removeMessages(MSG_LOOPER_CONTENT);
			handler = null;
		}
        DeviceInfoManager.getInstance().cancelRequest();
        LandPageManager.clear();
		SensitiveWordManager.getInstance().clearSensitiveWord();
        PrefsUtil.saveCommonStringPrefs("flag_last_request_home_data", String.valueOf(System.currentTimeMillis()));
        Analytics.getInstance().flush();
        if (WqEditInterface.get() != null) {
            WqEditInterface.get().destory();
        }
		super.onDestroy();
	}

    // 刷新当前Fragment数据
    @Override
    public void refreshCurrentFragment() {
        // Uses currentPage directly, so it relies on the fragments having been built by setupTabs.
        fragments[currentPage].refreshData();
    }
}
