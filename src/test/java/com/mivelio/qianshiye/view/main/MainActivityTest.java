/*
 * Checks how MainActivity chooses and switches its tabs. Without a user, tabs two and three, or a
 * tab requested in intentdata, send the user to LoginActivity and finish the activity. A signed-in
 * user moves between pages by tabs, by broadcasts and by intentdata. Two back presses leave for
 * the home screen, a login older than a day returns to LoginActivity, a token the backend refuses
 * signs the user off, and a toast is shown only to users without a loan. User state is prepared
 * through signIn, SPManage, Configs.startTime and stubserver.State before start builds the
 * activity, and shown reads which page the pager shows.
 */
package com.mivelio.qianshiye.view.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseFunction;
import com.mivelio.qianshiye.view.base.BaseFragmentPagerAdapter;
import com.mivelio.qianshiye.view.login.LoginActivity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Money;
import stubserver.State;

public class MainActivityTest extends AppTest {

	private static MainActivity start(String intentdata) {
		Intent intent = new Intent(BaseApp.getApp(), MainActivity.class);
		// With null, the extra is left out entirely, which is how the tests open MainActivity
		// without asking for a tab.
		if (intentdata != null) {
			intent.putExtra("intentdata", intentdata);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The class of the page the pager shows. */
	private static String shown(MainActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.homevp);
		BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) pager.getAdapter();
		// Compares by simple class name, so the tests check which kind of page is current, not
		// which instance.
		return adapter.getItem(pager.getCurrentItem()).getClass().getSimpleName();
	}

	@Test
	public void tabsTwoAndThreeNeedALogin() throws Exception {
		// A fresh activity per tab, because the first guarded click already finishes the activity
		// (checked below).
		for (int tab : new int[] {R.id.menu_2, R.id.menu_3}) {
			MainActivity a = start(null);
			((RadioButton) a.findViewById(tab)).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
		// so does a tab asked for in intentdata
		MainActivity a = start("{\"item\":1}");
		// The item index counts from zero, so 1 asks for the second tab; the login check applies
		// to it just as to a click.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsBroadcastsAndIntentdataSwitchPagesForAUser() throws Exception {
		signIn("13900050001");
		MainActivity a = start(null);
		assertEquals("AuditFragment", shown(a));
		((RadioButton) a.findViewById(R.id.menu_2)).performClick();
		assertEquals("LoadFragment", shown(a));
		((RadioButton) a.findViewById(R.id.menu_3)).performClick();
		assertEquals("ZoneFragment", shown(a));
		// The broadcasts are delivered through the main looper, so each result is awaited. The
		// "fragment" action moves to the second page and checks its radio button.
		a.sendBroadcast(new Intent("fragment"));
		assertTrue(await(() -> "LoadFragment".equals(shown(a)) && ((RadioButton) a.findViewById(R.id.menu_2)).isChecked()));
		a.sendBroadcast(new Intent("zone"));
		assertTrue(await(() -> "AuditFragment".equals(shown(a))));
		((RadioButton) a.findViewById(R.id.menu_3)).performClick();
		// The third tab was clicked just before, so the "login" broadcast's return to the first
		// page, with menu_1 checked, is visible as a change.
		a.sendBroadcast(new Intent("login"));
		assertTrue(await(() -> "AuditFragment".equals(shown(a)) && ((RadioButton) a.findViewById(R.id.menu_1)).isChecked()));

		// Item 2 is the third tab; both the page and its radio button follow the request.
		MainActivity b = start("{\"item\":2}");
		assertEquals("ZoneFragment", shown(b));
		assertTrue(((RadioButton) b.findViewById(R.id.menu_3)).isChecked());
	}

	@Test
	public void backTwiceLeavesAndASavedUserIsRestored() throws Exception {
		// The user is saved only in SPManage before start. The next assertion shows MainActivity
		// restores it into BaseApp's user info.
		new SPManage(BaseApp.getApp()).setUserData(new JSONObject().put("customerNo", "20001").put("phone", "13900050002"));
		MainActivity a = start(null);
		assertEquals("20001", BaseApp.getApp().getUserInfo().getUserData().getString("customerNo"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed: it returns true, shows a toast and starts nothing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(await(() -> ShadowToast.showedToast("再按一次退出程序")));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press starts an intent carrying CATEGORY_HOME, which takes the user out of
		// the app.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aLoginADayOldGoesBackToLogin() throws Exception {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A start time 23 hours old is still accepted, while 25 hours is sent to login, so the
			// cutoff lies between the two.
			Configs.startTime = time.format(System.currentTimeMillis() - 23 * 3600000L);
			assertNull(shadowOf(start(null)).getNextStartedActivity());
			Configs.startTime = time.format(System.currentTimeMillis() - 25 * 3600000L);
			assertEquals(LoginActivity.class.getName(), shadowOf(start(null)).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Configs.startTime is static, so it is reset even if an assertion fails, keeping
			// other tests unaffected.
			Configs.startTime = null;
		}
	}

	@Test
	public void aRefusedUserIsSignedOffToTheFirstTab() throws Exception {
		signIn("13900050003");
		// Dropping the stored token from the stub's token map makes the backend refuse this user
		// on the next sync.
		State.tokens.remove(new SPManage(BaseApp.getApp()).getToken());
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The sync runs from a plain host activity. The refusal clears the user data and starts
		// the screen that is then built from the host's next started intent.
		new BaseFunction(screen, null).syncData(null, false);
		assertTrue(await(() -> BaseApp.getApp().getUserInfo().getUserData() == null));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("AuditFragment", shown(a));
		assertTrue(((RadioButton) a.findViewById(R.id.menu_1)).isChecked());
	}

	@Test
	public void repaymentTabTellsOnlyAUserWithoutALoan() throws Exception {
		JSONObject user = signIn("13900050004");
		syncUser();
		start(null);
		assertTrue(await(() -> "您还没有借过款哦！".equals(ShadowToast.getTextOfLatestToast())));
		// The toast shadow and Mess.sLastMess are cleared so that a repeat of the same toast would
		// be seen.
		ShadowToast.reset();
		Mess.sLastMess = null;
		// Gives the user a loan and re-syncs, so the second start sees a user who has borrowed.
		Money.lend(user, 1000, 1, 0);
		syncUser();
		start(null);
		// Runs everything posted to the main looper, so a toast, had one been due, would already
		// be recorded before the assertNull.
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
