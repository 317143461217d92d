package com.belvilor.android.general_video.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

/**
 * 标题栏: the logo/back button and an avatar on the left, the title (or a tab indicator, or a
 * search box) in the middle, and the search, topic like, text action, image action and menu
 * buttons on the right. The logo closes the screen until setTitleBackInvalid.
 */
public class BaseTitleBar extends RelativeLayout implements View.OnClickListener {

	public ImageView mImageLogo;
	public CircleImageView mLeftAvatarImgView;
	public TextView mTitleContent;
	public LinearLayout mSearchContentLayout;
	public TextView mSearchContentTv;
	public ImageView mSmallSearchIv;
	public ImageView mImageSearch;
	public TextView mTopicLike;
	public TextView mAction;
	public TextView mAction3;
	public ImageView mImageAction;
	public ImageView mImageMenu;
	/** The same views under the names other screens use. */
	public TextView titleView;
	public ImageView backView;
	public CircleImageView avatarView;
	public ImageView searchView;
	public ImageView rightView;
	public ImageView actionIconView;
	public ImageView defaultView;
	public TextView rightTextView;
	public TextView actionTextView;
	public TextView actionView;
	public ImageView leftView;
	/** Unread count beside the avatar, and a follow button on the right; hidden until shown. */
	public TextView unreadCountView;
	public TextView attendButton;
	/** The share button on the right; it shows on a screen that listens to it (mActionAttention is the same view). */
	public ImageView mShareImageView;
	public View mActionAttention;

	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
	private RelativeLayout mContentLayout;
	private PageSlidingIndicator mPageIndicator;
	private boolean mBackValid = true;

