/*
 * Lets the user pick a local video: sets the title from the launch type, shows a loading status,
 * then reads local videos on a worker thread and gives them to the list on the main thread. The
 * type extra is read once in initView and passed to both LocalVideoProvider and
 * ChooseVideoAdapter. The list of groups is kept in a field that the worker thread writes and the
 * posted runnable reads. Both error callbacks of the status view rerun the same load.
 */
package com.belvilor.android.general_video.pgc.upload.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.adapter.ChooseVideoAdapter;
import com.belvilor.android.general_video.pgc.upload.choosevideo.LocalVideoProvider;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.util.List;

public class ChooseVideoActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	public static final int LIVE_TYPE = 0;
	public static final int UPLOAD_TYPE = 1;
	public static final int CREATE_SNAP = 2;
	public static final String TYPE = "type";
	private Context context;
	private List<List<UploadingVideo>> localVideos;
	private ListView listView;
	private ChooseVideoAdapter chooseVideoAdapter;
	private LoadStatusView mLoadStatusView;
	private int type;

	/**
	 * Starts this screen for a result, so requestCode comes back to the caller's onActivityResult;
	 * the type extra decides the title and is passed on to the provider and the adapter.
	 */
	public static void invoke(Activity activity,int type,int requestCode){
		Intent intent = new Intent(activity,ChooseVideoActivity.class);
		intent.putExtra(TYPE,type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String getRefer() {
		return "upload";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_video_activity);
		initView();
	}

	private void initView() {
		context = this;
		// With no extra the type is UPLOAD_TYPE, so only CREATE_SNAP gets the choose_video title;
		// LIVE_TYPE and UPLOAD_TYPE both show upload_video.
		type = getIntent().getIntExtra(TYPE, UPLOAD_TYPE);
		mTitleBar.setActionVisible(false);
		mTitleBar.mImageSearch.setVisibility(View.GONE);

		if(type == CREATE_SNAP){
			mTitleBar.mTitleContent.setText(R.string.choose_video);
		}else{
			mTitleBar.mTitleContent.setText(R.string.upload_video);
		}

		listView = (ListView) findViewById(R.id.local_video_views);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mLoadStatusView.setLoadErrorListener(this);
		// The loading status is set before the thread starts, so it shows while the provider runs.
		showLoading();
		setData();
	}


	// 在后台线程读取本地视频，再回到主线程刷新列表
	private void setData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				LocalVideoProvider localVideoProvider = new LocalVideoProvider(context,type);
				localVideos = localVideoProvider.getLocalVideos();
				// The provider runs off the main thread, and the adapter and views are only
				// touched inside this runnable on the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(localVideos!=null && localVideos.size()>=0){
							chooseVideoAdapter = new ChooseVideoAdapter(context,type);
							chooseVideoAdapter.addAll(localVideos);
							listView.setAdapter(chooseVideoAdapter);
						}
						// Status 3 is set first and replaced by status 1 when the list is null or
						// empty, so the order of these two calls decides the final state.
						mLoadStatusView.setStatus(3, getRefer());
						if(CommonUtil.isEmpty(localVideos)){
							mLoadStatusView.setStatus(1, getRefer());
						}
					}
				});
			}
		});
		thread.start();
	}
	@Override
	public void onError() {
		// Each retry starts a new worker thread and builds a new adapter in place of the old one.
		setData();
	}
	@Override
	public void onEmptyError() {
		setData();
	}

	public void showLoading(){
		mLoadStatusView.setStatus(0, getRefer());
	}
}
