/*
 * Shows one image of the article gallery in a zoomable PhotoView inside ArticleImagesActivity.
 * getInstance stores the URL and the index in the arguments. Only the fragment whose index equals
 * the activity's initial index loads its image in onCreateView; any other has to be loaded by an
 * outside call to loadImage. A completed load turns on mIsShowSaveMenu. A long press then offers
 * to copy the disk-cached file into the upload images directory and the system gallery. A tap on
 * or outside the photo closes the popup and finishes the activity.
 */
package com.belvilor.android.general_video.article.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.article.ArticleImagesActivity;
import com.belvilor.android.general_video.popwindow.SavePicPopupWindow;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.photoview.PhotoView;
import com.belvilor.android.general_video.ui.widget.photoview.PhotoViewAttacher;
import com.belvilor.android.general_video.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class ArticleImageFragment extends BaseFragment {
    private PhotoView mPhotoView;
    private PhotoViewAttacher mAttacher;
    private SavePicPopupWindow mSavePicPopupWindow;
    /**
     * The arguments supply this value; it is also the key for the ImageLoader disk cache lookup
     * when saving.
     */
    private String mImageUrl;

    private ArticleImagesActivity mContext;
    private View mRootView;
    /** 是否弹出保存背景图 */
    private boolean mIsShowSaveMenu;

    public static ArticleImageFragment getInstance(String image, int index) {
        ArticleImageFragment af = new ArticleImageFragment();
        // The values are read back with getInt and getString, which works because the stored
        // objects are an Integer and a String.
        Bundle bUser = new Bundle(2);
        bUser.putSerializable("image", image);
        bUser.putSerializable("index", index);
        af.setArguments(bUser);
        return af;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ArticleImagesActivity, otherwise this cast throws.
        this.mContext = (ArticleImagesActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when onCreateView runs again the arguments are not
        // re-read and the image is not reloaded.
        if (mRootView == null) {
            int initIndex = getArguments().getInt("index");
            mImageUrl = getArguments().getString("image");
            mRootView = inflater.inflate(R.layout.fragment_article_image, container, false);
            initView();
            // 只加载初始界面图片
            if (initIndex == mContext.getInitIndex()) {
                loadImage();
            }
        }
        // A cached view can still be attached to its old parent, and returning it while attached
        // would throw IllegalStateException when it is added again.
        ViewGroup vp = (ViewGroup) mRootView.getParent();
        if (vp != null) {
            vp.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mPhotoView = (PhotoView) mRootView.findViewById(R.id.iv_face_photo_detail);
        mAttacher = new PhotoViewAttacher(mPhotoView, true);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismissPopupWindow();
                mContext.finish();
            }

            @Override
            public void onOutsidePhotoTap() {
                dismissPopupWindow();
                mContext.finish();
            }
        });
        mAttacher.setOnLongClickListener(v -> {
            showSaveView();
            // Returns false, so the long click is reported as not consumed.
            return false;
        });
    }

    public void loadImage() {
        ImageLoaderUtil.preLoadImage(mImageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The save flag stays false until loading completes, so a save chosen during
                // loading, after a failure or after a cancel does nothing.
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
                CommonUtil.showToast(getString(R.string.load_data_error));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mIsShowSaveMenu = true;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
                mPhotoView.setImageBitmap(loadedImage);
                // update makes the attacher recompute its zoom state for the new bitmap.
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 保存背景图
     */
    private void showSaveView() {
        mSavePicPopupWindow = null;
        mSavePicPopupWindow = new SavePicPopupWindow(mContext);
        // The save runs first and the popup is dismissed afterwards.
        mSavePicPopupWindow.mSavePic.setOnClickListener(v -> {
            saveLocalImgToLocal();
            dismissPopupWindow();
        });
        mSavePicPopupWindow.mCancle.setOnClickListener(v -> dismissPopupWindow());
        mSavePicPopupWindow.show();
    }

    public void saveLocalImgToLocal() {
        if (mIsShowSaveMenu) {
            // The file comes from the ImageLoader disk cache by URL; if nothing is cached, the
            // method returns without any toast.
            File file = ImageLoader.getInstance().getDiskCache().get(mImageUrl);
            if (file == null || !file.exists()) {
                return;
            }
            // The target name is the cached file's name plus ".jpg". If that file already exists,
            // the user sees "已保存" and nothing is copied again.
            String path = FileHelper.getUpLoadImagesDir() + file.getName() + ".jpg";
            File localFile = new File(path);
            if (localFile.exists()) {
                CommonUtil.showToast(mContext, "已保存", Toast.LENGTH_SHORT);
                return;
            }
            ImageUtil.copy(file.getAbsolutePath(), path);
            try {
                // insertImage adds the copied file to MediaStore and throws FileNotFoundException
                // if the path cannot be read, which leads to the "保存失败" toast.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, "general_article.jpg", "样例应用保存图片");
                // The scan broadcast asks the media scanner to index the new file so that gallery
                // apps list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                WaquApplication.getInstance().sendBroadcast(intent);
                CommonUtil.showToast(mContext, "保存成功", Toast.LENGTH_SHORT);
            } catch (FileNotFoundException e) {
                CommonUtil.showToast(mContext, "保存失败", Toast.LENGTH_SHORT);
                LogUtil.e(e);
            }
        }
    }

    private void dismissPopupWindow() {
        // The popup is dismissed only while the activity is alive and the popup is showing.
        if (mContext != null && !mContext.isFinishing() && mSavePicPopupWindow != null && mSavePicPopupWindow.isShown()) {
            mSavePicPopupWindow.dismiss();
        }
    }

}
