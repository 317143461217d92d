/*
 * Screen where an anchor starts a live show. The title and a cover are chosen here: the cover
 * comes from the poster list passed in, from LiveCoverPicActivity, or from a camera or gallery
 * picture that is cropped and uploaded through UploadLiveControler. Pressing the start action
 * first creates a chat group if IM is logged in, then CreateSessionTask and, if that succeeds,
 * StartLiveTask, and finally opens AvLiveActivity as host. mCoverPath, mPhotoPath and the title
 * survive a rebuild through onSaveInstanceState. mProgressDialog is shared by the upload and start
 * flows.
 */
package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.model.Poster;
import com.belvilor.android.general_video.live.model.UploadLiveData;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.general_video.live.txy.invite_live.task.CreateSessionTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.StartLiveTask;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * 开播准备: 填写直播标题, 选封面 (海报库, 或拍照/相册裁剪后上传), 建直播间的聊天群, 即时创建直播 (CreateSessionTask, 时间 "0") 后开启 (StartLiveTask),
 * 进入自己的直播间
 */
public class InviteLiveActivity extends BaseActivity implements CreateSessionTask.CreateSeesionListener, StartLiveTask.StartLiveListener {

	private EditText mLiveNameEdt;
	private ImageView mCoverIv;
	private ProgressDialog mProgressDialog;
	private ArrayList<Poster> mPosters;
	/**
	 * The cover sent with the new live: a poster URL or an uploaded poster's path. It is empty
	 * until something is chosen.
	 */
	private String mCoverPath = "";
	/**
	 * The file that the camera was told to write to, checked when the camera returns.
	 */
	private String mPhotoPath = "";
	private ChooseCoverPopupWindow mChooseCoverPopupWindow;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteLiveActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 开播前检查 (BeforeLiveTask) 通过后进入
	 */
	public static void invoke(Context context, LivePosterAvailableContent content) {
		Intent intent = new Intent(context, InviteLiveActivity.class);
		// A null content passes a null list, and the activity then starts without posters.
		intent.putExtra("extra_posters", content == null ? null : content.posters);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("开始直播");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("开播");
		mTitleBar.setActionVisible(true);
		root.addView(mTitleBar);
		mLiveNameEdt = new EditText(this);
		mLiveNameEdt.setHint("给直播写个标题吧");
		root.addView(mLiveNameEdt);
		// 封面: 海报库里的默认海报 (没有时第一张), 点击到海报库另选
		mCoverIv = new ImageView(this);
		root.addView(mCoverIv, new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 120), ScreenUtil.dip2px(this, 120)));
		mPosters = (ArrayList<Poster>) getIntent().getSerializableExtra("extra_posters");
		if (mPosters != null) {
			// Each poster with default_status 1 overwrites the cover, and the first poster fills
			// an empty one. For example, with A(0), B(1), C(1) the cover goes A, then B, then C,
			// so the last default poster wins; with no default poster, the first one is used.
			for (Poster poster : mPosters) {
				if (poster.default_status == 1 || StringUtil.isNull(mCoverPath)) {
					mCoverPath = poster.url;
				}
			}
		}
		// the system may rebuild the page while the camera runs: its photo's path, the cover chosen and the title typed come back
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("photo_path");
			mCoverPath = savedInstanceState.getString("cover_path");
			mLiveNameEdt.setText(savedInstanceState.getString("live_name"));
		}
		ImageLoaderUtil.loadImage(mCoverPath, mCoverIv, R.drawable.bg_video_loading);
		mCoverIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The library opens with the current list and cover. Its result comes back under
				// REQUEST_COVER in onActivityResult.
				LiveCoverPicActivity.invoke(InviteLiveActivity.this, mPosters, mCoverPath);
			}
		});
		TextView uploadTv = new TextView(this);
		uploadTv.setText("上传封面");
		uploadTv.setOnClickListener(v -> chooseCover());
		root.addView(uploadTv);
		setContentView(root);
		mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createLive();
			}
		});
	}

	private void createLive() {
		final String name = mLiveNameEdt.getText().toString().trim();
		// The title is required; a blank title stops here before any dialog or request.
		if (StringUtil.isNull(name)) {
			CommonUtil.showToast(this, "请填写直播标题", Toast.LENGTH_SHORT);
			return;
		}
		mProgressDialog = MProgressDialog.dialog(this, "正在开启直播");
		// 开播一旦发出就会开成: 不能在半路退出
		mProgressDialog.setCancelable(false);
		// 直播间的聊天群由主播创建, 建群失败时 (或 IM 未登录) 直播没有聊天
		if (!ImLoginManager.getInstance().hasLogin()) {
			createSession(name, "");
			return;
		}
		// Creates a "ChatRoom" group with no initial members, named after the title. Both
		// callbacks go on to createSession, so the start never stops at this step.
		TIMGroupManager.getInstance().createGroup("ChatRoom", new ArrayList<String>(), name, new TIMValueCallBack<String>() {
			@Override
			public void onError(int code, String desc) {
				createSession(name, "");
			}

			@Override
			public void onSuccess(String groupId) {
				createSession(name, groupId);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("photo_path", mPhotoPath);
		outState.putString("cover_path", mCoverPath);
		outState.putString("live_name", mLiveNameEdt.getText().toString());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The library returns both the possibly changed poster list and the chosen cover.
		if (requestCode == LiveCoverPicActivity.REQUEST_COVER && resultCode == RESULT_OK && data != null) {
			mPosters = (ArrayList<Poster>) data.getSerializableExtra(LiveCoverPicActivity.EXTRA_POSTERS);
			mCoverPath = data.getStringExtra(LiveCoverPicActivity.EXTRA_COVER);
			ImageLoaderUtil.loadImage(mCoverPath, mCoverIv, R.drawable.bg_video_loading);
		} else if (resultCode == RESULT_OK && requestCode == 129 && data != null && data.getData() != null) {
			CropActivity.invoke(this, data.getData(), "", true);
		} else if (resultCode == RESULT_OK && requestCode == 130 && new File(mPhotoPath).exists()) {
			CropActivity.invoke(this, Uri.fromFile(new File(mPhotoPath)), mPhotoPath, true);
		} else if (resultCode == RESULT_OK && requestCode == 131 && data != null) {
			// Request 131 is the crop result; its "crop_img_path" is uploaded.
			uploadCover(data.getStringExtra("crop_img_path"));
		}
	}

	/**
	 * 新封面: 拍照 (存在直播封面目录) 或从相册选, 裁剪后上传
	 */
	private void chooseCover() {
		if (mChooseCoverPopupWindow == null) {
			mChooseCoverPopupWindow = new ChooseCoverPopupWindow(this);
			// The popup is built once, and its camera handler is attached only then.
			mChooseCoverPopupWindow.setOnSelectFromCameraListener(() -> {
				// A timestamp in milliseconds names each photo, so every capture gets a new file.
				mPhotoPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
				startActivityForResult(intent, 130);
			});
		}
		mChooseCoverPopupWindow.show();
	}

	/**
	 * 裁剪后的封面作为海报上传 (UploadLiveControler), 成功后用作本次直播的封面
	 */
	private void uploadCover(String path) {
		mProgressDialog = MProgressDialog.dialog(this, "正在上传封面");
		// Order matters: other uploads are stopped, the cover is queued, the handler is set, and
		// then the live upload starts. The handler restarts the general uploads when the cover
		// upload ends.
		UploadHelper.getInstance().stop(0);
		UploadLiveData cover = new UploadLiveData();
		cover.path = path;
		cover.type = UploadLiveData.UPLOAD_LIVE_POSTER;
		UploadLiveControler.getInstance().addContent(cover);
		UploadLiveControler.getInstance().setHandler(mUploadHandler);
		UploadHelper.getInstance().startUploadLive();
	}

	private final Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UploadLiveData cover = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
			// Only codes 134, 135 and 136 end the upload. Any other message leaves the dialog up
			// and changes nothing.
			if (msg.what != 134 && msg.what != 135 && msg.what != 136) {
				return;
			}
			MProgressDialog.dismiss(mProgressDialog);
			UploadHelper.getInstance().startUpload();
			// Only code 135 with a successful cover counts as success. The other two ending codes
			// show the failure toast.
			if (msg.what == 135 && cover != null && cover.success) {
				mCoverPath = cover.path;
				ImageLoaderUtil.loadImage(mCoverPath, mCoverIv, R.drawable.bg_video_loading);
				// the new poster joins the library the cover opens
				Poster poster = new Poster();
				// The new poster takes its id from the upload's msg field and its URL from the
				// uploaded path.
				poster.id = cover.msg;
				poster.url = cover.path;
				if (mPosters == null) {
					mPosters = new ArrayList<>();
				}
				mPosters.add(poster);
			} else {
				CommonUtil.showToast(mContext, "上传封面失败，请重试", Toast.LENGTH_SHORT);
			}
		}
	};

	private void createSession(String name, String chatRoomId) {
		// The "0" fills the time argument of the session request, and chatRoomId is empty when no
		// group was created.
		new CreateSessionTask(this, mCoverPath, name, "0", chatRoomId, true, null, "tencent", true, false, false, false, this)
				.start(Request.Method.POST, LiveUserInfoContent.class);
	}

	@Override
	public void onCreateSessionSuccess(LiveUserInfoContent content) {
		// Only a successful result that contains a Live moves on to starting it. Any other result
		// goes to onStartFail.
		if (content != null && content.success && content.live != null) {
			new StartLiveTask(this, content.live, "tencent", this).start(Request.Method.POST, LiveUserInfoContent.class);
		} else {
			onStartFail(content);
		}
	}

	@Override
	public void onCreateSessionFail() {
		// A request failure closes the dialog without a message.
		MProgressDialog.dismiss(mProgressDialog);
	}

	/**
	 * 开启成功: 主播进入自己的直播间 (记下 lsid, 以便回到直播)
	 */
	@Override
	public void onStartLiveSuccess(LiveUserInfoContent content) {
		if (content != null && content.success && content.live != null) {
			MProgressDialog.dismiss(mProgressDialog);
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null) {
				// The lsid is saved for the current user under "live_lsid" before the room opens.
				PrefsUtil.setLiveLsid(userInfo, "live_lsid", content.live.lsid);
			}
			// Opens the room as host with the started Live, then closes this screen.
			AvLiveActivity.invoke(this, true, content.live, getRefer(), 0);
			finish();
		} else {
			onStartFail(content);
		}
	}

	@Override
	public void onStartLiveFail() {
		MProgressDialog.dismiss(mProgressDialog);
	}

	/**
	 * Shared by both steps: shows the server's message, or a fixed one if there is none, and the
	 * screen stays open so the user can retry.
	 */
	private void onStartFail(LiveUserInfoContent content) {
		MProgressDialog.dismiss(mProgressDialog);
		CommonUtil.showToast(this, content != null && StringUtil.isNotNull(content.msg) ? content.msg : "开启直播失败，请稍后重试", Toast.LENGTH_LONG);
	}

	@Override
	public String getRefer() {
		return "pinvite_live";
	}
}
