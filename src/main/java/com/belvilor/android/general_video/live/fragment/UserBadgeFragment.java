/*
 * Shows the current user's badges in two views: a row of worn badges padded to at least three
 * slots, and a grid of all badges. The first load waits until the fragment is both created and
 * visible to the user, guarded by the isSetVisibleHintLoaded flag so it runs once. Tapping a badge
 * in the row takes it off, and tapping one in the grid puts it on. Both actions POST the change
 * and then redraw both views from the BadgeContent the server returns. A long press on a grid
 * badge shows a tooltip with its expiry and remark.
 */
package com.belvilor.android.general_video.live.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.adapter.UserGridBadgeAdapter;
import com.belvilor.android.general_video.live.adapter.UserListBadgeAdapter;
import com.belvilor.android.general_video.live.content.BadgeContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.general_video.ui.widget.tooltip.Tooltip;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Status-view retries reload the whole badge list through loadBadge.
 */
public class UserBadgeFragment extends BaseFragment implements LoadStatusView.OnLoadErrorListener {
    private BaseActivity mActivity;
    private LinearListView mListView;
    private GridViewForScrollView mGridView;
    private UserListBadgeAdapter mListBadgeAdapter;
    private UserGridBadgeAdapter mGridBadgeAdapter;
    private LinearLayout mBadgeLayout;
    private LoadStatusView mStatusView;
    private View mRootView;
    private String mSourceRefer;
    /**
     * Holds the one tooltip that can be open; showPopup dismisses the previous tooltip before
     * creating a new one.
     */
    private Tooltip mTooltip;

