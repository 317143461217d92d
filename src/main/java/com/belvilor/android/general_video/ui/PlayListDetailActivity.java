/*
 * Shows one playlist's videos as a paged, pull-to-refresh list, with a title-bar button to follow
 * or unfollow the playlist. invoke or start puts the PlayList and refer into the intent. onCreate
 * reads them back and loads the first page, and every later refresh, retry or load-more goes
 * through requestData. A successful page may replace mPlayList with the server's copy and redraw
 * the title, and mContent keeps that page so the next load-more can go on from its last_pos.
 * Unfollowing sets a result so the page that opened this one can refresh.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.keeper.PlaylistKeeper;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 趣单详情: the playlist's videos from the server, 20 a page, and a follow button in the title bar.
 * Opened with a PlayList, or with only its id (from a push or a shared message).
 */
public class PlayListDetailActivity extends BaseActivity implements View.OnClickListener,
		ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, PlaylistKeeper.PlActionListener {

	/**
	 * When the page is opened by id only, name and liked stay unset until the first page brings
	 * the server's copy.
	 */
	protected PlayList mPlayList;
	protected ScrollOverListView mListView;
	protected LoadStatusView mStatusView;
	protected HomeAdapter mAdapter;
	private PlaylistVideosContent mContent;

	/**
	 * @param sinfo the search query or referring cid the playlist was found under
	 * @param clickPart which part of the card was tapped ("name", "vpic", "num")
	 */
	public static void invoke(Context context, PlayList playList, String refer, String sinfo, String clickPart) {
		start(context, PlayListDetailActivity.class, playList, refer, sinfo, clickPart);
	}

	/**
	 * Builds a PlayList holding only the id, with empty sinfo and click part; the title fills in
	 * once the server returns the full playlist.
	 */
	public static void invoke(Context context, String plid, String refer) {
		PlayList playList = new PlayList();
		playList.id = plid;
		invoke(context, playList, refer, "", "");
	}

	/**
	 * Shared with subclasses, which pass their own class so the same extras open a different page
	 * that reports under its own getRefer.
	 */
	protected static void start(Context context, Class<?> clazz, PlayList playList, String refer, String sinfo, String clickPart) {
		Intent intent = new Intent(context, clazz);
		intent.putExtra("playlist", playList);
		intent.putExtra("source_refer", refer);
		if (context instanceof Activity) {
			// the kept page (KeepedActivity) learns from result 109 that the playlist was unfollowed
			((Activity) context).startActivityForResult(intent, 109);
		} else {
			context.startActivity(intent);
		}
		// Logged after the launch, using the refer and arguments the caller gave, not getRefer.
		Analytics.getInstance().event("qdcli", "qdid:" + playList.id, "refer:" + refer, "sinfo:" + sinfo, "cpart:" + clickPart);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlayList = (PlayList) getIntent().getSerializableExtra("playlist");
		// With no playlist extra there is nothing to load, so the page closes before any view is
		// inflated.
		if (mPlayList == null) {
			finish();
			return;
		}
		setContentView(R.layout.layer_relate_pl);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAdapter = new HomeAdapter(this, getRefer());
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		// The title bar's action view is the follow button; onClick tells it apart from other
		// views by identity.
		mTitleBar.mAction.setOnClickListener(this);
		setTitleInfo();
		requestData(1);
	}

	@Override
	public String getRefer() {
		return "pldetail";
	}

	public PlayList getPlayList() {
		return mPlayList;
	}

	private void setTitleInfo() {
		mTitleBar.mTitleContent.setText(mPlayList.name);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		// The label follows liked, so calling this again after a keeper callback or a server copy
		// redraws the button.
		mTitleBar.mAction.setText(mPlayList.liked ? R.string.app_btn_attended : R.string.app_btn_attend);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mAction) {
			if (mPlayList.liked) {
				// This activity is its own PlActionListener, so a success comes back to
				// keepPlSuccess or delPlSuccess below.
				PlaylistKeeper.deletePlaylist(this, mPlayList, getRefer(), this, "");
			} else {
				PlaylistKeeper.keepPlaylist(this, mPlayList, getRefer(), this, "");
			}
		}
	}

	@Override
	public void keepPlSuccess() {
		// The label is read back from mPlayList.liked as it stands after the keeper call.
		setTitleInfo();
	}

	@Override
	public void delPlSuccess() {
		setTitleInfo();
		// Set only on unfollow; following sets no result.
		setResult(RESULT_OK, new Intent().putExtra("refresh", true));
	}

	@Override
	public void onRefresh() {
		requestData(1);
	}

	@Override
	public void onMore() {
		requestData(2);
	}

	@Override
	public void onError() {
		// Both error callbacks of the status view retry from the first page.
		requestData(1);
	}

	@Override
	public void onEmptyError() {
		requestData(1);
	}

	/**
	 * 1 loads from the start and replaces the list, 2 goes on after the last page.
	 */
	private void requestData(final int loadType) {
		// 刷新时列出的留着, 加载状态只在空列表上
		if (loadType == 1 && mAdapter.getCount() == 0) {
			mStatusView.setStatus(0, getRefer());
		}
		new GsonRequestWrapper<PlaylistVideosContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("qdid", mPlayList.id);
				pb.append("size", 20);
				// Load-more goes on from the previous page's last_pos; with no page loaded yet it
				// starts at 0. For example, a first page answered with last_pos 20 makes the next
				// load-more ask for start 20.
				pb.append("start", loadType == 1 || mContent == null ? 0 : mContent.last_pos);
				pb.append("isMakeQudan", String.valueOf(mPlayList.makeQudan));
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEOS);
			}

			@Override
			protected void onSuccess(PlaylistVideosContent response) {
				// Both are ended because one callback serves pull-down and load-more alike.
				mListView.refreshComplete();
				mListView.loadMoreComplete();
				// An empty answer leaves mContent as it was, so a later load-more still uses the
				// last good position.
				if (response == null || CommonUtil.isEmpty(response.videos)) {
					onEmpty(loadType);
					return;
				}
				mContent = response;
				Keeper.saveTopic(response.topics, false);
				if (response.playlist != null) {
					// The server's copy replaces the one from the intent, filling in name and
					// liked when only the id was passed.
					mPlayList = response.playlist;
					setTitleInfo();
				}
				List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
				for (int i = 0; i < response.videos.size(); i++) {
					CardContent.Card card = new CardContent.Card();
					card.ct = "v";
					card.video = response.videos.get(i);
					// Each video is tagged with this playlist's id before it reaches the adapter.
					card.video.playlist = mPlayList.id;
					cards.add(card);
				}
				if (loadType == 1) {
					mAdapter.setList(cards);
				} else {
					mAdapter.addAll(cards);
				}
				mAdapter.notifyDataSetChanged();
				mStatusView.setStatus(3, getRefer());
				// a last_pos of -1 marks the last page
				if (response.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				onError(errorCode, null);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				mListView.refreshComplete();
				mListView.loadMoreComplete();
				// A failed refresh keeps what is already listed, footer included; any other
				// failure goes to onEmpty.
				if (loadType == 1 && mAdapter.getCount() > 0) {
					return;
				}
				onEmpty(loadType);
			}
		}.start(PlaylistVideosContent.class);
	}

	/**
	 * On load-more (type 2) only the footer is hidden and the list stays. On a first load the list
	 * is cleared and status 1 or 2 is shown, depending on whether a network connection exists.
	 */
	private void onEmpty(int loadType) {
		mListView.setHideFooter();
		if (loadType == 1) {
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
			mStatusView.setStatus(NetworkUtil.isConnected(this) ? 1 : 2, getRefer());
		}
	}
}
