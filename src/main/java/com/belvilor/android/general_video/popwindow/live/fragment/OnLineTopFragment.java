/*
 * A pop-up panel inside the live room switches between an online-member list, two supporter
 * rankings and a hidden agent list. Each tab is a child fragment added to the host activity's
 * support fragment manager. onCreate reads the live and the starting tab from the arguments.
 * onCreateView inflates the root once, and initView then adds every child hidden and shows the
 * starting tab. After that, setState is the single path for switching tabs: it swaps visibility,
 * refreshes the visible child, recolours the labels and logs a page start. The host must be an
 * AvLiveActivity.
 */
package com.belvilor.android.general_video.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

public class OnLineTopFragment extends BaseFragment {

    /**
     * Tab keys that callers pass as the type argument or to changeState; setState maps each key to
     * one of the TAB_ indices below.
     */
    public final static String ONLINE = "online";
    public final static String TOP_WADIAMOND = "top_wadiamond";
    public final static String TOP_WACOIN = "top_wacoin";
    public final static String AGENT ="agent";
    /**
     * Indices into mFragments. TAB_AGENT_MEMBER (3) exists only when the array has four slots,
     * which needs mIsShowAgentMemberFragment to be true.
     */
    public final static int TAB_ONLINE = 0;
    public final static int TAB_TOP_WADIAMOND = 1;
    public final static int TAB_TOP_WACOIN = 2;
    public final static int TAB_AGENT_MEMBER = 3;
    private View mRootView;
    private AvLiveActivity mContext;
    private TextView mOnlineMember, mTopWaDiamond, mTopWaCoin,mAgentMember;
    private BaseFragment[] mFragments;
    private String mType;
    private Live mLive;
    private boolean mIsShowAgentMemberFragment ;

