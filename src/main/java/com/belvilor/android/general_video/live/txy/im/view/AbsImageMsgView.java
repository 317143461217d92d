/*
 * Base row for image chat messages. DisplayPicMsg shows a placeholder while the message is sending
 * or has failed, and otherwise shows the thumbnail; tapping the thumbnail opens the original
 * through showOrgPic. Both sizes are cached as files named by image UUID under
 * FileHelper.getImagesDir(). A missing file is fetched with TIMImage.getImage, written by saveMap,
 * then decoded by GetRightOritationNew, which rotates it by its EXIF orientation. The static
 * methods use no instance state, so other rows can call them.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.OrgPicShowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

public abstract class AbsImageMsgView extends AbsChatMsgView implements View.OnClickListener {
	public ImageView mUserIv;
	public ProgressBar mStatusPb;
	public ImageView mChatContentIv;
	public TextView mUserNameTv;
	/**
	 * Created on the first tap and reused for later ones.
	 */
	public OrgPicShowView mOrgPicShowView;
	
	
	public AbsImageMsgView(Context context, String layoutName) {
		super(context, layoutName);
	}
	
	/**
	 * 显示图片消息
	 * 
	 * @param elem
	 */
	public void DisplayPicMsg(TIMElem elem){
		final TIMImageElem elemImage = (TIMImageElem)elem;
		// Returning true marks every long press as handled, so nothing else reacts to it.
		mChatContentIv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Visibility and the click listener are reset first so nothing from an earlier bind
		// carries over, and only delivered messages get a click listener again.
		mChatContentIv.setVisibility(View.GONE);
		mChatContentIv.setOnClickListener(null);
		// Sending shows the placeholder with the spinner, and SendFail shows the placeholder
		// without it.
		if(mChatMsgInfo.getStatus() == TIMMessageStatus.Sending){
			mChatContentIv.setVisibility(View.VISIBLE);
			mChatContentIv.setImageResource(R.drawable.bg_video_loading);
			mStatusPb.setVisibility(View.VISIBLE);
		}else if(mChatMsgInfo.getStatus() == TIMMessageStatus.SendFail) {
			mChatContentIv.setVisibility(View.VISIBLE);
			mChatContentIv.setImageResource(R.drawable.bg_video_loading);
			mStatusPb.setVisibility(View.GONE);
		}else{
			mStatusPb.setVisibility(View.GONE);
			for (TIMImage image : elemImage.getImageList()) {
				LogUtil.d("image type: " + image.getType() +    " image size: " + image.getSize() +
	                    " image height: " + image.getHeight() +
	                    " image width: " + image.getWidth());
				// Only the first Thumb entry is used, because the loop breaks after it.
				if (image.getType() == TIMImageType.Thumb) {
					// For example, UUID "abc" maps to the images directory plus "abc.jpg", and
					// showOrgPic uses the same naming for originals.
					final String path = FileHelper.getImagesDir() + image.getUuid() + ".jpg";
					File file = new File(path);
					if (file.exists()) {
						mChatContentIv.setVisibility(View.VISIBLE);
						Bitmap bitmap = GetRightOritationNew(path);
				        mChatContentIv.setImageBitmap(bitmap);
					}else{
						// The callback runs later and saves the bytes before decoding the file. It
						// then calls notifyDataSetChanged so the list redraws, and later binds
						// find the cached file.
						image.getImage(new TIMValueCallBack<byte[]>() {
									@Override
									public void onSuccess(byte[] imagedata){
									    saveMap(path,imagedata);
										mChatContentIv.setVisibility(View.VISIBLE);
										Bitmap bitmap = GetRightOritationNew(path);
										mChatContentIv.setImageBitmap(bitmap);
										mAdapter.notifyDataSetChanged();
									}
		
									@Override
									public void onError(int i, String s) {
										LogUtil.d("getThumbPic failed. code: " + i + " errmsg: " + s);
										mChatContentIv.setVisibility(View.VISIBLE);
										mChatContentIv.setImageResource(R.drawable.bg_video_loading);
									}
								});
					}
					break;
				}
			}
			// Set even when no Thumb entry exists, so a tap can still request the original.
			mChatContentIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showOrgPic(elemImage);
				}
			});
		}
	}
	
	/**
	 * 显示原图
	 * 
	 * @param elemImage
	 */
	final void showOrgPic(TIMImageElem elemImage){
		if(mOrgPicShowView == null){
			mOrgPicShowView = new OrgPicShowView(mContext);
		}
		showOrgPic(mContext, mOrgPicShowView, mRefer, elemImage);
	}

	/**
	 * 显示原图 (缓存在图片目录, 按拍摄方向转正); 私信里的图片行 (im.view.AbsImageMsgView) 也用它
	 */
	public static void showOrgPic(Context context, final OrgPicShowView orgPicShowView, final String refer, TIMImageElem elemImage){
		// The dialog is created non-cancelable and then made cancelable, so Back can close it
		// while a download is pending.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "请稍后...", true, false);
		dialog.setCancelable(true);
		for (TIMImage image : elemImage.getImageList()) {
			LogUtil.d("image type: " + image.getType() + " image size "+image.getSize()+" image height "+image.getHeight()+" image width "+image.getWidth());
			if (image.getType() == TIMImageType.Original) {
				final String path = FileHelper.getImagesDir() + image.getUuid() + ".jpg";
				File file = new File(path);
				// A cached original is shown at once. A null decode shows nothing, but the dialog
				// is still dismissed.
				if (file.exists()) {
					dialog.dismiss();
					Bitmap bitmap = GetRightOritationNew(path);
					if(bitmap != null){
						orgPicShowView.showDialog(bitmap,refer);
					}
				} else {
					image.getImage(new TIMValueCallBack<byte[]>() {
						@Override
						public void onSuccess(byte[] imagedata) {
							// The dialog is dismissed before saving and decoding, so it closes
							// even if the bitmap turns out null.
							dialog.dismiss();
							saveMap(path,imagedata);
							Bitmap bitmap = GetRightOritationNew(path);
							if(bitmap != null){
								orgPicShowView.showDialog(bitmap,refer);
							}
						}
							    
						@Override
						public void onError(int i, String s) {
							// On a failed download the user gets a toast and the dialog closes.
							CommonUtil.showToast(context, "获取原图失败", Toast.LENGTH_SHORT);
							dialog.dismiss();
						}
				   });
				}
				break;
			}
		}
	}

	/**
	 * 旋转
	 * 
	 * @param path
	 * @return 按拍摄方向旋转后的图片
	 */
	public static Bitmap GetRightOritationNew(String path) {
		// Decodes the whole file at full size, with no sampling.
		Bitmap bm = BitmapFactory.decodeFile(path);
		int degree = 0;
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e(e.toString());
			// If the EXIF data can't be read, the bitmap is returned exactly as decoded.
			return bm;
		}
		if (exifInterface != null) {
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three pure rotations map to a degree value, so flips, UNDEFINED and any
			// other value leave degree at 0 and the bitmap unrotated.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		if (degree != 0) {
			LogUtil.d("degree:" + degree);
			// 旋转图片
			Matrix m = new Matrix();
			m.postRotate(degree);
			// For example, ROTATE_90 on a 400x300 bitmap yields 300x400, and the true flag filters
			// while the image is rotated.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		LogUtil.d("degree:" + degree);
		return bm;
	}


	/**
	 * 保存图片
	 * 
	 * @param path
	 * @param imagedata
	 */
	static void saveMap(String path,byte[] imagedata) {
		try {
			File file = new File(path);
			// Creates missing parent directories so the first save into the images directory
			// works.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fout = new FileOutputStream(file);
			// The finally block closes the stream even if the write throws.
			try {
				fout.write(imagedata);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e.toString());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mChatContentIv == v){
			
		}
	}
}
