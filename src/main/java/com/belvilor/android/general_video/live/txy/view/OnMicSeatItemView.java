/*
 * A price slider row for one mic seat: a title, min, max and current diamond labels, plus and
 * minus buttons, and a SeekBar the user cannot drag. The bar stores the price as an offset from
 * the minimum, so progress 0 means minWadiamond and full means maxWadiamond. setSeatSetting must
 * run before addPrice, minusPrice or getCurrentValue, which read the stored SeatSetting. The plus
 * and minus buttons get their listener from the caller, which is expected to call addPrice and
 * minusPrice.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.SeatSetting;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;

public class OnMicSeatItemView extends RelativeLayout {

	/**
	 * Initialised right after the superclass constructor; the context must be an AvLiveActivity
	 * and is used to inflate the layout.
	 */
	private AvLiveActivity mActivity = (AvLiveActivity) getContext();
	private SeekBar mSeekBar;
	public ImageView mPlusIv;
	public ImageView mMinusIv;
	public TextView mCurrentDiamondTv;
	public TextView mMinDiamondTv;
	public TextView mMaxDiamondTv;
	public TextView mSeatTitleTv;

	private SeatSetting mSeatSetting;

	public OnMicSeatItemView(Context context) {
		super(context);
		LayoutInflater.from(mActivity).inflate(R.layout.include_online_seat_item, this);
		mSeekBar = (SeekBar) findViewById(R.id.v_seekbar);
		mPlusIv = (ImageView) findViewById(R.id.iv_plus);
		mMinusIv = (ImageView) findViewById(R.id.iv_minus);
		mCurrentDiamondTv = (TextView) findViewById(R.id.tv_current_diamond);
		mMinDiamondTv = (TextView) findViewById(R.id.tv_min_diamond);
		mMaxDiamondTv = (TextView) findViewById(R.id.tv_max_diamond);
		mSeatTitleTv = (TextView) findViewById(R.id.tv_seat_title);

		// Disabled so the price changes only through addPrice and minusPrice.
		mSeekBar.setEnabled(false);
	}

	public OnMicSeatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(mActivity).inflate(R.layout.include_online_seat_item, this);
		mSeekBar = (SeekBar) findViewById(R.id.v_seekbar);
		mPlusIv = (ImageView) findViewById(R.id.iv_plus);
		mMinusIv = (ImageView) findViewById(R.id.iv_minus);
		mCurrentDiamondTv = (TextView) findViewById(R.id.tv_current_diamond);
		mMinDiamondTv = (TextView) findViewById(R.id.tv_min_diamond);
		mMaxDiamondTv = (TextView) findViewById(R.id.tv_max_diamond);
		mSeatTitleTv = (TextView) findViewById(R.id.tv_seat_title);

		mSeekBar.setEnabled(false);
	}

	public OnMicSeatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(mActivity).inflate(R.layout.include_online_seat_item, this);
		mSeekBar = (SeekBar) findViewById(R.id.v_seekbar);
		mPlusIv = (ImageView) findViewById(R.id.iv_plus);
		mMinusIv = (ImageView) findViewById(R.id.iv_minus);
		mCurrentDiamondTv = (TextView) findViewById(R.id.tv_current_diamond);
		mMinDiamondTv = (TextView) findViewById(R.id.tv_min_diamond);
		mMaxDiamondTv = (TextView) findViewById(R.id.tv_max_diamond);
		mSeatTitleTv = (TextView) findViewById(R.id.tv_seat_title);

		mSeekBar.setEnabled(false);
	}

	public void setSeatSetting(SeatSetting seatSetting, String title) {
		mSeatSetting = seatSetting;

		mSeatTitleTv.setText(title);
		// Example: min 100, max 1000, current 400 gives bar max 900 and progress 300, while the
		// labels show 400, 100 and 1000.
		setMaxProgress(mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond);
		setProgress(mSeatSetting.currentWadiamond - mSeatSetting.minWadiamond);
		mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.currentWadiamond));
		mMinDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond));
		mMaxDiamondTv.setText(String.valueOf(mSeatSetting.maxWadiamond));
	}

	/**
	 * A null listener is ignored, leaving any earlier listener on the buttons.
	 */
	public void setViewOnClickListener(View.OnClickListener onClickListener) {
		if (onClickListener != null) {
			mPlusIv.setOnClickListener(onClickListener);
			mMinusIv.setOnClickListener(onClickListener);
		}
	}

	private void setMaxProgress(int max) {
		// Negative ranges, as when max is below min, become 0; larger values are capped at max
		// minus min.
		if (max <= 0) {
			max = 0;
		} else if (max > mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond) {
			max = mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond;
		}

		mSeekBar.setMax(max);
	}

	private void setProgress(int progress) {
		// Keeps progress inside 0 to max minus min.
		if (progress < 0) {
			progress = 0;
		} else if (progress > mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond) {
			progress = mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond;
		}

		mSeekBar.setProgress(progress);
	}

	public void addPrice() {
		// The step is changeStep times the maximum price, truncated: with max 1000 and step 0.1 it
		// is 100, so progress 300 becomes 400 and the label shows 500 with min 100.
		int currendDiamond = mSeekBar.getProgress() + (int) (mSeatSetting.maxWadiamond * mSeatSetting.changeStep);
		if (currendDiamond > (mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond)) {
			currendDiamond = (mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond);
		}
		setProgress(currendDiamond);
		mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond + currendDiamond));
	}

	public void minusPrice() {
		// Subtracts the same step, stopping at 0, which shows the minimum price.
		int currendDiamond = mSeekBar.getProgress() - (int) (mSeatSetting.maxWadiamond * mSeatSetting.changeStep);
		if (currendDiamond < 0) {
			currendDiamond = 0;
		}
		setProgress(currendDiamond);
		mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond + currendDiamond));
	}

	public int getCurrentValue() {
		// Turns the offset back into a price by adding the minimum.
		return mSeekBar.getProgress() + mSeatSetting.minWadiamond;
	}
}
