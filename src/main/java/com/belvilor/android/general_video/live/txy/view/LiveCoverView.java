/*
 * Binds one poster to a square cell of a cover-picture grid and, in edit mode, lets the user
 * toggle it into the hosting activity's selection set. initView must run first on the inflated
 * item view: it sizes the cell and casts the context field to the hosting LiveCoverPicActivity.
 * setCoverView then loads the image, sets the edit overlay and selection icon from the activity's
 * state, and reports each toggle back through updataSelectStatus.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.Poster;
import com.belvilor.android.general_video.live.txy.invite_live.LiveCoverPicActivity;

public class LiveCoverView extends RelativeLayout {

    private Context context;
    private LiveCoverPicActivity mActivity;

    public ImageView mImgEdit;
    public View mEditModel;

    public ImageView coverImageView;

    public LiveCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCoverView(Context context) {
        super(context);
        this.context = context;
    }

    public void initView(View view) {
        // Only the one-argument constructor assigns context, and this cast requires that context
        // to be a LiveCoverPicActivity.
        mActivity = (LiveCoverPicActivity) context;
        this.mEditModel = view.findViewById(R.id.v_edit_model);
        this.mImgEdit = (ImageView) view.findViewById(R.id.sdv_img_edit);
        LayoutParams params2 = (LayoutParams) mEditModel.getLayoutParams();
        // Fits three cells per row after taking 12 dp from the screen width. For example, on a
        // 1080 px screen where 12 dp is 36 px, the cell is (1080 - 36) / 3 = 348 px, used for both
        // width and height so the cell is square.
        params2.width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
        params2.height = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
        mEditModel.setLayoutParams(params2);

        RelativeLayout mContentRlayer = (RelativeLayout) view.findViewById(R.id.layer_content);
        coverImageView = (ImageView) view.findViewById(R.id.cover_item_image_view);
        LayoutParams params = (LayoutParams) mContentRlayer.getLayoutParams();
        // The content layer gets the same square size, so the overlay and the image line up.
        params.width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
        params.height = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
        mContentRlayer.setLayoutParams(params);
    }

    public void setCoverView(final Poster poster) {

        ImageLoaderUtil.loadBigImage(poster.url, coverImageView, R.drawable.bg_video_loading);
        // Posters with default_status 1 never get the edit overlay, so they can't be tapped for
        // selection.
        if ( mActivity.isEditMode && poster.default_status != 1) {
            mEditModel.setVisibility(View.VISIBLE);
        } else {
            mEditModel.setVisibility(View.GONE);
        }

        // Every bind resets the icon from the set, so a cell never shows the selection state of a
        // poster bound to it earlier.
        if (mActivity.getVideoSet().contains(poster) ) {
            mImgEdit.setImageResource(R.drawable.ic_selected);
        } else {
            mImgEdit.setImageResource(R.drawable.ic_unselected);
        }

        mEditModel.setOnClickListener(view -> {
            // The poster whose url equals the activity's current cover path can't be selected for
            // deletion.
            if (poster.url.equals(mActivity.getCoverPath())) {
                CommonUtil.showToast("封面图正在使用,不能删除");
                return;
            }
            if (mActivity.getVideoSet().contains(poster)) {
                mImgEdit.setImageResource(R.drawable.ic_unselected);
                mActivity.getVideoSet().remove(poster);
            } else {
                // Adding repeats the default_status check, so default posters stay out of the set.
                if (poster.default_status != 1) {
                    mImgEdit.setImageResource(R.drawable.ic_selected);
                    mActivity.getVideoSet().add(poster);
                }
            }
            // Called after every tap that passes the cover check, even when nothing was added.
            mActivity.updataSelectStatus();
        });

    }


}
