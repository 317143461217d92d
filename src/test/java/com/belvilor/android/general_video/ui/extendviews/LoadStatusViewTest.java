/*
 * Walks a LoadStatusView through raw status values with a listener that records each retry
 * callback. It checks that clicks report back only in some states and that completion hides the
 * view.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadStatusViewTest {

	@Test
	public void tapsRetryOnlyFromEmptyAndErrorStates() {
		final List<String> calls = new ArrayList<>();
		LoadStatusView view = new LoadStatusView(RuntimeEnvironment.getApplication());
		view.setLoadErrorListener(new LoadStatusView.OnLoadErrorListener() {
			@Override
			public void onError() {
				calls.add("error");
			}

			@Override
			public void onEmptyError() {
				calls.add("empty");
			}
		});
		// Four clicks follow statuses 0, 1, 2 and 4, but only three callbacks are expected, so one
		// of these statuses ignores clicks; the refer "r" is passed along each time.
		view.setStatus(0, "r");
		view.performClick();
		view.setStatus(1, "r");
		view.performClick();
		view.setStatus(2, "r");
		view.performClick();
		// Completion hides the view and status 4 shows it again, so visibility follows the most
		// recent status.
		view.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
		assertEquals(View.GONE, view.getVisibility());
		view.setStatus(4, "r");
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		// The recorded order matches the order of the clicks.
		assertEquals("[empty, error, error]", calls.toString());
	}
}
