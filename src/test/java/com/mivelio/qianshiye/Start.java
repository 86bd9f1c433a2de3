package com.mivelio.qianshiye;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelio.qianshiye.view.main.BootActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README's start command; the host's part): launches the manifest's launcher activity
 * as Android does, runs the looper, opens each screen it starts and prints it with its visible
 * texts. On the guide it swipes to the last page and taps it, as a user does.
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's launcher activity, started as a home screen would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Each screen's started intent gives the next screen; null ends the walk.
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// Printed after its looper has run, so texts set by delayed work show up.
			intent = next(screen);
			System.out.println("== " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
			// Only on BootActivity while nothing has started: two swipes, then a tap.
			for (int page = 1; intent == null && screen instanceof BootActivity && page <= 3; page++) {
				View guide = screen.findViewById(R.id.slide_view);
				System.out.println(page < 3 ? "  (swipe)" : "  (tap)");
				// 90% to 10% of the width is a page swipe; 50% to 50% is a tap.
				touch(guide, page < 3 ? 0.9f : 0.5f, page < 3 ? 0.1f : 0.5f);
				intent = next(screen);
			}
		}
	}

	/** Runs the looper and draws frames (2 s at most) until the screen starts another; gives its intent, or null. */
	private static Intent next(Activity screen) throws InterruptedException {
		// 100 rounds: up to 10 s of looper time and about 2 s of real sleep.
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			// Robolectric draws no frames itself; a page turn of the pager moves on in them
			View window = screen.getWindow().getDecorView();
			// A bitmap of the window's size; a zero size makes createBitmap throw, so the window
			// must be laid out.
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			// Takes the intent off the queue, so each started activity is seen once.
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** A finger down at fromX of the view's width, moved to toX, and lifted: a swipe or a tap. */
	private static void touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The view's vertical middle, kept for the whole gesture.
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten steps 10 ms apart; from 0.9 to 0.1 each step moves 0.08 of the width, and the
			// lift follows at t+110.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, v.getWidth() * (fromX + (toX - fromX) * i / 10), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, v.getWidth() * toX, y, 0));
	}

	/** Prints the texts of the views on screen, in the tree's order. */
	private static void print(View v) {
		// Hidden views and views outside the window are skipped together with their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		// Children in index order, depth first.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
