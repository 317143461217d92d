/*
 * Drives press-to-record on the record button. A press resets the view's time and progress, hides
 * the close, back and finish views, and posts the first RecordHandler tick. A release cancels
 * pending ticks and either throws the take away or shows back and finish. The recording flag and
 * the time live on the TouchRecordSnapView and are shared with RecordHandler.
 */
package unnamed;

import android.view.View;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.view.RecordedButton;
import com.belvilor.android.general_video.snap.view.TouchRecordSnapView;

/**
 * 按住录制按钮: 按下开始计时 (RecordHandler 每 100 毫秒走一格), 抬起时不足 MIN_RECORD_TIME 的
 * 作废并提示太短, 够长的留下, 显示撤销和完成
 */
public class RecordGestureListener implements RecordedButton.OnGestureListener {

	public static final int MIN_RECORD_TIME = 3 * 1000;

	private final TouchRecordSnapView mView;

	public RecordGestureListener(TouchRecordSnapView view) {
		mView = view;
	}

	@Override
	public void onDown() {
		// A second press while recording is ignored, so the time is not reset in the middle of a
		// take.
		if (TouchRecordSnapView.isRecording(mView)) {
			return;
		}
		TouchRecordSnapView.setRecording(mView, true);
		TouchRecordSnapView.setRecordTime(mView, 0);
		TouchRecordSnapView.getRecordButton(mView).setProgress(0);
		TouchRecordSnapView.getCloseView(mView).setVisibility(View.GONE);
		TouchRecordSnapView.getBackView(mView).setVisibility(View.GONE);
		TouchRecordSnapView.getFinishView(mView).setVisibility(View.GONE);
		TouchRecordSnapView.getHandler(mView).sendEmptyMessageDelayed(RecordHandler.MSG_TICK, RecordHandler.TICK);
	}

	@Override
	public void onUp() {
		if (!TouchRecordSnapView.isRecording(mView)) {
			return;
		}
		TouchRecordSnapView.getHandler(mView).removeMessages(RecordHandler.MSG_TICK);
		// Time grows in 100 ms steps, so releasing after 29 ticks (2900 ms) discards the take.
		// After 30 ticks (3000 ms) the time is not below the limit, and the take is kept.
		if (TouchRecordSnapView.getRecordTime(mView) < MIN_RECORD_TIME) {
			CommonUtil.showToast(mView.getContext(), mView.getContext().getString(R.string.snap_record_too_short), 0);
			TouchRecordSnapView.setRecording(mView, false);
			TouchRecordSnapView.setRecordTime(mView, 0);
			TouchRecordSnapView.getRecordButton(mView).setProgress(0);
			TouchRecordSnapView.getCloseView(mView).setVisibility(View.VISIBLE);
		} else {
			RecordHandler.showDone(mView);
		}
	}
}
