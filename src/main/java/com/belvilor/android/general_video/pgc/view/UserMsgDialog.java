/*
 * A bottom-style dialog for typing and sending a private message to one user. The constructors
 * build the views through init, so showDialog can record the target uid and refer, show the dialog
 * and raise the keyboard on the input field. The positive button sends the trimmed text through
 * PrivateMsgSender and dismisses in the send callback. The cancel button hides the keyboard and
 * dismisses.
 */
package com.belvilor.android.general_video.pgc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.general_video.R;

import unnamed.PrivateMsgSender;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 与用户开始会话
 */
public class UserMsgDialog extends Dialog implements View.OnClickListener {

    private TextView mPositiveTv;

    private TextView mCancelTv;

    /**
     * Both fields default to empty strings and are filled only by showDialog.
     */
    private String mRefer = "";

    private String mUid = "";

    Context mContext;

    EditText mPrivateMsgEd;

    /**
     * Uses the dialog_style theme when none is given.
     */
    public UserMsgDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public UserMsgDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs in the constructor, so the views exist before any show call. Zeroing the decor padding
     * and setting MATCH_PARENT width lets the dialog span the full window width.
     */
    private void init() {
        setContentView(R.layout.layer_user_private_msg);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mPrivateMsgEd = (EditText) findViewById(R.id.ed_msg_content);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * Use this rather than show(), otherwise the message goes to an empty uid.
     */
    public void showDialog(String uid, String refer) {
        mUid = uid;
        mRefer = refer;
        show();
        showKeyBoard();
    }

    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            sendMsg();
        } else if (v == mCancelTv) {
            hideKeyBoard();
            dismiss();
        }
    }

    private void sendMsg() {
        if (mContext == null) {
            dismiss();
            return;
        }
        // Trimming first means whitespace-only input reaches the emptiness check as an empty
        // string. The dialog then stays open with a toast.
        String text = mPrivateMsgEd.getText().toString().trim();
        if (StringUtil.isNull(text)) {
            CommonUtil.showToast(mContext, "私信内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        hideKeyBoard();
        PrivateMsgSender privateMsgSender = new PrivateMsgSender();
        // The dialog stays open until the callback arrives, and it is dismissed whatever the
        // success flag says.
        privateMsgSender.send(mContext, mUid, "", text, new PrivateMsgSender.SendListener() {

            @Override
            public void sendCommentSuccess(boolean success) {
                dismiss();
            }
        });
    }

    /**
     * show键盘
     */
    private void showKeyBoard() {
        // The 100 ms delay gives the dialog window time to appear before focus is requested and
        // the keyboard is forced open.
        mPrivateMsgEd.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrivateMsgEd.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mPrivateMsgEd, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports being active, using the edit
        // field's window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mPrivateMsgEd.getWindowToken(), 0);
        }
    }

}
