package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicVideosActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** A topic not followed opens on its rank tab; a tap on the recommend tab shows that page. */
	@Test
	public void aTapOnATabShowsItsPage() {
		Topic topic = new Topic();
		topic.cid = "music";
		topic.name = "音乐";
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, new Intent().putExtra("topic", topic)).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(TopicVideosActivity.TAB_RANK, pager.getCurrentItem());
		Tap.on(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0)).getChildAt(TopicVideosActivity.TAB_REC));
		assertEquals(TopicVideosActivity.TAB_REC, pager.getCurrentItem());
	}
}
