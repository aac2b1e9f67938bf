package standin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for Android's own Activity.getParent(): the activity that embeds this one, which an
 * ActivityGroup's LocalActivityManager sets. Robolectric's ShadowActivity answers from a field of
 * its own that nothing sets, so screens hosted by the launcher would see no parent.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
