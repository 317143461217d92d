/*
 * Caches one feed ad per list position in mBaiduAdMap. For a position that has none, it asks
 * AppAdUtil for the next feed ad, indexed by the number of ads already cached.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.AppAdUtil;

/**
 * 信息流中插有广告的 fragment: 拉到的广告按列表位置存在 mBaiduAdMap, 广告卡片按位置取。
 * 子类首页数据回来时清空 mBaiduAdMap, 它的大小就是已插入的广告数。
 */
public abstract class BaseAdFragment extends BaseFragment implements AppAdGetListener {

	/** 只建一次, 视图重建时从旧父容器上摘下再返回 */
	protected View mRootView;

	protected ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();

	/** 该位置还没有广告时, 取下一条信息流广告存下 */
	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		if (mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
			return mBaiduAdMap.get(position);
		}
		// Example: ads cached at positions 5 and 12 mean a new position asks for getFlowAd(2). A
		// null result is returned but not stored, so that position asks again on its next call.
		IBaseAd ad = AppAdUtil.getInstance().getFlowAd(mBaiduAdMap == null ? 0 : mBaiduAdMap.size());
		if (ad != null) {
			setNativeResponseByPosition(position, ad);
		}
		return ad;
	}

	/** 页面关闭后才到的广告不再存 */
	@Override
	public void setNativeResponseByPosition(int position, IBaseAd nativeResponse) {
		Activity activity = getActivity();
		// With no activity, or a finishing one, the ad is not stored, though
		// getNativeResponseByPosition still returns it.
		if (activity != null && !activity.isFinishing()) {
			if (mBaiduAdMap == null) {
				mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
			}
			mBaiduAdMap.put(position, nativeResponse);
		}
	}
}
