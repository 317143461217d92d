/*
 * Tests HomeAdapter's choice of card view for each card, and the clicks of two cards, all hosted
 * on a BaseActivity subclass. Given a list, getItemCardType maps a position to a type and
 * onCreateItemCard builds the view for that type. The refer passed to the constructor changes the
 * view chosen for live and video cards. The click tests attach a card as the host's content, bind
 * it to content, click, and read the activity started next.
 */
package com.belvilor.android.general_video.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belvilor.android.general_video.ui.BaseActivity;
import android.widget.FrameLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.live.txy.recomment_live.view.CardLiveBigVideoView;
import com.belvilor.android.general_video.ui.card.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAdapterTest {

	/** the cards start from a BaseActivity, as every screen that shows them */
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "test";
		}
	}

	/**
	 * Only ct and vdt are set, so the view chosen depends on those two fields alone.
	 */
	private static CardContent.Card card(String ct, String vdt) {
		CardContent.Card c = new CardContent.Card();
		c.ct = ct;
		c.vdt = vdt;
		return c;
	}

	/** Each ct/vdt gets its card view; the refer decides history and waterfall live cards. */
	@Test
	public void eachCardTypeGetsItsView() {
		Activity activity = Robolectric.buildActivity(Host.class).setup().get();
		// Paired index by index with expected. The same ct can map to different views by vdt: wqad
		// "small" and no vdt give the small and big ads, and article with no vdt, "one" and "two"
		// give zero, one and two pictures. The unknown "nope" falls back to CardEmptyView.
		List<CardContent.Card> cards = Arrays.asList(card("ptc", null), card("v", "big"), card("v", null),
				card("q", "big"), card("wqad", "small"), card("wqad", null), card("h5_ad", null), card("live_u", null),
				card("live", null), card("lives", null), card("comment", null), card("topic", null),
				card("watch_again", null), card("music", null), card("rec_tag", "search"), card("article", null),
				card("article", "one"), card("article", "two"), card("comment_entrance", null), card("nope", null));
		Class<?>[] expected = {CardRecommTopicsForNewUserView.class, CardBigPicVideoView.class, CardCommonSingleVideoView.class,
				CardBigPlayListView.class, CardWaquSmallAdView.class, CardWaquBigAdView.class, CardWapEnterView.class, CardLiveUserView.class,
				CardLiveBigVideoView.class, CardLiveNewStarView.class, CardCommentView.class, CardCommonTopicView.class,
				CardScanVideoAgainView.class, CardMusicItemView.class, CardSearchTagView.class, CardArticleZeroPicView.class,
				CardArticleOnePicView.class, CardArticleTwoPicView.class, CardCommentEntranceView.class, CardEmptyView.class};
		HomeAdapter adapter = new HomeAdapter(activity, "phome");
		adapter.setList(new ArrayList<>(cards));
		FrameLayout parent = new FrameLayout(activity);
		for (int i = 0; i < cards.size(); i++) {
			// The card's ct is the failure message, so a mismatch names the card type.
			assertEquals(cards.get(i).ct, expected[i], adapter.onCreateItemCard(parent, i, adapter.getItemCardType(i)).getClass());
		}

		// Under the refer "point_like", a live card becomes CardLiveFallView instead of
		// CardLiveBigVideoView.
		HomeAdapter fall = new HomeAdapter(activity, "point_like");
		fall.setList(new ArrayList<>(Arrays.asList(card("live", null))));
		assertEquals(CardLiveFallView.class, fall.onCreateItemCard(parent, 0, fall.getItemCardType(0)).getClass());
		// Under "phis_video", a plain video card becomes CardHisFavItemView instead of
		// CardCommonSingleVideoView.
		HomeAdapter his = new HomeAdapter(activity, "phis_video");
		his.setList(new ArrayList<>(Arrays.asList(card("v", null))));
		assertEquals(CardHisFavItemView.class, his.onCreateItemCard(parent, 0, his.getItemCardType(0)).getClass());
	}

	/** A recommended user's name opens the user's page; 关注 stands beside it. */
	@Test
	public void aRecommendedUsersNameOpensTheirPage() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CardContent.Card users = card("tr_user", null);
		Anchor anchor = new Anchor();
		anchor.uid = "u1002";
		anchor.nickName = "阿木";
		users.users = new ArrayList<>(Arrays.asList(anchor));
		CardGroupUserView card = new CardGroupUserView(host, "phome");
		// The card is set as the host's content before it is bound and tapped, so the starts are
		// recorded on that host.
		host.setContentView(card);
		card.setCardContent(users, 0, null);
		Tap.on(card.findViewById(R.id.tv_user_name));
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** A big 趣单 card opens its playlist's page (a type-2 list, the top-list page); its topic opens the topic's videos. */
	@Test
	public void aBigPlaylistCardOpensItsPlaylistAndItsTopic() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CardContent.Card c = card("q", "big");
		c.playlist = new com.belvilor.android.framework.store.model.PlayList();
		c.playlist.id = "p3001";
		c.playlist.name = "周末轻松看";
		com.belvilor.android.framework.store.model.Topic topic = new com.belvilor.android.framework.store.model.Topic();
		topic.cid = "c9";
		topic.name = "萌宠";
		c.playlist.topics = new ArrayList<>(Arrays.asList(topic));
		CardBigPlayListView card = new CardBigPlayListView(host, "phome");
		host.setContentView(card);
		card.setCardContent(c, 0, null);
		card.performClick();
		android.content.Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.ui.PlayListDetailActivity.class.getName(), open.getComponent().getClassName());
		// The playlist travels as the serializable extra "playlist".
		assertEquals("p3001", ((com.belvilor.android.framework.store.model.PlayList) open.getSerializableExtra("playlist")).id);
		// Only the type changes on the same bound card, and the next click goes elsewhere, so the
		// destination is chosen from the playlist at click time.
		c.playlist.type = 2;
		card.performClick();
		assertEquals(com.belvilor.android.general_video.ui.TopPlayListDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// The topic label has its own handler, which opens that topic's videos instead of the
		// playlist.
		Tap.on(card.findViewById(R.id.tv_playlist_topic));
		assertEquals(com.belvilor.android.general_video.ui.TopicVideosActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
