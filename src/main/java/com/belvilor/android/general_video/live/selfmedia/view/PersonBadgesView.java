/*
 * Lists a person's badges through a LinearListView backed by a PersonalBadgeAdapter. Each
 * constructor inflates the layout, finds the list view and creates the adapter. setBadgeList hands
 * a non-empty list to the adapter and re-attaches it to the list view.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalBadgeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;

import java.util.List;

public class PersonBadgesView extends LinearLayout {

    private LinearListView mBadgeListView;
    private PersonalBadgeAdapter mBadgeAdapter;

    public PersonBadgesView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_personal_badges_view, this);
        mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
        mBadgeAdapter = new PersonalBadgeAdapter(getContext());
    }

    public PersonBadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_badges_view, this);
        mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
        mBadgeAdapter = new PersonalBadgeAdapter(getContext());
    }

    /**
     * The three-argument LinearLayout constructor needs API 11.
     */
    @TargetApi(11)
    public PersonBadgesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_personal_badges_view, this);
        mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
        mBadgeAdapter = new PersonalBadgeAdapter(getContext());
    }

    public void setBadgeList(List<Badge> badgeList) {
        // A list that CommonUtil.isEmpty rejects returns without touching the view, so badges from
        // an earlier call remain shown.
        if (!CommonUtil.isEmpty(badgeList)) {
            mBadgeAdapter.setList(badgeList);
            // Setting the adapter again after setList makes the list view rebuild its rows from
            // the new list.
            mBadgeListView.setAdapter(mBadgeAdapter);
        }
    }

}
