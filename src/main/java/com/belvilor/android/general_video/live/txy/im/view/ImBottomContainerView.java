/*
 * Builds the chat input bar, which has a text field, an emoji pager and a media panel, and turns
 * what the user enters into TIMMessage objects handed to SendMsgListener. Text goes from the send
 * button straight through sendText. Pictures take a round trip through other activities started on
 * the hosting Activity, which has to pass its results back to onActivityResult. A picked or
 * captured image first goes to PhotoPreviewActivity, and only the path that the preview returns is
 * sent by sendPicMsg. These paths cast mContext to Activity, so a context of any other type fails
 * there with a ClassCastException.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.activity.PhotoPreviewActivity;
import com.belvilor.android.general_video.live.txy.im.adapter.EmojiAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 聊天底部输入栏：文字、表情、图片和拍照消息的发送
 */
public class ImBottomContainerView extends LinearLayout implements View.OnClickListener {
    /**
     * Request codes for the three activity round trips. onActivityResult tells the results apart
     * by them, so the values must stay distinct.
     */
    private static final int FOR_SELECT_PHOTO = 100;
    private static final int FOR_START_CAMERA = 101;
    private static final int FOR_PHOTO_PREVIEW = 102;

    // 监听接口

    /**
     * 发送消息回调接口
     */
    public interface SendMsgListener {

        /**
         * sendTextMessage 方法发送一条文字消息
         *
         * @param msg 文字消息
         */
        void senTextMsg(TIMMessage msg);

        /**
         * sendImageMessage 方法发送一条图片消息
         *
         * @param msg 图片消息
         */
        void senImageMsg(TIMMessage msg);
    }

    Context mContext;

    LinearLayout mEmojLayout;// 表情的的父容器

    LinearLayout mMediaLayout;// 更多,选择图片,开启相机 的的父容器

    private TextView mSendTv;// 发消息

    ViewPager mEmojViewPager;// 表情view的ViewPager

    EditText mInputEdit;// 输入框 的EditText实现

    private ImageButton mEmojBtn;// 表情和软键盘 切换按钮

    private ImageButton mPicAddBtn;// 更多

    private Button mChoosePicBtn, mPhotoBtn;// 更多 图片， 照相.

    private InputMethodManager inputKeyBoard;

    /**
     * File path given to the camera as its output. It has to survive until the camera result
     * returns, so it is kept in the saved instance state.
     */
    private String mStrPhotoPath;

    /**
     * With no listener, both text and picture messages are built but never passed on.
     */
    private SendMsgListener mListener;// 消息发送监听接口；交给调用者去实现；

    /**
     * Emoji file names, one inner list per grid page of the pager.
     */
    private List<List<String>> emojis;
    /**
     * Adapters in grid order. Because the pager starts with a blank page, a grid's index here is
     * its pager position minus one.
     */
    List<EmojiAdapter> emojiAdapters;
    /**
     * Starts at 0, which matches the first grid that the pager opens on. onPageSelected keeps it
     * in step, and the grid click handler picks its adapter by it.
     */
    int mCurrentEmjoTab;// 当前表情的tab索引

    public void setOnSendMsgListener(SendMsgListener l) {
        mListener = l;
    }

    public ImBottomContainerView(Context context) {
        super(context);
        init(context);
    }

