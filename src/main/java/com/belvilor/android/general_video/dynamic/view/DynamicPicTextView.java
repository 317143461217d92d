/*
 * Renders one picture-and-text post as a feed card and handles every tap on it. setDynamicValue
 * copies a DynamicInfo into the inflated layout: author, square picture, counts, upload status
 * and, unless hidden, the latest comment. A single onClick routes taps on the card and its child
 * views to opening screens, liking, retrying an upload, commenting or deleting. Callers should set
 * refer, position, hide-comment mode, adapter and listener before binding, because binding reads
 * mHideComment and the actions reuse all of them. Deleting asks for confirmation first, then
 * removes the post from the server and/or the local DynamicPicDao store and from the adapter list.
 */
package com.belvilor.android.general_video.dynamic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.task.DoActionPraiseTask;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.ui.PhotoViewActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * The view registers itself as the click listener for the card and for seven child views, so
 * onClick tells them apart by comparing references.
 */
public class DynamicPicTextView extends LinearLayout implements View.OnClickListener {

	private String mRefer;
	private int mPosition;
	private boolean mHideComment;
	private DynamicInfo mDynamicInfo;
	/**
	 * Field initializers run after super(context) returns, so this is already set when the
	 * constructor bodies inflate the layout; later casts to Activity need the context to be one.
	 */
	private Context mContext = getContext();
	private DynamicActionListener mListener;
	private AbsCardAdapter mAdapter;
	private CommonDialog mDeleteDialog;

	//头部
	private CircleImageView mUserPicIv;
	private TextView mUserNickNameTv;
	private ImageView mRefreshSendDynamicIv;
	private TextView mDynamicDescTv;
	private TextView mDynamicUpdateTimeTv;
	private TextView mDynamicPraiceCountTv;
	private TextView mDynamicCommentCountTv;
	private TextView mDynamicScanCountTv;

	//评论
	private ImageView mCommentUserIv;
	private TextView mCommentUserNameTv;
	private TextView mCommentUserLevelTv;
	private TextView mCommentTimeTv;
	private TextView mCommentContentTv;
	private TextView mCommentSendTv;
	private TextView mDynamicErrorTv;
	private ImageView mDynamicIv;
	private ImageView mDynamicDeleteIv;
	private LinearLayout mCommentLayout;
	private RelativeLayout mDynamicCommentUserRlayout;

	/**
	 * Both constructors inflate the same layout and look up the same ids, so a layout or id change
	 * must be made in both.
	 */
	public DynamicPicTextView(Context context) {
		super(context);
		LayoutInflater.from(mContext).inflate(R.layout.layer_dynamic_pic_text_view, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
		mRefreshSendDynamicIv = (ImageView) findViewById(R.id.iv_refresh_send);
		mDynamicDescTv = (TextView) findViewById(R.id.tv_dynamic_desc);
		mDynamicUpdateTimeTv = (TextView) findViewById(R.id.tv_dynamic_create_time);
		mDynamicPraiceCountTv = (TextView) findViewById(R.id.tv_praise_count);
		mDynamicCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
		mDynamicScanCountTv = (TextView) findViewById(R.id.tv_scan_count);

		mCommentUserIv = (ImageView) findViewById(R.id.iv_comment_user_pic);
		mCommentUserNameTv = (TextView) findViewById(R.id.tv_comment_user_nickname);
		mCommentUserLevelTv = (TextView) findViewById(R.id.tv_my_level);
		mCommentTimeTv = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContentTv = (TextView) findViewById(R.id.tv_comment_content);
		mCommentSendTv = (TextView) findViewById(R.id.tv_send_comment);
		mDynamicErrorTv = (TextView) findViewById(R.id.tv_send_error);
		mDynamicIv = (ImageView) findViewById(R.id.iv_dynamic_pic);
		mDynamicDeleteIv = (ImageView) findViewById(R.id.iv_dynamic_delete);
		mCommentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		mDynamicCommentUserRlayout = (RelativeLayout) findViewById(R.id.rlayout_comment_user);
		registerListeners();
	}

	public DynamicPicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(mContext).inflate(R.layout.layer_dynamic_pic_text_view, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
		mRefreshSendDynamicIv = (ImageView) findViewById(R.id.iv_refresh_send);
		mDynamicDescTv = (TextView) findViewById(R.id.tv_dynamic_desc);
		mDynamicUpdateTimeTv = (TextView) findViewById(R.id.tv_dynamic_create_time);
		mDynamicPraiceCountTv = (TextView) findViewById(R.id.tv_praise_count);
		mDynamicCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
		mDynamicScanCountTv = (TextView) findViewById(R.id.tv_scan_count);

		mCommentUserIv = (ImageView) findViewById(R.id.iv_comment_user_pic);
		mCommentUserNameTv = (TextView) findViewById(R.id.tv_comment_user_nickname);
		mCommentUserLevelTv = (TextView) findViewById(R.id.tv_my_level);
		mCommentTimeTv = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContentTv = (TextView) findViewById(R.id.tv_comment_content);
		mCommentSendTv = (TextView) findViewById(R.id.tv_send_comment);
		mDynamicErrorTv = (TextView) findViewById(R.id.tv_send_error);
		mDynamicIv = (ImageView) findViewById(R.id.iv_dynamic_pic);
		mDynamicDeleteIv = (ImageView) findViewById(R.id.iv_dynamic_delete);
		mCommentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		mDynamicCommentUserRlayout = (RelativeLayout) findViewById(R.id.rlayout_comment_user);
		registerListeners();
	}

	private void registerListeners() {
		setOnClickListener(this);
		mUserPicIv.setOnClickListener(this);
		mDynamicIv.setOnClickListener(this);
		mCommentUserIv.setOnClickListener(this);
		mCommentSendTv.setOnClickListener(this);
		mRefreshSendDynamicIv.setOnClickListener(this);
		mDynamicDeleteIv.setOnClickListener(this);
		mDynamicPraiceCountTv.setOnClickListener(this);
	}

	public void setRefer(String refer) {
		this.mRefer = refer;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * Must be called before setDynamicValue, since binding and showDynamicStatus read this flag;
	 * true also changes what a tap on the picture does.
	 */
	public void hideCommentLayout(boolean hide) {
		this.mHideComment = hide;
	}

	public void setDynamicActionListener(DynamicActionListener listener) {
		this.mListener = listener;
	}

	public void setAdapter(AbsCardAdapter adapter) {
		this.mAdapter = adapter;
	}
	
	/**
	 * Width and height both get the same value, so the picture is square; if dip2px returns 72 for
	 * 24dp, a 1080 px wide screen gives a 1008 x 1008 px picture.
	 */
	private void setDynamicPicSize(){
		mDynamicIv.getLayoutParams().width  = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);
		mDynamicIv.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);
	}

