/*
 * Builds a grid of topic entries in a vertical `LinearLayout`: `setTopics` clears the view, keeps
 * at most `MAX_CELL` topics, and adds horizontal rows of `MAX_CELL` cells each. Cells are
 * separated by fixed-width spacer views, and unused cells are padded with blank views. Each topic
 * cell shows an icon and name, and routes icon taps to the `OnTopicItemClickListener`; cid "1"
 * goes to `topicMoreClick`. When likes are shown, cells also get a follow button backed by
 * `TopicDao` and `TopicLike`. Building a cell also saves a display event, so every `setTopics`
 * call logs the shown topics again.
 */
package com.belvilor.android.general_video.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

import java.util.List;

/**
 * 固定显示四个操作，更多
 * 
 *
 */
public class CardIncludeTopicsView extends LinearLayout{
	
	/**添加的子view间隔*/
	public int mDividerWidth;
	/**
	 * Serves both as the cap on shown topics and as the number of cells per row. Because the list
	 * is cut to this size, at most one row is ever built.
	 */
	private static final int  MAX_CELL = 4;
	private LayoutInflater mInflater;
	public List<Topic> mTopics;
	private OnTopicItemClickListener mItemClickListener;
	private String mRefer;
	/**
	 * Read only while cells are built, so `setLikeVisible` must come before `setTopics` to take
	 * effect.
	 */
	public boolean isShowLike;

	public CardIncludeTopicsView(Context context,String refer) {
		super(context);
		mRefer = refer;
		init();
	}

