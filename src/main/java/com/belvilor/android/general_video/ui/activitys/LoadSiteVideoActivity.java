/*
 * Lets the user paste a link to a video page, turns it into a download address on a background
 * thread, downloads the video and opens the crop screen with the local file. A click on the
 * title-bar action checks the typed link and starts VideoSiteParser with mHandler. The handler's
 * message codes drive everything after that: 10000 and 10001 are parse failures, 10002 carries the
 * download address, and 1, 2 and 3 are download progress, done and failed. mVideoPath and
 * mSiteVideoUrl are shared between the click path and the handler. On creation the screen also
 * fills the grid of supported sites and syncs the parser rules.
 */
package com.belvilor.android.general_video.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.VideoSiteContent;
import com.belvilor.android.general_video.dialog.CommonProgressDialog;
import com.belvilor.android.general_video.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.general_video.task.SyncParserScriptTask;
import com.belvilor.android.general_video.task.parser.VideoSiteParser;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.VideoSiteAdapter;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.general_video.utils.FileDownloadUtil;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

import java.io.File;

/**
 * 视频站点页面
 * 
 */
public class LoadSiteVideoActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Pre-filled from the clipboard; read again on each action click.
	 */
	private EditText mUrlEdt;
	private GridViewForScrollView mSiteGv;
	private VideoSiteAdapter mAdapter;
	private CommonProgressDialog mProDialog;
	private Handler mHandler;
	
	/**
	 * Target file of the download in progress; set before the download starts so that message 2
	 * can check it.
	 */
	private String mVideoPath = "";
	/**
	 * Page link last submitted; passed on to the crop screen with the file.
	 */
	private String mSiteVideoUrl = "";
	
	public static void invoke(Activity context, String sourceRefer) {
		Intent intent = new Intent(context, LoadSiteVideoActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_site_video);
		initHandler();
		// initView must run before checkSupportSite, whose success callback fills the mAdapter
		// created there.
		initView();
		checkSupportSite();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		mTitleBar.mTitleContent.setText("输入链接");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
		mTitleBar.mImageAction.setOnClickListener(this);
		
		mUrlEdt = (EditText) findViewById(R.id.et_site_video);
		mSiteGv = (GridViewForScrollView) findViewById(R.id.grid_site);
		mAdapter = new VideoSiteAdapter(this);
		mSiteGv.setAdapter(mAdapter);
		String videoUrl = ShortcutsUtil.get2Clipboard();
		// Only clipboard text that starts with "http" is copied into the field.
		if (StringUtil.isNotNull(videoUrl) && videoUrl.startsWith("http")) {
			mUrlEdt.setText(videoUrl);
		}
		
		//更新规则
		SyncParserScriptTask syncParserScriptTask = new SyncParserScriptTask();
		syncParserScriptTask.syncParser();
	}
	
	private void initHandler(){
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The parse and download threads can still post after the screen has finished;
				// such messages are dropped.
				if (isFinishing()) {
					return;
				}
				// 解析地址失败
				if (msg.what == 10000) {
					//更新规则
					SyncParserScriptTask syncParserScriptTask = new SyncParserScriptTask();
					syncParserScriptTask.syncParser();
					CommonUtil.showToast("地址解析失败,请稍后重试");
					hidProDialog();
				} else if (msg.what == 10001) {
					CommonUtil.showToast("地址解析失败,请检查链接是否支持");
					hidProDialog();
				} else if (msg.what == 10002) {
					// 开始下载
					if (msg.obj != null) {
						downLoadSiteVideo(String.valueOf(msg.obj));
					}
				} else if (msg.what == 2) {
					// 下载完成
					hidProDialog();
					// An empty path or a file that is not on disk counts as a failed download.
					if (StringUtil.isNotNull(mVideoPath) && new File(mVideoPath).exists()) {
						gotoSnapCrop(mVideoPath);
					}else{
						CommonUtil.showToast("下载视频失败，请稍后重试");
					}
				} else if (msg.what == 3) {
					// 下载失败
					hidProDialog();
					CommonUtil.showToast("下载视频失败，请稍后重试");
				} else if (msg.what == 1) {
					// 进度条
					if(mProDialog != null && mProDialog.isShowing()) {
						// Progress is capped at 100, so arg1 120 shows as 100; the update is
						// skipped while the dialog is hidden.
						mProDialog.setProgress(msg.arg1 <= 100 ? msg.arg1 : 100);
					}
				}
			}
		};
	}
	
	private void parserSiteVideoUrl(String videoUrl){
		if(StringUtil.isNull(videoUrl)){
			return;
		} 
		mSiteVideoUrl = videoUrl;
		if(mProDialog == null) {
			mProDialog = new CommonProgressDialog(LoadSiteVideoActivity.this);
		}
		// While the dialog is showing, a parse or download is under way, so a second click starts
		// no new thread.
		if(!mProDialog.isShowing())  {
			mProDialog.setShowTitle("正在解析下载...");
			mProDialog.showDialog();
			mProDialog.setProgress(0);

			// mHandler was created on the main thread in onCreate, so results come back there and
			// not on this worker thread.
			new Thread(() -> new VideoSiteParser(mHandler).getVideoDownLoadUrl(mSiteVideoUrl)).start();
		}
	}
	
	private void gotoSnapCrop(String videoPath){
		SnapVideoCropActivity.invoke(this, videoPath, true, getRefer(), mSiteVideoUrl);
		// Finishing here means Back from the crop screen does not return to this screen.
		finish();
	}
	
	/**获取支持解析的站点信息*/
	private void checkSupportSite(){
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this.getResources().getString(R.string.no_net_error));
			return;
		}
		new GsonRequestWrapper<VideoSiteContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(
						new ParamBuilder().getParamList(),
						WaquAPI.getInstance().GET_PARSER_SUPPORT_URL);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}

			@Override
			protected void onSuccess(VideoSiteContent response) {
				// A missing, unsuccessful or empty response leaves the grid as it was; network
				// errors are ignored the same way.
				if (response == null || !response.success || CommonUtil.isEmpty(response.dataList)) {
					return;
				}
				mAdapter.setList(response.dataList);	
				mAdapter.notifyDataSetChanged();
			}
			
		}.start(VideoSiteContent.class);
	}
	
	//开始下载视频文件
	private void downLoadSiteVideo(String videoUrl){
		if(StringUtil.isNull(videoUrl)){
			return;
		}
		String fileName = getFileName(videoUrl);
    	// The name comes from the MD5 of the download address, so the same address maps to the
    	// same file and a file already on disk is reused without downloading.
    	if(new File(fileName).exists()){
    		hidProDialog();
    		gotoSnapCrop(fileName);
    	}else {
    		mVideoPath = fileName;
    		//开始下载
    		CommonUtil.showToast("解析成功，开始下载");
    		new FileDownloadUtil().download(videoUrl, fileName, mHandler);
    	}
	}
	
	private String getFileName(String videoUrl){
		return FileHelper.getUploadVideoDir() + CommonUtil.getMd5String(videoUrl) + ".mp4";
	}
	
	private void hidProDialog(){
		if(mProDialog != null){
			mProDialog.disMisDialog();
		}
	}

	@Override
	public String getRefer() {
		return "p_parser";
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			// A null text is treated as "" and surrounding spaces are trimmed.
			String parserUrl = mUrlEdt.getText()==null?"":mUrlEdt.getText().toString().trim();
			if(StringUtil.isNull(parserUrl) || !parserUrl.contains("http")) {
				CommonUtil.showToast("请输入正确的链接");
				return;
			}
			if(!parserUrl.startsWith("http")) {
				parserUrl = parserUrl.substring(parserUrl.indexOf("http"), parserUrl.length());
			}
			parserSiteVideoUrl(parserUrl);
		}
	}

}
