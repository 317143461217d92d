/*
 * Builds the gift board as a pager of gift pages grouped under tabs, loaded from the server for
 * the current live session. loadGifts fills mTabs, then setPages splits each tab's products into
 * page fragments in mPages. mPageTabs maps every page back to its tab index, and selectTab opens
 * the requested tab. Page fragments report taps through onGiftClickListener, which sets mCurGift,
 * mCurIsPack and mGiftNum for the send button. mGeneration rises with each rebuild so the pager
 * treats rebuilt pages as new fragments.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.waqushow.util.LiveWaquShowHelper;
import com.belvilor.android.general_video.live.content.LiveGiftContent;
import com.belvilor.android.general_video.live.fragment.BaseGiftFragment;
import com.belvilor.android.general_video.live.fragment.LiveGiftPageFragment;
import com.belvilor.android.general_video.live.fragment.LiveGiftSuitPageFragment;
import com.belvilor.android.general_video.live.model.GiftTab;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.model.LiveSubGift;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物面板: 每个礼物分类 (常规、商城、背包) 一页或几页 (页不滚动: 礼物的勾留在它的格子上), 选中礼物与数量后送出
 */
public class LiveGiftBoardView extends AbsBaseLiveView implements View.OnClickListener,
		BaseGiftFragment.OnGiftClickListener, BaseGiftFragment.OnRefreshBackpackListener {

	private LinearLayout mTabsLayout;
	private ViewPager mViewPager;
	private TextView mMyWaDiamondTv;
	private TextView mGiftNumTv;
	/**
	 * Filled by loadGifts in response order: the typeList tabs first, then the pack tab last when
	 * the response has one.
	 */
	private final List<GiftTab> mTabs = new ArrayList<>();
	private final List<BaseGiftFragment> mPages = new ArrayList<>();
	/** 每页所属分类在 mTabs 中的位置 */
	private final List<Integer> mPageTabs = new ArrayList<>();
	/**
	 * Created on the first tap of the quantity text and reused afterwards.
	 */
	private LiveMoreGiftView mMoreGiftView;
	/**
	 * The selected gift, or null when nothing is selected; setPages resets it because the old
	 * fragments and their selections are discarded.
	 */
	private LiveGift mCurGift;
	/**
	 * True when the current gift was picked from the backpack; it is passed on to sendGift and
	 * checked by onGiftSent.
	 */
	private boolean mCurIsPack;
	private int mGiftNum = 1;
	/**
	 * Incremented by each setPages so that item ids differ between rebuilds.
	 */
	private int mGeneration;
	/**
	 * Set from outside when backpack contents change, so the next showBoard reloads instead of
	 * reusing pages; only a successful load clears it.
	 */
	private boolean mPackChanged;
	/**
	 * The tab to open once pages exist, kept so that a load that finishes later can still select
	 * it in setPages.
	 */
	private String mShowTabId;

	public LiveGiftBoardView(Context context) {
		super(context);
		inflate(context, R.layout.include_live_gift_board_view, this);
		mTabsLayout = (LinearLayout) findViewById(R.id.llayout_gift_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_gift_pages);
		mMyWaDiamondTv = (TextView) findViewById(R.id.tv_my_wadiamond);
		mGiftNumTv = (TextView) findViewById(R.id.tv_gift_send_num);
		mGiftNumTv.setOnClickListener(this);
		findViewById(R.id.tv_gift_send).setOnClickListener(this);
		setOnClickListener(this);
		mViewPager.setAdapter(new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mPages.get(position);
			}

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public long getItemId(int position) {
				// The id combines generation and position, e.g. generation 3, page 5 gives 305, so
				// FragmentPagerAdapter looks for a new fragment tag after a rebuild instead of
				// reattaching the old page; ids stay distinct only while a generation has fewer
				// than 100 pages.
				return mGeneration * 100L + position;
			}

			@Override
			public int getItemPosition(Object object) {
				// Reporting every item as gone makes notifyDataSetChanged drop all current pages
				// and call getItem again.
				return POSITION_NONE;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
	}

	/** 打开的一页的标签与其他的不同色 */
	private void markTab(int position) {
		// Tab views were added in mTabs order, so child i is tab i; the selected state switches
		// the text color list set in setPages.
		for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
			mTabsLayout.getChildAt(i).setSelected(i == mPageTabs.get(position));
		}
	}

	/**
	 * 礼物遮住的秀秀在礼物面板上站着
	 */
	public void showStandXiu() {
		mAvLiveActivity.getWaquShowHelper().showDefaultWaquXiu(LiveWaquShowHelper.WQX_STANDING_STATUS);
	}

	/**
	 * The tab is saved first so that a reload started here can still open it when the response
	 * arrives.
	 */
	public void showBoard(String tabId) {
		mShowTabId = tabId;
		showView();
		mAvLiveActivity.updateMyProperty();
		// Pages are reused unless nothing has loaded yet or the backpack has changed.
		if (mTabs.isEmpty() || mPackChanged) {
			loadGifts();
		} else {
			selectTab(tabId);
		}
	}

	public void showBoardWithNum(LiveGift liveGift, int num) {
		showView();
		// This is an identity check: the number applies only if the same gift object is still
		// selected, and otherwise only the display is refreshed.
		if (num > 0 && liveGift == mCurGift) {
			mGiftNum = num;
		}
		updateSendInfo();
	}

	public void setPackChanged() {
		mPackChanged = true;
	}

	/**
	 * 余额与送出数量
	 */
	public void updateSendInfo() {
		UserInfo user = Session.getInstance().getCurUserInfo();
		// Without a logged-in user the balance shows 0.
		mMyWaDiamondTv.setText(getContext().getString(R.string.gift_my_wadiamond, user == null ? 0 : user.payWadiamond));
		mGiftNumTv.setText(String.valueOf(mGiftNum));
	}

	private void loadGifts() {
		new GsonRequestWrapper<LiveGiftContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("lsid", mAvLiveActivity.getLive().lsid);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_GIFT_LIST);
			}

			@Override
			protected void onSuccess(LiveGiftContent response) {
				// A null body or a closing activity leaves the current tabs and pages untouched.
				if (response == null || mAvLiveActivity.isFinishing()) {
					return;
				}
				// The flag is cleared only here, so after a failed request the next showBoard
				// tries the load again.
				mPackChanged = false;
				mTabs.clear();
				if (response.typeList != null) {
					mTabs.addAll(response.typeList);
				}
				if (response.pack != null) {
					mTabs.add(response.pack);
				}
				setPages();
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("礼物加载失败");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast("礼物加载失败");
			}
		}.start(LiveGiftContent.class);
	}

	private void setPages() {
		mGeneration++;
		mPages.clear();
		mPageTabs.clear();
		mTabsLayout.removeAllViews();
		mCurGift = null;
		for (int i = 0; i < mTabs.size(); i++) {
			GiftTab tab = mTabs.get(i);
			ArrayList<LiveGift> gifts = tab.productList == null ? new ArrayList<LiveGift>() : tab.productList;
			boolean suit = GiftTab.TYPE_TAB_SUIT.equals(tab.tabId);
			// 商城一页一行 3 个, 其余两行各 4 个
			int size = suit ? 3 : 8;
			// The from == 0 clause gives every tab at least one page, even an empty one, which the
			// tab click and getPage rely on; e.g. 10 normal gifts give pages of 8 and 2, and 0
			// gifts give one empty page.
			for (int from = 0; from == 0 || from < gifts.size(); from += size) {
				// The subList is copied, so each page owns its own list.
				ArrayList<LiveGift> pageGifts = new ArrayList<>(gifts.subList(from, Math.min(from + size, gifts.size())));
				BaseGiftFragment page = suit ? LiveGiftSuitPageFragment.getInstance(pageGifts, tab.tabId)
						: LiveGiftPageFragment.getInstance(pageGifts, tab.tabId);
				page.setOnGiftClickListener(this);
				page.setOnRefreshBackpackListener(this);
				mPages.add(page);
				mPageTabs.add(i);
			}
			TextView tabView = new TextView(getContext());
			tabView.setText(tab.tabName);
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
					new int[]{getResources().getColor(R.color.light_yellow), getResources().getColor(R.color.white)}));
			final int position = i;
			// Jumps to the tab's first page, because indexOf returns the first page whose tab
			// index equals this tab.
			tabView.setOnClickListener(v -> mViewPager.setCurrentItem(mPageTabs.indexOf(position)));
			// Zero width with weight 1 splits the row equally among the tabs.
			mTabsLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// This must run after mPages is filled; with POSITION_NONE it replaces every page.
		mViewPager.getAdapter().notifyDataSetChanged();
		selectTab(mShowTabId);
	}

	private void selectTab(String tabId) {
		// An id that matches no tab leaves the current page open; the tab marks and send info are
		// refreshed either way.
		if (indexOfTab(tabId) >= 0) {
			mViewPager.setCurrentItem(mPageTabs.indexOf(indexOfTab(tabId)));
		}
		markTab(mViewPager.getCurrentItem());
		updateSendInfo();
	}

	private int indexOfTab(String tabId) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).tabId.equals(tabId)) {
				return i;
			}
		}
		return -1;
	}

	/** 分类的第一页 */
	public BaseGiftFragment getPage(String tabId) {
		// For an unknown id indexOfTab gives -1, and since mPageTabs never holds -1, first is -1
		// and null is returned.
		int first = mPageTabs.indexOf(indexOfTab(tabId));
		return first < 0 ? null : mPages.get(first);
	}

	@Override
	public void onGiftClickListener(BaseGiftFragment fragment, LiveGift liveGift, boolean isCap) {
		// Stamp gifts skip the normal selection: the board closes and the stamp view takes the
		// gift.
		if (liveGift != null && liveGift.isStamp()) {
			hideView();
			mAvLiveActivity.getLiveGiftHelper().getStampViewHelper().showStampView(liveGift, isCap);
			return;
		}
		// Clearing every other page keeps at most one selection across all pages.
		for (BaseGiftFragment page : mPages) {
			if (page != fragment) {
				page.clearSelectGift();
			}
		}
		mCurGift = liveGift;
		mCurIsPack = isCap;
		// The count defaults to the gift's largest sub-gift number, or to 1 when the selection was
		// cleared.
		mGiftNum = liveGift == null ? 1 : liveGift.getMaxLiveSubGift().num;
		updateSendInfo();
	}

	@Override
	public void onRefreshBackpackListener() {
		// the page that asked stays open
		mShowTabId = mTabs.get(mPageTabs.get(mViewPager.getCurrentItem())).tabId;
		loadGifts();
	}

	/**
	 * 送出后: 余额, 背包里剩下的数量
	 */
	public void onGiftSent(LiveGift gift) {
		// Only a backpack gift that is still the current selection updates the pages.
		if (mCurIsPack && gift == mCurGift) {
			for (int i = 0; i < mPages.size(); i++) {
				// Every page of the pack tab is updated; with no pack tab, indexOfTab gives -1 and
				// no page matches.
				if (mPageTabs.get(i) == indexOfTab(GiftTab.TYPE_TAB_PACK)) {
					mPages.get(i).updateBackpackGift(gift);
				}
			}
		}
		updateSendInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_gift_send) {
			if (mCurGift == null) {
				CommonUtil.showToast("请选择礼物");
			} else {
				mAvLiveActivity.getLiveGiftHelper().sendGift(mCurGift, mGiftNum, mCurIsPack);
			}
		} else if (v == mGiftNumTv) {
			// The quantity list opens only when a gift is selected and it has sub-gift choices.
			if (mCurGift != null && !CommonUtil.isEmpty(mCurGift.gifts)) {
				showMoreGiftView();
			}
		} else if (v == this) {
			// Taps on the board's own background close it.
			hideView();
		}
	}

	private void showMoreGiftView() {
		if (mMoreGiftView == null) {
			mMoreGiftView = new LiveMoreGiftView(getContext());
			mMoreGiftView.setOnSelectGiftListener(new LiveMoreGiftView.OnGiftSelectListener() {
				@Override
				public void onGiftSelected(LiveSubGift subGift) {
					// The MORE_GIFT_NUM entry switches to free number input for the current gift
					// instead of setting a preset count.
					if (LiveGift.MORE_GIFT_NUM.equals(subGift.giftId)) {
						hideView();
						mAvLiveActivity.getLiveGiftHelper().showGiftInputNumView(mCurGift);
					} else {
						mGiftNum = subGift.num;
						updateSendInfo();
					}
				}
			});
		}
		mMoreGiftView.showSubGiftList(mCurGift);
	}
}
