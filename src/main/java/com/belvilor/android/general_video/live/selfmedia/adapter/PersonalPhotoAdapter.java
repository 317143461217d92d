/*
 * Shows an anchor's photo album as a grid of square tiles sized from the screen width. The first
 * tile gets a gender badge, and in edit mode ordinary photos get a delete button. Entries typed
 * "add" show a fixed add-photo drawable, and neither "add" nor "avatar" entries ever get a delete
 * button. Tapping delete asks for confirmation, then passes the photo, this adapter and the refer
 * string to PhotoAlbumTask. setAnchor and setEditMode only store state, which takes effect as rows
 * are next drawn.
 */
package com.belvilor.android.general_video.live.selfmedia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.live.selfmedia.task.PhotoAlbumTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class PersonalPhotoAdapter extends AbsListAdapter<PhotoAlbum>{

	private String mRefer;
	private boolean isEditMode;
	private Anchor mAnchor;
	
	public PersonalPhotoAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
	}
	
	public void setAnchor(Anchor anchor) {
		this.mAnchor = anchor;
	}
	
	public void setEditMode(boolean editMode) {
		this.isEditMode = editMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_personal_photo, null);
			RelativeLayout rlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_photo_album);
			// The square size is set only when a row is inflated; recycled rows keep it.
			rlayout.getLayoutParams().width = getGridItemWidth();
			rlayout.getLayoutParams().height = getGridItemWidth();
			holder.mAnchorPhotoImg = (ImageView) convertView.findViewById(R.id.img_anchor_photo);
			holder.mAnchorGenderImg = (ImageView) convertView.findViewById(R.id.img_anchor_gender);
			holder.mDeletePhotoBtn = (RelativeLayout) convertView.findViewById(R.id.rlayout_delete_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhotoAlbum photoAlbum = getList().get(position);
		// The gender badge and the delete button are reset to GONE on every bind, so a recycled
		// row does not carry visibility over from its previous position.
		holder.mAnchorGenderImg.setVisibility(View.GONE);
		if (position == 0 && mAnchor != null 
				&& StringUtil.isNotNull(mAnchor.gender)) {
			holder.mAnchorGenderImg.setVisibility(View.VISIBLE);
			// Any gender value other than "man" shows the female icon.
			holder.mAnchorGenderImg.setImageResource("man".equals(mAnchor.gender) ? R.drawable.ic_male : R.drawable.ic_female);
		}
		holder.mDeletePhotoBtn.setVisibility(View.GONE);
		if (isEditMode && !"avatar".equals(photoAlbum.type) && !"add".equals(photoAlbum.type)) {
			holder.mDeletePhotoBtn.setVisibility(View.VISIBLE);
		}
		if ("add".equals(photoAlbum.type)) {
			ImageLoaderUtil.loadImage(R.drawable.ic_user_add_photo, holder.mAnchorPhotoImg);
		} else {
			ImageLoaderUtil.loadImage(photoAlbum.smallUrl, holder.mAnchorPhotoImg);
		}
		// The listener is replaced on every bind, so it captures the photo now shown in this row
		// rather than an earlier one.
		holder.mDeletePhotoBtn.setOnClickListener((v)->{
			deletePhoto(photoAlbum);
		});
		return convertView;
	}

	// 获得图片的宽度
	public int getGridItemWidth() {
		// Four columns share the screen width minus five padding5 gaps. For example, a width of
		// 1080 with a padding of 10 gives (1080 - 50) / 4 = 257 pixels after integer truncation.
		int paddingPX = mContext.getResources().getDimensionPixelSize(R.dimen.padding5); 
		return (int) (((ScreenUtil.getScreenWidth(mContext)) - paddingPX * 5) / 4);
	}

	private void deletePhoto(final PhotoAlbum photoAlbum) {
		// Avoids showing a dialog on an activity that is already closing.
		if(mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage("确定删除此照片?");
		alert.setPositiveButton(R.string.app_sure, (dialog,which)->{
			// mContext is cast to BaseActivity here, so confirming a delete requires the adapter
			// to have been built with a BaseActivity context.
			new PhotoAlbumTask().deletePhoto((BaseActivity) mContext, photoAlbum, this, mRefer);
		});
		alert.setNegativeButton(R.string.app_cancel, null);
		alert.show();
	}
	
	private class ViewHolder {
		private ImageView mAnchorPhotoImg;
		private RelativeLayout mDeletePhotoBtn;
		private ImageView mAnchorGenderImg;
	}
}
