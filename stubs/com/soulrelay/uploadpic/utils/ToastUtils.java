// Stand-in for the photo upload helpers com.soulrelay.uploadpic.utils (not served by Maven Central): the members BaseInfoActivity calls.
package com.soulrelay.uploadpic.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