	/**
	 * With a null info or null tuwen nothing is rebound and the views keep whatever they last
	 * showed; onClick still sees the new value stored here.
	 */
	public void setDynamicValue(DynamicInfo dynamicInfo){
		this.mDynamicInfo = dynamicInfo;
		if(mDynamicInfo != null && mDynamicInfo.tuwen != null){
			setDynamicPicSize();
			Anchor anchor = mDynamicInfo.tuwen.anchor;
			if(anchor != null){
				ImageLoaderUtil.loadImage(anchor.picAddress, mUserPicIv, R.drawable.ic_me_user);
				mUserNickNameTv.setText(anchor.nickName);
			}
			// The post time is a number turned into a string here, while the comment time further
			// down is passed to the same formatter as it is.
			mDynamicUpdateTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mDynamicInfo.createTime)));
			mDynamicDescTv.setText(StringUtil.isNull(mDynamicInfo.tuwen.desc) ? "" : mDynamicInfo.tuwen.desc);
			ImageLoaderUtil.loadImage(mDynamicInfo.tuwen.getPic(mDynamicInfo.trId), mDynamicIv);
			
			showDynamicStatus();
			setPraiseCount();

			// A scan count of zero or less clears the text instead of showing a number.
			mDynamicScanCountTv.setText(mDynamicInfo.tuwen.scanCount > 0 ? CommonUtil.getFilterCount(mDynamicInfo.tuwen.scanCount) + "人看过" : "");

			// The count is hidden first so a reused card does not keep the previous post's comment
			// count when this one has none.
			mDynamicCommentCountTv.setVisibility(View.GONE);
			if(mDynamicInfo.tuwen.commentCount > 0){
				mDynamicCommentCountTv.setText(String.format("%1$s评论",CommonUtil.getFilterCount(mDynamicInfo.tuwen.commentCount)));
				mDynamicCommentCountTv.setVisibility(View.VISIBLE);
			}

			if(mHideComment){
				mCommentLayout.setVisibility(View.GONE);
			}else{
				mCommentLayout.setVisibility(View.VISIBLE);
				// Without a comment the layout stays visible but its user row and text are hidden;
				// with a comment that has empty content only the text is hidden.
				if(mDynamicInfo.tuwen.comment == null){
					mDynamicCommentUserRlayout.setVisibility(View.GONE);
					mCommentContentTv.setVisibility(View.GONE);
				}else{
					mDynamicCommentUserRlayout.setVisibility(View.VISIBLE);
					if(StringUtil.isNull(mDynamicInfo.tuwen.comment.content)){
						mCommentContentTv.setVisibility(View.GONE);
					}else{
						mCommentContentTv.setVisibility(View.VISIBLE);
						mCommentContentTv.setText(mDynamicInfo.tuwen.comment.content);
					}
					ImageLoaderUtil.loadImage(mDynamicInfo.tuwen.comment.pic, mCommentUserIv, R.drawable.ic_me_user);
					mCommentUserNameTv.setText(mDynamicInfo.tuwen.comment.nickName);
					mCommentTimeTv.setText(DateHelper.transTimeToString(mDynamicInfo.tuwen.comment.createTime));
					// A level of zero or less is shown as Lv.1.
					mCommentUserLevelTv.setText(String.format("Lv.%1$s", mDynamicInfo.tuwen.comment.level > 0 ? mDynamicInfo.tuwen.comment.level : 1));
				}
			}
		}
	}

	/**
	 * All status controls are reset first and then shown only for the current user's own post
	 * outside hide-comment mode. Status 1 hides delete; status 2 shows retry and the error text in
	 * place of the time.
	 */
	private void showDynamicStatus(){
		mDynamicDeleteIv.setVisibility(View.GONE);
		mRefreshSendDynamicIv.setVisibility(View.GONE);
		mDynamicErrorTv.setVisibility(View.GONE);
		mDynamicUpdateTimeTv.setVisibility(View.VISIBLE);

		if(!mHideComment && mDynamicInfo.tuwen.anchor != null && Session.getInstance().isCurrentUser(mDynamicInfo.tuwen.anchor.uid)){
			if(mDynamicInfo.tuwen.publishStatus != 1){
				//上传中不允许删除
				mDynamicDeleteIv.setVisibility(View.VISIBLE);
			}
			if(mDynamicInfo.tuwen.publishStatus == 2){
				mRefreshSendDynamicIv.setVisibility(View.VISIBLE);
				mDynamicErrorTv.setVisibility(View.VISIBLE);
				mDynamicUpdateTimeTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The icon and colour follow the liked flag; a like count of zero shows only the label, while
	 * a count of 12 shows the filtered count followed by the label.
	 */
	private void setPraiseCount(){
		if(mDynamicInfo.tuwen.liked){
			mDynamicPraiceCountTv.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			mDynamicPraiceCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praised_flag, 0, 0, 0);
		}else{
			mDynamicPraiceCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
			mDynamicPraiceCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_flag, 0, 0, 0);
		}
		mDynamicPraiceCountTv.setText(mDynamicInfo.tuwen.likeCount > 0 ? CommonUtil.getFilterCount(mDynamicInfo.tuwen.likeCount) + "赞" : "赞");
	}

	private void doPraiseAction(){
		// A true result from the login check means the user is not ready to act, so the tap is
		// dropped.
		if(LiveUtil.loginAndBindPhone((Activity)mContext,0, mRefer,null,mContext.getString(R.string.login_tip_commmon),"","play_video")){
			//登陆失败
			return;
		}

		if(mDynamicInfo.tuwen != null){
			// Only the unliked-to-liked change is handled; taps on an already liked post do
			// nothing. The flag and count change and are redrawn before the controller request is
			// made.
			if(!mDynamicInfo.tuwen.liked){
				mDynamicInfo.tuwen.liked = true;
				mDynamicInfo.tuwen.likeCount += 1;
				setPraiseCount();

				DynamicActionController.getInstance().
				didDynamicPraise(mContext, mDynamicInfo.trId, DoActionPraiseTask.PRAISE_TYPE_DYNAMIC, false, mRefer);
			}
		}
	}

	/**
	 * The dialog is built once and reused, but both listeners are set again on each call; the
	 * isFinishing checks keep it from being shown or dismissed for a finishing activity.
	 */
	private void preDelete(){
		if (mDeleteDialog == null) {
			mDeleteDialog = new CommonDialog(mContext);
		}
		mDeleteDialog.setMessage("\u786e\u8ba4\u5220\u9664\u56fe\u6587\u52a8\u6001\u5417\uff1f");
		mDeleteDialog.setPositiveListener("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDynamicInfo();
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					mDeleteDialog.dismiss();
				}
			}
		});
		mDeleteDialog.setCancelListener("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					mDeleteDialog.dismiss();
				}
			}
		});

		if (mContext != null && !((Activity) mContext).isFinishing()) {
			mDeleteDialog.showDialog();
		}
	}
	
	/**
	 * With no local record the controller deletes the post and is handed the real adapter and
	 * listener. With a local record, status 0 first deletes it through the controller and clears
	 * the local copy only in its success callback. Any other status clears the local copy straight
	 * away.
	 */
	private void deleteDynamicInfo(){
		DynamicPic dynamicPic = DaoManager.getDao(DynamicPicDao.class).load(mDynamicInfo.trId);
		if(dynamicPic == null){
			DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mDynamicInfo, mPosition, mRefer, true, mAdapter, mListener);
		}else{
			LogUtil.d("-----------dynamic status = " + dynamicPic.publishStatus);
			if(mDynamicInfo.tuwen.publishStatus == 0){
				DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mDynamicInfo, mPosition, mRefer, true, null, new DynamicActionListener() {
					@Override
					public void dynamicSendComment(DynamicInfo dynamicInfo, int y) {
					}
					@Override
					public void dynamicDeleteSuccess(String trId) {
						deleteNativeDynamic();
					}
				});
			}else{
				deleteNativeDynamic();
			}
		}
	}
	
	/**
	 * The adapter row is removed, and the listener told, only when the stored position is still
	 * inside the list. The database row is deleted by key in every case.
	 */
	private void deleteNativeDynamic(){
		if (mAdapter != null && mPosition < mAdapter.getList().size()) {
			mAdapter.getList().remove(mPosition);
			mAdapter.notifyDataSetChanged();
			if(mListener != null){
				mListener.dynamicDeleteSuccess(mDynamicInfo.trId);
			}
		}
		//直接删除
	    DaoManager.getDao(DynamicPicDao.class).deleteByKey(mDynamicInfo.trId);
	}

	/**
	 * Every tap is ignored until a post has been bound.
	 */
	@Override
	public void onClick(View v) {
		if(mDynamicInfo == null){
			return;
		}

		if(v == this){
			if(!mHideComment){
				// In hide-comment mode a tap on the card itself does nothing, while a picture tap
				// opens the full-screen viewer instead of the detail screen.
				DynamicDetailActivity.invoke(mContext, mDynamicInfo, mRefer, mPosition);
			}
		}else if(v == mDynamicIv){
			if(mHideComment) {
				if(mDynamicInfo.tuwen != null){
					PhotoViewActivity.invoke(mContext, mDynamicInfo.tuwen.getPic(mDynamicInfo.trId));
				}
			}else{
				DynamicDetailActivity.invoke(mContext, mDynamicInfo, mRefer, mPosition);
			}
		}else if(v == mDynamicDeleteIv){
			preDelete();
		}else if(v == mRefreshSendDynamicIv){
			if(mDynamicInfo.tuwen == null){
				return;
			}
			// With no network only a toast is shown and the status stays unchanged, so the retry
			// button stays visible.
			if(!NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast(mContext.getString(R.string.no_net_error));
				return;
			}
			// The status becomes 1 before the upload starts, so showDynamicStatus hides retry and
			// delete at once and a second tap cannot start a second upload.
			mDynamicInfo.tuwen.publishStatus = 1;
			showDynamicStatus();
			UploadHelper.getInstance().startUploadSingleDynamic(mDynamicInfo.tuwen);
		}else if(v == mCommentSendTv){
			if(LiveUtil.loginAndBindPhone((Activity)mContext,0, mRefer,null,mContext.getString(R.string.login_tip_commmon),"","play_video")){
				//登陆失败
				return;
			}

			if(mDynamicInfo.tuwen == null){
				return;
			}

			// Status 1 and status 2 each block commenting with their own toast; any other status
			// lets the comment go through.
			if(mDynamicInfo.tuwen.publishStatus == 1 || mDynamicInfo.tuwen.publishStatus == 2){
				CommonUtil.showToast(mDynamicInfo.tuwen.publishStatus == 1 ? "动态上传中,请稍后评论":"动态上传失败,不能评论");
				return;
			}
			if(mListener != null){
				// The value passed as y is the bottom edge of the card's grandparent view, or 0
				// when the card has no parent or grandparent.
				int parentBottom = 0;
				if(getParent() != null){
					if(getParent().getParent() != null ){
						parentBottom = ((View)getParent().getParent()).getBottom();
					}
				}
				mListener.dynamicSendComment(mDynamicInfo, parentBottom);
			}
		}else if(v == mUserPicIv){
			if(mDynamicInfo.tuwen != null && mDynamicInfo.tuwen.anchor != null){
				PersonalCenterActivity.invoke(mContext, mDynamicInfo.tuwen.anchor, mRefer);
			}
		}else if(v == mCommentUserIv){
			// The comment author's page opens only when the comment has a non-empty uid.
			if(mDynamicInfo.tuwen != null && mDynamicInfo.tuwen.comment != null && !StringUtil.isNull(mDynamicInfo.tuwen.comment.uid)){
				PersonalCenterActivity.invoke(mContext, mDynamicInfo.tuwen.comment.uid, mRefer);
			}
		}else if(v == mDynamicPraiceCountTv){
			doPraiseAction();
		}
	}
}
