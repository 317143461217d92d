package com.belvilor.android.general_video;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** Robolectric answers getParent() from its own field only: a tab started by the home's LocalActivityManager gets its real parent. */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		if (parent == null) {
			try {
				Field field = Activity.class.getDeclaredField("mParent");
				field.setAccessible(true);
				parent = (Activity) field.get(realActivity);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return parent;
	}
}
