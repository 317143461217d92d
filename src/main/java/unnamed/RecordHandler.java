/*
 * Main-looper timer for one recording. Each tick adds TICK milliseconds to the view's time, capped
 * at its maximum, and draws it as button progress. It reposts itself until the cap, where the back
 * and finish views appear.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belvilor.android.general_video.snap.view.TouchRecordSnapView;

/**
 * 录制计时: 录制中每 TICK 毫秒加一格并画到按钮上, 到最大录制时间自动停下
 */
public class RecordHandler extends Handler {

	public static final int MSG_TICK = 1;
	public static final int TICK = 100;

	private final TouchRecordSnapView mView;

	public RecordHandler(TouchRecordSnapView view) {
		super(Looper.getMainLooper());
		mView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// A tick still queued after recording stopped does nothing and is not reposted.
		if (msg.what != MSG_TICK || !TouchRecordSnapView.isRecording(mView)) {
			return;
		}
		// Example: max 10000 and time 9950 give min(10050, 10000) = 10000, so progress ends
		// exactly at the maximum and no tick follows.
		int time = Math.min(TouchRecordSnapView.getRecordTime(mView) + TICK, TouchRecordSnapView.getMaxRecordTime(mView));
		TouchRecordSnapView.setRecordTime(mView, time);
		TouchRecordSnapView.getRecordButton(mView).setProgress(time);
		if (time >= TouchRecordSnapView.getMaxRecordTime(mView)) {
			showDone(mView);
		} else {
			sendEmptyMessageDelayed(MSG_TICK, TICK);
		}
	}

	/** 录好一段: 可以撤销或完成 */
	static void showDone(TouchRecordSnapView view) {
		TouchRecordSnapView.getBackView(view).setVisibility(View.VISIBLE);
		TouchRecordSnapView.getFinishView(view).setVisibility(View.VISIBLE);
	}
}
