/*
 * Drives DynamicDetailActivity against a local ApiServer in three tests. A dynamic passed in
 * whole, which the server does not have, must stay listed after the comments load. A guest's
 * praise goes through sign-in and then shows the praised colour without losing the comment being
 * typed. A picture dynamic opened by rid launches PhotoViewActivity, whose image must stay centred
 * after fitting, double taps and pinches. Results arrive from other threads, so the tests sleep
 * briefly and idle the main looper in loops. The helpers shown and pinch exist for the photo
 * checks.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.ui.PhotoViewActivity;
import com.belvilor.android.stubs.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 发送失败的动态 (服务端没有它): 评论加载后详情页仍显示它 */
	@Test
	public void aDynamicNotYetSentStaysShownAfterItsComments() throws Exception {
		// The whole dynamic goes into the intent, so the page does not depend on the server
		// knowing local1.
		DynamicInfo local = new DynamicInfo();
		local.trId = "local1";
		local.type = DynamicInfo.DYNATIC_PIC;
		local.tuwen = new DynamicPic();
		local.tuwen.desc = "还没发出去";
		local.tuwen.publishStatus = 2;
		DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("extra_dynamic", local)).setup().get();
		ListView list = ReflectionHelpers.getField(activity.findViewById(R.id.v_comment), "mListView");
		// A fixed wait of 50 × 20 ms rather than a condition: the check is that nothing replaces
		// the item, so there is no event to wait for.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("还没发出去", ((TextView) list.findViewById(R.id.tv_dynamic_desc)).getText().toString());
	}

	/** A guest's 赞 asks for a sign-in; signed in (as u1003, who praised 今晚的妆 before), the page shows it praised, the comment being written kept */
	@Test
	public void aSignInFromItsPraiseShowsTheUsersPraise() throws Exception {
		// The praise is recorded straight on the server before the page opens, so the praised
		// state after sign-in can only come from the server.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/dynamic/praise.json?uid=u1003&rid=t6004&type=dynamic").openStream().close();
		DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("extra_dynamic_rid", "t6004")).setup().get();
		// The praise count's text colour is the signal for "praised"; the test compares it against
		// this resource colour.
		int praised = activity.getResources().getColor(R.color.blue_normal);
		ArticleDetailActivityTest.waitFor(() -> activity.findViewById(R.id.tv_praise_count) != null && activity.findViewById(R.id.tv_praise_count).isShown());
		// The input of the page's comment bar, reached through two private fields, is filled
		// before the sign-in so it can be checked afterwards.
		android.widget.EditText writing = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.findViewById(R.id.v_comment), "mCommentSendView"), "mCommentEt");
		writing.setText("好看");
		activity.findViewById(R.id.tv_praise_count).performClick();
		SignIn.byQq(activity);
		ArticleDetailActivityTest.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_praise_count)).getCurrentTextColor() == praised);
		assertEquals(praised, ((TextView) activity.findViewById(R.id.tv_praise_count)).getCurrentTextColor());
		// and the comment being written stays
		assertEquals("好看", writing.getText().toString());
	}

	/** 详情页的图文动态: 点图看大图 (列表里点它才进详情), 不再重复列出最新的评论 */
	@Test
	public void theDetailsPictureOpensFullScreen() throws Exception {
		DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("extra_dynamic_rid", "t6004")).setup().get();
		View pic = null;
		// Polls for up to 100 × 20 ms until the picture view exists and is shown.
		for (int i = 0; i < 100 && (pic == null || !pic.isShown()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			pic = activity.findViewById(R.id.iv_dynamic_pic);
		}
		// The latest-comments block on the card is hidden on the detail page, since the page lists
		// the comments itself.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_comment).getVisibility());
		// the text and the picture stand under the author, in the page's width
		assertTrue(activity.findViewById(R.id.tv_dynamic_desc).getWidth() > 0);
		assertTrue(pic.getRight() <= ((View) pic.getParent()).getWidth());
		pic.performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// opened again, the picture comes from the memory cache before the page has its size: it is fitted all the same
		ImageView view = null;
		// The photo page is built twice from the same intent; on the second open the bitmap is
		// already in the memory cache, so it arrives before layout.
		for (int open = 0; open < 2; open++) {
			PhotoViewActivity page = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
			ImageView opened = (ImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			// until the page shows the loaded picture, not its placeholder (a late load would fit it again mid-test)
			ArticleDetailActivityTest.waitFor(() -> opened.getDrawable() instanceof BitmapDrawable
					&& MemoryCacheUtils.findCachedBitmapsForImageUri(photo.getStringExtra("pic_url"),
					ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) opened.getDrawable()).getBitmap()));
			view = opened;
		}
		// A 1 px tolerance allows for float rounding in the image matrix.
		assertEquals(view.getWidth() / 2f, shown(view).centerX(), 1f);
		assertEquals(view.getHeight() / 2f, shown(view).centerY(), 1f);
		// zoomed in by a double tap on its left and out by one on its right, it stands centred again
		long t = android.os.SystemClock.uptimeMillis();
		for (float x : new float[]{view.getWidth() / 4f, view.getWidth() * 3 / 4f}) {
			for (int tap = 0; tap < 2; tap++, t += 100) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
			}
			t += 1000;
			// Idling the looper for a second lets any zoom animation finish before the next double
			// tap or check.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		assertEquals(view.getWidth() / 2f, shown(view).centerX(), 1f);
		// and so by a pinch out round its left and in round its right
		pinch(view, t, 80, 250, 300);
		pinch(view, t + 1000, 240, 300, 180);
		assertEquals(view.getWidth() / 2f, shown(view).centerX(), 1f);
	}

	/** Where the view draws its picture */
	private static RectF shown(ImageView view) {
		// Mapping the drawable's bounds through the image matrix gives the rectangle the picture
		// occupies inside the view.
		RectF shown = new RectF(view.getDrawable().getBounds());
		view.getImageMatrix().mapRect(shown);
		return shown;
	}

	/** Two fingers round x, from one span to another, in ten moves */
	private static void pinch(View view, long t, float x, float from, float to) {
		// Sends 13 events: step 0 is the first finger down, step 1 the second finger down, steps 2
		// to 10 moves, step 11 the second finger up, and step 12 the last finger up.
		for (int step = 0; step <= 12; step++) {
			// step − 1 is clamped to 0…10, so steps 0 and 1 use the start span and steps 11 and 12
			// the end span; for from = 250 and to = 300, step 6 gives 250 + 50 × 5 / 10 = 275.
			float span = from + (to - from) * Math.min(10, Math.max(0, step - 1)) / 10;
			// Only one pointer exists at the first and last steps, so those events carry a single
			// pointer.
			int count = step == 0 || step == 12 ? 1 : 2;
			MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[count];
			MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[count];
			for (int i = 0; i < count; i++) {
				p[i] = new MotionEvent.PointerProperties();
				p[i].id = i;
				p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
				c[i] = new MotionEvent.PointerCoords();
				// The two fingers sit span / 2 either side of x, at the view's vertical middle.
				c[i].x = x + (i == 0 ? -span : span) / 2;
				c[i].y = view.getHeight() / 2f;
			}
			// Pointer index 1 is shifted into the action so the second-finger down and up events
			// name that pointer.
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP
					: step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// Each step is 20 ms later than the previous one, all from the same down time t.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, count, p, c, 0, 0, 1, 1, 0, 0,
					android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
		}
	}
}
