/*
 * Builds an AlertDialog with a title, an optional labelled text field and up to two buttons whose
 * listeners receive the field's text. Setting a label, text or hint turns the field on. create
 * assembles the dialog from whatever the builder holds, so the setters may be called in any order
 * before it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题，可选的输入框（带标签），确定和取消两个按钮；按钮回调带上输入的文字
 */
public class ConfirmDialog {

	public interface OnButtonClickListener {
		void onClick(DialogInterface dialog, String input);
	}

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private String mInputLabel;
		private String mInputText;
		private String mHint;
		/**
		 * String resource ids; 0, the default, leaves that button out.
		 */
		private int mPositiveText;
		private int mNegativeText;
		private OnButtonClickListener mPositiveListener;
		private OnButtonClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/** 显示输入框，label 是它前面的文字 */
		public Builder setInputLabel(String label) {
			mInputLabel = label;
			return this;
		}

		/** 显示输入框，并预先填上 text */
		public Builder setInputText(String text) {
			// Null becomes empty text, since a non-null mInputText is what makes the field show.
			mInputText = text == null ? "" : text;
			return this;
		}

		/** 输入框上面的说明 (同 setInputLabel) */
		public Builder setMessage(String message) {
			return setInputLabel(message);
		}

		/** 显示输入框, hint 是它空着时的提示 */
		public Builder setHint(String hint) {
			mHint = hint;
			// A hint alone also shows the field, by giving it empty text when none was set.
			if (mInputText == null) {
				mInputText = "";
			}
			return this;
		}

		public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
			mPositiveText = textId;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
			mNegativeText = textId;
			mNegativeListener = listener;
			return this;
		}

		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mTitle);
			// The field is created even when it is not shown, so button callbacks always read some
			// text; with no field they get an empty string.
			final EditText input = new EditText(mContext);
			if (mInputLabel != null || mInputText != null) {
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				if (mInputLabel != null) {
					TextView label = new TextView(mContext);
					label.setText(mInputLabel);
					layout.addView(label);
				}
				// With only a label, mInputText is null, and setText(null) leaves the field empty.
				input.setText(mInputText);
				input.setHint(mHint);
				layout.addView(input);
				builder.setView(layout);
			}
			if (mPositiveText != 0) {
				builder.setPositiveButton(mPositiveText, listener(mPositiveListener, input));
			}
			if (mNegativeText != 0) {
				builder.setNegativeButton(mNegativeText, listener(mNegativeListener, input));
			}
			return builder.create();
		}

		private DialogInterface.OnClickListener listener(final OnButtonClickListener listener, final EditText input) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A button whose listener is null still closes the dialog, just without a
					// callback.
					if (listener != null) {
						listener.onClick(dialog, input.getText().toString());
					}
				}
			};
		}
	}
}
