/*
 * Shows one anchor's profile header: avatar, city, level, verification mark, nickname, gender,
 * room number, four styled counters, introduction and badges, and turns taps on these views into
 * navigation to other screens. Each constructor calls init, which inflates the layout, looks up
 * the child views and registers this view as their single click listener. updateAnchor stores the
 * Anchor and Live it receives in mAnchor and mLive and fills the views; setLiveUserStatus and
 * onClick read that shared state afterwards. Until updateAnchor has been called with a non-null
 * anchor, taps on the avatar, counters and badges do nothing.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.dynamic.ui.BadgeListActivity;
import com.belvilor.android.general_video.im.view.OrgPicShowView;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.utils.GuestInfoManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class LiveUserCenterHeaderView extends RelativeLayout implements View.OnClickListener {
    /**
     * Taken from the constructor's Context in init, so the view can only be created inside a
     * BaseActivity; any other Context fails the cast with a ClassCastException.
     */
    BaseActivity mActivity;
    private CircleImageView mUserPic;
    private ImageView mAnchorVerify;
    private TextView mStatusView;
    private TextView mRoomIdTv;
    private TextView mNickName;
    private TextView mLiveCity;
    private ImageView mGenderImg;
    private TextView mFocusCountTv;
    private TextView mFansCountTv;
    private TextView mWabiCountTv;
    private TextView mWaDiamondTv;
    private TextView mIntroduceTv;
    private TextView mMyLevel;
    private BadgeView mBadgeView;
    /**
     * Both fields are null until updateAnchor runs, which is why every click branch checks them
     * before using them.
     */
    private Anchor mAnchor;
    private Live mLive;
    public LiveUserCenterHeaderView(Context context) {
        super(context);
        init();
    }

    public LiveUserCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The three-argument constructor is marked for Honeycomb; like the other two, it only differs
     * in what it passes to the superclass before init.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveUserCenterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Inflates straight into this RelativeLayout, so the layout's views become its children; the
     * layout must hold every id below with the cast type, or init throws. Seven views get this as
     * their listener and onClick tells them apart by reference.
     */
    private void init() {
        mActivity = (BaseActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.live_user_center_header, this);
        mUserPic = (CircleImageView) findViewById(R.id.circle_img_user);
        mAnchorVerify = (ImageView) findViewById(R.id.img_anchor_verify);
        mStatusView = (TextView) findViewById(R.id.tv_live_status);
        mRoomIdTv = (TextView) findViewById(R.id.tv_room_id);
        mNickName = (TextView) findViewById(R.id.tv_user_nickname);
        mGenderImg = (ImageView) findViewById(R.id.img_gender);
        mFocusCountTv = (TextView) findViewById(R.id.tv_focus_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mWabiCountTv = (TextView) findViewById(R.id.tv_wabi_count);
        mWaDiamondTv = (TextView) findViewById(R.id.tv_wadiamond_count);
        mIntroduceTv = (TextView) findViewById(R.id.tv_media_introduce);
        mMyLevel = (TextView) findViewById(R.id.my_level);
        mLiveCity = (TextView) findViewById(R.id.tv_live_city);
        mBadgeView = (BadgeView) findViewById(R.id.badge_view);
        mUserPic.setOnClickListener(this);
        mStatusView.setOnClickListener(this);
        mFocusCountTv.setOnClickListener(this);
        mFansCountTv.setOnClickListener(this);
        mWabiCountTv.setOnClickListener(this);
        mWaDiamondTv.setOnClickListener(this);
        mBadgeView.setOnClickListener(this);
    }

    /**
     * 更新头部信息
     */
    public void updateAnchor(Anchor anchor, Live live){
        // Both fields are replaced before the null check, so a null anchor makes later taps do
        // nothing while the views keep their earlier content, except the room number hidden on the
        // next line.
        mAnchor=anchor;
        mLive=live;
        // Hidden first and shown again only when roomId is positive, so a stale number from an
        // earlier anchor never stays on screen.
        mRoomIdTv.setVisibility(GONE);
        if(anchor!=null) {
            boolean isCurrentUser=Session.getInstance().isCurrentUser(anchor.uid);
            ImageUtil.loadImage(anchor.picAddress, mUserPic, R.drawable.ic_me_user);
            if (StringUtil.isNotNull(anchor.city)) {
                mLiveCity.setVisibility(VISIBLE);
                mLiveCity.setText(anchor.city);
            }else {
                mLiveCity.setVisibility(View.GONE);
            }
            // A level of 0 hides the label; any other value, negative ones included, is shown, for
            // example 5 gives "Lv.5".
            if (anchor.level == 0) {
                mMyLevel.setVisibility(View.GONE);
            } else {
                mMyLevel.setVisibility(View.VISIBLE);
                mMyLevel.setText("Lv." + anchor.level);
            }
            if(anchor.verify==1){
                mAnchorVerify.setVisibility(VISIBLE);
                mAnchorVerify.setImageResource(R.drawable.ic_live_v);
            }else{
                mAnchorVerify.setVisibility(GONE);
            }
            // Must run after mLive is assigned above, because setLiveUserStatus reads the field
            // and not a parameter.
            setLiveUserStatus(isCurrentUser);
            if (StringUtil.isNull(anchor.nickName)) {
                mNickName.setText("");
            } else {
                String nickName = anchor.nickName;
                // Names longer than 14 characters are cut and marked; a 20-character name becomes
                // its first 14 characters plus "...", 17 in all.
                if (nickName.length() > 14) {
                    nickName = nickName.substring(0, 14) + "...";
                }
                mNickName.setText(nickName);
            }
            // Hidden when gender is empty; any non-empty value other than "man" gets the female
            // icon.
            mGenderImg.setVisibility(GONE);
            if (StringUtil.isNotNull(anchor.gender)) {
                mGenderImg.setVisibility(VISIBLE);
                mGenderImg.setImageResource("man".equals(anchor.gender) ? R.drawable.ic_male : R.drawable.ic_female);
            }
            // The string resource is a format pattern that takes the room id as its one argument.
            if (anchor.roomId > 0) {
                mRoomIdTv.setVisibility(VISIBLE);
                mRoomIdTv.setText(String.format(mActivity.getString(R.string.waqu_number), anchor.roomId));
            }

            // Negative counts are clamped to 0. Only the digits get the 14dp size and color_22
            // spans; the label is appended after them and, with exclusive-exclusive bounds, takes
            // no style. A focusCount of -3 shows "0" followed by the label. Unlike the three
            // counters below, this number is not passed through getFilterCount.
            String s = String.valueOf(anchor.focusCount < 0 ? 0 : anchor.focusCount);
            SpannableStringBuilder largeSS = new SpannableStringBuilder(s);
            largeSS.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_22)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS.append(getResources().getString(R.string.focus_label));
            mFocusCountTv.setText(largeSS);

            // Same span layout as the focus counter, but the clamped fan count goes through
            // CommonUtil.getFilterCount before being shown.
            s = String.valueOf(CommonUtil.getFilterCount(anchor.fansCount < 0 ? 0L : anchor.fansCount));
            SpannableStringBuilder largeSS2 = new SpannableStringBuilder(s);
            largeSS2.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_22)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS2.append(getResources().getString(R.string.fans_label));
            mFansCountTv.setText(largeSS2);

            // Wacoin counter built the same way; the number is also written to the debug log.
            s = String.valueOf(CommonUtil.getFilterCount(anchor.wacoin < 0L ? 0L : anchor.wacoin));
            Log.d("----------wacoin",s);
            SpannableStringBuilder largeSS4 = new SpannableStringBuilder(s);
            largeSS4.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_22)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS4.append(getResources().getString(R.string.wacoin_label));
            mWabiCountTv.setText(largeSS4);

            // Wadiamond counter, clamped and filtered like the fan and wacoin counts.
            s = String.valueOf(CommonUtil.getFilterCount(anchor.wadiamond < 0 ? 0L : anchor.wadiamond));
            SpannableStringBuilder largeSS6 = new SpannableStringBuilder(s);
            largeSS6.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS6.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_22)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            largeSS6.append(getResources().getString(R.string.wadiamond_label));
            mWaDiamondTv.setText(largeSS6);

            if (StringUtil.isNotNull(anchor.autograph)) {
                mIntroduceTv.setText(anchor.autograph);
                mIntroduceTv.setVisibility(VISIBLE);
            } else {
                mIntroduceTv.setVisibility(GONE);
            }
            // mAnchor is the same object as anchor here; an empty or missing badge list hides the
            // badge row.
            if(!CommonUtil.isEmpty(mAnchor.disBigBadges)){
                mBadgeView.setVisibility(VISIBLE);
                mBadgeView.setBadges(mAnchor.disBigBadges);
            }else{
                mBadgeView.setVisibility(GONE);
            }
        }

    }

    /**
     * 设置直播状态
     */
    private void setLiveUserStatus(boolean isCurrentUser) {
        // Hidden first; only the two status cases below show it again, so a reused header never
        // keeps an old status.
        mStatusView.setVisibility(GONE);

        // With a null mLive neither the status text nor the corner image is touched, so the corner
        // keeps whatever visibility it had.
        if (mLive != null) {
            if (isCurrentUser) {
                // On the current user's own profile the corner image is hidden and the status text
                // stays hidden.
                findViewById(R.id.iv_user_corner).setVisibility(GONE);
            } else if (mLive.liveStatus == 100) {
                findViewById(R.id.iv_user_corner).setVisibility(VISIBLE);
                mStatusView.setVisibility(VISIBLE);
                mStatusView.setText(R.string.user_live_start);
                mStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_go, 0);
            } else if (mLive.liveStatus == 200 && mLive.scheduleTime > 0) {
                findViewById(R.id.iv_user_corner).setVisibility(VISIBLE);
                mStatusView.setVisibility(VISIBLE);
                mStatusView.setText("直播预告,\n" + DateUtil.formatDate(mLive.scheduleTime, "MM月dd日 HH:mm"));
                mStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
       // Dispatch by reference to the views registered in init.
       if (view == mUserPic) {// 图片展示
            showPic();
        } else if (view == mStatusView) {// 直播状态
            // Only a status of 100 opens the live room. Either a logged-in session or stored guest
            // info is enough; without both, the login screen opens with an empty tag.
            if (mLive != null && mLive.liveStatus == 100) {
                if (Session.getInstance().isLogined() || GuestInfoManager.getInstance().getGuestInfo() != null) {
                    // The current anchor is attached to the Live before it is handed over, and the
                    // boolean tells AvLiveActivity whether the live's owner is the current user.
                    mLive.anchor = mAnchor;
                    AvLiveActivity.invoke(mActivity, Session.getInstance().isCurrentUser(mLive.uid), mLive, mActivity.getRefer(), 0);
                } else {
                    LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
                }
            }
        } else if (view == mFocusCountTv) {
           // Unlike the status tap, guest info is not enough here; a logged-in session is required
           // and the login screen gets the "follow" tag.
           if (!Session.getInstance().isLogined()) {
               LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "follow");
               return;
           }

           if (mAnchor != null) {
               LiveUserAttendActivity.invoke(mActivity, mAnchor.uid,mActivity.getRefer());
            }
       } else if (view == mFansCountTv) {
           // Same login gate as the focus counter, with the "fans" tag.
           if (!Session.getInstance().isLogined()) {
               LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fans");
               return;
           }

           if (mAnchor != null) {
               LiveUserFansActivity.invoke(mActivity,mAnchor.uid,mActivity.getRefer());
            }
       } else if(view == mWabiCountTv){
           // A null user or one for which isSidUser is true goes to login with the "fame" tag.
           // Otherwise the query is appended to FAME_URL with "&", so with user uid 7 and anchor
           // uid 9 the page opens at FAME_URL followed by "&uid=7&anchor=9".
           try{
               UserInfo  user =  Session.getInstance().getUserInfo();
               if(user==null || user.isSidUser()){
                   LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fame");
                   return;
               }
               if(mAnchor!=null){
                   Message message=new Message();
                   message.url= WaquAPI.getInstance().FAME_URL +"&uid="+user.uid+"&anchor="+mAnchor.uid;
                   message.title="贡献榜";
                   message.refer="fame";
                   message.source= mActivity.getRefer();
                   // The info string joins key!value pairs with "#"; with anchor 9 and no live it
                   // is "uid!9#lsid!".
                   message.info="uid!"+mAnchor.uid+"#lsid!"+(mLive!=null?mLive.lsid:"");
                   CommonWebviewActivity.invoke(mActivity,message);
               }
           }catch (Exception e){
               LogUtil.e(e);
           }
        }else if(view == mWaDiamondTv){
           // Same flow as the wacoin counter, but with the diamond URL and the "fame_diamond"
           // refer; the page title is the same.
           try{
               UserInfo  user =  Session.getInstance().getUserInfo();
               if(user==null || user.isSidUser()){
                   LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fame");
                   return;
               }
               if(mAnchor!=null){
                   Message message=new Message();
                   message.url= WaquAPI.getInstance().FAME_DIAMOND_URL +"&uid="+user.uid+"&anchor="+mAnchor.uid;
                   message.title="贡献榜";
                   message.refer="fame_diamond";
                   message.source= mActivity.getRefer();
                   message.info="uid!"+mAnchor.uid+"#lsid!"+(mLive!=null?mLive.lsid:"");
                   CommonWebviewActivity.invoke(mActivity,message);
               }
           }catch (Exception e){
               LogUtil.e(e);
           }
       }else if(view == mBadgeView){
           // Opens the badge list for the anchor shown; a tap before updateAnchor does nothing.
           if(mAnchor!=null){
               BadgeListActivity.invoke(mActivity,mAnchor);
           }
       }
    }

    /**
     * 查看原图
     */
    private void showPic() {
        // Acts only for an anchor with a picture address, and records the analytics event before
        // checking the loader.
        if (mAnchor != null && StringUtil.isNotNull(mAnchor.picAddress)) {
            Analytics.getInstance().event("btncli", new String[]{"type:showbig"});

            // If the image loader is not set up, a toast is shown and the method returns before
            // any dialog is created.
            if (!ImageLoader.getInstance().isInited()) {
                CommonUtil.showToast(mActivity, "头像获取失败!", 0);
                return;
            }
            final OrgPicShowView picShowView = new OrgPicShowView(mActivity);
            // The dialog is created indeterminate and non-cancelable, then made cancelable so the
            // user can back out; cancelling it does not stop the load.
            final  ProgressDialog dialog = ProgressDialog.show(mActivity, "", "请稍后...", true, false);
            dialog.setCancelable(true);
            // Each callback checks isFinishing first, so nothing is shown or dismissed once the
            // activity is closing.
            ImageLoaderUtil.preLoadImage(mAnchor.picAddress, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the toast is shown and the dialog dismissed, with no picture
                    // dialog.
                    if (!mActivity.isFinishing()) {
                        CommonUtil.showToast(mActivity, "获取原图失败", 0);
                        dialog.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // The progress dialog is dismissed before the full picture is shown in
                    // OrgPicShowView's own dialog.
                    if (!mActivity.isFinishing()) {
                        dialog.dismiss();
                        picShowView.showDialog(loadedImage, mActivity.getRefer());
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load only closes the progress dialog.
                    if (!mActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
