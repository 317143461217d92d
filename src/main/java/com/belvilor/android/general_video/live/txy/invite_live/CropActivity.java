/*
 * Lets the user crop an image and returns the saved crop to the caller as an activity result.
 * invoke starts the page for result with request code 131. onCreate reads the extras, sets up the
 * crop view with a 10:10 ratio, then reads the image bounds, scales them to the screen and loads a
 * sampled bitmap. On confirm it crops, picks an output path, saves a JPEG at quality 100, and
 * returns crop_img_path, width and height with RESULT_OK.
 */
package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.cropper.CropImageView;
import com.belvilor.android.general_video.snap.SnapHandler;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.utils.ImageUtil;

import java.io.File;

/**
 * 图片裁剪页
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Equal width and height values give a square 1:1 crop ratio.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10; // 默认裁剪比例
	private CropImageView cropImageView;
	private Bitmap croppedImage;
	private Uri uri;
	private String mPath;
	private boolean isLiveCover = true;
	private boolean isFixRatio = true;

	/**
	 * 打开裁剪界面
	 *
	 * @param context
	 * @param uri
	 * @param path
	 * @param isLiveCover 是否裁剪直播封面
	 * @param isFixRatio  是否固定裁剪比例
	 */
	public static void invoke(Context context, Uri uri, String path, boolean isLiveCover, boolean isFixRatio) {
		// context must be an Activity, since it is cast for startActivityForResult; the caller
		// gets the result under request code 131.
		Intent intent = new Intent(context, CropActivity.class);
		intent.setData(uri);
		intent.putExtra("path", path);
		intent.putExtra("isFixRatio", isFixRatio);
		intent.putExtra("is_live_cover", isLiveCover);
		((Activity) context).startActivityForResult(intent, 131);
	}

	/**
	 * 打开裁剪界面
	 *
	 * @param context
	 * @param uri
	 * @param path
	 * @param isLiveCover 是否裁剪直播封面
	 */
	public static void invoke(Context context, Uri uri, String path, boolean isLiveCover) {
		// This overload sends no "isFixRatio" extra, so initView's default of true applies.
		Intent intent = new Intent(context, CropActivity.class);
		intent.setData(uri);
		intent.putExtra("path", path);
		intent.putExtra("is_live_cover", isLiveCover);
		((Activity) context).startActivityForResult(intent, 131);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop);
		initView();
		setBitmap();
	}

	private void initView() {
		mTitleBar.setActionVisible(true);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("确认");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mTitleContent.setText("裁剪");
		uri = getIntent().getData();
		mPath = getIntent().getStringExtra("path");
		isLiveCover = getIntent().getBooleanExtra("is_live_cover", true);
		isFixRatio = getIntent().getBooleanExtra("isFixRatio", true);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setFixedAspectRatio(isFixRatio);
	}

	/**
	 * 设置图片
	 */
	private void setBitmap() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
		op.inJustDecodeBounds = true;
		// 取得图片
		if (StringUtil.isNotNull(mPath)) {
			BitmapFactory.decodeFile(mPath, op);
		} else {
			String parthUrl = ImageUtil.getRealPathFromUri(mContext, uri);
			if (StringUtil.isNotNull(parthUrl)) {
				BitmapFactory.decodeFile(parthUrl, op);
			}
		}
		// 得到到原始图片尺寸
		int w = op.outWidth;
		int h = op.outHeight;
		// If no file path could be found, no decode runs and both sizes stay 0, so the page shows
		// a toast and closes.
		if (w == 0 || h == 0) {
			CommonUtil.showToast(mContext, "图片出错，请重新选择", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Landscape example: a 4000x3000 image on a 1080-wide screen gives w=1080,
		// h=3000*1080/4000=810; portrait example: 1000x2000 on a 1920-high screen gives h=1920,
		// w=1000*1920/2000=960.
		if (w >= h) {
			// 宽图按屏幕宽度等比缩放
			w = ScreenUtil.getScreenWidth(mContext);
			if (w >= ScreenUtil.getScreenWidth(mContext)) {
				h = op.outHeight * w / op.outWidth;
			}
		} else {
			// 高图按屏幕高度等比缩放
			h = ScreenUtil.getScreenHeight(mContext);
			if (h >= ScreenUtil.getScreenHeight(mContext)) {
				w = op.outWidth * h / op.outHeight;
			}
		}

		Bitmap photo = null;
		if (StringUtil.isNotNull(mPath)) {
			photo = ImageLoaderUtil.getSampleBmp(mPath, w, h);
		} else {
			// The uri is resolved to a file path a second time here, the same lookup setBitmap
			// used above.
			photo = ImageLoaderUtil.getSampleBmp(ImageUtil.getRealPathFromUri(mContext, uri), w, h);
		}
		cropImageView.setImageBitmap(photo);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mAction) {
			croppedImage = cropImageView.getCroppedImage();
			// 裁剪后保存的图片路径
			String cropPath;
			// A caller-supplied path is chosen first, but because that file exists, the step below
			// deletes it and switches to a generated path.
			if (StringUtil.isNotNull(mPath)) {
				// 使用原图路径
				cropPath = mPath;
			} else {
				// 如果是裁剪直播封面，则固定路径否则使用时间戳路径
				if (isLiveCover) {
					// The live cover always uses the same fixed file, so once one exists, each
					// later crop deletes it and saves to a generated path instead.
					cropPath = Session.getInstance().getRootPath() + "/live_cover/crop" + ".jpg";
				} else {
					cropPath = Session.getInstance().getRootPath() + "/live_cover/" + System.currentTimeMillis() + ".jpg";
				}
			}

			if (croppedImage != null) {
				// 目标地址文件已存在则删除，并换用新路径
				if (new File(cropPath).exists()) {
					deleteFile(new File(cropPath));
					cropPath = SnapHandler.generalImgUrl();
				}
				ImageUtil.saveBitmapToFile(croppedImage, cropPath, 100);
				Intent intent = new Intent();
				intent.putExtra("crop_img_path", cropPath);
				// Width and height are taken from the cropped bitmap, not from the scaled source
				// image.
				intent.putExtra("width", croppedImage.getWidth());
				intent.putExtra("height", croppedImage.getHeight());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The page stays open so the user can adjust the crop and confirm again.
				CommonUtil.showToast(mContext, "请重新截取图片", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public String getRefer() {
		return "pcut";
	}

	/**
	 * Deletes recursively: a directory's children are removed first, because a non-empty directory
	 * cannot be deleted.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			// For a plain file this second delete finds nothing and simply returns false; for a
			// directory it removes the now-empty folder.
			file.delete();
		}
	}
}
