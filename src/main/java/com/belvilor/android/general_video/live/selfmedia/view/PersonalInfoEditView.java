/*
 * Binds an Anchor's nickname, gender, room id and signature into a fixed layout and turns taps on
 * those rows into edits. The nickname and signature rows hand off to PersonalInfoInputActivity,
 * while gender is chosen in a dialog and saved through SaveUserInfoTask. That task reports back to
 * this view, which then updates the stored anchor and refreshes the gender text. Every edit action
 * depends on setAnchor having been called first; only the room id copy works without it.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalInfoInputActivity;
import com.belvilor.android.general_video.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

/**
 * 个人信息编辑视图
 */
public class PersonalInfoEditView extends RelativeLayout
        implements View.OnClickListener, SaveUserInfoTask.OnSaveUserListener {
    /**
     * These three rows, not their text views, are the click targets registered in setListener, and
     * onClick identifies them by reference.
     */
    private RelativeLayout mNickNameLayout;
    private RelativeLayout mGenderLayout;
    private RelativeLayout mDescLayout;
    private TextView mNickNameTv;
    private TextView mGenderTv;
    private TextView mRoomIdTv;
    private TextView mRoomIdCopyBtn;
    private TextView mDescTv;

    /**
     * Null until setAnchor receives a non-null value; onClick and the save callback read and
     * change this object directly.
     */
    private Anchor mAnchor;

    /**
     * This initializer runs after super(context), so getContext() is already set, but the cast
     * means the view can only be built inside a PersonalInfoEditActivity.
     */
    private PersonalInfoEditActivity mActivity = (PersonalInfoEditActivity) getContext();

    public PersonalInfoEditView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        findView();
        setListener();
    }

    public PersonalInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        findView();
        setListener();
    }

    @TargetApi(11)
    public PersonalInfoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        findView();
        setListener();
    }

    private void findView() {
        mNickNameLayout = (RelativeLayout) findViewById(R.id.rlayout_anchor_nickname);
        mGenderLayout = (RelativeLayout) findViewById(R.id.rlayout_anchor_gender);
        mDescLayout = (RelativeLayout) findViewById(R.id.rlayout_anchor_desc);
        mNickNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
        mGenderTv = (TextView) findViewById(R.id.tv_anchor_gender);
        mRoomIdTv = (TextView) findViewById(R.id.tv_anchor_roomId);
        mRoomIdCopyBtn = (TextView) findViewById(R.id.tv_copy_roomId);
        mDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
    }

    private void setListener() {
        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
        mRoomIdCopyBtn.setOnClickListener(this);
    }

    public void setAnchor(Anchor anchor) {
        // A null anchor leaves the previous anchor and its text untouched rather than clearing the
        // fields.
        if (anchor == null) {
            return;
        }
        mAnchor = anchor;
        mNickNameTv.setText(mAnchor.nickName);
        setGender();
        // roomId goes through String.valueOf, so a numeric id of 0 still shows as "0" and passes
        // the copy button's non-empty check.
        mRoomIdTv.setText(String.valueOf(mAnchor.roomId));
        mDescTv.setText(mAnchor.autograph);

    }

    /**
     * Maps the stored code to display text: "man" gives 男, any other value StringUtil.isNotNull
     * accepts (such as "lady") gives 女, and anything it rejects gives 保密.
     */
    private void setGender() {
        if (StringUtil.isNotNull(mAnchor.gender)) {
            mGenderTv.setText("man".equals(mAnchor.gender) ? "男" : "女");
        } else {
            mGenderTv.setText("保密");
        }
    }

    @Override
    public void onClick(View v) {
        // Before an anchor is set, only the copy button may proceed; the other branches
        // dereference mAnchor.
        if (mAnchor == null && v != mRoomIdCopyBtn) {
            return;
        }
        if (v == mNickNameLayout) {
            // 跳入修改昵称界面
            PersonalInfoInputActivity.invoke((BaseActivity) getContext(), mAnchor.nickName, "type_modify_nickname");
        } else if (v == mGenderLayout) {
            // 选择性别
            selectGender();
        } else if (v == mDescLayout) {
            // 跳入修改签名界面
            PersonalInfoInputActivity.invoke((BaseActivity) getContext(), mAnchor.autograph, "type_modify_desc");
        } else if (v == mRoomIdCopyBtn) {
            // Copies whatever is currently displayed, which is the layout's default text until
            // setAnchor fills it in.
            String roomId = mRoomIdTv.getText().toString();
            if (StringUtil.isNotNull(roomId)) {
                ShortcutsUtil.copy2Clipboard(roomId);
            }
        }
    }

    /**
     * 选择性别
     */
    private void selectGender() {
        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(getContext());
        String[] genderArray = getContext().getResources().getStringArray(R.array.anchor_gender);
        reportBuilder.setCancelable(true);
        // The tapped row's position selects the gender code, so the order of R.array.anchor_gender
        // must match the cases 0, 1 and 2.
        reportBuilder.setItems(genderArray, (dialogInterface, which) -> {
            // Stays empty for any position outside 0 to 2, which then saves the same value as 保密.
            String gender = "";
            switch (which) {
                case 0:
                    gender = "man";
                    break;
                case 1:
                    gender = "lady";
                    break;
                case 2:
                    // 保密
                    gender = "";
                    break;
            }
            // Re-sends the current picture, nickname and signature unchanged alongside the new
            // gender, with this view as the listener for the result.
            new SaveUserInfoTask()
                    .saveUserInfo(mActivity, mAnchor.picAddress, mAnchor.nickName, mAnchor.autograph, gender, mActivity.getRefer(), this);
        });
        // The dialog is shown only while the context is an Activity that is not finishing;
        // otherwise the built dialog is simply dropped.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            AlertDialog d = reportBuilder.create();
            d.setCanceledOnTouchOutside(true);
            d.show();
        }
    }

    @Override
    public void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender) {
        // Only gender is written back, because it is the only field this view changed in its save
        // request.
        mAnchor.gender = gender;
        setGender();
        mActivity.notifyPhotoAlbum();
    }
}