	public BaseTitleBar(Context context) {
		this(context, null);
	}

	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Context context = getContext();
		// 白字与浅色图标的标题栏: 默认深底, 页面或布局可另设底色
		if (getBackground() == null) {
			setBackgroundResource(R.color.color_22);
		}
		int size = dp(48);
		mLeftLayout = new LinearLayout(context);
		mLeftLayout.setId(View.generateViewId());
		mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
		mImageLogo = newImage(size);
		mImageLogo.setImageResource(android.R.drawable.ic_menu_revert);
		mImageLogo.setOnClickListener(this);
		mLeftLayout.addView(mImageLogo);
		mLeftAvatarImgView = new CircleImageView(context);
		mLeftAvatarImgView.setVisibility(View.GONE);
		mLeftLayout.addView(mLeftAvatarImgView, new LinearLayout.LayoutParams(dp(32), dp(32)));
		unreadCountView = newText(11);
		unreadCountView.setVisibility(View.GONE);
		mLeftLayout.addView(unreadCountView);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftLayout, lp);

		mRightLayout = new LinearLayout(context);
		mRightLayout.setId(View.generateViewId());
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		mImageSearch = newImage(size);
		mImageSearch.setImageResource(android.R.drawable.ic_menu_search);
		// 页面不隐藏、也不自己处理时, 搜索键打开搜索
		mImageSearch.setOnClickListener(this);
		mRightLayout.addView(mImageSearch);
		mTopicLike = newText(15);
		mTopicLike.setVisibility(View.GONE);
		mRightLayout.addView(mTopicLike);
		mAction = newText(15);
		mAction.setId(R.id.btn_action);
		mAction.setVisibility(View.GONE);
		mRightLayout.addView(mAction);
		mAction3 = newText(15);
		mAction3.setVisibility(View.GONE);
		mRightLayout.addView(mAction3);
		mImageAction = newImage(size);
		mImageAction.setVisibility(View.GONE);
		mRightLayout.addView(mImageAction);
		mImageMenu = newImage(size);
		mImageMenu.setImageResource(android.R.drawable.ic_menu_more);
		mImageMenu.setVisibility(View.GONE);
		mRightLayout.addView(mImageMenu);
		attendButton = newText(14);
		attendButton.setVisibility(View.GONE);
		mRightLayout.addView(attendButton);
		mShareImageView = new ImageView(context) {
			@Override
			public void setOnClickListener(OnClickListener l) {
				super.setOnClickListener(l);
				setVisibility(l == null ? View.GONE : View.VISIBLE);
			}
		};
		mShareImageView.setScaleType(ImageView.ScaleType.CENTER);
		mShareImageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		mShareImageView.setImageResource(android.R.drawable.ic_menu_share);
		mShareImageView.setVisibility(View.GONE);
		mRightLayout.addView(mShareImageView);
		mActionAttention = mShareImageView;
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightLayout, lp);

		mContentLayout = new RelativeLayout(context);
		mTitleContent = newText(18);
		mTitleContent.setSingleLine();
		LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp.addRule(CENTER_IN_PARENT);
		mContentLayout.addView(mTitleContent, clp);
		mSearchContentLayout = new LinearLayout(context);
		mSearchContentLayout.setGravity(Gravity.CENTER_VERTICAL);
		mSearchContentLayout.setBackgroundColor(0x33FFFFFF);
		mSearchContentTv = newText(14);
		mSearchContentTv.setSingleLine();
		mSearchContentLayout.addView(mSearchContentTv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mSmallSearchIv = newImage(dp(32));
		mSmallSearchIv.setImageResource(android.R.drawable.ic_menu_search);
		mSearchContentLayout.addView(mSmallSearchIv);
		mSearchContentLayout.setVisibility(View.GONE);
		clp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(32));
		clp.addRule(CENTER_VERTICAL);
		mContentLayout.addView(mSearchContentLayout, clp);
		addView(mContentLayout, newContentParams(false));
		setMinimumHeight(size);
		titleView = mTitleContent;
		backView = mImageLogo;
		leftView = avatarView = mLeftAvatarImgView;
		searchView = rightView = actionIconView = defaultView = mImageSearch;
		rightTextView = actionTextView = actionView = mAction;
	}

	/** wrap_content: as high as its buttons, not the whole space that its full-height parts could take */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private LayoutParams newContentParams(boolean center) {
		LayoutParams lp = new LayoutParams(center ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (center) {
			lp.addRule(CENTER_IN_PARENT);
		} else {
			lp.addRule(RIGHT_OF, mLeftLayout.getId());
			lp.addRule(LEFT_OF, mRightLayout.getId());
		}
		return lp;
	}

	private ImageView newImage(int size) {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return image;
	}

	private TextView newText(int sp) {
		TextView text = new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setPadding(dp(8), 0, dp(8), 0);
		return text;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** The tab indicator in the middle, wrapped to its tabs. */
	public PageSlidingIndicator getPageIndicator() {
		return showIndicator(LayoutParams.WRAP_CONTENT);
	}

	/** The tab indicator in the middle, filling the space between the buttons. */
	public PageSlidingIndicator getPageIndicatorMatch() {
		return showIndicator(LayoutParams.MATCH_PARENT);
	}

	private PageSlidingIndicator showIndicator(int width) {
		if (mPageIndicator == null) {
			mPageIndicator = new PageSlidingIndicator(getContext());
		} else {
			mContentLayout.removeView(mPageIndicator);
		}
		LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		mContentLayout.addView(mPageIndicator, lp);
		mTitleContent.setVisibility(View.GONE);
		return mPageIndicator;
	}

	/** A search button in place of the logo, the one search of the bar. */
	public void showLeftSearchView() {
		mImageLogo.setImageResource(android.R.drawable.ic_menu_search);
		mImageLogo.setVisibility(View.VISIBLE);
		mImageSearch.setVisibility(View.GONE);
	}

	/** The search box with word as hint text. */
	public void setRecomSearchText(String word) {
		mSearchContentTv.setText(word);
		mSearchContentLayout.setVisibility(View.VISIBLE);
		mTitleContent.setVisibility(View.GONE);
	}

	/** The round picture on the left, loaded from url. */
	public void setCircleImageView(String url) {
		ImageLoaderUtil.loadImage(url, mLeftAvatarImgView);
		mLeftAvatarImgView.setVisibility(View.VISIBLE);
	}

	public void setActionVisible(boolean visible) {
		mAction.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Hides the buttons on the right that open other screens. */
	public void setNaviViewHide() {
		mImageSearch.setVisibility(View.GONE);
		mImageAction.setVisibility(View.GONE);
		mImageMenu.setVisibility(View.GONE);
	}

	public void setTitleBgResource(int resId) {
		setBackgroundResource(resId);
	}

	/** Centres the title content on the bar instead of between the buttons. */
	public void setContentLayoutCenter() {
		mContentLayout.setLayoutParams(newContentParams(true));
	}

	/** The logo no longer closes the screen. */
	public void setTitleBackInvalid() {
		mBackValid = false;
	}

	@Override
	public void onClick(View v) {
		if (v == mImageLogo && mBackValid && getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		} else if (v == mImageSearch && getContext() instanceof BaseActivity) {
			SearchActivity.invoke(getContext(), ((BaseActivity) getContext()).getRefer());
		}
	}
}
