/*
 * Builds its layout in code, a title bar over one EditText filled with the passed value. On 保存 a
 * nickname must be non-empty and free of sensitive words, while a signature is sent as typed after
 * trimming. Saving goes through SaveUserInfoTask with the other fields taken from the session's
 * current user. Only the success callback sets the result and finishes, so on any rejection the
 * screen stays open.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

/**
 * 修改昵称 ("type_modify_nickname") 或签名 ("type_modify_desc"): saves the text with the rest of the
 * session user's profile, then returns RESULT_OK to request 148.
 */
public class PersonalInfoInputActivity extends BaseActivity implements View.OnClickListener, SaveUserInfoTask.OnSaveUserListener {

    private EditText mInputEdt;
    private String mType;

    /**
     * Must be started from a BaseActivity, and the caller receives the outcome under request code
     * 148.
     */
    public static void invoke(BaseActivity context, String value, String type) {
        Intent intent = new Intent(context, PersonalInfoInputActivity.class);
        intent.putExtra("value", value);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 148);
    }

    @Override
    public String getRefer() {
        return "puser_input";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A new title bar is assigned to the inherited field, so every mTitleBar call below acts
        // on the one in this layout.
        mTitleBar = new BaseTitleBar(this);
        layout.addView(mTitleBar);
        mInputEdt = new EditText(this);
        layout.addView(mInputEdt);
        setContentView(layout);
        mType = getIntent().getStringExtra("type");
        // Any type other than "type_modify_nickname", null included, is treated as a signature
        // edit.
        mTitleBar.mTitleContent.setText("type_modify_nickname".equals(mType) ? "修改昵称" : "修改签名");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("保存");
        mTitleBar.mAction.setVisibility(View.VISIBLE);
        mTitleBar.mAction.setOnClickListener(this);
        // 昵称只有一行 (回车不换行)
        mInputEdt.setSingleLine("type_modify_nickname".equals(mType));
        mInputEdt.setText(getIntent().getStringExtra("value"));
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            // The text is trimmed before checking and saving, so " Tom " is saved as "Tom" and a
            // blank nickname is rejected as empty.
            String text = mInputEdt.getText().toString().trim();
            boolean nickName = "type_modify_nickname".equals(mType);
            if (nickName && StringUtil.isNull(text)) {
                CommonUtil.showToast("昵称不能为空");
                return;
            }
            // 启动时载入的昵称禁用词
            if (nickName && SensitiveWordManager.getInstance().hasSensitiveWord(text)) {
                CommonUtil.showToast("昵称中含有敏感词，请重新输入新的昵称");
                return;
            }
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // Only the edited field changes: nickname mode sends the new text with the stored
            // signature, and signature mode sends the stored nickname with the new text. Picture
            // and gender always come from the session user.
            new SaveUserInfoTask().saveUserInfo(this, userInfo.picAddress, nickName ? text : userInfo.nickName,
                    nickName ? userInfo.signature : text, userInfo.gender, getRefer(), this);
        }
    }

    @Override
    public void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender) {
        // No data Intent is attached; the saved values passed to this callback are not handed on
        // to the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
