/*
 * Builds a share dialog that shows a title, an image and a content text, with an edit field where
 * the user types their own message. Callers call the setters first and then create(). create()
 * reads the fields once, so setter calls made after it do not change the built dialog. Both
 * buttons hide the keyboard and dismiss the dialog before calling their listener, and the user can
 * only leave through those buttons.
 */
package com.belvilor.android.general_video.live.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

public class CustomShareDialog {
    private Context mContext;
    private String mShareTitle;
    private String mShareContent;
    private String mSharePic;
    private OnDialogClickListener positiveBtnClickListener;
    private OnDialogClickListener negativeBtnClickListener;

    public CustomShareDialog(Context context) {
        mContext = context;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }


    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setSharePic(String sharePic) {
        mSharePic = sharePic;
    }


    public void setPositiveBtnClickListener(OnDialogClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
    }

    public void setNegativeBtnClickListener(OnDialogClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
    }

    /**
     * Inflates the layout, fills it from the current fields and builds the dialog without showing
     * it. Calling it again builds a new, independent dialog and view.
     */
    public Dialog create() {
        View view = View.inflate(mContext, R.layout.live_share_group, null);
        final TextView shareTitleTv = (TextView) view.findViewById(R.id.tv_share_title);
        final ImageView sharePicIv = (ImageView) view.findViewById(R.id.img_share_pic);
        final TextView shareContentTv = (TextView) view.findViewById(R.id.tv_share_content);
        final EditText contentEt = (EditText) view.findViewById(R.id.ed_share_content);

        shareTitleTv.setText(mShareTitle);
        ImageLoaderUtil.loadImage(mSharePic, sharePicIv);
        shareContentTv.setText(mShareContent);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        // Together with setCanceledOnTouchOutside(false) below, this blocks both the back key and
        // outside touches.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden before dismiss, while the edit field is still attached to
                // a window.
                ShortcutsUtil.hideSoftInput(mContext, contentEt);
                dialog.dismiss();
                if (positiveBtnClickListener == null) {
                    return;
                }
                // The typed text is read after dismiss, and the field still holds it. A null
                // listener means the click only closes the dialog.
                positiveBtnClickListener.onClick(dialog, contentEt.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ShortcutsUtil.hideSoftInput(mContext, contentEt);
                dialog.dismiss();
                if (negativeBtnClickListener == null) {
                    return;
                }
                // The negative button always passes an empty string, whatever the user typed.
                negativeBtnClickListener.onClick(dialog, "");

            }
        });


        // The focus and keyboard request is delayed by 100 ms so it runs after the dialog is
        // shown, not while create() is still building it.
        contentEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEt.requestFocus();
                ShortcutsUtil.showSoftInput(mContext, contentEt);
            }
        } , 100);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * content is the typed text for the positive button and "" for the negative button.
     */
    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, String content);
    }
}
