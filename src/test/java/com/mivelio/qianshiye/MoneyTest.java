package com.mivelio.qianshiye;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;
import com.mivelio.qianshiye.model.ui.diy.dialog.MaterialProgressDialog;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Base of the money screens' tests: users with a card, and what a user does and sees there. */
public abstract class MoneyTest extends AppTest {

	@After
	public void unpaid() {
		// Reset after each test, so a paid state never carries into the next.
		MobileSecurePayer.setPaidForTest(false);
	}

	/** Gives the user a card signed for payments. */
	protected static void signedCard(JSONObject user) throws Exception {
		// Changes the given record in place; the account ends in 3344.
		user.put("bank", new JSONObject().put("bankCode", "2").put("bankName", "中国农业银行").put("bankAccount", "6228480011223344")
				.put("bankSign", "1").put("noAgree", "AG1"));
	}

	/** No request with a progress dialog is running. */
	protected static boolean idle() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Closed dialogs stay in ShadowDialog's list, so only a showing one counts.
			if (d instanceof MaterialProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	protected static boolean toast(String text) {
		// Only the latest toast is compared; with no toast it gives false.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The text of the message dialog on top, or "". */
	protected static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog counts, and only a showing MessDialog; anything else gives "".
		return d instanceof MessDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.text)).getText().toString() : "";
	}

	/** Picks row i in the open chooser of a SelectView. */
	protected static void choose(SelectView view, int i) {
		ListView rows = (ListView) view.getSelectDialog().findViewById(R.id.gview);
		// performItemClick needs the row's view; getView without a recycled view builds one.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	/** Pulls a pull-to-refresh view down from the top and lets go. */
	protected static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// 30 moves in 30 px steps from y=30 to y=900, all at the same time t, then the release at
		// 900.
		for (int y = 30; y <= 900; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
	}
}
