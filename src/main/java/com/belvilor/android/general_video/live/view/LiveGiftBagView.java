/*
 * A live-room panel that lists gift bag entries under a LiveGiftBagHeaderView, or else shows a tip
 * for a red pack just grabbed. showView switches to list mode and fetches the gift bag from
 * GIFT_BAG_URL. On success, that response fills the adapter, the header and the action button
 * text. showGrabGiftView instead fills the tip layout from a GrabRedPackContent without loading
 * anything. Taps on the action button are routed by login state to the pay view, the login screen
 * or mobile identification. A tap anywhere else on the panel hides it and empties the list. The
 * routing relies on the inherited mAvLiveActivity being set before any click.
 */
package com.belvilor.android.general_video.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.adapter.LiveGiftBagAdapter;
import com.belvilor.android.general_video.live.content.GrabRedPackContent;
import com.belvilor.android.general_video.live.content.LiveGiftBagContent;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;
import com.belvilor.android.general_video.utils.GuestInfoManager;

@SuppressWarnings({ "deprecation", "unused" })
public class LiveGiftBagView extends AbsBaseLiveView implements View.OnClickListener {
	private ScrollOverListView mListView;
	private LiveGiftBagAdapter mAdapter;
	private LiveGiftBagHeaderView mHeaderView;
	// Tip layout for a grabbed red pack, with its count text and amount text. It is shown only by
	// showGrabGiftView.
	private LinearLayout mGrabGiftTipLayout;//抢到礼包
	private TextView mGrabGiftNumTv;//红的包的数量
	private TextView mGrabGiftMoneyTv;//红的金额的数量
	// Shared action button whose text comes from the server's btnMessage in both modes.
	private TextView mGetGiftBagBtn;//立即领取或领完了，或登录

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftBagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		mListView=(ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter=new LiveGiftBagAdapter(getContext());
		mHeaderView=new LiveGiftBagHeaderView(getContext());
		// The header is a list item above the adapter rows, so it scrolls with the gift entries.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mGrabGiftTipLayout=(LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv=(TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv=(TextView) findViewById(R.id.tv_grab_gift_money);
		mGetGiftBagBtn=(TextView) findViewById(R.id.tv_get_red_pack);
		// Both the button and the whole panel use this listener. onClick tells them apart by
		// identity, so any tap outside the button closes the panel.
		mGetGiftBagBtn.setOnClickListener(this);
		setOnClickListener(this);
	}

	public LiveGiftBagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		mListView=(ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter=new LiveGiftBagAdapter(getContext());
		mHeaderView=new LiveGiftBagHeaderView(getContext());
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mGrabGiftTipLayout=(LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv=(TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv=(TextView) findViewById(R.id.tv_grab_gift_money);
		mGetGiftBagBtn=(TextView) findViewById(R.id.tv_get_red_pack);
		mGetGiftBagBtn.setOnClickListener(this);
		setOnClickListener(this);

	}

	public LiveGiftBagView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		mListView=(ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter=new LiveGiftBagAdapter(getContext());
		mHeaderView=new LiveGiftBagHeaderView(getContext());
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mGrabGiftTipLayout=(LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv=(TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv=(TextView) findViewById(R.id.tv_grab_gift_money);
		mGetGiftBagBtn=(TextView) findViewById(R.id.tv_get_red_pack);
		mGetGiftBagBtn.setOnClickListener(this);
		setOnClickListener(this);
	}

	/***
	 * 显示
	 */
	@Override
	public void showView() {
		super.showView();
		// The tip layout may still be visible from an earlier showGrabGiftView, so it is hidden
		// before the list is shown again.
		mGrabGiftTipLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		loadGiftBagData();
	}

	public void showGrabGiftView(GrabRedPackContent response){
		// Calls the base showView directly, skipping this class's override, so no gift bag request
		// is made in this mode.
		super.showView();
		mGetGiftBagBtn.setText("");
		mListView.setVisibility(View.GONE);
		mGrabGiftTipLayout.setVisibility(View.VISIBLE);
		// response must not be null. The message, the ￥-prefixed amount and the button text all
		// come from it.
		mGrabGiftNumTv.setText(response.msg);
		mGrabGiftMoneyTv.setText(String.format("￥%1$s", response.giftPackMoney));
		mGetGiftBagBtn.setText(response.btnMessage);
	}

	private void loadGiftBagData(){
		// The button is blanked until a response arrives, so stale text from a previous load or
		// grab tip is never shown meanwhile.
		mGetGiftBagBtn.setText("");
		new GsonRequestWrapper<LiveGiftBagContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				// Builds a GET URL from ParamBuilder's parameter list and GIFT_BAG_URL.
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GIFT_BAG_URL);
			}

			@Override
			protected void onSuccess(LiveGiftBagContent response) {
				// The list is replaced only when the response has entries. A null or empty
				// giftList leaves whatever the adapter already held.
				if(response != null && !CommonUtil.isEmpty(response.giftList)){
					mAdapter.setList(response.giftList);
				}

				// The header and button update for any non-null response, even one with no gift
				// entries.
				if(response != null){
					mHeaderView.setHeaderValue(response);
					mGetGiftBagBtn.setText(response.btnMessage);
				}
			}

			// Auth failures and errors change nothing, so the button stays blank as set before the
			// request.
			@Override
			protected void onAuthFailure(int errorCode) {

			}

			@Override
			protected void onError(int errorCode, VolleyError error) {

			}
		}.start(LiveGiftBagContent.class);
	}

	@Override
	public void onClick(View v) {
		if(v == mGetGiftBagBtn){
			Analytics.getInstance().event("btncli", "get_gift_pkg");
			// A guest with payAmount of 0 or less, with the sp_guest_pay_enable preference on,
			// goes straight to the pay view. Any other guest, including one with no stored guest
			// info, is sent to login.
			if (!Session.getInstance().isLogined()) {//未登录
				GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
				if(guestInfo != null && (guestInfo.payAmount <= 0) && PrefsUtil.getCommonBooleanPrefs("sp_guest_pay_enable", false)){
					mAvLiveActivity.getLivePayWayHelper().showLivePayView();
					hideView();
				}else{
					Live live = mAvLiveActivity.getLive();
					// The flag is set on the activity's Live object before it is handed to the
					// login screen, tagged with the grab_redpack source.
					live.showFirstRechargeDialog = true;
					LoginControllerActivity.invoke(mAvLiveActivity, 0, mAvLiveActivity.getRefer(), live, mAvLiveActivity.getString(R.string.login_tip_gift), "grab_redpack");
				}
			} else {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				// A logged-in user with no bound mobile, when the live_inside preference is
				// non-empty, is sent to identification and the panel stays open. Everyone else
				// gets the pay view, and the panel closes.
				if (userInfo != null && StringUtil.isNull(userInfo.bindMobile) && StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("live_inside", ""))) {
					PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, mAvLiveActivity);
				} else {
					mAvLiveActivity.getLivePayWayHelper().showLivePayView();
					hideView();
				}
			}
		}else{
			// Clearing the adapter here means the next showView starts from an empty list until
			// its request succeeds.
			hideView();//底下阴影，点击关闭
			if(mAdapter != null){
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			}

		}
	}

}
