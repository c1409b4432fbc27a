/*
 * Stand-in for AndroidX's ActivityCompat (androidx.core.app), which no registry we reach serves.
 * Only what BasePage calls: the request goes to the platform's Activity.requestPermissions.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