    /**
     * Stores the live and the tab key under "extra_live" and "type", the keys onCreate reads back.
     */
    public static OnLineTopFragment getInstance(Live live, String type) {
        OnLineTopFragment onLineMemberFragment = new OnLineTopFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("extra_live", live);
        args.putString("type", type);
        onLineMemberFragment.setArguments(args);
        return onLineMemberFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host; later code calls AvLiveActivity
        // methods on mContext.
        mContext = (AvLiveActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is cached, so later view recreations reuse it and initView runs only once; the
        // root is detached from its old parent because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.live_online_top_view, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getString("type");
        mLive = (Live) getArguments().getSerializable("extra_live");
        // A missing or empty type falls back to the online tab.
        if (StringUtil.isNull(mType)) {
            mType = ONLINE;
        }
    }

    private void initView() {
        mOnlineMember = (TextView) mRootView.findViewById(R.id.online_member_count);
        mTopWaDiamond = (TextView) mRootView.findViewById(R.id.top_wadiamond);
        mTopWaCoin = (TextView) mRootView.findViewById(R.id.top_wacoin);
        mAgentMember = (TextView) mRootView.findViewById(R.id.agent_members);
        View cancleView = mRootView.findViewById(R.id.cancle_area);
        // Tapping outside the panel asks the hall fragment to hide it; nothing happens once the
        // activity is finishing.
        cancleView.setOnClickListener(v -> {
            if (mContext != null && !mContext.isFinishing()) {
                if (mContext.getLiveHallFragment() != null) {
                    mContext.getLiveHallFragment().hideOnlineTopFragment();
                }
            }
        });
        mIsShowAgentMemberFragment = false;//直播间暂不显示代理人
        // With the flag false the agent label is gone and the array has three slots, so every
        // AGENT request must be remapped before it is used as an index.
        mAgentMember.setVisibility(mIsShowAgentMemberFragment ? View.VISIBLE:View.GONE);
        if (mLive != null) {
            FragmentManager fm = mContext.getSupportFragmentManager();
            mFragments = new BaseFragment[mIsShowAgentMemberFragment ? 4 : 3];

            mFragments[TAB_TOP_WACOIN] = TopSupportersWebViewFragment.getInstance(mLive, TopSupportersWebViewFragment.WACOIN);
            // Each child is added and then hidden right away, so no tab shows until the chosen one
            // is shown below; commitAllowingStateLoss lets these commits go through even after the
            // activity has saved its state.
            fm.beginTransaction().add(R.id.fragment_wacoin, mFragments[TAB_TOP_WACOIN]).commitAllowingStateLoss();
            fm.beginTransaction().hide(mFragments[TAB_TOP_WACOIN]).commitAllowingStateLoss();

            if(mIsShowAgentMemberFragment){
                mFragments[TAB_AGENT_MEMBER] = AgentMemberFragment.getInstance(mLive);
                fm.beginTransaction().add(R.id.fragment_agent, mFragments[TAB_AGENT_MEMBER]).commitAllowingStateLoss();
                fm.beginTransaction().hide(mFragments[TAB_AGENT_MEMBER]).commitAllowingStateLoss();
            }

            mFragments[TAB_TOP_WADIAMOND] = TopSupportersWebViewFragment.getInstance(mLive, TopSupportersWebViewFragment.WADIAMOND);
            fm.beginTransaction().add(R.id.fragment_wadiamond, mFragments[TAB_TOP_WADIAMOND]).commitAllowingStateLoss();
            fm.beginTransaction().hide(mFragments[TAB_TOP_WADIAMOND]).commitAllowingStateLoss();

            mFragments[TAB_ONLINE] = OnLineMemberFragment.getInstance(mLive);
            fm.beginTransaction().add(R.id.fragment_online, mFragments[TAB_ONLINE]).hide(mFragments[TAB_ONLINE]).commitAllowingStateLoss();


            // Remaps AGENT to TOP_WACOIN here, because index 3 does not exist in a three-slot
            // array.
            if (AGENT.equals(mType) && !mIsShowAgentMemberFragment) {
                mType = TOP_WACOIN;
            }
            // Maps the key to an index; for example "top_wadiamond" gives 1, and any unknown key
            // falls through to TAB_TOP_WACOIN (2).
            fm.beginTransaction().show(mFragments[mType.equals(ONLINE) ? TAB_ONLINE : mType.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : mType.equals(AGENT) ? TAB_AGENT_MEMBER : TAB_TOP_WACOIN]).commitAllowingStateLoss();
            // The type equals mType at this point, so setState skips the show/hide swap and only
            // does the refresh, label colouring and analytics.
            setState(mType);
            mOnlineMember.setOnClickListener(v -> {
                // Each tab label ignores taps on the tab that is already current.
                if (!ONLINE.equals(mType)) {
                    setState(ONLINE);
                }
            });
            mTopWaDiamond.setOnClickListener(v -> {
                if (!TOP_WADIAMOND.equals(mType)) {
                    setState(TOP_WADIAMOND);
                }
            });
            mTopWaCoin.setOnClickListener(v -> {
                if (!TOP_WACOIN.equals(mType)) {
                    setState(TOP_WACOIN);
                }
            });
            mAgentMember.setOnClickListener(v -> {
                if (!AGENT.equals(mType)) {
                    setState(AGENT);
                }
            });
        }
    }

    /**
     * Public entry for switching tabs; a null or empty type is ignored.
     */
    public void changeState(String type) {
        if (StringUtil.isNotNull(type)) {
            setState(type);
        }
    }

    /**
     * Switches from mType to type: shows the new child, hides the old one, refreshes whichever
     * child is visible, then highlights its label and logs the page start.
     */
    private void setState(String type) {
        if (AGENT.equals(type) && !mIsShowAgentMemberFragment) {
            type = TOP_WACOIN;
        }
        // The hide index is computed from the old mType, so mType is only overwritten after both
        // transactions are queued.
        if (!type.equals(mType)) {
            mContext.getSupportFragmentManager().beginTransaction().show(mFragments[type.equals(ONLINE) ? TAB_ONLINE : type.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : type.equals(AGENT) ? TAB_AGENT_MEMBER :  TAB_TOP_WACOIN]).commitAllowingStateLoss();
            mContext.getSupportFragmentManager().beginTransaction().hide(mFragments[mType.equals(ONLINE) ? TAB_ONLINE : mType.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : mType.equals(AGENT) ? TAB_AGENT_MEMBER :  TAB_TOP_WACOIN]).commitAllowingStateLoss();
            // Forces the two queued commits to run now, so the isVisible checks below see the new
            // state.
            mContext.getSupportFragmentManager().executePendingTransactions();
        }
        // The show and hide above have run, so the tab now shown is the one reloaded.
        if (mFragments[TAB_TOP_WADIAMOND] != null && mFragments[TAB_TOP_WADIAMOND].isVisible()) {
            mFragments[TAB_TOP_WADIAMOND].refreshData();
        }
        if (mFragments[TAB_TOP_WACOIN] != null && mFragments[TAB_TOP_WACOIN].isVisible()) {
            mFragments[TAB_TOP_WACOIN].refreshData();
        }
        if (mFragments[TAB_ONLINE] != null && mFragments[TAB_ONLINE].isVisible()) {
            mFragments[TAB_ONLINE].refreshData();
        }
        if (mIsShowAgentMemberFragment && mFragments[TAB_AGENT_MEMBER] != null && mFragments[TAB_AGENT_MEMBER].isVisible()) {
            mFragments[TAB_AGENT_MEMBER].refreshData();
        }
        // Stores the remapped key, so an AGENT request is recorded as TOP_WACOIN while the agent
        // tab is off.
        mType = type;

        // Resets all four labels to the main colour, then paints only the current one blue.
        mOnlineMember.setTextColor(getResources().getColor(R.color.text_color_main));
        mTopWaDiamond.setTextColor(getResources().getColor(R.color.text_color_main));
        mTopWaCoin.setTextColor(getResources().getColor(R.color.text_color_main));
        mAgentMember.setTextColor(getResources().getColor(R.color.text_color_main));
        if (mType.equals(ONLINE)) {
            mOnlineMember.setTextColor(getResources().getColor(R.color.blue_normal));
            // Logs the page start with a tab-specific refer, the live's lsid (empty when there is
            // no live) and the activity's refer sequence.
            Analytics.getInstance().onPageStart("refer:paudience", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
        } else if (mType.equals(TOP_WADIAMOND)) {
            mTopWaDiamond.setTextColor(getResources().getColor(R.color.blue_normal));
            Analytics.getInstance().onPageStart("refer:fame_diamond_now", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
        }else if (mType.equals(AGENT)) {
            mAgentMember.setTextColor(getResources().getColor(R.color.blue_normal));
            Analytics.getInstance().onPageStart("refer:pbroker", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
        } else {
            mTopWaCoin.setTextColor(getResources().getColor(R.color.blue_normal));
            Analytics.getInstance().onPageStart("refer:fame_now", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
        }
    }
}
