/*
 * Shows a PK result popup that compares the current anchor (left) with the opponent (right) from a
 * LiveWaCoinPk. showDialog first fills the avatars, names, counts and star levels through
 * setPkInfo. It then picks one of three styling methods by comparing the two wacoin counts. The
 * dialog is shown only when the context is an Activity that is not finishing, and a Handler
 * schedules the automatic hide. Both that timer and outside callers close the dialog through
 * hidDialog, which makes the same Activity check.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveWaCoinPk;
import com.belvilor.android.general_video.live.txy.LiveUtil;

/**
 * pk结果提示
 */
public class LivePkResultDialog extends Dialog{
	/**
	 * Context given at construction; it is used for colour lookups and to decide whether show and
	 * dismiss may run.
	 */
	private Context mContext;

	private CircleImageView mLeftAnchotPic;//左边主播的头像
	private CircleImageView mRightAnchorPic;//右边主播的头像

	/**
	 * Set before the null check in showDialog, so it holds the last argument even when that
	 * argument was rejected.
	 */
	private LiveWaCoinPk mWaCoinPk;

	private ImageView mPkResultNameIv;//Pk结束名称(胜利/失败/平局)

	private ImageView mPkWinFlagIv;//胜利者眉头标记

	private TextView mLeftAnchorNameTv;//左边主播昵称
	private TextView mRightAnchorNameTv;//右边主播昵称

	private ImageView mLeftAnchorLevelIv;//左边主播显示的级别
	private ImageView mRightAnchorLevelIv;//右边主播显示的级别

	private ImageView mLeftShadowIv;//左边主播头像遮罩
	private ImageView mRightShadowIv;//右边主播头像遮罩

