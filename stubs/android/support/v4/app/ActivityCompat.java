// Stand-in for support-v4's ActivityCompat with the permission members of later versions (not served);
// it replaces r7's, whose members invalidateOptionsMenu and startActivities the app never calls
// (only r7's TaskStackBuilder calls startActivities, and the app uses no TaskStackBuilder).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 here, while support-v4 answers older versions itself with the current
        // grants.
        activity.requestPermissions(permissions, requestCode);
    }
}
