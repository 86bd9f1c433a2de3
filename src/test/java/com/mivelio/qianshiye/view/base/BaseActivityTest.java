package com.mivelio.qianshiye.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.mivelio.qianshiye.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What every screen's resume and new intents go through. */
public class BaseActivityTest extends AppTest {

	/** A screen that keeps the "item" of its intent data; its data step fails when asked to. */
	public static class Screen extends BaseActivity {
		String item;

		public void setLayoutID() {}
		public void setViews() {}
		public void setListens() {}
		public void initData() {
			// The "fail" extra makes the data step throw, which the base class must survive.
			if (getIntent().hasExtra("fail")) {
				throw new IllegalStateException("no data");
			}
		}
		public void onIntentData(JSONObject data) {
			item = data.optString("item");
		}
	}

	private static Intent screen(String intentdata) {
		return new Intent(BaseApp.getApp(), Screen.class).putExtra("intentdata", intentdata);
	}

	@Test
	public void resumesAfterAFailingDataStepAndKeepsTheNewestIntent() {
		Screen failing = Robolectric.buildActivity(Screen.class, screen("{}").putExtra("fail", true)).setup().get();
		// An exception from initData leaves the screen open.
		assertFalse(failing.isFinishing());

		// a new intent's data stays after the screen resumes
		ActivityController<Screen> shown = Robolectric.buildActivity(Screen.class, screen("{\"item\":1}")).setup();
		// onIntentData must read the newest intent when resuming, so the result is "2", not the
		// first intent's "1".
		shown.newIntent(screen("{\"item\":2}")).pause().resume();
		assertEquals("2", shown.get().item);
	}
}
