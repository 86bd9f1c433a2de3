// Stand-in for support-v4's ContextCompat, missing from support-v4 r7 (newer support libraries are not served): checkSelfPermission.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
