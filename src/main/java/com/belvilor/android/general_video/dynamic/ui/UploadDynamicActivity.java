/*
 * Lets the user add text to a cropped picture and publish it as a dynamic. onCreate checks the
 * picture path from the intent, builds the title bar, the text field and the preview in code, and
 * finishes at once if the file is missing. publish reads the picture's size without loading its
 * pixels, fills and saves a DynamicPic, hands it to UploadHelper, sends a local broadcast and
 * closes the page.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

import java.io.File;

/**
 * 发图文动态: 裁剪好的图片加一段文字。发布时存成本地的待发动态 (DynamicPic) 并开始动态上传: 图片先传阿里云, 再发给服务端
 */
public class UploadDynamicActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Path of the picture on disk; onCreate checks that it exists, and publish stores it with the
     * record as nativePic.
     */
    private String mPicPath;
    private EditText mDescEt;

    public static void invoke(Context context, String picPath, String sourceRefer) {
        Intent intent = new Intent(context, UploadDynamicActivity.class);
        intent.putExtra("pic_path", picPath);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicPath = getIntent().getStringExtra("pic_path");
        // A null or missing file ends the page before any view is built, so publish never runs
        // without a picture.
        if (StringUtil.isNull(mPicPath) || !new File(mPicPath).exists()) {
            CommonUtil.showToast(this, "选择图片失败，请重新选择", 0);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title bar is made in code and put in the inherited field, so onClick can compare the
        // tapped view against its action view.
        mTitleBar = new BaseTitleBar(this);
        mTitleBar.mTitleContent.setText("发动态");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("发布");
        mTitleBar.setActionVisible(true);
        mTitleBar.mAction.setOnClickListener(this);
        root.addView(mTitleBar);
        mDescEt = new EditText(this);
        // with an id the system keeps what is typed when it rebuilds the page
        mDescEt.setId(R.id.et_dynamic_desc);
        mDescEt.setHint("说点什么...");
        root.addView(mDescEt);
        ImageView picIv = new ImageView(this);
        picIv.setAdjustViewBounds(true);
        root.addView(picIv);
        setContentView(root);
        ImageLoaderUtil.loadImageFromDisk(mPicPath, picIv);
    }

    public String getRefer() {
        return "upload_dynamic";
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            publish();
        }
    }

    private void publish() {
        // 已发出, 页面正在关: 再点不再发一条
        if (isFinishing()) {
            return;
        }
        // 没有网络: 提示后留在页面上, 不存发送中的一条 (动态卡片的重发键也先看网络)
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(getString(R.string.no_net_error));
            return;
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Decodes only the bounds, so width, height and ratio come from the file without loading
        // its pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPicPath, op);
        DynamicPic pic = new DynamicPic();
        pic.createTime = System.currentTimeMillis();
        // did 是服务端的 trid, 用户 uid 加时间, 各人各次不同
        pic.did = Session.getInstance().getCurUserInfo().uid + "_" + pic.createTime;
        pic.desc = mDescEt.getText().toString().trim();
        pic.nativePic = mPicPath;
        pic.width = op.outWidth;
        pic.height = op.outHeight;
        // Guards the division: 1080x1920 gives 1080/1920 = 0.5625, and a height that is not
        // positive gives 0.
        pic.ratio = op.outHeight > 0 ? (float) op.outWidth / op.outHeight : 0;
        // 1 发送中: 还没到服务端, 上传从阿里云开始
        pic.publishStatus = 1;
        // Saved before the upload starts, so the pending record exists locally while UploadHelper
        // works on it.
        DaoManager.getDao(DynamicPicDao.class).save(pic);
        UploadHelper.getInstance().startUploadSingleDynamic(pic);
        // 直播首页的动态页刷新, 发送中的动态显示在最上面
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_start_upload_dynamic_success"));
        finish();
    }
}
