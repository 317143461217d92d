/*
 * Lets a user edit their profile page: a pull-to-zoom scroll view shows a photo grid in its header
 * and a PersonalInfoEditView below it. The profile and album either arrive as intent extras or are
 * loaded from the user-center request, and both paths end in setUserInfo. Tapping the add cell or
 * the avatar cell opens a picture chooser; the camera result is cropped, uploaded through
 * UploadLiveControler, and reported back as messages to mHandler. The picture path and the upload
 * type are shared by every step of that chain and survive activity recreation. On finish the
 * possibly changed anchor and album list are returned as the activity result.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.model.UploadLiveData;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalPhotoAdapter;
import com.belvilor.android.general_video.live.selfmedia.content.PersonInfoContent;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalInfoEditView;
import com.belvilor.android.general_video.live.txy.invite_live.CropActivity;
import com.belvilor.android.general_video.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.activitys.PhotoViewPagerActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.pullzoom.PullToZoomScrollViewEx;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the grid's item listener, the skip button's click listener and the callback for saving
 * a new avatar.
 */
public class PersonalInfoEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SaveUserInfoTask.OnSaveUserListener {
    /**
     * Message code posted by uploadPic to open the progress dialog; the other codes mHandler
     * handles, 135 and 134, arrive only after the handler is passed to UploadLiveControler.
     */
    private final static int SHOW_UPLOAD_PIC_DIALOG = 0;

    private Anchor mAnchor;
    private LoadStatusView mStatusView;
    private String mUserId;
    private PersonalInfoEditView mInfoEditView;   /*用户信息编辑view*/
    private TextView mAlbumCoverImg; /*头像和相册封面照片*/
    /**
     * One placeholder of type "add", created in getExtra and reused, so the list only ever holds
     * this same instance as its add cell.
     */
    private PhotoAlbum mAddPhoto; /*添加照片*/
    private PhotoAlbum mCoverPhotoAlbum; /*相册封面*/
    private PersonalPhotoAdapter mPhotoAdapter;
    private ArrayList<PhotoAlbum> mPhotoAlbumList;
    private ChooseCoverPopupWindow mChooseCoverPopupWindow;
    /**
     * Holds the camera output path first, then the cropped image path that uploadPic sends.
     */
    private String mPicPath;
    /**
     * Either "photo" or "avatar", set on each tap before the chooser opens; it picks the upload
     * type and what happens after a successful upload.
     */
    private String mUploadPicType;
    private LinearLayout mContentLayout; /*内容区域*/
    private ProgressDialog mUploadPicDialog;

	/**
	 * Edit mode: launched for result 149, so the caller receives the extras that finish() sets; a
	 * null anchor starts nothing.
	 */
	public static void invoke(Activity context, Anchor anchor, ArrayList<PhotoAlbum> photoAlbum) {
        if (anchor != null) {
            Intent intent = new Intent(context, PersonalInfoEditActivity.class);
            intent.putExtra("extra_anchor", anchor);
            intent.putExtra("photoAlbum", photoAlbum);
            context.startActivityForResult(intent, 149);
        }
    }

    /**
     * Onboarding mode: no result is expected, and initView shows a skip button because userId is
     * present; a null or empty uid starts nothing.
     */
    public static void invoke(Activity context, String uid) {
        if (!StringUtil.isNull(uid)) {
            Intent intent = new Intent(context, PersonalInfoEditActivity.class);
            intent.putExtra("userId", uid);
            context.startActivity(intent);
        }
    }

