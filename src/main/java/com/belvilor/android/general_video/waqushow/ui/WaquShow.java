package com.belvilor.android.general_video.waqushow.ui;

import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.helper.WaquShowDownLoadHelper;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuDefaultInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuRole;
import com.belvilor.android.general_video.waqushow.util.LiveWaquShowHelper;
import com.belvilor.android.stubs.StandInShowSurface;
import com.esotericsoftware.spine.SkeletonData;

/**
 * 蛙趣秀: the room's show layer, a libGDX application on its own surface over the room. Its
 * characters (the default show of the anchor or the user, a performance, the talker, a gift's
 * skeleton) are Spine skeletons built from the show directory's role, action and dress files; what
 * is missing there is downloaded first. Calls come from the UI thread and run on the show's thread;
 * each frame updates the characters and draws the shown ones.
 */
public class WaquShow extends ApplicationAdapter {

	/** 动作目录下的子动作 */
	public static final String SUB_ACTION = "a";

	private final AvLiveActivity mAvLiveActivity;
	private final WaquShowAsset mWaquShowAsset;
	private final StandInShowSurface mSurface;

	private volatile Character mCharacter;
	private volatile Character mTalker;
	private volatile Character mGiftCharacter;
	private volatile boolean isHide;
	private volatile boolean drawExtra;
	/** Previews and performances asked for: one whose files come after a later one was asked for is not shown. */
	private volatile int mAsked;
	/** Talkers hidden: a talker whose files come after its voice ended is not shown. */
	private volatile int mTalkersHidden;
	private String mMyName;
	private String mNickA;
	private String mNickB;

	/**
	 * A preview from the show shop that waits for its files.
	 */
	public static class PreviewShow {
		public String roleId;
		public String weaponId;
		public int[] dressIds;
	}

	public WaquShow(AvLiveActivity context) {
		mAvLiveActivity = context;
		mWaquShowAsset = new WaquShowAsset(context.getResources().getDisplayMetrics().density);
		mSurface = new StandInShowSurface(context, this);
		((ViewGroup) context.findViewById(android.R.id.content)).addView(mSurface);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		for (Character character : new Character[] { mCharacter, mTalker, drawExtra ? mGiftCharacter : null }) {
			if (character != null && character.getSkeleton() != null) {
				character.update(delta);
				if (character.getSkeleton() != null && (!isHide || character == mTalker)) {
					character.getSkeleton().updateWorldTransform();
					mSurface.draw(character.getSkeleton());
				}
			}
		}
	}

	/**
	 * The performance is over: its character goes.
	 */
	@Override
	public void dispose() {
		mCharacter = null;
	}

	public boolean isDisplaying() {
		Character character = mCharacter;
		return character != null && character.isDisplaying();
	}

	public void setHide(boolean hide) {
		isHide = hide;
	}

	public void setMyName(String name) {
		mMyName = name;
	}

	public void setNickNames(String nickA, String nickB) {
		mNickA = nickA;
		mNickB = nickB;
	}

	/**
	 * The default show: the welcome by the anchor's role, else the current user's (or the anchor's)
	 * role lying or standing.
	 */
	public void buildDefaultAction(ImExtUserInfo extUserInfo, WaquXiuDefaultInfo info, String status) {
		if (info == null) {
			return;
		}
		WaquXiuRole role;
		String actionId;
		if (LiveWaquShowHelper.WQX_WELCOME_STATUS.equals(status)) {
			role = extUserInfo != null && extUserInfo.waquXiu != null ? extUserInfo.waquXiu.donateRole : info.anchorRole;
			actionId = info.welcomeActionId;
		} else {
			boolean anchor = mAvLiveActivity.getLive() != null && mAvLiveActivity.getLive().anchor != null
					&& Session.getInstance().isCurrentUser(mAvLiveActivity.getLive().anchor.uid);
			role = anchor || info.myRole == null ? info.anchorRole : info.myRole;
			actionId = LiveWaquShowHelper.WQX_LIE_STATUS.equals(status) ? info.lieActionId : info.standActionId;
		}
		if (role != null) {
			build(extUserInfo, null, role.roleXiuId, actionId, role.dressIds, status);
		}
	}

	/**
	 * A gift's performance by the giver's role.
	 */
	public void buildActionActor(ImExtUserInfo extUserInfo, String status) {
		WaquXiuRole role = extUserInfo.waquXiu.donateRole;
		if (role != null) {
			setNickNames(role.nickName, extUserInfo.waquXiu.targetRole == null ? null : extUserInfo.waquXiu.targetRole.nickName);
			build(extUserInfo, null, role.roleXiuId, extUserInfo.waquXiu.actionId, role.dressIds, status);
		}
	}

	public void buildTalkerAction(ImExtUserInfo extUserInfo) {
		if (extUserInfo != null && extUserInfo.waquXiu != null && extUserInfo.waquXiu.donateRole != null) {
			WaquXiuRole role = extUserInfo.waquXiu.donateRole;
			build(extUserInfo, null, role.roleXiuId, extUserInfo.waquXiu.actionId, role.dressIds, LiveWaquShowHelper.WQX_TALKING_STATUS);
		}
	}

