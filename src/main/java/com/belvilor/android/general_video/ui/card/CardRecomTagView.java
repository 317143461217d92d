/*
 * Shows a recommended-topic card for card.localAd. The square image is half the screen width. The
 * topic is looked up in the local database by cid to fill its name and portrait. When picList has
 * more than one image and the adapter allows animation, a loop runs. startAnimation preloads an
 * image, shows it, and calls animate. animate runs an alpha animation of random length whose end
 * calls startAnimation with the next URL. The loop restarts on attach, stops on detach, and stops
 * whenever the adapter disallows animation. Tapping the card opens the resolved topic.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 推荐话题
 */
public class CardRecomTagView extends AbstractCard<CardContent.Card> implements OnClickListener {

	private int mPosition;

	private ImageView mRecomTagIv;

	private TextView mRecomTagTv, mRecomJoinNumTv;

	private CircleImageView mTopicPicIv;

	/**
	 * The topic is resolved on every bind and may be null, in which case clicks do nothing.
	 */
	private Topic mTopic;

	/**
	 * The adapter's isAllowedAnim is checked before starting the loop and again at every step.
	 */
	private HomeAdapter mHomeAdapter;

	public CardRecomTagView(Context context, String refer, HomeAdapter adapter) {
		super(context, refer);
		mHomeAdapter = adapter;
		initView();
	}

	public CardRecomTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.card_recom_tag_view, this);
		mRecomTagIv = (ImageView) findViewById(R.id.iv_recom_tag);
		mRecomTagTv = (TextView) findViewById(R.id.tv_recom_tag_title);
		mRecomJoinNumTv = (TextView) findViewById(R.id.tv_join_count);
		mTopicPicIv = (CircleImageView) findViewById(R.id.iv_portrait);
		// The image is square, so a width of 1080 gives 540 by 540.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext) / 2,
				ScreenUtil.getScreenWidth(mContext) / 2);
		mRecomTagIv.setLayoutParams(layoutParams);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// card must be non-null here because localAd is read directly. A card without localAd
		// keeps the previous content.
		mCard = card;
		mPosition = position;
		if (mCard.localAd != null) {
			setData();
		}
	}

	private void setData() {
		// Any fade left over from a previous bind is cleared before new data is shown.
		mRecomTagIv.clearAnimation();
		mTopic = getTopic(mCard.localAd.cid);
		if(!CommonUtil.isEmpty(mCard.localAd.picList)){
			// Animation needs at least two images and adapter permission. Otherwise the first
			// image is loaded statically.
			if (mCard.localAd.picList.size() > 1 && mHomeAdapter.isAllowedAnim()) {
				startAnimation(mCard.localAd.picList.get(0), true);
			} else {
				ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mRecomTagIv);
			}
		}
		if(mTopic != null && StringUtil.isNotNull(mTopic.name)){
			mRecomTagTv.setVisibility(View.VISIBLE);
			mTopicPicIv.setVisibility(View.VISIBLE);
			mRecomTagTv.setText(mTopic.name);
			// The portrait URL comes from formatting TOPIC_IMG_URL with the topic cid.
			ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid), mTopicPicIv);
		} else {
			mRecomTagTv.setVisibility(View.GONE);
			mTopicPicIv.setVisibility(View.GONE);
		}
		mRecomJoinNumTv.setText(CommonUtil.getFilterCount(mCard.localAd.joinNum) + "  参与");
	}

	/**
	 * 开启异步动画
	 */
	private void startAnimation(String imgUrl, final boolean isInit) {
		// Any guard failure returns quietly, which ends the animation loop.
		if(StringUtil.isNull(imgUrl) || mCard == null || mCard.localAd == null || CommonUtil.isEmpty(mCard.localAd.picList)){
			return;
		}
		final String nextImgUrl;
		// Only the first two images alternate. For [a, b, c], a is followed by b, and b or c is
		// followed by a, so c never appears in the loop.
		if(imgUrl.equals(mCard.localAd.picList.get(0)) && mCard.localAd.picList.size() > 1){
			nextImgUrl = mCard.localAd.picList.get(1);
		} else {
			nextImgUrl = mCard.localAd.picList.get(0);
		}

		// Preloading is asynchronous. On failure a placeholder is shown and animate is not called,
		// so the loop stops there.
		ImageLoaderUtil.preLoadImage(imgUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mRecomTagIv.setImageResource(R.drawable.bg_video_loading);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mRecomTagIv.setImageBitmap(loadedImage);
				animate(getAnimateTime(), nextImgUrl, isInit);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * 获取动画切换时间
	 */
	private int getAnimateTime(){
		// Math.random() lies in [0, 1), so the result lies in [1500, 2300) and truncates to
		// 1500–2299 ms.
		return (int)( Math.random() * 800 + 1500);
	}

	/**
	 * 渐变显示当前图片，结束后切换到下一张
	 */
	public void animate(int time, final String nextImgUrl, final boolean isInit) {
		if(mRecomTagIv != null) {
			LogUtil.d("animate   =" + mHomeAdapter.isAllowedAnim());
			if(!mHomeAdapter.isAllowedAnim()){// 不允许动画时停止动画播放
				mRecomTagIv.clearAnimation();
				return;
			}
			AlphaAnimation fadeImage;
			// The first pass holds full opacity for the duration, acting only as a delay. Later
			// passes fade in from 0.4 to 1.
			if(isInit){//第一次不需要渐变动画
				fadeImage = new AlphaAnimation(1.0f, 1f);
			}else{
				fadeImage = new AlphaAnimation(0.4f, 1f);
			}
			fadeImage.setDuration(time);
			fadeImage.setInterpolator(new LinearInterpolator());
			mRecomTagIv.startAnimation(fadeImage);
			// The end callback continues the loop with isInit false, so every later image fades
			// in.
			fadeImage.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startAnimation(nextImgUrl, false);
				}
			});
		}
	}

	//控件显示时启动动画
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching restarts the loop from the first image, because detaching cleared the
		// animation.
		if (mCard != null && mCard.localAd != null && !CommonUtil.isEmpty(mCard.localAd.picList)) {
			if (mCard.localAd.picList.size() > 1 && mHomeAdapter.isAllowedAnim()) {
				startAnimation(mCard.localAd.picList.get(0), true);
			} else {
				ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mRecomTagIv);
			}
		}
	}

	//移出窗口时停止动画
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mRecomTagIv != null){
			mRecomTagIv.clearAnimation();
		}
	}

	// 点击进入话题详情
	@Override
	public void onClick(View v) {
		if(mTopic != null) {
			// The topic opens with an empty cid argument and the extra value 4 unchanged.
			TopicVideosActivity.invoke(mContext, mTopic, mRefer, "", mPosition, 4);
		}
	}

	// 从数据库返回话题对象
	public Topic getTopic(String cid) {
		// A null or empty cid returns null without a query; otherwise the topic is loaded by its
		// key through TopicDao.
		return StringUtil.isNull(cid) ? null : DaoManager.getDao(TopicDao.class).load(cid);
	}

}
