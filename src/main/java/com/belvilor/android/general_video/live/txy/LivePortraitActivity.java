/*
 * Shows the profile card of one user inside a live room, with follow, home page, report and kick
 * actions. Callers pass the Anchor together with the room's guard uid, anchor uid and lsid; the
 * shorter overloads fill those three from AvLiveActivity when it is the caller. onCreate reads the
 * extras back, fills the views and decides which actions are visible; onClick routes each tap, and
 * a tap on the background layer closes the card. After a follow action, the fan count is adjusted
 * and redrawn through updateAttend.
 */
package com.belvilor.android.general_video.live.txy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.task.ReportUserTask;
import com.belvilor.android.general_video.live.txy.view.KickMemberDialog;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 直播间里一个用户的名片: 头像、昵称、等级、关注与粉丝、签名; 关注、主页、举报;
 * 主播看观众时可踢出直播间 (主播自己与守护不可踢)。
 */
public class LivePortraitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The card's whole subject; every view and action reads it, so onCreate finishes early when it
	 * is missing.
	 */
	private Anchor mAnchor;
	/**
	 * The next three come from the room and are empty strings when the card is opened outside
	 * AvLiveActivity, which keeps the kick action hidden.
	 */
	private String mGuardUid;
	private String mLiveAnchorUid;
	private String mLsid;
	/**
	 * True when the viewer created this live room; it is the first of the conditions that show the
	 * kick action.
	 */
	private boolean isLiveCreater;
	private TextView mAttendTv;

	public static void invoke(Context context, Anchor anchor, String guardUid, String liveAnchorUid, String lsid,
			boolean isLiveCreater, String refer, String from) {
		// 没有用户信息时不打开
		if (anchor == null) {
			return;
		}
		Intent intent = new Intent(context, LivePortraitActivity.class);
		intent.putExtra("extra_anchor", anchor);
		intent.putExtra("extra_guard_uid", guardUid);
		intent.putExtra("extra_anchor_uid", liveAnchorUid);
		intent.putExtra("extra_lsid", lsid);
		intent.putExtra("extra_is_creater", isLiveCreater);
		intent.putExtra("source_refer", refer);
		intent.putExtra("extra_from", from);
		context.startActivity(intent);
	}

	/**
	 * 直播间所在的页面: 当前直播间的守护、主播与 lsid 从页面取
	 */
	public static void invoke(Context context, Anchor anchor, boolean isLiveCreater, String refer, String from) {
		// Empty defaults instead of null keep the later equals checks and the lsid check working
		// when no room is found.
		String guardUid = "";
		String anchorUid = "";
		String lsid = "";
		// Only a live room page with a loaded Live supplies the guard, anchor uid and lsid; a room
		// without a guardian leaves guardUid empty.
		if (context instanceof AvLiveActivity && ((AvLiveActivity) context).getLive() != null) {
			AvLiveActivity activity = (AvLiveActivity) context;
			if (activity.getLive().guardianship != null) {
				guardUid = activity.getLive().guardianship.uid;
			}
			anchorUid = activity.getLive().uid;
			lsid = activity.getLive().lsid;
		}
		invoke(context, anchor, guardUid, anchorUid, lsid, isLiveCreater, refer, from);
	}

	public static void invoke(Context context, Anchor anchor, boolean isLiveCreater, String refer) {
		// Without an explicit source, the card is treated as opened from the chat.
		invoke(context, anchor, isLiveCreater, refer, "chat");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_portrait_activity);
		mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
		mGuardUid = getIntent().getStringExtra("extra_guard_uid");
		mLiveAnchorUid = getIntent().getStringExtra("extra_anchor_uid");
		mLsid = getIntent().getStringExtra("extra_lsid");
		isLiveCreater = getIntent().getBooleanExtra("extra_is_creater", false);
		// Every later step dereferences mAnchor, so the activity finishes before touching any view
		// when the extra is absent.
		if (mAnchor == null) {
			finish();
			return;
		}
		ImageLoaderUtil.loadImage(mAnchor.picAddress, (ImageView) findViewById(R.id.iv_portrait_pic), R.drawable.ic_me_user);
		((TextView) findViewById(R.id.tv_portrait_name)).setText(mAnchor.nickName);
		((TextView) findViewById(R.id.tv_portrait_level)).setText("Lv." + mAnchor.level);
		((TextView) findViewById(R.id.tv_portrait_sign)).setText(StringUtil.isNull(mAnchor.autograph) ? "" : mAnchor.autograph);
		mAttendTv = (TextView) findViewById(R.id.tv_portrait_attend);
		View homeTv = findViewById(R.id.tv_portrait_home);
		View reportTv = findViewById(R.id.tv_portrait_report);
		View kickTv = findViewById(R.id.tv_portrait_kick);
		// The viewer's own card hides follow and report, since neither applies to oneself.
		boolean isSelf = Session.getInstance().isCurrentUser(mAnchor.uid);
		mAttendTv.setVisibility(isSelf ? View.GONE : View.VISIBLE);
		reportTv.setVisibility(isSelf ? View.GONE : View.VISIBLE);
		// Kick needs all of: viewer is the creator, card is not the viewer, not the room's anchor,
		// not the guard, and a known lsid. Example: creator viewing uid u1 in room L with anchor a
		// and guard g shows it; if u1 equals g it is hidden.
		kickTv.setVisibility(isLiveCreater && !isSelf && !mAnchor.uid.equals(mLiveAnchorUid)
				&& !mAnchor.uid.equals(mGuardUid) && StringUtil.isNotNull(mLsid) ? View.VISIBLE : View.GONE);
		// Draws the follow label and counts from mAnchor; the follow callback calls it again after
		// updating the count.
		updateAttend();
		mAttendTv.setOnClickListener(this);
		homeTv.setOnClickListener(this);
		reportTv.setOnClickListener(this);
		kickTv.setOnClickListener(this);
		// The background layer closes the card on tap.
		findViewById(R.id.layer_portrait).setOnClickListener(this);
	}

	/**
	 * Label follows mAnchor.isFocus; counts are shown through CommonUtil.getFilterCount.
	 */
	private void updateAttend() {
		mAttendTv.setText(mAnchor.isFocus ? R.string.app_btn_attended : R.string.app_btn_attend);
		((TextView) findViewById(R.id.tv_portrait_count)).setText("关注 " + CommonUtil.getFilterCount(mAnchor.focusCount)
				+ "  粉丝 " + CommonUtil.getFilterCount(mAnchor.fansCount));
	}

	@Override
	public String getRefer() {
		return "plive_portrait";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_portrait_attend) {
			new AttendMediaTask().doAction(this, mAnchor, getRefer(), mSourceRefer, new AttendMediaTask.AttendMeidiaCallBack() {
				@Override
				public void doAfterAttend() {
					// Treats isFocus as the state after the action: the fan count moves one step
					// that way and never drops below 0, so 0 fans with isFocus false stays at
					// max(0, -1) = 0.
					mAnchor.fansCount = Math.max(0, mAnchor.fansCount + (mAnchor.isFocus ? 1 : -1));
					updateAttend();
				}
			});
		} else if (id == R.id.tv_portrait_home) {
			PersonalCenterActivity.invoke(this, mAnchor, getRefer());
		} else if (id == R.id.tv_portrait_report) {
			new ReportUserTask().report(this, ReportUserTask.REPORT_ANCHOR, mAnchor.uid);
		} else if (id == R.id.tv_portrait_kick) {
			KickMemberDialog dialog = new KickMemberDialog(this);
			// mLsid is non-empty here, because the kick view is shown only when it is.
			dialog.setAnchor(mAnchor, mLsid);
			dialog.showDialog();
		} else if (id == R.id.layer_portrait) {
			finish();
		}
	}
}