    public ImBottomContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ImBottomContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The views must be found before setListeners, initViewPager and initPhotoBtn use them, so
     * those three calls come last.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.live_im_bottom_container_view, this);
        mEmojLayout = (LinearLayout) findViewById(R.id.ll_emojis);
        mMediaLayout = (LinearLayout) findViewById(R.id.ll_media);
        mEmojBtn = (ImageButton) findViewById(R.id.btn_emoji);
        mPicAddBtn = (ImageButton) findViewById(R.id.btn_media_pls);
        mSendTv = (TextView) findViewById(R.id.tv_send_msg);
        mInputEdit = (EditText) findViewById(R.id.et_msg_input);

        mEmojViewPager = (ViewPager) findViewById(R.id.v_emoj_view_pager);


        mPhotoBtn = (Button) findViewById(R.id.btn_camera);
        mChoosePicBtn = (Button) findViewById(R.id.btn_send_photo);

        inputKeyBoard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        setListeners();
        initViewPager();
        initPhotoBtn();
    }

    /**
     * The camera row is hidden only for a live creator who is not a sid user inside
     * AvLiveActivity, and shown in every other case. Any exception while reading the session is
     * logged, and the row's visibility stays as the layout set it.
     */
    private void initPhotoBtn() {
        try {
            UserInfo session = Session.getInstance().getUserInfo();
            if (mContext instanceof AvLiveActivity && !session.isSidUser() && session.isLiveCreater) {
                findViewById(R.id.ll_carema).setVisibility(GONE);
            }else{
                findViewById(R.id.ll_carema).setVisibility(VISIBLE);
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Collapses both the emoji and media panels without touching the text or the keyboard.
     */
    public void initBottomView(){
        mEmojLayout.setVisibility(View.GONE);
        mMediaLayout.setVisibility(View.GONE);
    }

    private void setListeners() {
        mEmojBtn.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mPicAddBtn.setOnClickListener(this);
        mChoosePicBtn.setOnClickListener(this);
        mPhotoBtn.setOnClickListener(this);
        // Tapping the text field also closes both panels, so the keyboard does not stack under an
        // open panel.
        mInputEdit.setOnClickListener(this);
    }

    /** the system may rebuild the chat while the camera runs: the photo's path comes back with the view */
    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state and the photo path go into one Bundle under the keys "super" and
        // "photo_path".
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putString("photo_path", mStrPhotoPath);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState. The parent gets back its
        // own state, which was stored under "super".
        mStrPhotoPath = ((Bundle) state).getString("photo_path");
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
    }

    /**
     * 处理照相、选择图片和图片预览的返回结果
     */
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FOR_START_CAMERA) {

                // Opens the preview only when the camera actually wrote a file at the saved path.
                if (!StringUtil.isNull(mStrPhotoPath)) {
                    File f = new File(mStrPhotoPath);
                    if (f != null && f.exists()) {
                        PhotoPreviewActivity.invoke((Activity) mContext, mStrPhotoPath, FOR_PHOTO_PREVIEW);
                    }
                }
            } else if (requestCode == FOR_SELECT_PHOTO) {
                // A null path, from a failed lookup or an answer holding no picture, ends the flow
                // without a preview.
                String path = getPicPathFromData(data);
                if (path != null) {
                    PhotoPreviewActivity.invoke((Activity) mContext, path, FOR_PHOTO_PREVIEW);
                }
            } else if (requestCode == FOR_PHOTO_PREVIEW) {
                // The preview hands back the final path in the "filePath" extra. Nothing is sent
                // without a listener or a path.
                if (data != null && mListener != null) {
                    String strPath = data.getStringExtra("filePath");
                    if (strPath != null) {
                        sendPicMsg(strPath);
                    }
                }
            }
        }
    }

    /**
     * 发送一条图片消息
     *
     * @param path 图片路径
     */
    private void sendPicMsg(String path) {
        // The message is passed on only when adding the image element returns 0. The custom
        // ImExtUserInfo element then follows the image in the same message.
        if (mListener != null) {
            TIMMessage msg = new TIMMessage();
            TIMImageElem elem = new TIMImageElem();
            elem.setLevel(1);//图片级别
            elem.setPath(path);
            if (msg.addElement(elem) == 0) {
                msg.addElement(new ImExtUserInfo().getCustomExtElem());
                mListener.senImageMsg(msg);
            }
        }
    }

    /**
     * 从返回的数据中获取图片路径
     *
     * @param data 返回的Intent
     * @return 图片路径，获取失败时为null
     */
    @SuppressWarnings("deprecation")
    private String getPicPathFromData(Intent data) {
        // Some pickers return no Uri, only a Bitmap in the "data" extra. That bitmap is inserted
        // into MediaStore to get a Uri that can be queried. An answer with neither (the play page
        // opened from a share card answers this code too) holds no picture.
        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            Bitmap image = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (image == null) {
                return null;
            }
            // insertImage returns the new entry's Uri as a string. That Uri is then queried below
            // like a picked one.
            selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), image, null, null));
        }

        String selectedImagePath = null;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row as the file path. Any exception here, a null
            // cursor included, returns null instead of throwing. The cursor is closed in every
            // case.
            cursor = cr.query(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            selectedImagePath = cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return selectedImagePath;
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard and closes the media panel. The emoji panel is shown through a post
        // delayed by 50 ms, and pressing the button while the panel is already open leaves it
        // open.
        if (mEmojBtn == v) {// 表情按钮
            hideMsgIputKeyboard();// 隐藏输入键盘

            if (mEmojLayout.getVisibility() != View.VISIBLE) {

                mEmojLayout.postDelayed(new Runnable() {
                    public void run() {
                        mEmojLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);

            }
            mMediaLayout.setVisibility(View.GONE);

        } else if (mSendTv == v) {// 发送按钮
            mEmojLayout.setVisibility(View.GONE);
            mMediaLayout.setVisibility(View.GONE);

            // The field is cleared after every send press, whether or not sendText passed a
            // message on.
            sendText(mInputEdit.getText().toString());

            mInputEdit.setText("");
        } else if (mPicAddBtn == v) {
            // Mirrors the emoji button: keyboard hidden, media panel shown after 50 ms, emoji
            // panel closed.
            hideMsgIputKeyboard();// 隐藏输入键盘

            if (mMediaLayout.getVisibility() != View.VISIBLE) {
                mMediaLayout.postDelayed(new Runnable() {
                    public void run() {
                        mMediaLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
            mEmojLayout.setVisibility(View.GONE);
        } else if (mChoosePicBtn == v) {
            selectPhoto();
        } else if (mPhotoBtn == v) {
            startCamera();
        } else if(mInputEdit == v){
            mEmojLayout.setVisibility(View.GONE);
            mMediaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 上传图片功能
     */
    private void selectPhoto() {
        // Opens the system picker over external-storage images. The result returns under
        // FOR_SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) mContext).startActivityForResult(intent, FOR_SELECT_PHOTO);
    }

    /**
     * 编辑框处理消息文字或表情的真正发送。
     *
     * @param msgText 消息文字
     */
    private void sendText(String msgText) {
        // Empty text, as judged by StringUtil.isNull, sends nothing.
        if (!StringUtil.isNull(msgText)) {
            // The limit counts UTF-8 bytes, not characters. 1024 ASCII letters pass, while 400
            // Chinese characters, at 3 bytes each, take 1200 bytes and are refused with a toast.
            // An encoding exception also drops the text.
            try {
                //最大的发送字节数 1024
                if(msgText.getBytes("utf8").length > 1024){
                    CommonUtil.showToast(mContext,"消息太长，最多1024个字符",Toast.LENGTH_SHORT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            TIMMessage msg = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(msgText);


            // The same rule as for pictures applies: the ImExtUserInfo element is added and the
            // listener called only when adding the text element returns 0.
            if (msg.addElement(elem) == 0) {
                msg.addElement(new ImExtUserInfo().getCustomExtElem());
                if (mListener != null) {
                    mListener.senTextMsg(msg);
                }

            }
        }

    }

    /**
     * 当编辑的软键盘弹起时隐藏它
     */
    private void hideMsgIputKeyboard() {
        // Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view
        // holds focus, which supplies the window token. Flag 2 is
        // InputMethodManager.HIDE_NOT_ALWAYS.
        if (((Activity) mContext).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && ((Activity) mContext).getCurrentFocus() != null) {
            inputKeyBoard.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 2);

        }
    }

    /**
     * 捕捉照片
     */
    private void startCamera() {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage, the camera is not started and a toast is shown
        // instead.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 调用系统照相机.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 创建目录.
                File file2 = new File(FileHelper.getUpLoadImagesDir());
                // The upload directory must exist before the camera is told to write a file into
                // it.
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                // The name comes from getFileName, so two shots taken within the same second get
                // the same path. The path is stored before the camera starts so onActivityResult
                // can find the file.
                mStrPhotoPath = FileHelper.getUpLoadImagesDir() + getFileName() + ".jpg";
                Uri imageUri = Uri.fromFile(new File(mStrPhotoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                ((Activity) mContext).startActivityForResult(intent, FOR_START_CAMERA);
            } catch (Exception e) {
                // Any failure while creating the file or launching the camera ends in this toast
                // and nothing else.
                CommonUtil.showToast(mContext, "启动照相机失败", Toast.LENGTH_SHORT);
            }
        } else {
            CommonUtil.showToast(mContext, "sd卡不存在", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 生成文件名
     *
     * @return 以当前时间命名的文件名
     */
    @SuppressLint("SimpleDateFormat")
    private String getFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }


    // 初始化表情ViewPager
    private void initViewPager() {


        // The pager holds a blank page, then one GridView per emoji page, then another blank page.
        // For n emoji pages that makes n + 2 pager pages.
        EmojiUtil.getInstace().initData();
        emojis = EmojiUtil.getInstace().mEmojiPageList;
        final List<View> list = new ArrayList<View>();


        // 添加一个空的 作为第一页.
        View view0 = new View(mContext);
        view0.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        list.add(view0);
        emojiAdapters = new ArrayList<EmojiAdapter>();
        for (int i = 0; i < emojis.size(); i++) {

            GridView gridView = new GridView(mContext);
            EmojiAdapter adapter = new EmojiAdapter(mContext, emojis.get(i));
            gridView.setAdapter(adapter);
            emojiAdapters.add(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is chosen by mCurrentEmjoTab rather than taken from parent, so
                    // the click relies on onPageSelected having updated the tab for the visible
                    // grid.
                    String filename = (String) emojiAdapters.get(mCurrentEmjoTab).getItem(position);
                    // The delete key is one of the grid's items. It removes text before the caret
                    // instead of inserting an emoji.
                    if (filename.equals("EMOJI_DELETE_NAME")) {
                        if (!TextUtils.isEmpty(mInputEdit.getText())) {

                            // Deleting needs the caret past position 0. With the caret at the very
                            // start, nothing is removed.
                            int selection = mInputEdit.getSelectionStart();
                            String text = mInputEdit.getText().toString();
                            if (selection > 0) {
                                // When the character before the caret is "]", it deletes back to
                                // the "[" before it so that a whole "[...]" emoji token goes at
                                // once. For example, "hi[smile]" with the caret at 9 becomes "hi".
                                String text2 = text.substring(selection - 1, selection);
                                if ("]".equals(text2)) {
                                    int start = text.lastIndexOf("[", selection - 1);
                                    int end = selection;
                                    // 没有配对的"["时按普通字符删除
                                    if (start >= 0) {
                                        mInputEdit.getText().delete(start, end);
                                        return;
                                    }
                                }
                                mInputEdit.getText().delete(selection - 1, selection);
                            }
                        }
                    } else {

                        // addEmoji returns null when it cannot build a span, and then nothing is
                        // added. A span that is built always goes at the end of the text, not at
                        // the caret.
                        SpannableString ss = EmojiUtil.getInstace().addEmoji(mContext, filename);

                        if (ss != null) {
                            mInputEdit.append(ss);
                        }
                    }
                }
            });
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            // Seven columns per row. Each grid fills the pager's width and wraps its height to its
            // rows.
            gridView.setNumColumns(7);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            list.add(gridView);
        }

        // 添加一个空的 作为最后一页
        View view1 = new View(mContext);
        view1.setBackgroundColor(Color.TRANSPARENT);
        list.add(view1);
        mEmojViewPager.setAdapter(new ViewPagerAdapter(list));

        // Opens on the first grid, skipping the blank leading page.
        mEmojViewPager.setCurrentItem(1);
        mEmojViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 1 maps to tab 0. When a blank end page is selected, the pager jumps
                // back to the nearest grid: position 0 goes to 1, and position n + 1 goes to n.
                // That second selection updates mCurrentEmjoTab again.
                mCurrentEmjoTab = position - 1;
                if (position == list.size() - 1 || position == 0) {
                    if (position == 0) {
                        mEmojViewPager.setCurrentItem(position + 1);
                    } else {
                        mEmojViewPager.setCurrentItem(position - 1);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 页卡内容
     */
    public class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private List<View> pageViews;

        /**
         * Every page view is created up front and kept in this list. Paging only adds and removes
         * the same views from the ViewPager and never rebuilds them.
         */
        public ViewPagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each item's key object is the page view itself, because instantiateItem returns that
            // view.
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the base answer, POSITION_UNCHANGED, so the pager never reorders or drops
            // pages after setup.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            // Returning the view makes it the item's key, which isViewFromObject then matches by
            // identity.
            return pageViews.get(arg1);
        }
    }
}
