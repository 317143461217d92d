/*
 * A bottom bar for a private-message settings screen that shows and saves a lowest wadiamond
 * amount entered in one EditText. The first touch on the field ever shows a one-time tip dialog,
 * tracked by a shared preference flag. Later touches show the cursor and let normal editing go
 * ahead. setLowestWaDiamond fills the field, and saveLowest reads it back and POSTs it to the
 * friend setting URL. While the request runs, the host PrivateMsgSettingActivity's save control
 * stays disabled; on success the value is stored locally and that activity is finished.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.PrivateMsgSettingActivity;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

public class ImConversationBottomView extends RelativeLayout{

	/**
	 * The field shared by the touch handler, setLowestWaDiamond and the save flow.
	 */
	private EditText mLowestWaDiamondEt;
	
    public ImConversationBottomView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
        mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
        mLowestWaDiamondEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The flag defaults to true, so only the very first touch shows the tip. It is
				// cleared before the dialog is built, so every later touch goes straight to
				// editing, even if the dialog could not be shown.
				boolean isFirstShowDialog = PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true);
				if(isFirstShowDialog){
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
								dialog.dismiss();
							}
						}
					});
					// If the context is not an Activity, or is finishing, no dialog appears, but
					// the flag has already been cleared.
					if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
						dialog.showDialog();
					}
					// Returning true consumes this touch, so the EditText does not handle it. The
					// false in the other branch passes the touch on to the EditText's own
					// handling.
					return true;
				}else{
					// The cursor is made visible here because a successful save hides it.
					mLowestWaDiamondEt.setCursorVisible(true);
					return false;
				}
			}
		});
    }
    
    /**
     * Same inflation and one-time tip handling as the single-argument constructor.
     */
    public ImConversationBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
        mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
        mLowestWaDiamondEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isFirstShowDialog = PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true);
				if(isFirstShowDialog){
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
								dialog.dismiss();
							}
						}
					});
					if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
						dialog.showDialog();
					}
					return true;
				}else{
					mLowestWaDiamondEt.setCursorVisible(true);
					return false;
				}
			}
		});
    }
    
    /**
     * Same setup again, for the three-argument layout constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ImConversationBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
        mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
        mLowestWaDiamondEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isFirstShowDialog = PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true);
				if(isFirstShowDialog){
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
								dialog.dismiss();
							}
						}
					});
					if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
						dialog.showDialog();
					}
					return true;
				}else{
					mLowestWaDiamondEt.setCursorVisible(true);
					return false;
				}
			}
		});
    }

    public void setLowestWaDiamond(int lowestWaDiamond){
    	// Negative input falls back to 10. For example, -1 shows "10" and 0 shows "0".
    	if(lowestWaDiamond >= 0){
    		mLowestWaDiamondEt.setText(String.valueOf(lowestWaDiamond));
    	}else{
    		mLowestWaDiamondEt.setText(String.valueOf(10));
    	}
		// Puts the caret after the last character, e.g. at position 2 for "25".
		mLowestWaDiamondEt.setSelection(mLowestWaDiamondEt.getText().toString().length());
    }
    
    public void saveLowest(){
    	String wadiamondStr = mLowestWaDiamondEt.getText().toString();
    	int wadiamond = 0;
    	// An empty field is rewritten as "0" and 0 is sent.
    	if(StringUtil.isNull(wadiamondStr)){
    		mLowestWaDiamondEt.setText("0");
    	}else{
    		// Text that is not a whole number, or lies outside the int range, makes
    		// Integer.valueOf throw NumberFormatException.
    		wadiamond = Integer.valueOf(wadiamondStr);
    	}
    	saveLowestWaDiamond(wadiamond);
    }
	
	/**
	 * The cast requires the view to sit in a PrivateMsgSettingActivity. The save control stays
	 * disabled until onSuccess, onError or onAuthFailure calls dismiss.
	 */
	private void saveLowestWaDiamond(final int waDiamond){
		((PrivateMsgSettingActivity)getContext()).setSaveEnable(false);
		final ProgressDialog dialog = MProgressDialog.dialog(getContext(), "正在保存...");
		new GsonRequestWrapper<ResultInfoContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().FRIEND_SETTING_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// The shared base parameters from PostParams, plus the "wadiamond" value.
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("wadiamond", String.valueOf(waDiamond));
				return params;
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				// Runs before the response is inspected, so the save control is re-enabled and the
				// progress dialog closed on every outcome.
				dismiss();
				if (response != null) {
					if(response.success){
						// Only a non-null response with success set stores the value under
						// "sp_apply_price". It also hides the caret and keyboard, shows the server
						// message or a default toast, then finishes the activity.
						PrefsUtil.saveCommonIntPrefs("sp_apply_price", waDiamond);
						mLowestWaDiamondEt.setCursorVisible(false);
						ShortcutsUtil.hideSoftInput(getContext(), mLowestWaDiamondEt);
						CommonUtil.showToast(getContext(), StringUtil.isNotNull(response.msg) ? response.msg : "保存成功!", Toast.LENGTH_SHORT);
						((PrivateMsgSettingActivity)getContext()).finish();
					}else{
						// On failure the server message is preferred over the default text when it
						// is not empty.
						CommonUtil.showToast(getContext(), StringUtil.isNotNull(response.msg) ? response.msg : "保存失败!", Toast.LENGTH_SHORT);
					}
				} else {
					CommonUtil.showToast(getContext(), "保存失败!", Toast.LENGTH_SHORT);
				}

			}

			@Override
			protected void onError(int type, VolleyError error) {
				dismiss();
				// Network or parsing failures leave the field's text as typed, so the user can
				// retry.
				CommonUtil.showToast(getContext(), "保存失败!", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onAuthFailure(int type) {
				dismiss();
				// Authentication failure gets its own message asking the user to log in again.
				CommonUtil.showToast(getContext(), "保存失败,请重新登录!", Toast.LENGTH_SHORT);
			}
			
			// Helper used by all three callbacks. The progress dialog is dismissed only while the
			// activity is not finishing.
			private void dismiss(){
				((PrivateMsgSettingActivity)getContext()).setSaveEnable(true);
				if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
					dialog.dismiss();
				}
			}

		}.start(Method.POST, ResultInfoContent.class);
	}
	
	
}
