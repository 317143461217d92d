/*
 * Header pager that shows one image per banner card and reports each click with refer, cid and
 * page. setBannerList replaces the cards and hides the pager when there are none. startRoll and
 * stopRoll post and remove a main-thread runnable that moves to the next page every four seconds,
 * wrapping back to the first.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.content.CardContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: the operation cards (CardContent.op) at the head of a list, one image each, rolling on
 * every few seconds while startRoll is in effect.
 */
public class BannerView extends ViewPager {

	private static final long ROLL_INTERVAL = 4000;

	private final List<CardContent.Card> mBanners = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mRefer;
	private String mCid;
	private boolean mRolling;

	/**
	 * Reposts itself on every run, even with zero or one banner, so the cycle lasts until
	 * stopRoll; with 3 banners, page 2 moves to (2 + 1) % 3 = 0.
	 */
	private final Runnable mRollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mBanners.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % mBanners.size(), true);
			}
			mHandler.postDelayed(this, ROLL_INTERVAL);
		}
	};

	public BannerView(Context context, String refer, String cid) {
		// Delegates first, so the layout params and adapter are set before refer and cid.
		this(context, (AttributeSet) null);
		mRefer = refer;
		mCid = cid;
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Height is 3/8 of the screen width, so 1080 px wide gives 405 px; list-item params let it
		// sit as a list header.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				ScreenUtil.getRtScreenWidth(context) * 3 / 8));
		setAdapter(new BannerAdapter());
	}

	public void setBannerList(List<CardContent.Card> banners) {
		mBanners.clear();
		if (banners != null) {
			mBanners.addAll(banners);
		}
		getAdapter().notifyDataSetChanged();
		setCurrentItem(0, false);
		setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
	}

	public void hideBanner() {
		setBannerList(null);
	}

	public void startRoll() {
		// mRolling keeps a second startRoll from posting a second runnable, which would double the
		// rolling speed.
		if (!mRolling) {
			mRolling = true;
			mHandler.postDelayed(mRollRunnable, ROLL_INTERVAL);
		}
	}

	public void stopRoll() {
		mRolling = false;
		mHandler.removeCallbacks(mRollRunnable);
	}

	/**
	 * Picks the first image present, in the order live, advert, video; null when a card has none
	 * of them.
	 */
	private static String getImageUrl(CardContent.Card card) {
		if (card.live != null) {
			return card.live.imageUrl;
		}
		if (card.waquAdvert != null) {
			return card.waquAdvert.imageUrl;
		}
		return card.video == null ? null : ImageUtil.getImgUrl(card.video);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBanners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so a new list
			// never shows old images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.loadImage(getImageUrl(mBanners.get(position)), iv);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getInstance().event("bancli", "refer:" + mRefer, "cid:" + mCid, "pos:" + position);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
