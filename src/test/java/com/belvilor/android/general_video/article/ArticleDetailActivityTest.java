/*
 * Drives the article detail screen against the local ApiServer, signed in as u1003 before each
 * test. It covers opening from a card, comments and related articles, keeping and unkeeping,
 * praise, sharing, the large-picture viewer, and the missing-article cases. Effects on the server
 * are read back either by opening a new activity with the same intent or by fetching the API
 * directly with get(). waitFor idles the main looper in 10 ms steps until its condition holds, for
 * at most 2000 tries, and then asserts the condition, so a timeout fails the test.
 */
package com.belvilor.android.general_video.article;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowFileImageDecoder;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.comment.ui.CommentDetailActivity;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.popwindow.SavePicPopupWindow;
import com.belvilor.android.general_video.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapterTest;
import com.belvilor.android.general_video.ui.card.CardArticleZeroPicView;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The server calls further down use the same uid, u1003.
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 图文卡片打开详情: 正文、评论和相关图文来自服务端; 收藏; 从评论入口写的评论在列表里 */
	@Test
	public void theCardOpensTheArticleWhichIsKeptAndCommented() throws Exception {
		// The Host activity supplies the BaseActivity the card needs; the card gets only an
		// article id, and a click is expected to start ArticleDetailActivity.
		BaseActivity home = Robolectric.buildActivity(HomeAdapterTest.Host.class).setup().get();
		CardArticleZeroPicView card = new CardArticleZeroPicView(home, "phome");
		CardContent.Card c = new CardContent.Card();
		c.article = new Article();
		c.article.articleId = "a6001";
		card.setCardContent(c, 0, null);
		card.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());

		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		CommentListView comments = (CommentListView) activity.findViewById(R.id.lsv_comments);
		// The CommentListView wraps its ListView as its first child. The adapter count includes
		// the header, so item 1 is the related article, item 3 the entrance and item 4 the
		// comment.
		ListView list = (ListView) comments.getChildAt(0);
		// header, the other articles (the one of the same topic first), the comment entrance, the seeded comment
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("怎样给猫剪指甲", ((TextView) activity.findViewById(R.id.tv_article_title)).getText().toString());
		// the body the server holds is what the page loads (Robolectric's WebView draws no HTML)
		WebView body = (WebView) activity.findViewById(R.id.wv_article_detail);
		// Robolectric's WebView keeps the data passed to loadDataWithBaseURL, and the test checks
		// that it starts with the server's body.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.startsWith("<p>先让猫放松, 一次只剪一两只爪子。</p>"));
		CardContent.Card related = (CardContent.Card) list.getAdapter().getItem(1);
		assertEquals("a6003", related.article.articleId);
		CardContent.Card comment = (CardContent.Card) list.getAdapter().getItem(4);
		assertEquals("我家猫剪指甲要两个人按着", comment.comment.currentComment.content);
		assertEquals(1, comment.comment.currentComment.floor);

		// kept from a second page of it (opened from its related list): the first page's heart, loaded before, keeps it too
		ArticleDetailActivity second = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		((BaseTitleBar) ReflectionHelpers.getField(second, "mTitleBar")).mImageAction.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast keeps the next wait from passing on the message left by the second
		// page.
		ShadowToast.reset();
		((BaseTitleBar) ReflectionHelpers.getField(activity, "mTitleBar")).mImageAction.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// share hands the article to the share screen
		((BaseTitleBar) ReflectionHelpers.getField(activity, "mTitleBar")).mImageSearch.performClick();
		// The search image of the title bar acts as share here.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlutoothShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(BlutoothShareActivity.SHARE_ARTICLE_TYPE, share.getIntExtra("share_type", -1));

		// the entrance's praise reaches the server: a new reader of the article sees it
		TextView praise = (TextView) activity.findViewById(R.id.tv_praise_count);
		// This is the entrance's count (tv_praise_count); it changes at once on click.
		assertEquals("15", praise.getText().toString());
		praise.performClick();
		assertEquals("16", praise.getText().toString());
		// Gives the request time to reach the server before a new page reads the count in its
		// header field.
		Thread.sleep(300);
		ArticleDetailActivity again = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		waitFor(() -> "16".equals(((TextView) again.findViewById(R.id.tv_article_praise_count)).getText().toString()));

		// the reader's dynamic deleted meanwhile, and its comment with it
		new java.net.URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/api/dynamic/delete.json?trid=t6003&uid=u1003").openStream().close();
		// the entrance opens the input; an empty comment is refused, a written one is listed
		View entrance = comments.getChildAt(2);
		((ViewGroup) entrance).getChildAt(0).performClick();
		// The send box is the CommentListView's second child and becomes visible once the entrance
		// is clicked; its child 0 is the input and child 1 the send button.
		ViewGroup send = (ViewGroup) comments.getChildAt(1);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.getChildAt(1).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) send.getChildAt(0)).setText("学到了");
		send.getChildAt(1).performClick();
		// The new comment takes position 4, ahead of the seeded one, which moves to 5.
		waitFor(() -> list.getAdapter().getCount() == 6);
		CardContent.Card mine = (CardContent.Card) list.getAdapter().getItem(4);
		assertEquals("学到了", mine.comment.currentComment.content);
		assertEquals(View.VISIBLE, entrance.getVisibility());
		// the entrance counts it
		assertEquals(3, ((CardContent.Card) list.getAdapter().getItem(3)).tempInt);

		// the entrance's buttons: locate the first comment (after the two articles and the entrance); make a snap
		Tap.on(activity.findViewById(R.id.imgbtn_locate_comment));
		// With one header, position 1 + 3 = 4 is the newest comment.
		assertEquals(list.getHeaderViewsCount() + 3, list.getSelectedItemPosition());
		Tap.on(activity.findViewById(R.id.imgbtn_create_snap));
		assertEquals(ChooseMaterialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// a comment opens its replies
		list.getAdapter().getView(5, null, list).performClick();
		assertEquals(CommentDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the new comment opens as itself, with no replies (not another comment given the same id)
		list.getAdapter().getView(4, null, list).performClick();
		CommentListView detail = (CommentListView) Robolectric.buildActivity(CommentDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.lsv_comments);
		// loaded, the list holds the header alone
		ListView replies = (ListView) detail.getChildAt(0);
		// Waits up to 50 × 20 ms for any reply rows to arrive before asserting that there are
		// none.
		for (int i = 0; i < 50 && replies.getAdapter().getCount() == 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, replies.getAdapter().getCount());
	}

	/** 点正文里的图: 看大图, 从点中的那张开始, 图由服务端给; 长按存到相册 */
	@Test
	@Config(shadows = ShadowFileImageDecoder.class)
	public void aTappedPictureOpensTheLargePictures() throws Exception {
		// The ShadowFileImageDecoder shadow lets the downloaded picture file be decoded.
		Article article = new Article();
		article.articleId = "a6001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("extra_article", article);
		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		// The WebView's "imageListener" JavaScript interface is fetched from the shadow, and its
		// methods are called by reflection in the way the page's script would call them.
		Object page = shadowOf((WebView) activity.findViewById(R.id.wv_article_detail)).getJavascriptInterface("imageListener");
		String first = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/a6001.jpg";
		String second = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/a6001b.jpg";
		ReflectionHelpers.callInstanceMethod(page, "registImage", ReflectionHelpers.ClassParameter.from(String.class, first));
		ReflectionHelpers.callInstanceMethod(page, "registImage", ReflectionHelpers.ClassParameter.from(String.class, second));
		// Opening the second registered picture makes the viewer start at index 1.
		ReflectionHelpers.callInstanceMethod(page, "openImage", ReflectionHelpers.ClassParameter.from(String.class, second));

		Intent images = shadowOf(activity).getNextStartedActivity();
		ArticleImagesActivity pictures = Robolectric.buildActivity(ArticleImagesActivity.class, images).setup().get();
		assertEquals(1, pictures.getInitIndex());
		// The viewer holds one fragment per picture; fragments[1] is the one that was tapped.
		Fragment[] fragments = ReflectionHelpers.getField(pictures, "mFragments");
		ImageView picture = (ImageView) fragments[1].getView().findViewById(R.id.iv_face_photo_detail);
		waitFor(() -> picture.getDrawable() != null);
		// a long press offers to save the picture; cancel closes the offer, save puts it in the gallery once
		View.OnLongClickListener press = ReflectionHelpers.getField(ReflectionHelpers.getField(fragments[1], "mAttacher"), "mLongClickListener");
		press.onLongClick(picture);
		SavePicPopupWindow offer = ReflectionHelpers.getField(fragments[1], "mSavePicPopupWindow");
		assertTrue(offer.isShown());
		assertEquals("保存图片", offer.mSavePic.getText().toString());
		offer.mCancle.performClick();
		assertFalse(offer.isShown());
		press.onLongClick(picture);
		ReflectionHelpers.<SavePicPopupWindow>getField(fragments[1], "mSavePicPopupWindow").mSavePic.performClick();
		// The first save shows the success toast, inserts into the external images table and
		// broadcasts a media scan.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		press.onLongClick(picture);
		ReflectionHelpers.<SavePicPopupWindow>getField(fragments[1], "mSavePicPopupWindow").mSavePic.performClick();
		// A second save of the same picture reports that it is already saved.
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// a tap on the page closes the pictures
		Tap.on(fragments[1].getView());
		assertTrue(pictures.isFinishing());
	}

	/**
	 * The \A delimiter makes next() return the whole response as one UTF-8 string;
	 * try-with-resources closes the stream.
	 */
	private static String get(String path) throws Exception {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + path).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * The intent carries only the article id, like the one in the picture test.
	 */
	private static ArticleDetailActivity openArticle(String id) {
		Article article = new Article();
		article.articleId = id;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("extra_article", article);
		return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
	}

	/** 已收藏的图文, 点标题栏的心: 取消收藏, 服务端的收藏列表里没有了, 心变空 */
	@Test
	public void aKeptArticlesHeartUnkeepsIt() throws Exception {
		get("/api/article/favor.json?uid=u1003&articleId=a6001");
		assertTrue(get("/api/article/favor_list.json?uid=u1003").contains("a6001"));
		ArticleDetailActivity activity = openArticle("a6001");
		ImageView heart = ((BaseTitleBar) ReflectionHelpers.getField(activity, "mTitleBar")).mImageAction;
		// The heart's drawable resource shows the kept state.
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_sel_big);
		heart.performClick();
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_nor_big);
		assertFalse(get("/api/article/favor_list.json?uid=u1003").contains("a6001"));
	}

	/** 正文下的赞: 点一下赞上, 服务端记下; 再点取消, 服务端也取消 */
	@Test
	public void theHeadersPraiseIsTakenAndTakenBack() throws Exception {
		ArticleDetailActivity activity = openArticle("a6001");
		TextView praise = (TextView) activity.findViewById(R.id.tv_article_praise_count);
		// The server's count of 15 arrives first; the click then changes the text at once, before
		// the server is asked.
		waitFor(() -> "15".equals(praise.getText().toString()));
		praise.performClick();
		assertEquals("16", praise.getText().toString());
		waitFor(() -> serverSays("/api/article/info.json?uid=u1003&articleId=a6001", "\"upvoteNum\":16"));
		praise.performClick();
		assertEquals("15", praise.getText().toString());
		waitFor(() -> serverSays("/api/article/info.json?uid=u1003&articleId=a6001", "\"upvoteNum\":15"));
	}

	/**
	 * Any failed fetch counts as false, so waitFor keeps polling instead of throwing.
	 */
	private static boolean serverSays(String path, String what) {
		try {
			return get(path).contains(what);
		} catch (Exception e) {
			return false;
		}
	}

	/** 没带文章的打开即关; 服务端没有的文章显示空状态 */
	@Test
	public void aMissingArticleShowsWhy() throws Exception {
		// Opened with no article extra, the activity finishes at once and explains why in a toast.
		ArticleDetailActivity none = Robolectric.buildActivity(ArticleDetailActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("无法获取文章数据", ShadowToast.getTextOfLatestToast());

		Article article = new Article();
		article.articleId = "a9999";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("extra_article", article);
		// a9999 is an id the server does not hold.
		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		ViewGroup status = (ViewGroup) activity.findViewById(R.id.lsv_article_detail);
		// The status view's second child has to show the empty-state text and be visible.
		waitFor(() -> "暂无内容，点击刷新".equals(((TextView) status.getChildAt(1)).getText().toString()) && status.getChildAt(1).getVisibility() == View.VISIBLE);
	}
}
