/*
 * Recycler adapter that shows each Face as a circular avatar, loaded from its pic URL, above its
 * name. FaceHolder holds the two views found in list_item_face.
 */
package com.belvilor.android.general_video.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.model.Face;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class FacesAdapter extends AbsRecyclerAdapter<Face> {

    /**
     * The face being bound. onBindViewHolder sets it just before setFaceInfo reads it, so it holds
     * the right face only during a bind.
     */
    private Face mFace;

    public FacesAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's layout parameters are not applied.
        return View.inflate(mContext, R.layout.list_item_face, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new FaceHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // An empty list binds nothing and leaves the holder's previous content in place.
        if (!CommonUtil.isEmpty(getList())) {
            mFace = getList().get(position);
            // The cast holds because getViewHolder creates only FaceHolder instances.
            setFaceInfo((FacesAdapter.FaceHolder) holder);
        }
    }

    private void setFaceInfo(FaceHolder holder) {
        ImageLoaderUtil.loadImage(mFace.pic, holder.mFaceAvatar);
        holder.mFaceName.setText(mFace.name);
    }

    public class FaceHolder extends AbsRecyclerViewHolder<Face> {
        public CircleImageView mFaceAvatar;
        public TextView mFaceName;

        public FaceHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View view) {
            mFaceAvatar = (CircleImageView) view.findViewById(R.id.cir_face_avatar);
            mFaceName = (TextView) view.findViewById(R.id.tv_face_name);
        }
    }
}
