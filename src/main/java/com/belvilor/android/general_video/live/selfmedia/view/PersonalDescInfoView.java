/*
 * Shows a profile header built from an Anchor: follow and fan counts, a follow button, an account
 * line, a signature, and up to three contributor avatars. Call setAnchor before
 * setContributionList, because the contribution section reads mAnchor.isAnchor. onClick either
 * sends a user who is not logged in to the login screen or opens the follow, fans, profile or
 * contribution screens. The follow button is repainted from two paths: AttendMediaTask's success
 * callback, and a local "attend_receiver" broadcast that this view listens for only while it is
 * attached to a window.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.ui.LiveContraibutionActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.List;

public class PersonalDescInfoView extends RelativeLayout implements View.OnClickListener, AttendMediaTask.AttendMediaListener, ReceiverCallBack {

    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here. That context must be a PersonalCenterActivity for the cast to
     * succeed.
     */
    private PersonalCenterActivity mActivity = (PersonalCenterActivity) getContext();
    /**
     * Holds the last non-null anchor given to setAnchor. onReceiverCallBack changes its isFocus
     * and isFriend fields in place, and onClick and onAttendMediaSuccess read them.
     */
    private Anchor mAnchor;
    private LinearLayout mAttendLayout;
    private LinearLayout mFansLayout;
    private TextView mAttendCountTv;
    private TextView mFansCountTv;
    private TextView mAttentBtn;

    private RelativeLayout mContriContainer;
    private CircleImageView mFirstUserPic;
    private CircleImageView mSecondUserPic;
    private CircleImageView mThirdUserPic;
    private TextView mAccountInfoTv;//帐号信息，娃龄，等级
    private TextView mAnchorDescTv;

    /**
     * Kept in a field so onDetachedFromWindow unregisters the same instance that
     * onAttachedToWindow registered.
     */
    private AttendReceiver mAttendReceiver;

    /**
     * All three constructors inflate the same layout into this view and send clicks from the same
     * seven children to onClick. They differ only in their super call.
     */
    public PersonalDescInfoView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_person_desc_info_view, this);

        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);

        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    public PersonalDescInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.include_person_desc_info_view, this);

        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);

        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalDescInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_person_desc_info_view, this);

        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);

        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    /**
     * A null anchor is ignored, so the view keeps whatever it showed before.
     */
    public void setAnchor(Anchor anchor){
        if (anchor != null){
            mAnchor = anchor;
            mAttendCountTv.setText(CommonUtil.getFilterCount(anchor.focusCount));
            mFansCountTv.setText(CommonUtil.getFilterCount(anchor.fansCount));
            updateAttendStatus(mAnchor != null && mAnchor.isFocus);
            // The user_info format string receives, in order, roomId, an age text that DateHelper
            // derives from registerTime, and level. The placeholders in the resource must follow
            // that order.
            mAccountInfoTv.setText(
                    String.format(mActivity.getString(R.string.user_info),
                            anchor.roomId,
                            DateHelper.getWaAgedTimeStr(String.valueOf(anchor.registerTime)),
                            anchor.level));
            mAnchorDescTv.setText(anchor.autograph);
            // The follow button is hidden when the profile belongs to the logged-in user, so
            // nobody is offered a follow of themselves.
            if (Session.getInstance().isCurrentUser(mAnchor.uid)) {
                mAttentBtn.setVisibility(View.GONE);
            } else {
                mAttentBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The whole section is shown only when mAnchor is set and isAnchor is true. If setAnchor has
     * not run yet, the section stays hidden.
     */
    public void setContributionList(List<Anchor> anchorList){
        if (mAnchor != null && mAnchor.isAnchor){//当前用户是主播
            findViewById(R.id.llayout_contribution).setVisibility(VISIBLE);
            // Hides only the avatar row when the list is empty; the section itself stays visible.
            if (CommonUtil.isEmpty(anchorList)){
                findViewById(R.id.llayout_contribution_users).setVisibility(GONE);
            }else{
                findViewById(R.id.llayout_contribution_users).setVisibility(VISIBLE);
                // The first entry always fills the first slot. The switch fills the second and
                // third slots from the next entries, if any; unused slots are hidden.
                setContributeUser(mFirstUserPic,anchorList.get(0));
                // Both slots are reset before the switch, so a shorter list that follows a longer
                // one leaves no stale avatar behind.
                mSecondUserPic.setVisibility(GONE);
                mThirdUserPic.setVisibility(GONE);
                // With 5 entries, min gives 3 and both extra slots are filled. With 1 entry, no
                // case matches and both slots stay hidden.
                switch (Math.min(anchorList.size(), 3)){
                    case 2:
                        setContributeUser(mSecondUserPic,anchorList.get(1));
                        break;
                    case 3:
                        setContributeUser(mSecondUserPic,anchorList.get(1));
                        setContributeUser(mThirdUserPic,anchorList.get(2));
                        break;
                }
            }
        }else{
            findViewById(R.id.llayout_contribution).setVisibility(GONE);
        }
    }

    /**
     * The Anchor is stored as the view's tag so onClick can open that contributor's profile from
     * the tapped image alone.
     */
    private void setContributeUser(CircleImageView userPicImg, Anchor userInfo) {
        userPicImg.setVisibility(VISIBLE);
        userPicImg.setTag(userInfo);
        ImageLoaderUtil.loadImage(userInfo.picAddress, userPicImg);
    }

    @Override
    public void onClick(View v) {
        // The follow and fans lists need a login. A logged-out tap opens the login controller with
        // "follow" or "fans" as its last argument; a logged-in tap opens the list for mAnchor.uid.
        if (v == mAttendLayout) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "follow");
            } else if (mAnchor != null) {
                LiveUserAttendActivity.invoke(mActivity, mAnchor.uid, mActivity.getRefer());
            }
        } else if (v == mFansLayout) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fans");
            } else if (mAnchor != null) {
                LiveUserFansActivity.invoke(mActivity, mAnchor.uid, mActivity.getRefer());
            }
        } else if (v == mAttentBtn) {
            if (mAnchor != null) {
                // Passes this view as listener, so onAttendMediaSuccess runs when the task reports
                // success.
                new AttendMediaTask().doAction(mActivity, mAnchor, mActivity.getRefer(), this);
            }
        } else if (v == mFirstUserPic || v == mSecondUserPic || v == mThirdUserPic) {
            // Reads the Anchor set by setContributeUser and opens a new profile screen for that
            // contributor.
            PersonalCenterActivity.invoke(getContext(), (Anchor) v.getTag(), mActivity.getRefer());
        } else if (v == mContriContainer) {
            LiveContraibutionActivity.invoke(mActivity, mAnchor.uid, 0, mActivity.getRefer());
        }
    }

    @Override
    public void onAttendMediaSuccess() {
        updateAttendStatus(mAnchor != null && mAnchor.isFocus);
    }

    /**
     * true shows the "attended" text, the third-main text colour and the selected background.
     * false shows the "attend" text in white on the normal background.
     */
    public void updateAttendStatus(boolean isFouc) {
        if (isFouc) {
            mAttentBtn.setText(R.string.app_btn_attended);
            mAttentBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mAttentBtn.setText(R.string.app_btn_attend);
            mAttentBtn.setTextColor(getResources().getColor(R.color.text_color_white));
            mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter attendIntentFilter = new IntentFilter();
        attendIntentFilter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, attendIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a detach that happens without a previous attach.
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        String action = intent.getAction();
        if ("attend_receiver".equals(action)) {
            //关注状态改变
            Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            if(anchor != null && mAnchor!= null && StringUtil.isNotNull(mAnchor.uid) && mAnchor.uid.equals(anchor.uid)){
                mAnchor.isFocus = anchor.isFocus;
                mAnchor.isFriend = anchor.isFriend;
                updateAttendStatus(mAnchor.isFocus);
            }
        }
    }
}
