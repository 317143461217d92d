/*
 * Checks that a search-tag card shows the tag bound to it, and that a tap opens the search result
 * screen with that tag, the view's source refer and the card's position as extras. The card is
 * built by hand with only the fields the view reads, so no server is involved.
 */
package com.belvilor.android.general_video.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardSearchTagViewTest {

	@Test
	public void tapSearchesTheBoundTag() {
		// A bare Activity set up by Robolectric is enough as the view's context, and its shadow
		// records the intent the tap starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CardSearchTagView view = new CardSearchTagView(activity, "psearch");
		CardContent.Card card = new CardContent.Card();
		card.ct = "rec_tag";
		card.vdt = "search";
		card.recTag = new CardContent.RecTag();
		card.recTag.tag = "猫";
		// The position 3 given here is the value the tap must send back as "kw_pos".
		view.setCardContent(card, 3, null);

		assertEquals("猫", ((TextView) view.findViewById(R.id.tv_tag_name)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.tv_new).getVisibility());

		view.performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call would
		// not return the same intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("猫", intent.getStringExtra("keyword"));
		assertEquals("psearch", intent.getStringExtra("source_refer"));
		// The default of -1 makes a missing extra fail the check instead of passing as zero.
		assertEquals(3, intent.getIntExtra("kw_pos", -1));
	}
}
