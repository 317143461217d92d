/*
 * A title dialog for an uploaded video: showDialog fills the edit box with the given title and
 * shows it, the confirm key passes the trimmed text to the PositiveListener set through
 * setPositiveOnClickListener, and the cancel key dismisses.
 */
package com.belvilor.android.general_video.pgc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

/**
 * 上传视频的标题输入框, shown with the current title; 确定 hands the trimmed text to the listener.
 */
public class UserUploadVideoDialog extends Dialog implements View.OnClickListener {

    private TextView mPositiveTv;
    private TextView mCancelTv;
    private EditText mTitleEd;
    private PositiveListener mListener;

    /**
     * The views are looked up only after setContentView, so that call must come first; a touch
     * outside the dialog cancels it.
     */
    public UserUploadVideoDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.layer_user_private_msg);
        setCanceledOnTouchOutside(true);
        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mTitleEd = (EditText) findViewById(R.id.ed_msg_content);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    public void showDialog(String title, String refer) {
        mTitleEd.setText(title);
        show();
    }

    public void setPositiveOnClickListener(PositiveListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss: with no listener the tap does nothing, and with one the dialog
        // stays open unless the listener closes it.
        if (v == mPositiveTv && mListener != null) {
            mListener.positiveOnClick(mTitleEd.getText().toString().trim());
        } else if (v == mCancelTv) {
            dismiss();
        }
    }

    public interface PositiveListener {
        void positiveOnClick(String content);
    }
}
