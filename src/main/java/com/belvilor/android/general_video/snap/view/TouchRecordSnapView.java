/*
 * Runs a hold-to-record panel that inflates close, record, back and finish controls and caps
 * recording by giving the record button a max of maxRecordTime. Touch gestures on the record
 * button go to a RecordGestureListener and timing messages go through a RecordHandler, both built
 * with this view. Those two classes reach the private recording flag, elapsed time and child views
 * through the static accessors, so the three share one state. Clicks handled here only hide the
 * panel, or clear the recording flag and restore the close button.
 */
package com.belvilor.android.general_video.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_video.R;

import unnamed.RecordGestureListener;
import unnamed.RecordHandler;

/**按住录制块相
 */
public class TouchRecordSnapView extends RelativeLayout implements View.OnClickListener{

	
	/**
	 * Shared recording flag, set through setRecording by the gesture listener and handler, and
	 * cleared here on back or finish.
	 */
	private boolean isRecording;
	/**最大录制时间*/
	private int maxRecordTime = 30 * 1000;
	/**已录制时间*/
	private int recordTime;
	
	/**
	 * The RecordHandler built in the constructor, exposed through getHandler.
	 */
	private Handler handler;
	private ImageView closeView;
	/**
	 * Its max is maxRecordTime, 30 * 1000 = 30000, so any progress it is given shares that scale.
	 */
	private RecordedButton recordButton;
	private ImageView backView;
	private ImageView finishView;

	/** 供录制手势监听与录制 Handler 访问内部状态 */
	public static int setRecordTime(TouchRecordSnapView view, int recordTime) {
		// Returns the stored value so a caller can assign and use it in one expression.
		view.recordTime = recordTime;
		return recordTime;
	}

	public static Handler getHandler(TouchRecordSnapView view) {
		return view.handler;
	}

	public static boolean setRecording(TouchRecordSnapView view, boolean isRecording) {
		view.isRecording = isRecording;
		return isRecording;
	}

	public static ImageView getCloseView(TouchRecordSnapView view) {
		return view.closeView;
	}

	public static ImageView getBackView(TouchRecordSnapView view) {
		return view.backView;
	}

	public static ImageView getFinishView(TouchRecordSnapView view) {
		return view.finishView;
	}

	public static RecordedButton getRecordButton(TouchRecordSnapView view) {
		return view.recordButton;
	}

	public static boolean isRecording(TouchRecordSnapView view) {
		return view.isRecording;
	}

	public static int getRecordTime(TouchRecordSnapView view) {
		return view.recordTime;
	}

	public static int getMaxRecordTime(TouchRecordSnapView view) {
		return view.maxRecordTime;
	}
	
	/**
	 * The three constructors are identical apart from the super call.
	 */
	@TargetApi(11)
	public TouchRecordSnapView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_touch_record_snap_view, this);
		closeView = (ImageView) findViewById(R.id.iv_close_record_view);
		recordButton = (RecordedButton) findViewById(R.id.btn_record_click);
		backView = (ImageView) findViewById(R.id.iv_record_back);
		finishView = (ImageView) findViewById(R.id.iv_record_finish);
		setOnClickListener(this);
		closeView.setOnClickListener(this);
		backView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		// maxRecordTime already holds 30000 here, because field initializers run after super() and
		// before the rest of the constructor body.
		recordButton.setMax(maxRecordTime);
		recordButton.setOnGestureListener(new RecordGestureListener(this));
		handler = new RecordHandler(this);
	}
	
	public TouchRecordSnapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_touch_record_snap_view, this);
		closeView = (ImageView) findViewById(R.id.iv_close_record_view);
		recordButton = (RecordedButton) findViewById(R.id.btn_record_click);
		backView = (ImageView) findViewById(R.id.iv_record_back);
		finishView = (ImageView) findViewById(R.id.iv_record_finish);
		setOnClickListener(this);
		closeView.setOnClickListener(this);
		backView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		recordButton.setMax(maxRecordTime);
		recordButton.setOnGestureListener(new RecordGestureListener(this));
		handler = new RecordHandler(this);
	}
	
	public TouchRecordSnapView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_touch_record_snap_view, this);
		closeView = (ImageView) findViewById(R.id.iv_close_record_view);
		recordButton = (RecordedButton) findViewById(R.id.btn_record_click);
		backView = (ImageView) findViewById(R.id.iv_record_back);
		finishView = (ImageView) findViewById(R.id.iv_record_finish);
		setOnClickListener(this);
		closeView.setOnClickListener(this);
		backView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		recordButton.setMax(maxRecordTime);
		recordButton.setOnGestureListener(new RecordGestureListener(this));
		handler = new RecordHandler(this);
	}

	@Override
	public void onClick(View v) {
		// The view listens to its own clicks, so a tap on the panel background closes it just like
		// the close button.
		if (v == closeView || v == this) {
			setVisibility(View.GONE);
		} else if (v == backView) {
			// Back restores the close button, hides back and finish and clears the flag;
			// recordTime is left as it was.
			closeView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			finishView.setVisibility(View.GONE);
			isRecording = false;
		} else if (v == finishView) {
			// Finish only clears the flag and changes no control visibility.
			isRecording = false;
		}
	}

}
