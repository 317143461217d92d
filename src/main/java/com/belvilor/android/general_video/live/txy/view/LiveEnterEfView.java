/*
 * Plays a room-entry effect for a user: a welcome line that slides in from the left plus a
 * CarEnterView animation added to a container. showGift fills in the name and the optional pretty
 * code, starts both animations and then calls the base class. stop releases the car view, clears
 * the container and resets isShowing before calling the base stop.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.view.AbsLiveFragmentChildView;

@Deprecated
public class LiveEnterEfView extends AbsLiveFragmentChildView {

	private Context mContext;
	private View mRootView;
	private RelativeLayout mEnterViewContainer;
	private View mEnterNameLv;
	private TextView mEnterName;
	private TextView mEnterCodeTv; 
	private CarEnterView mCarEnterView;
	

	public LiveEnterEfView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public LiveEnterEfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	private ValueAnimator mNameAnimator;
	private void initView() {
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_enteref_view, this);
		
		mEnterName = (TextView) mRootView.findViewById(R.id.enter_name);
		mEnterCodeTv = (TextView) mRootView.findViewById(R.id.enter_code);
		mEnterNameLv = (View) mRootView.findViewById(R.id.enter_name_lv);
		mEnterViewContainer = (RelativeLayout) mRootView.findViewById(R.id.enter_view_container);
	}
	
	@Override
	public void showGift(ImExtUserInfo item) {
		if(item != null) {
			if(StringUtil.isNotNull(item.nickName)) {
				// Names longer than 6 characters are cut to their first 6 plus "...", so
				// "abcdefgh" becomes "abcdef...". The item's own nickName field is overwritten.
				item.nickName = item.nickName.length() > 6 ? item.nickName.substring(0, 6) + "..." : item.nickName;
				mEnterName.setText("欢迎" + item.nickName + "进入了房间    ");
			}
			
			// The code label is hidden when there is no code, so it can't keep showing a previous
			// user's code.
			if (StringUtil.isNotNull(item.prettyCode)) {
				mEnterCodeTv.setText(item.prettyCode);
				mEnterCodeTv.setVisibility(View.VISIBLE);
			} else {
				mEnterCodeTv.setVisibility(View.GONE);
			}
			
			// Moves the name row from a translationX of -300 to 0 over 1000 ms at constant speed,
			// with the update listener applying each value to the row.
			mNameAnimator = ValueAnimator.ofFloat(-300, 0);
			mNameAnimator.setTarget(mEnterNameLv);
			mNameAnimator.setInterpolator(new LinearInterpolator());
			mNameAnimator.setDuration(1000);
			mNameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float)animation.getAnimatedValue();
					mEnterNameLv.setTranslationX(value);
				}
			});
			
			// A lastDuration of 0 or less falls back to 6 * 500 = 3000.
			mCarEnterView = new CarEnterView(getContext(), item.lastDuration > 0 ? item.lastDuration : 6 * 500);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mCarEnterView.setLayoutParams(layoutParams);
			// Each call creates and adds a new car view; stop removes all of them from the
			// container.
			mEnterViewContainer.addView(mCarEnterView);
			mNameAnimator.start();
			mCarEnterView.start();
		}
		// The base call runs even when the item is null.
		super.showGift(item);
	}

	@Override
	public void stop() {
		// With no car view, isShowing is left unchanged and the container is not cleared; only the
		// base stop runs.
		if (mCarEnterView != null) {
			mCarEnterView.release();
			mCarEnterView = null;
			this.isShowing = false;
			mEnterViewContainer.removeAllViews();
		}
		super.stop();
	}

	@Override
	public void recycle() {}
}
