/*
 * Shows a full-width confirmation dialog with a message and up to two buttons whose taps go to a
 * LiveDialogListener. Both constructors inflate the layout and bind the views immediately, so
 * showDialog can be called repeatedly on one instance to change the text, the buttons and the
 * listener.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class LiveCreaterExistDialog extends Dialog implements View.OnClickListener {
    
    private TextView mMessage;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private LiveDialogListener mListener;
    /**
     * Used only to decide whether showDialog may call show().
     */
    private Context mContext;
    
    /**
     * 点击事件监听
     */
    public interface LiveDialogListener {
        void posListener();
        
        void cancleListener();
    }
    
    public LiveCreaterExistDialog(Context context) {
        super(context, R.style.dialog_style);
        this.mContext = context;
        init();
    }
    
    public LiveCreaterExistDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void init() {
        setContentView(R.layout.live_creater_exit_dialog_view);
        final Window win = getWindow();
        
        // Clearing the decor padding, together with a MATCH_PARENT width, lets the content span
        // the full window width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        
        WindowManager.LayoutParams lp = win.getAttributes();
        
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        
        // A tap outside cancels the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        
        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMessage = (TextView) findViewById(R.id.live_dialog_message);
        
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }
    
    /**
     * A null or empty button text hides that button; a non-empty one shows it again on a reused
     * instance. The dialog is only shown when a context was given.
     */
    public void showDialog(int src, String message, String positiveString, String cancelString, LiveDialogListener l) {
        mMessage.setText(message);
        if (StringUtil.isNotNull(positiveString)) {
            mPositiveTv.setText(positiveString);
            mPositiveTv.setVisibility(View.VISIBLE);
        } else {
            mPositiveTv.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(cancelString)) {
            mCancelTv.setText(cancelString);
            mCancelTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
        
        // The listener is replaced on each call, so taps go to the most recent caller.
        mListener = l;
        if (mContext != null) {
            show();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, so the listener has to do it. mListener is used
        // without a null check, so showDialog must have been given a listener before any button is
        // tapped.
        if (v == mPositiveTv) {
            mListener.posListener();
        } else if (v == mCancelTv) {
            mListener.cancleListener();
        }
    }
}