    public static UserBadgeFragment getInstance(String sourceRefer) {
        UserBadgeFragment userBadgeFragment = new UserBadgeFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("source_refer", sourceRefer);
        userBadgeFragment.setArguments(bundle);
        return userBadgeFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSourceRefer = getArguments().getString("source_refer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused across view recreations.
        if (mRootView == null) {
            initView();//初始化view
        }
        // The cached root may still be attached to the previous container, and Android throws if a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // Loads immediately if already visible; setting the flag stops setUserVisibleHint from
        // loading a second time.
        if (getUserVisibleHint()) {
            loadBadge();
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reports a page start under a fixed badge refer, with the source refer from the arguments
        // and the activity's sequence.
        Analytics.getInstance().onPageStart("refer:" + "live_privilege_badge",
                "source:" + mSourceRefer, "rseq:" + mActivity.getReferSeq());//回话统计
    }

    /**
     * 初始化view
     */
    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.include_user_badge_view, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mBadgeLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_user_badge);
        mListView = (LinearListView) mRootView.findViewById(R.id.ll_badge);
        mListBadgeAdapter = new UserListBadgeAdapter(mActivity);
        // Each row item is one third of the screen width, matching the three slots built in
        // setUsingBadgeList; on a 1080 px wide screen each item is 360 px.
        mListView.setItemWidth(ScreenUtil.getScreenWidth(mActivity) / 3);
        mGridView = (GridViewForScrollView) mRootView.findViewById(R.id.gv_badge_view);
        mGridBadgeAdapter = new UserGridBadgeAdapter(mActivity);
        mGridView.setAdapter(mGridBadgeAdapter);
        mStatusView.setLoadErrorListener(this);
        // Clicking a row entry with no badgeId does nothing; any other row entry is taken off
        // (discharged = true).
        mListView.setOnItemClickListener((parent, itemView, position) -> {
            Badge badge = (Badge) mListBadgeAdapter.getList().get(position);
            if (null == badge || StringUtil.isNull(badge.badgeId)) {
                return;
            }
            changeBadge(true, badge);
        });
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            Badge badge = (Badge) mGridBadgeAdapter.getList().get(position);
            if (null == badge || StringUtil.isNull(badge.badgeId)) {
                return;
            }
            // A badge that is already worn only shows a toast and sends no request.
            if (badge.isCurrentOn) {
                CommonUtil.showToast(mActivity, "您已佩戴该徽章", Toast.LENGTH_SHORT);
                return;
            }
            changeBadge(false, badge);
        });
        // Returning true consumes the long press, so the grid does not also deliver a click that
        // would start a change request.
        mGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            Badge badge = (Badge) mGridBadgeAdapter.getList().get(position);
            showPopup(badge, view);
            return true;
        });
    }

    private void showPopup(Badge badge, View anchor) {
        if (mTooltip != null) {
            mTooltip.dismiss();
            mTooltip = null;
        }
        String badgeName = badge.name + "  ";
        String describe;
        // A negative endTime is shown as permanently valid; otherwise endTime is formatted as a
        // year-month-day date followed by an expiry suffix.
        if (badge.endTime < 0) {
            describe = badgeName + "永久有效";
        } else {
            describe = badgeName + DateHelper.formatCreateTime(badge.endTime, "yyyy年MM月dd日") + "到期";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(describe);
        // Both spans start at the end of badgeName, which includes two trailing spaces, so only
        // the validity text is gray and small. For a name "Star", badgeName has length 6 and the
        // styled range starts at 6.
        sb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_ccc)),
                badgeName.length(), describe.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(mActivity.getResources().getDimensionPixelSize(R.dimen.text_size_11)),
                badgeName.length(), describe.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The remark is appended after the spans were set, so it goes on a new line in the default
        // style.
        sb.append("\n").append(badge.remark);
        Tooltip.Builder builder = new Tooltip.Builder(anchor, R.style.badge_popup).setText(sb);
        mTooltip = builder.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Covers the case where the view already exists and the page becomes visible later.
        // isVisible() keeps this from firing before onCreateView has built the views that
        // loadBadge touches.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            loadBadge();
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onError() {
        loadBadge();
    }

    @Override
    public void onEmptyError() {
        loadBadge();
    }

    /**
     * 获取徽章列表
     */
    private void loadBadge() {
        new GsonRequestWrapper<BadgeContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // The badge list request carries no parameters of its own.
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_BADGE);
            }

            @Override
            protected void onPreExecute() {
                // The badge layout is hidden before each request, so old content never shows
                // alongside the status view while loading or after a failure.
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(0, mActivity.getRefer());
            }

            @Override
            protected void onAuthFailure(int errCode) {
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(4, mActivity.getRefer());
            }

            @Override
            protected void onError(int errCode, VolleyError error) {
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(4, mActivity.getRefer());
            }

            @Override
            protected void onSuccess(BadgeContent resp) {
                updateUserBadge(resp);
            }
        }.start(BadgeContent.class);
    }

    /**
     * 刷新用户徽章
     */
    private void updateUserBadge(BadgeContent resp) {
        // An empty allBigBadges hides everything, even if the response contains worn badges.
        if (resp != null && !CommonUtil.isEmpty(resp.allBigBadges)) {
            mStatusView.setStatus(3, mActivity.getRefer());
            mBadgeLayout.setVisibility(View.VISIBLE);
            setUsingBadgeList(resp);
            setAllBadges(resp.allBigBadges);
        } else {
            mBadgeLayout.setVisibility(View.GONE);
            mStatusView.setStatus(1, mActivity.getRefer());
        }
    }

    /**
     * 设置使用中的徽章列表
     */
    private void setUsingBadgeList(BadgeContent resp) {
        List<Badge> list = new ArrayList<>();
        // The row is padded with empty Badge objects up to three entries, but it is never trimmed.
        // A chat badge plus one displayed badge gives 2 real entries and 1 empty one; four real
        // badges stay four.
        int maxBadgeSize = 3;
        if (resp.chatBigBadge == null && CommonUtil.isEmpty(resp.disBigBadges)) {
            for (int i = 0; i < maxBadgeSize; i++) {
                Badge badge = new Badge();
                list.add(badge);
            }
        } else {
            if (resp.chatBigBadge != null) {
                list.add(resp.chatBigBadge);
            }
            if (resp.disBigBadges != null) {
                list.addAll(resp.disBigBadges);
            }
            if (list.size() < maxBadgeSize) {
                int size = maxBadgeSize - list.size();
                for (int i = 0; i < size; i++) {
                    Badge badge = new Badge();
                    list.add(badge);
                }
            }
        }
        mListBadgeAdapter.setList(list);
        // The adapter is set again after its list changes so the LinearListView rebuilds its
        // items.
        mListView.setAdapter(mListBadgeAdapter);
    }

    /**
     * 设置所有徽章列表
     */
    private void setAllBadges(List<Badge> datas) {
        mGridBadgeAdapter.setList(datas);
        mGridBadgeAdapter.notifyDataSetChanged();
    }

    private void changeBadge(final boolean discharged, final Badge badge) {
        // Nothing is started while the activity is finishing, since the progress dialog needs a
        // live window.
        if (mActivity.isFinishing()) {
            return;
        }
        // The dialog opens before the request, and every callback closes it through dismiss().
        final ProgressDialog dialog = MProgressDialog.dialog(mActivity, discharged ? "正在卸下" + badge.name + "徽章..." : "正在佩戴" + badge.name + "徽章...");
        new GsonRequestWrapper<BadgeContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().USER_CHANGE_BADGE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("badgeId", badge.badgeId);
                // "0" is sent when taking a badge off and "1" when putting one on.
                params.put("dis", discharged ? "0" : "1");
                return params;
            }

            @Override
            protected void onAuthFailure(int errCode) {
                dismiss();
            }

            @Override
            protected void onError(int errCode, VolleyError error) {
                dismiss();
                CommonUtil.showToast(mActivity, discharged ? "卸下" + badge.name + "徽章失败,请重试" : "佩戴" + badge.name
                        + "徽章失败,请重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(BadgeContent resp) {
                dismiss();
                // When the server returns success false, its message is shown and the lists stay
                // as they are; otherwise both lists are redrawn from the returned content.
                if (resp != null && !resp.success) {
                    CommonUtil.showToast(mActivity, resp.msg, Toast.LENGTH_SHORT);
                } else {
                    updateUserBadge(resp);
                    CommonUtil.showToast(mActivity, discharged ? "卸下" + badge.name + "徽章成功!" : "佩戴" + badge.name + "徽章成功!", Toast.LENGTH_SHORT);
                }
            }

            private void dismiss() {
                // Dismissing is skipped once the activity is finishing.
                if (mActivity != null && !mActivity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start(Request.Method.POST, BadgeContent.class);
    }


}