	private TextView mLeftWacoinCountTv;//左边主播白月光数量
	private TextView mRightWacoinCountTv;//右边主播白月光数量

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * hide runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The timer goes through hidDialog rather than dismiss, so the finishing-Activity check
	 * applies to the auto hide too.
	 */
	private Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
			hidDialog();
		}
	};

	public LivePkResultDialog(Context context,int theme){
		super(context, R.style.dialog_style);
		init(context);
	}

	public LivePkResultDialog(Context context){
		super(context, R.style.dialog_style);
		init(context);
	}

	/**
	 * 初始化.
	 * @param context
	 */
	private void init(Context context){
		mContext = context;
		// Views can only be looked up after the content view is set; before it, findViewById
		// returns null.
		this.setContentView(R.layout.layer_live_pk_result_dialog);
		mLeftAnchotPic = (CircleImageView)findViewById(R.id.iv_anchor_pic_left);
		mRightAnchorPic = (CircleImageView)findViewById(R.id.iv_anchor_pic_right);

		mPkResultNameIv = (ImageView)findViewById(R.id.iv_pk_result_name);
		mPkWinFlagIv = (ImageView)findViewById(R.id.iv_pk_win_flag);

		mLeftAnchorNameTv = (TextView)findViewById(R.id.tv_left_anchor_name);
		mRightAnchorNameTv = (TextView)findViewById(R.id.tv_right_anchor_name);

		mLeftAnchorLevelIv = (ImageView)findViewById(R.id.iv_star_level_left);
		mRightAnchorLevelIv = (ImageView)findViewById(R.id.iv_star_level_right);

		mLeftShadowIv = (ImageView)findViewById(R.id.iv_shadow_left);
		mRightShadowIv = (ImageView)findViewById(R.id.iv_shadow_right);

		mLeftWacoinCountTv = (TextView)findViewById(R.id.tv_left_wacoin_count);
		mRightWacoinCountTv = (TextView)findViewById(R.id.tv_right_wacoin_count);

		setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示Dialog.
	 */
	public void showDialog(LiveWaCoinPk waCoinPk){
		mWaCoinPk = waCoinPk;
		// Null data or a missing anchor returns before any view changes, so the previous content
		// and any pending hide timer are left as they were.
		if(mWaCoinPk == null || mWaCoinPk.curAnchor == null || mWaCoinPk.pkAnchor == null){
			return;
		}
		// Text, avatars and levels are filled first; the three style methods below only change
		// colours, icons and visibility, so they don't overwrite these values.
		setPkInfo();//设置Pk显示的信息
		// The comparison is from the left anchor's side: for example 120 against 80 gives the win
		// view, 80 against 80 the tie view, and 50 against 80 the fail view.
		if(mWaCoinPk.curAnchor.wacoin > mWaCoinPk.pkAnchor.wacoin){//胜利
			showWinView();
		}else if(mWaCoinPk.curAnchor.wacoin == mWaCoinPk.pkAnchor.wacoin){//平票
			showTiedView();
		}else{//失败
			showFailView();
		}
		// Outside an Activity, or while it is finishing, the views are still filled but nothing is
		// shown and no timer is posted.
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				show();
				// Hides after 30000 ms (30 s). Any earlier pending timer is removed first,
				// so each show gets its full 30 s.
				mHandler.removeCallbacks(mHideRunnable);
				mHandler.postDelayed(mHideRunnable, 30000);
			}
		}
	}
	
	/**
	 * 自己胜利显示的界面.
	 */
	private void showWinView(){
		//顶部名称
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_win_name);
		//胜利者标记
		mPkWinFlagIv.setImageResource(R.drawable.ic_pk_win_result);
		// Set explicitly because showTiedView hides this flag; a reused dialog would otherwise
		// keep it hidden after a tie.
		mPkWinFlagIv.setVisibility(View.VISIBLE);
		//左边名称
		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		//左边白月光
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		// The coin drawable goes on the right of the count (the arguments are left, top, right,
		// bottom); the winning side gets the yellow coin and the losing side the gray one.
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		//左边阴影
		mLeftShadowIv.setVisibility(View.GONE);
		//右边名称
		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		//右边白月光
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_gray_waqucoin, 0);
		//右边阴影
		mRightShadowIv.setVisibility(View.VISIBLE);		
	}

	/**
	 * 平局显示的界面.
	 */
	private void showTiedView(){
		//顶部名称
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_tie_name);
		//胜利者标记
		mPkWinFlagIv.setVisibility(View.GONE);
		//左边名称
		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		//左边白月光
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		// In a tie both sides get the main colour, yellow coin and no shadow, and the flag is
		// hidden, so neither side is marked.
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		//左边阴影
		mLeftShadowIv.setVisibility(View.GONE);
		//右边名称
		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		//右边白月光
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		//右边阴影
		mRightShadowIv.setVisibility(View.GONE);		
	}

	/**
	 * 失败显示的界面.
	 */
	private void showFailView(){
		//顶部名称
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_fail_name);
		//胜利者标记
		mPkWinFlagIv.setImageResource(R.drawable.ic_pk_fail_result);
		// The same flag view shows the fail image here, so its visibility is reset after a
		// possible tie.
		mPkWinFlagIv.setVisibility(View.VISIBLE);
		//左边名称
		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		//左边白月光
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		// Mirrors showWinView with the sides swapped: the left anchor gets the gray text, gray
		// coin and shadow.
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_gray_waqucoin, 0);
		//左边阴影
		mLeftShadowIv.setVisibility(View.VISIBLE);
		//右边名称
		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		//右边白月光
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		//右边阴影
		mRightShadowIv.setVisibility(View.GONE);		
	}

	/**
	 * 初始化pk信息.
	 */
	private void setPkInfo(){
		// Repeats the showDialog guard, so the method returns without touching views when the data
		// or either anchor is null.
		if(mWaCoinPk == null || mWaCoinPk.curAnchor == null || mWaCoinPk.pkAnchor == null){
			return;
		}
		ImageLoaderUtil.loadImage(mWaCoinPk.curAnchor.picAddress, mLeftAnchotPic);	
		mLeftAnchorNameTv.setText(mWaCoinPk.curAnchor.nickName);
		mLeftWacoinCountTv.setText(String.valueOf(mWaCoinPk.curAnchor.wacoin));
		// A level of 0 or below hides the level image. A positive level maps to a drawable through
		// LiveUtil.getStarGradeSourceId and sets VISIBLE again, which matters when an earlier PK
		// hid it.
		if(mWaCoinPk.curAnchor.starLevel <= 0){
			mLeftAnchorLevelIv.setVisibility(View.GONE);
		}else{
			mLeftAnchorLevelIv.setVisibility(View.VISIBLE);
			mLeftAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.curAnchor.starLevel));
		}

		// The right side repeats the same steps for pkAnchor.
		ImageLoaderUtil.loadImage(mWaCoinPk.pkAnchor.picAddress, mRightAnchorPic);	
		mRightAnchorNameTv.setText(mWaCoinPk.pkAnchor.nickName);
		mRightWacoinCountTv.setText(String.valueOf(mWaCoinPk.pkAnchor.wacoin));
		if(mWaCoinPk.pkAnchor.starLevel <= 0){
			mRightAnchorLevelIv.setVisibility(View.GONE);
		}else{
			mRightAnchorLevelIv.setVisibility(View.VISIBLE);
			mRightAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.pkAnchor.starLevel));
		}
	}

	/**
	 * 隐藏显示的dialog.
	 */
	public void hidDialog(){
		// Does nothing unless the context is an Activity that is not finishing, so a late timer
		// does not dismiss while the Activity is finishing.
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				dismiss();
			}
		}
	}
}
