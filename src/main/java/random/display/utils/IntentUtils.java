/*
 * Turns a "package/class" string, such as the widgets' ACTIVITY_NAME, into an intent with
 * ACTION_MAIN and CATEGORY_LAUNCHER for that component.
 */
package random.display.utils;

import android.content.ComponentName;
import android.content.Intent;

public class IntentUtils {
	/**
	 * Returns the MAIN / LAUNCHER intent of the activity that activityName names as a flattened
	 * component name ("package/class").
	 */
	public static Intent createLauncherIntent(String activityName) {
		return Intent.makeMainActivity(ComponentName.unflattenFromString(activityName));
	}
}
