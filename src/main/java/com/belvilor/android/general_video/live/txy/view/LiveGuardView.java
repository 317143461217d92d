/*
 * Lists anchors with their guards and lets the viewer bid to become a guard. Each showView reloads
 * the list from the server. loadData puts the guarded cards first, then a title row and the cards
 * without a guard. becomeGuard computes the price, checks the balance and asks for confirmation in
 * a reused dialog. On success it deducts the price locally and reloads the list.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.content.GuardContent;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.adapter.GuardMemberListAdapter;
import com.belvilor.android.general_video.live.txy.task.BecomeGuardOrPkTask;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的守护: 在播主播与各自的守护, 其后是还没有守护的主播; 出价高于当前守护即成为新的守护
 */
public class LiveGuardView extends AbsBaseLiveView implements View.OnClickListener {

	private GuardMemberListAdapter mAdapter;
	/**
	 * Created on the first bid and reused; its listeners are replaced on every call so that they
	 * capture the current live and price.
	 */
	private CommonDialog mGuardDialog;

	public LiveGuardView(Context context) {
		super(context);
		inflate(context, R.layout.live_guard_view, this);
		mAdapter = new GuardMemberListAdapter(context, mAvLiveActivity.getRefer(), this);
		((ListView) findViewById(R.id.lv_guard)).setAdapter(mAdapter);
		setOnClickListener(this);
	}

	@Override
	public void showView() {
		// The list reloads on every opening, so guards changed since the last opening show up.
		super.showView();
		loadData();
	}

	private void loadData() {
		new GsonRequestWrapper<GuardContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().LIVE_GUARD_LIST);
			}

			@Override
			protected void onSuccess(GuardContent content) {
				if (content == null || mAvLiveActivity.isFinishing()) {
					return;
				}
				List<CardContent.Card> list = new ArrayList<CardContent.Card>();
				if (content.cards != null) {
					list.addAll(content.cards);
				}
				if (!CommonUtil.isEmpty(content.notCards)) {
					// A blank card of type card_guard_title is the header row between the two
					// groups; it is added only when some anchors have no guard.
					CardContent.Card title = new CardContent.Card();
					title.ct = "card_guard_title";
					list.add(title);
					list.addAll(content.notCards);
				}
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("获取守护失败,请稍后重试");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast("获取守护失败,请稍后重试");
			}
		}.start(GuardContent.class);
	}

	/**
	 * 成为 live 的主播的守护: 出价比当前守护多 1 蛙钻, 余额不足时去充值
	 */
	public void becomeGuard(final Live live) {
		// When canBuy returns true, the method stops before any price check or dialog.
		if (LiveUtil.canBuy(mAvLiveActivity, 0, mAvLiveActivity.getRefer(), mAvLiveActivity.getLive(),
				mAvLiveActivity.getString(R.string.login_tip_commmon), "guard", "live_inside", "wadiamond")) {
			return;
		}
		// The current bid is truncated to int before adding one, e.g. 20 gives 21; with no guard
		// the price is 1.
		final int wadiamond = live.guardianship == null ? 1 : (int) live.guardianship.wadiamond + 1;
		UserInfo userInfo = mAvLiveActivity.getUserInfo();
		// With no user info the balance check is skipped and the dialog still appears.
		if (userInfo != null && wadiamond > userInfo.payWadiamond) {
			rechargeWaDiamond();
			return;
		}
		if (mGuardDialog == null) {
			mGuardDialog = new CommonDialog(mAvLiveActivity);
		}
		mGuardDialog.setMessage("花费" + wadiamond + "蛙钻成为" + live.anchor.nickName + "的守护?");
		mGuardDialog.setPositiveListener("守护", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuardDialog.hideDialog();
				new BecomeGuardOrPkTask(live.anchor.uid, live.lsid, wadiamond, "", false, null, new BecomeGuardOrPkTask.BecomeGuardListener() {
					@Override
					public void onSuccess() {
						CommonUtil.showToast("守护成功");
						if (mAvLiveActivity.getUserInfo() != null) {
							// The price is deducted locally, so the shown balance drops without a
							// refetch.
							mAvLiveActivity.getUserInfo().payWadiamond -= wadiamond;
						}
						loadData();
					}

					@Override
					public void onFail(String msg) {
						CommonUtil.showToast(StringUtil.isNull(msg) ? "守护失败,请稍后重试" : msg);
					}
				}).start(1, ResultInfoContent.class);
			}
		});
		mGuardDialog.setCancelListener("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuardDialog.hideDialog();
			}
		});
		mGuardDialog.showDialog();
	}

	@Override
	public void onClick(View v) {
		// Every click delivered to this listener closes the view.
		hideView();
	}
}