	public CardIncludeTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.card_topic_view);
		// Only this constructor reads the divider width, from styleable index 0 with a default of
		// 0; the other constructors leave dividers zero-wide.
		mDividerWidth = typedArray.getDimensionPixelSize(0, 0);	
		typedArray.recycle();
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardIncludeTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public void setRefer(String refer){
		mRefer = refer;
	}
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mInflater = LayoutInflater.from(getContext());
	}
	
	public void setOnTopicItemClickListener(OnTopicItemClickListener ls){
		this.mItemClickListener = ls;
	}

	public List<Topic> getTopics(){
		return mTopics;
	}
	
	public void setLikeVisible(boolean isShowLike){
		this.isShowLike = isShowLike;
	}
	/**
	 * 设置话题，拼接view
	 * @param topics
	 */
	public void setTopics(List<Topic> topics){
		// Keeps the caller's full list, so `getTopics` may return more than `MAX_CELL` topics
		// while fewer are drawn.
		this.mTopics = topics;
		// Old rows are removed before the empty check, so a null or empty list clears the grid.
		removeAllViews();
		if(CommonUtil.isEmpty(topics)){
			return;
		}
		/***判断列表中的话题只取MAX_CELL个*/
		if(topics.size()>MAX_CELL){
			topics = topics.subList(0, MAX_CELL);
		}
		int total = topics.size();
		int row;
		int index = 0;
		int cell = MAX_CELL;
		
		// Row count is total / cell, rounded up. For example, 3 topics give 3 / 4 + 1 = 1 row,
		// whose fourth cell becomes a blank view.
		if (total % cell == 0) {
			row = total/cell;
		}else{
			row = total/cell + 1;
		}
		for (int rowIndex = 0; rowIndex < row; rowIndex++) {
			LinearLayout lv = gridLineView();
			for (int j = 0; j < cell; j++) {
				View view ;
				if(index < total){
					view = getItemView(topics.get(index),index);
				}else{
					view = getEmptyItemView();
				}
				// Spacers go only between cells, so a row of 4 cells holds 3 dividers.
				if(j != 0 ){
					//不在头部
					View divider = getDividerView();
					lv.addView(divider);
				}
				lv.addView(view);
				index++;
				
			}
			addView(lv);
		}
		
		
	}
	
	private void updateLikedBtn(TextView likeActionTv, boolean liked) {
		if (liked) {
			likeActionTv.setText(R.string.app_btn_attended);
			likeActionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
			likeActionTv.setBackgroundResource(R.drawable.bg_white_gray_stroke_20);
		} else {
			likeActionTv.setText(R.string.app_btn_attend);
			likeActionTv.setBackgroundResource(R.drawable.bg_attention_btn);
			likeActionTv.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 加载子view
	 * @param topic
	 * @param index
	 * @return
	 */
	private View getItemView(final Topic topic, final int index){
		View view = null;
		// With a null parent, the item root's XML layout params are not applied, so the row adds
		// it with default wrap-content params.
		view = mInflater.inflate(R.layout.include_card_topic, null);
		TextView name = (TextView)view.findViewById(R.id.tv_name);
		CircleImageView icon = (CircleImageView)view.findViewById(R.id.img_share);
		final TextView likeAction = (TextView) view.findViewById(R.id.tv_action_like);
		// The topic is stored as the icon's tag and read back in the click listener for
		// `topicItemClick`.
		icon.setTag(topic);
		name.setText(topic.name);
		// 更多 (cid 1) opens the category: no topic to follow
		final boolean showLike = isShowLike && !"1".equals(topic.cid);
		likeAction.setVisibility(showLike ? View.VISIBLE : View.GONE);
		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid),icon,R.drawable.topic_default);
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					/***更多*/
					if( "1".equals(topic.cid)){
						mItemClickListener.topicMoreClick(CardIncludeTopicsView.this,index);
					}else{
						/****跳转到列表*/
						mItemClickListener.topicItemClick(CardIncludeTopicsView.this,v, (Topic)v.getTag());
					}
				}
			}
		});
		if (showLike) {
			// The button's first state comes from `TopicDao` when the cell is built.
			boolean isLiked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
			updateLikedBtn(likeAction, isLiked);
			likeAction.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Like state is read again from the DAO on each click, not captured when the
					// item was built. The button flips immediately, without waiting for
					// TopicLike.
					boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
					if (liked) {
						TopicLike.doUnlike(topic, false, mRefer);
					}else {
						TopicLike.doLike(topic, false, mRefer, true);
					}
					updateLikedBtn(likeAction, !liked);
				}
			});
		}
		// Uses `mRefer` as it stands now; the like listener reads `mRefer` at click time instead.
		analyticsScanedCids(topic, mRefer);
		return view;
	}
	/**
	 * 空的item，用于补全一行
	 * @return
	 */
	private View getEmptyItemView(){
		// A blank cell takes the normal item width, so a partly filled row keeps the same column
		// positions.
		LayoutParams pm = new LayoutParams((int)getContext().getResources().getDimension(R.dimen.topic_item_width), ScreenUtil.dip2px(getContext(), 10));
		pm.setMargins(0, 0, 0, 0);
		View v = new View(getContext());
		v.setLayoutParams(pm);
		return v;
	}
	
	private View getDividerView(){
		LayoutParams pm = new LayoutParams(mDividerWidth, ScreenUtil.dip2px(getContext(), 10));
		pm.setMargins(0, 0, 0, 0);
		View v = new View(getContext());
		v.setLayoutParams(pm);
		return v;
	}
	
	/**
	 * 网格布局
	 * @return
	 */
	private LinearLayout gridLineView(){
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, 0, 0, 0);
		pm.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(pm);
		return line;
	}
	
	/**
	 * 统计话题展示
	 * @param topic
	 * @param refer
	 */
	protected void analyticsScanedCids(Topic topic, String refer) {
		LpwEvent le = new LpwEvent(topic.cid,topic.hashCode(),  refer,((BaseActivity)getContext()).getReferSeq());
		// Produces "#islik!1" when `status` is 1 and "#islik!0" for any other value.
		le.otherinfo = "#islik!"+ (topic.status == 1 ?1 :0);
		DaoManager.getDao(LpwEventDao.class).save(le);
	}	
	
	/**
	 * `topicItemClick` receives the tapped icon and its tagged topic; `topicMoreClick` receives
	 * the cell index of the cid "1" entry.
	 */
	public interface OnTopicItemClickListener{
		public void topicItemClick(View parent, View v, Topic topic);
		public void topicMoreClick(View parent,int index);
	}
}
