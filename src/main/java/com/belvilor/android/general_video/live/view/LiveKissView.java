package com.belvilor.android.general_video.live.view;

import android.content.Context;

import com.belvilor.android.general_video.live.txy.view.KissEffectView;
import com.belvilor.android.general_video.live.txy.view.SeeSeaView;

/**
 * 么么哒礼物的全屏展示: 嘴唇放大成唇印, 再飞出八个 (KissEffectView)。
 * 结束时只移除; 每次测量新建的动画自行跑完 (KissEffectView.stop 只清掉最后一组, 先前的仍会引用它们)
 */
public class LiveKissView extends AbsBigGiftView implements SeeSeaView.HeavyAnimationViewListener {

	private final KissEffectView mKissView;

	public LiveKissView(Context context) {
		super(context, new KissEffectView(context));
		mKissView = (KissEffectView) getChildAt(0);
		mKissView.setListener(this);
	}

	@Override
	public void onAnimationReady() {
		mKissView.start();
	}

	@Override
	public void onAnimationComplete() {
	}
}
