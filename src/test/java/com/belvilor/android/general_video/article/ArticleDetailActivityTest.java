package com.belvilor.android.general_video.article;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.comment.ui.CommentDetailActivity;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapterTest;
import com.belvilor.android.general_video.ui.card.CardArticleZeroPicView;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 图文卡片打开详情: 正文、评论和相关图文来自服务端; 收藏; 从评论入口写的评论在列表里 */
	@Test
	public void theCardOpensTheArticleWhichIsKeptAndCommented() throws Exception {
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
		ListView list = (ListView) comments.getChildAt(0);
		// header, the other articles (the one of the same topic first), the comment entrance, the seeded comment
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("怎样给猫剪指甲", ((TextView) activity.findViewById(R.id.tv_article_title)).getText().toString());
		CardContent.Card related = (CardContent.Card) list.getAdapter().getItem(1);
		assertEquals("a6003", related.article.articleId);
		CardContent.Card comment = (CardContent.Card) list.getAdapter().getItem(4);
		assertEquals("我家猫剪指甲要两个人按着", comment.comment.currentComment.content);
		assertEquals(1, comment.comment.currentComment.floor);

		((BaseTitleBar) ReflectionHelpers.getField(activity, "mTitleBar")).mImageAction.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// the entrance opens the input; an empty comment is refused, a written one is listed
		View entrance = comments.getChildAt(2);
		((ViewGroup) entrance).getChildAt(0).performClick();
		ViewGroup send = (ViewGroup) comments.getChildAt(1);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.getChildAt(1).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) send.getChildAt(0)).setText("学到了");
		send.getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 6);
		CardContent.Card mine = (CardContent.Card) list.getAdapter().getItem(4);
		assertEquals("学到了", mine.comment.currentComment.content);
		assertEquals(View.VISIBLE, entrance.getVisibility());

		// a comment opens its replies
		list.getAdapter().getView(5, null, list).performClick();
		assertEquals(CommentDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
