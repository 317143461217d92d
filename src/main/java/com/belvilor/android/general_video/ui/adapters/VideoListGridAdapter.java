/*
 * Shows videos two to a row: each ListView row holds a left and a right item layout, and row n
 * binds items 2n and 2n+1 through the subclass's setVideoInfo, with a Mode telling which half is
 * being bound. A tap on either half reports that item's index in the video list to the listener
 * given to setOnItemClickListener. The thumbnail height is fixed once for each inflated row from
 * the screen width.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.RelateVideoItemLayout;

public abstract class VideoListGridAdapter extends AbsListAdapter<Video> {
	/**
	 * May stay null, in which case taps on items are ignored.
	 */
	public OnItemVideoClickListener onItemVideoClickListener;

	public VideoListGridAdapter(Context context) {
		super(context);
	}

	enum Mode{
		LEFT_MODE,RIGHT_MODE
	}
	public interface OnItemVideoClickListener{
		public void onItemVideoClick(View v,int index);
	}
	
	public void setOnItemClickListener(OnItemVideoClickListener onItemVideoClickListener){
		this.onItemVideoClickListener = onItemVideoClickListener;
	}
	
	
	@Override
	public int getCount() {
		 // The row count is half the item count, rounded up: 5 videos give 3 rows, and the last
		 // row has only a left item.
		 return mList.size() % 2 == 0 ? mList.size() / 2 : mList.size() / 2 + 1;
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_relate_videos,  null); 
			holder.leftLayout = (RelateVideoItemLayout) convertView.findViewById(R.id.rvil_left_video_item);  
			holder.rightLayout = (RelateVideoItemLayout) convertView.findViewById(R.id.rvil_right_video_item);
            //图片高度按16:9计算
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Each half is (screen width − 60)/2 wide and its image is 9/16 of that, in integer
			// math: 1080 px gives (1020/2*9)/16 = 286. The same params object is applied to both
			// halves.
			params.height = ((ScreenUtil.getScreenWidth(mContext) - 60) / 2 * 9) / 16;
			holder.leftLayout.setVideoImgHeight(params);
			holder.rightLayout.setVideoImgHeight(params);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both halves are rebound on every call, because a recycled row may have shown other
		// videos.
		setLeftItemView(position, holder);
		setRightItemView(position, holder);
		
		return convertView;
	}
	
	private void setLeftItemView(final int position, final ViewHolder holder){
		setVideoInfo(holder.leftLayout, position * 2, holder,Mode.LEFT_MODE);
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(onItemVideoClickListener != null)
								onItemVideoClickListener.onItemVideoClick(holder.leftLayout, position * 2);
							
						}
					});
	}
	
	private void setRightItemView(final int position, final ViewHolder holder){
		//一行有两个item的时候才展示第二个
		if (position * 2 + 1 < getList().size()) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			setVideoInfo(holder.rightLayout,position * 2 + 1, holder,Mode.RIGHT_MODE);
						holder.rightLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(onItemVideoClickListener != null)
									onItemVideoClickListener.onItemVideoClick(holder.rightLayout, position * 2 + 1);
								
							}
						});
		}else{
			//需要隐藏,否则复用可能会有问题
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.rightLayout.setOnClickListener(null);
		}
	}
	
	/***
	 * 绑定item的数据
	 * @param container
	 * @param position
	 * @param holder
	 * @param mode 绑定左边的容器还是绑定右边的容器
	 */
	public abstract void setVideoInfo(View container, int position, ViewHolder holder,Mode mode);
	
	
	class ViewHolder {
		RelateVideoItemLayout leftLayout;
		RelateVideoItemLayout rightLayout;
	}
}