    @Override
    public String getRefer() {
        return "puser_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_personal_info_edit_view);
        // Extras must be read first, because the album check below and initView depend on
        // mPhotoAlbumList and mUserId.
        getExtra();
        // the system may rebuild the page while the camera or the gallery runs: the photo's path and what it is for come back
        if (savedInstanceState != null) {
            mPicPath = savedInstanceState.getString("pic_path");
            mUploadPicType = savedInstanceState.getString("upload_pic_type");
        }
        initView();
        // A non-empty album from the caller is shown at once without a request; otherwise the
        // profile is fetched by uid.
        if (!CommonUtil.isEmpty(mPhotoAlbumList)) {
            setUserInfo();
        } else {
            loadPersonInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pic_path", mPicPath);
        outState.putString("upload_pic_type", mUploadPicType);
    }

    /**
     * A failed cast is only logged, leaving later fields null; mAddPhoto is built before the
     * casts, so it exists even then.
     */
    private void getExtra() {
        try {
            mUserId = getIntent().getStringExtra("userId");
            mAddPhoto = new PhotoAlbum("add");
            mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
            mPhotoAlbumList = (ArrayList<PhotoAlbum>) getIntent().getSerializableExtra("photoAlbum");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void initView() {
        // A present userId selects onboarding mode: a different title and a skip action; otherwise
        // the plain edit title.
        if (StringUtil.isNotNull(mUserId)) {
            mTitleBar.mTitleContent.setText("完善资料");
            mTitleBar.mAction3.setText("跳过");
            mTitleBar.mAction3.setVisibility(View.VISIBLE);
            mTitleBar.mAction3.setOnClickListener(this);
        } else {
            mTitleBar.mTitleContent.setText("编辑");
        }
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        initScrollView();
    }

    /**
     * 初始化scrollView
     */
    private void initScrollView() {
        // 顶部相册列表
        final PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.view_pull_zoom_scroll_edit);
        // Inflated with no parent, because the scroll view attaches it as its header.
        View headView = LayoutInflater.from(this).inflate(R.layout.include_personal_head_view, null);
        GridView photoAlbumGridView = (GridView) headView.findViewById(R.id.gv_photo_album);
        mPhotoAdapter = new PersonalPhotoAdapter(this, getRefer());
        mPhotoAdapter.setEditMode(true);
        photoAlbumGridView.setAdapter(mPhotoAdapter);
        photoAlbumGridView.setOnItemClickListener(this);
        scrollView.setHeaderView(headView);
        // 头像和封面照
        mAlbumCoverImg = (TextView) LayoutInflater.from(this).inflate(R.layout.include_personal_zoom_view, null);
        scrollView.setZoomView(mAlbumCoverImg);
        // 内容区域
        mContentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setLayoutParams(params);
        scrollView.setScrollContentView(mContentLayout);
        // 初始化属性
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), mPhotoAdapter.getGridItemWidth() + getResources()
                .getDimensionPixelSize(R.dimen.global_padding));
        scrollView.setHeaderLayoutParams(headerLayoutParams);
    }

