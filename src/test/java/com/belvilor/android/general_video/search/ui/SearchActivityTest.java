package com.belvilor.android.general_video.search.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSandboxAuthority.class)
public class SearchActivityTest {

	@Test
	public void searchOpensResultsAndKeepsNewestHistoryFirst() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		LinearLayout row = (LinearLayout) root(search).getChildAt(0);
		EditText keyWordEt = (EditText) row.getChildAt(0);
		TextView searchTv = (TextView) row.getChildAt(1);
		// a blank keyword searches nothing
		keyWordEt.setText("  ");
		searchTv.performClick();
		assertNull(shadowOf(search).getNextStartedActivity());

		keyWordEt.setText(" 猫 ");
		searchTv.performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, started).setup().get();
		assertEquals("猫", result.getKeyWord());
		assertEquals(SearchActivity.SOURCE_INPUT, result.getSourceType());
		result.handlerSearch("吉他", 6);
		assertEquals("吉他", result.getKeyWord());

		ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
		ListView historyLv = (ListView) root(again.get()).getChildAt(1);
		assertEquals("吉他", historyLv.getAdapter().getItem(0));
		assertEquals("猫", historyLv.getAdapter().getItem(1));
	}

	private static LinearLayout root(SearchActivity activity) {
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void keywordPositionIsReportedWithOneSearchOnly() {
		Intent intent = new Intent().putExtra("keyword", "舞").putExtra("source_type", 7).putExtra("kw_pos", 2);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		assertEquals(2, result.getKwPos());
		result.initKwPos();
		assertEquals(-1, result.getKwPos());
	}
}
