/*
 * Asks the user whether they want a cast-to-TV feature. The like button saves a Feedback record of
 * type 2 with a fixed message and starts FeedbackTask. Each button logs an "appre" analytics event
 * (type 1 for like, type 2 for dislike) and closes the screen.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.feedback.FeedbackTask;

public class AirPlayActivity extends BaseActivity implements View.OnClickListener{


	public static void invoke(BaseActivity context){
		context.startActivity(new Intent(context, AirPlayActivity.class));
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_airplay);
		initView();
		registListener();
	}

	private void initView() {
		// Plain title bar with no navigation, a blank title and a black background.
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("");
		mTitleBar.setTitleBgResource(R.color.black);
	}

	private void registListener() {
		findViewById(R.id.btn_like).setOnClickListener(this);
		findViewById(R.id.btn_un_like).setOnClickListener(this);
	}

	@Override
	public String getRefer() {
		return "pairplay";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_like:
			Feedback bf = new Feedback();
			bf.info = "期待投射到TV的功能";
			bf.feedbackType = 2;
			// The record is saved before the task is started.
			FeedbackDao.getInstance().save(bf);
			FeedbackTask.getInstance().execute();
			Analytics.getInstance().event("appre", "type:1");
			finish();
			break;
		case R.id.btn_un_like:
			Analytics.getInstance().event("appre", "type:2");
			finish();
			break;
		}
	}

}
