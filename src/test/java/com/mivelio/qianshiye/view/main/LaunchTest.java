/*
 * Drives the app's launch path with Robolectric. On the first launch, WelComeActivity starts
 * BootActivity, a three-page guide. Only a tap on its last page starts MainActivity, which opens
 * on the first of its three tab fragments. The second test replays that first launch and then
 * launches again: this time the welcome screen posts a one-second delay and opens MainActivity
 * directly. Each step builds the next activity from the intent the previous one started, taken
 * through started, which also requires the previous activity to be finishing.
 */
package com.mivelio.qianshiye.view.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.base.BaseFragmentPagerAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensTheHomeTabs() {
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		Intent guide = started(welcome, BootActivity.class);
		Activity boot = Robolectric.buildActivity(BootActivity.class, guide).setup().get();
		ViewPager pages = (ViewPager) boot.findViewById(R.id.slide_view);
		assertEquals(3, pages.getAdapter().getCount());
		// only a tap on the third page leads on
		for (int page = 0; page < 3; page++) {
			// Jumping without smooth scrolling makes the page current at once. On the second and
			// third passes, the assertNull below checks that the previous page's tap started
			// nothing. The third page's tap is checked by started after the loop.
			pages.setCurrentItem(page, false);
			assertNull(shadowOf(boot).getNextStartedActivity());
			// A tap is built by hand: a DOWN and an UP at the pager's centre, 50 ms apart, sharing
			// the same down time t.
			long t = SystemClock.uptimeMillis();
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pages.getWidth() / 2, pages.getHeight() / 2, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pages.getWidth() / 2, pages.getHeight() / 2, 0));
			// Runs the click handling the tap posted to the main looper, so any start it causes is
			// recorded before the next check.
			shadowOf(getMainLooper()).idle();
		}
		Intent home = started(boot, MainActivity.class);

		// a new user: nobody signed in, the three tabs open
		Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ViewPager tabs = (ViewPager) main.findViewById(R.id.homevp);
		BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) tabs.getAdapter();
		assertEquals(AuditFragment.class, adapter.getItem(0).getClass());
		assertEquals(LoadFragment.class, adapter.getItem(1).getClass());
		assertEquals(ZoneFragment.class, adapter.getItem(2).getClass());
		// All three pages are attached as child views, not only the current one.
		assertEquals(3, tabs.getChildCount());
		assertEquals(0, tabs.getCurrentItem());
	}

	@Test
	public void laterRunOpensTheHomeAfterOneSecond() throws Exception {
		// Replays the first launch, so the welcome screen built next takes the later-run path.
		started(Robolectric.buildActivity(WelComeActivity.class).setup().get(), BootActivity.class);
		// Taken before the second welcome screen is built, so launch + 1000 is the earliest moment
		// its delayed start may be due.
		long launch = SystemClock.uptimeMillis();
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// the delay is posted from a thread of its own
		assertTrue(await(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() >= launch + 1000));
		// Advances the clock to 999 ms after launch and no further. For example, with launch 10000
		// and now 10020, it idles 979 ms to 10999, just short of the task due at 11000 or later.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(launch + 999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Another 100 ms crosses the one-second mark, so the delayed start runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		started(welcome, MainActivity.class);
	}

	/** The activity from started next, which is class cls, while from finishes. */
	private static Intent started(Activity from, Class<?> cls) {
		// If nothing was started, next is null and getComponent throws, which fails the test as
		// well.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return next;
	}
}
