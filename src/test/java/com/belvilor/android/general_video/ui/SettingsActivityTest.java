/*
 * Checks that the settings page's two checkboxes save their state. The static previewable() check
 * and the flag_pre_auto_rotate pref read the saved values, and a reopened page shows them.
 */
package com.belvilor.android.general_video.ui;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private ViewGroup open() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Returns the inflated layout's root, the first child of the content frame. The test
		// expects the two checkboxes at its children 1 and 2.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void togglesPersistAndFeedTheirReaders() {
		// Before any toggle, previewable() reads true.
		assertTrue(SettingsActivity.previewable());
		ViewGroup root = open();
		((CheckBox) root.getChildAt(1)).performClick();
		((CheckBox) root.getChildAt(2)).performClick();

		assertFalse(SettingsActivity.previewable());
		// The default passed is true, so false here means a false value was stored.
		assertFalse(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
		// A new page reads the stored values back, so both boxes come up unchecked.
		ViewGroup reopened = open();
		assertFalse(((CheckBox) reopened.getChildAt(1)).isChecked());
		assertFalse(((CheckBox) reopened.getChildAt(2)).isChecked());
		// a sign-in saves the account's profile (AbstractUserProfile.switchFinish): a guest's settings stay
		PrefsUtil.saveProfile(UserInfo.PROFILE_ADULT);
		assertFalse(SettingsActivity.previewable());
	}
}
