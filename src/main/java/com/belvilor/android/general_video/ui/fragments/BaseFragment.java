package com.belvilor.android.general_video.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * 标签页/分页中 fragment 的基类。宿主页面在切换页面时调用 onFragmentStart / onFragmentResume /
 * onFragmentPause, 点击刷新时调用 refreshData, 关闭时调用 destroy。
 */
public abstract class BaseFragment extends Fragment {

	/** onCreateView 或 setUserVisibleHint 已开始首次加载, 防止两处都加载 */
	protected boolean isSetVisibleHintLoaded;

	/** 页面第一次显示, refer 为来源页面, rseq 为宿主页面的浏览序号 */
	public void onFragmentStart(String refer, long rseq) {
		onFragmentResume();
	}

	/** 切换到本页, rseq 为宿主页面的浏览序号 */
	public void onFragmentResume(long rseq) {
		onFragmentResume();
	}

	public void onFragmentResume() {
	}

	public void onFragmentPause() {
	}

	public void refreshData() {
	}

	/** 宿主页面关闭时释放资源 */
	public void destroy() {
	}

	/** 返回 true 表示已处理返回键, 宿主页面不再关闭 */
	public boolean onBackPressed() {
		return false;
	}
}