    /**
     * 刷新相册
     */
    public void notifyPhotoAlbum() {
        if (mPhotoAdapter != null) {
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the skip button is wired to this listener, and skipping still runs finish(), which
        // returns RESULT_OK.
        if (v == mTitleBar.mAction3) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter list directly, so grid cells and list entries must
        // match one to one.
        PhotoAlbum photoAlbum = mPhotoAdapter.getList().get(position);
        if ("add".equals(photoAlbum.type)) {
            mUploadPicType = "photo";
            choosePic();
        } else if ("avatar".equals(photoAlbum.type)) {
            mUploadPicType = "avatar";
            choosePic();
        } else {
            // 查看图片
            ArrayList<PhotoAlbum> photoAlbumList = new ArrayList<PhotoAlbum>();
            for (PhotoAlbum photoTemp : mPhotoAdapter.getList()) {
                if (!"add".equals(photoTemp.type)) {
                    photoAlbumList.add(photoTemp);
                }
            }
            PhotoViewPagerActivity.invoke(this, photoAlbumList, position);
        }
    }

    /**
     * 选择照片
     */
    private void choosePic() {
        // The popup is built once and reused; each camera pick makes a fresh file name from the
        // current milliseconds, e.g. cover dir + "123456.jpg".
        if (mChooseCoverPopupWindow == null) {
            mChooseCoverPopupWindow = new ChooseCoverPopupWindow(PersonalInfoEditActivity.this);
            mChooseCoverPopupWindow.setOnSelectFromCameraListener(() -> {
                mPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
                File mPhotoFile = new File(mPicPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight to this file, so on return the path in mPicPath is
                // checked instead of the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(intent, 130);
            });
        }
        mChooseCoverPopupWindow.show();
    }

    private void setStatus(int status) {
        mStatusView.setStatus(status, getRefer());
    }

    private void loadPersonInfo() {
        new GsonRequestWrapper<PersonInfoContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // Onboarding mode asks for mUserId; edit mode needs mAnchor, which invoke
                // guarantees is non-null.
                pb.append("showUid", StringUtil.isNotNull(mUserId) ? mUserId : mAnchor.uid);
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_CENTER);
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                // Auth failures go down the same path as other errors, so the status view treats
                // them alike.
                onError(statusCode, null);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                // Status 4 is shown when the device is connected and 2 when it is not; success
                // shows 3.
                setStatus(NetworkUtil.isConnected(mContext) ? 4 : 2);
            }

            @Override
            protected void onSuccess(PersonInfoContent response) {
                if (response != null && response.success && response.user != null) {
                    mAnchor = response.user;
                    //设置昵称
                    if (StringUtil.isNull(mUserId)) {
                        mTitleBar.mTitleContent.setText(mAnchor.nickName);
                    }
                    // Cleared first because setUserInfo adds the editor view again, so a reload
                    // never stacks two copies.
                    mContentLayout.removeAllViews();
                    setStatus(3);
                    if (mPhotoAlbumList == null) {
                        mPhotoAlbumList = new ArrayList<PhotoAlbum>();
                    }
                    // The list instance is kept, possibly the one from the extras, and its
                    // contents are replaced by the response album.
                    mPhotoAlbumList.clear();
                    mPhotoAlbumList.addAll(response.photoAlbum);
                    setUserInfo();
                } else {
                    setStatus(4);
                }
            }
        }.start(PersonInfoContent.class);
    }

    /**
     * The editor view is created once and reused, but it is added to the content layout on every
     * call, so callers must start from an empty layout.
     */
    private void setUserInfo() {
        setPhotoAlbum();
        if (mInfoEditView == null) {
            mInfoEditView = new PersonalInfoEditView(PersonalInfoEditActivity.this);
        }
        mInfoEditView.setAnchor(mAnchor);
        mContentLayout.addView(mInfoEditView);
    }

    private void setPhotoAlbum() {
        if (mPhotoAlbumList == null) {
            mPhotoAlbumList = new ArrayList<PhotoAlbum>();
        }
        // The add cell is appended only when fewer than four entries exist: two photos give
        // [photo, photo, add], four photos give no add cell.
        if (mPhotoAlbumList.size() < 4) {
            mPhotoAlbumList.add(mAddPhoto);
        }
        mPhotoAdapter.setAnchor(mAnchor);
        mPhotoAdapter.setList(mPhotoAlbumList);
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; mPicPath and mUploadPicType keep their values until the
        // next pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图库选择
                case 129:
                    if (data != null) {
                        // A gallery pick has no local file, so the crop screen receives the uri
                        // and an empty path.
                        Uri uri = data.getData();
                        if (uri == null) {
                            CommonUtil.showToast(PersonalInfoEditActivity.this, "选择图片失败，请重新选择", Toast.LENGTH_SHORT);
                        } else {
                            CropActivity.invoke(PersonalInfoEditActivity.this, uri, "",false,true);
                            LogUtil.d("choose dynamic pic = " + uri.getPath());
                        }
                    }
                    break;
                // 拍照
                case 130:
                    // The file must exist, because a camera app can report success without having
                    // written the output.
                    if (!StringUtil.isNull(mPicPath) && new File(mPicPath).exists()) {
                        LogUtil.d("choose dynamic pic = " + mPicPath);
                        CropActivity.invoke(PersonalInfoEditActivity.this, Uri.fromFile(new File(mPicPath)), mPicPath,false,true);
                    } else {
                        CommonUtil.showToast(PersonalInfoEditActivity.this, "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
                    }
                    break;
                // 裁剪之后页面
                case 131:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                        	//上传图片
                        	mPicPath = extras.getString("crop_img_path");
                            uploadPic();
                        }
                    }
                    break;
                // 编辑页面返回
                case 148:
                    // The nickname and signature come from the session's current user, not from
                    // the result intent; mInfoEditView is expected to be set by then.
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null) {
                        mAnchor.nickName = userInfo.nickName;
                        mAnchor.autograph = userInfo.signature;
                    }
                    mInfoEditView.setAnchor(mAnchor);
                    // the title shows one's own nickname, as the load set it
                    if (StringUtil.isNull(mUserId)) {
                        mTitleBar.mTitleContent.setText(mAnchor.nickName);
                    }
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic() {
        // The dialog is opened through the handler so that it runs on the main thread like the
        // later result messages.
        if (StringUtil.isNotNull(mPicPath)) {
            mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
            // Upload slot 0 is stopped before this picture is queued at position 0.
            UploadHelper.getInstance().stop(0);
            UploadLiveData uploadLiveData = new UploadLiveData();
            uploadLiveData.pos = 0;
            uploadLiveData.path = mPicPath;
            // Album uploads are tagged explicitly; an avatar keeps the data object's default type.
            if (!"avatar".equals(mUploadPicType)) {
                uploadLiveData.type = UploadLiveData.UPLOAD_ALBUM;
            }
            UploadLiveControler.getInstance().addContent(uploadLiveData);
            // The handler is registered with the controller so that the success and failure
            // messages reach this activity.
            UploadLiveControler.getInstance().setHandler(mHandler);
            UploadHelper.getInstance().startUploadLive();
        }
    }

    /**
     * Runs on the main thread; for the dialog message there is no bundle, so getData() gives an
     * empty one and uploadLiveData is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final UploadLiveData uploadLiveData = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
            switch (msg.what) {
                case SHOW_UPLOAD_PIC_DIALOG:
                    if (!isFinishing()) {
                        mUploadPicDialog = MProgressDialog.dialog(mContext, "正在上传图片...");
                    }
                    break;
                // 上传成功
                case 135:
                    // Checked against isFinishing so a dialog is not dismissed on a closing
                    // window.
                    if (mUploadPicDialog != null && !isFinishing()) {
                        mUploadPicDialog.dismiss();
                    }
                    // Success is acted on only when the payload and the type exist: an avatar is
                    // saved to the profile, and an album photo goes into the grid.
                    if (uploadLiveData != null && mUploadPicType != null) {
                        switch (mUploadPicType) {
                            case "avatar":
                                new SaveUserInfoTask().saveUserInfo(mContext, uploadLiveData.path, mAnchor.nickName, mAnchor.autograph, mAnchor.gender, getRefer(),
                                        PersonalInfoEditActivity.this);
                                break;
                            case "photo":
                                addNewPhoto(uploadLiveData);
                                break;
                        }
                    }
                    UploadHelper.getInstance().startUpload();
                    break;
                // 上传失败
                case 134:
                    if (mUploadPicDialog != null && !isFinishing()) {
                        mUploadPicDialog.dismiss();
                    }
                    CommonUtil.showToast("图片上传失败");
                    UploadHelper.getInstance().startUpload();
                    break;
            }
        }
    };

    /**
     * Builds the grid entry from the upload result, using its msg field as the photo id.
     */
    private void addNewPhoto(UploadLiveData uploadLiveData) {
        PhotoAlbum photoAlbum = new PhotoAlbum("photo");
        photoAlbum.bigUrl = uploadLiveData.bigUrl;
        photoAlbum.smallUrl = uploadLiveData.smallUrl;
        photoAlbum.id = uploadLiveData.msg;
        if (mPhotoAdapter != null) {
            // Placement by add-cell index: at -1 the photo and then the add cell go at the end; at
            // 3 the add cell is replaced, so [p,p,p,add] becomes [p,p,p,p]; otherwise the photo
            // goes before it, turning [p,add] into [p,p,add].
            int indexOfAdd = getAddBtnIndex();
            if (indexOfAdd == -1) {
                mPhotoAdapter.getList().add(photoAlbum);
                mPhotoAdapter.getList().add(mAddPhoto);
            } else {
                if (indexOfAdd == 3) {
                    mPhotoAdapter.getList().remove(indexOfAdd);
                }
                mPhotoAdapter.getList().add(indexOfAdd, photoAlbum);
            }
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan returning the first add cell's index, or -1 when there is none.
     */
    private int getAddBtnIndex() {
        int size = mPhotoAdapter.getList().size();
        for (int i = 0; i < size; i++) {
            if ("add".equals(mPhotoAdapter.getList().get(i).type)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void finish() {
        // Every finish, whether skip or back, returns RESULT_OK with the current anchor and album
        // list to the caller started by the 149 request.
        Intent intent = new Intent();
        intent.putExtra("extra_anchor", mAnchor);
        if (mCoverPhotoAlbum != null) {
            mPhotoAlbumList.add(mCoverPhotoAlbum);
        }
        intent.putExtra("photoAlbum", mPhotoAlbumList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender) {
        if (mPhotoAdapter != null) {
            PhotoAlbum photoAlbum = mPhotoAdapter.getList().get(0);
            photoAlbum.smallUrl = picAddress;
            photoAlbum.bigUrl = picAddress;
            mPhotoAdapter.notifyDataSetChanged();
        }
        mAnchor.picAddress = picAddress;
    }
}