	public void hideTalker() {
		mTalkersHidden++;
		mTalker = null;
	}

	/**
	 * The show shop's preview: the role in its dresses, standing to be edited.
	 */
	public void buildPreviewRole(String roleId, String weaponId, int[] dressIds) {
		PreviewShow preview = new PreviewShow();
		preview.roleId = roleId;
		preview.weaponId = weaponId;
		preview.dressIds = dressIds;
		WaquXiuDefaultInfo info = mAvLiveActivity.getWaquShowHelper().getWaquXiuDefaultInfo();
		build(null, preview, roleId, info == null ? null : info.standActionId, dressIds, LiveWaquShowHelper.WQX_EDITABLE_STATUS);
	}

	/**
	 * A gift's skeleton (the action drawID) at x, y.
	 */
	public void setGiftXiu(float bx, float by, final float x, final float y, final String drawID) {
		mGiftCharacter = null;
		if (StringUtil.isNull(drawID) || !WaquShowAsset.isActionExist(SUB_ACTION, drawID)) {
			return;
		}
		mSurface.getApplication().postRunnable(new Runnable() {
			@Override
			public void run() {
				Character character = new Character(mAvLiveActivity, null, mWaquShowAsset, mWaquShowAsset.loadActionAssets(drawID, SUB_ACTION), false);
				character.getSkeleton().setPosition(x, y);
				mGiftCharacter = character;
			}
		});
	}

	public void drawExtraSkeleton(boolean draw) {
		drawExtra = draw;
	}

	private void build(ImExtUserInfo extUserInfo, PreviewShow preview, final String roleId, final String actionId, final int[] dressIds, final String status) {
		if (StringUtil.isNull(roleId)) {
			return;
		}
		final int[] ids = dressIds != null ? dressIds : WaquShowAsset.parseRoleDressIds(roleId);
		// a pose keeps the turn of the show before it; a preview or a performance takes the next one
		final int asked = LiveWaquShowHelper.WQX_TALKING_STATUS.equals(status) ? mTalkersHidden : isPose(status) ? mAsked : ++mAsked;
		WaquShowDownLoadHelper.download(roleId, actionId, SUB_ACTION, ids, extUserInfo, preview, new WaquShowDownLoadHelper.DownloadWaquShowListener() {
			@Override
			public void onDownloadComplete(ImExtUserInfo tempXiu, PreviewShow previewShow) {
				if (mAvLiveActivity.isFinishing() || isStale(asked, status, previewShow)) {
					return;
				}
				// the role's own dresses are known once the role is on disk
				if (ids == null && WaquShowAsset.parseRoleDressIds(roleId) != null) {
					build(tempXiu, previewShow, roleId, actionId, null, status);
					return;
				}
				final PreviewShow shown = previewShow;
				mSurface.getApplication().postRunnable(new Runnable() {
					@Override
					public void run() {
						if (!isStale(asked, status, shown)) {
							load(roleId, actionId, ids, status);
						}
					}
				});
			}
		});
	}

	private static boolean isPose(String status) {
		return LiveWaquShowHelper.WQX_LIE_STATUS.equals(status) || LiveWaquShowHelper.WQX_STANDING_STATUS.equals(status);
	}

	/**
	 * A later preview or performance was asked for (for a talker: its voice ended): this show is not
	 * shown, and a performance left unplayed hands the room's show queue on, as one that completes does.
	 */
	private boolean isStale(int asked, String status, PreviewShow preview) {
		if (LiveWaquShowHelper.WQX_TALKING_STATUS.equals(status)) {
			return asked != mTalkersHidden;
		}
		if (asked == mAsked) {
			return false;
		}
		if (preview == null && !isPose(status)) {
			RoomGiftsManager.getInstance().playWaquShow();
		}
		return true;
	}

	private void load(String roleId, String actionId, int[] dressIds, String status) {
		try {
			SkeletonData data = actionId != null ? mWaquShowAsset.loadActionAssets(actionId, SUB_ACTION) : mWaquShowAsset.loadRoleAssets(roleId);
			Character character = new Character(mAvLiveActivity, this, mWaquShowAsset, data, false);
			if (LiveWaquShowHelper.WQX_TALKING_STATUS.equals(status)) {
				mTalker = character;
			} else {
				Character replaced = mCharacter;
				mCharacter = character;
				// a performance that is replaced never completes: the room's show queue goes on
				if (replaced != null && replaced.isDisplaying()) {
					RoomGiftsManager.getInstance().playWaquShow();
				}
			}
			character.loadActionSkeleton(roleId, actionId, dressIds, status);
		} catch (RuntimeException e) {
			LogUtil.e(e);
			// a performance that cannot be played never completes: the room's show queue goes on
			if (!LiveWaquShowHelper.WQX_TALKING_STATUS.equals(status) && !isPose(status)
					&& !LiveWaquShowHelper.WQX_EDITABLE_STATUS.equals(status)) {
				RoomGiftsManager.getInstance().playWaquShow();
			}
		}
	}
}
