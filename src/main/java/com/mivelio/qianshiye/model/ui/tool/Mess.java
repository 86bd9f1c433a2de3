/*
 * Shows a long toast near the top of the screen and drops a repeat of the same text within one
 * second. The check runs in a Runnable posted to a Handler on the caller's thread, which needs a
 * Looper.
 */
package com.mivelio.qianshiye.model.ui.tool;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.mivelio.qianshiye.view.base.BaseApp;

public class Mess {

	public static String sLastMess = null;
	public static long nLastToastTime = 0;

	public static void show(final String mess) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
                if (nLastToastTime > 0 && (System.currentTimeMillis() - nLastToastTime < 1000) && sLastMess != null
                        && sLastMess.equals(mess)) {
					return;
				}
				// Null or empty text shows nothing and leaves the shared last-message state
				// unchanged.
				if (mess != null && mess.length() > 0) {
					nLastToastTime = System.currentTimeMillis();
					sLastMess = mess;
					Toast toast = Toast.makeText(
							BaseApp.getApp().getApplicationContext(), mess,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 100);
					toast.show();
				}
			}
		}, 0);
	}
}
