/*
 * Runs UpgradeManage.checkUpgrade against a release published or withdrawn on the stub server's
 * Upgrade. With a release published, a MessDialog shows its title and text, and its upgrade button
 * saves the package into the app's cache. With none, no dialog appears and no file is written.
 * Every step waits with AppTest.await, which runs the main looper until the condition holds.
 */
package com.mivelio.qianshiye.controller.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.dialog.MaterialProgressDialog;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Upgrade;

public class UpgradeManageTest extends AppTest {

	@Test
	public void newerVersionIsOfferedAndAForeignApkNotInstalled() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Upgrade.publish(2, "发现新版本", "修复了已知问题", false);
		new UpgradeManage(activity).checkUpgrade();
		// The dialog only appears once the check's answer reaches the main looper, so the test
		// polls for it.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof MessDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.text)).getText().toString());

		TextView upgrade = (TextView) dialog.findViewById(R.id.right);
		assertEquals("立即升级", upgrade.getText().toString());
		// The download is done once the MaterialProgressDialog it shows has been dismissed; await
		// checks both conditions.
		upgrade.performClick();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof MaterialProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing()));
		// Target path: StorageUtils.getOwnCacheDirectory with "<package>/updater/apks", file
		// apk.apk; the second test checks the same path is absent.
		File apk = new File(StorageUtils.getOwnCacheDirectory(activity, activity.getPackageName() + "/updater/apks"), "apk.apk");
		assertArrayEquals(Upgrade.apk(), Files.readAllBytes(apk.toPath()));
		// the package lacks the app's signature, so no installer opens
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nothingNewerShowsNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Upgrade.withdraw();
		// An array so that the anonymous subclass can set it; with no dialog to wait for, this
		// flag shows the answer was handled.
		final boolean[] answered = {false};
		new UpgradeManage(activity) {
			@Override
			public void doGetData(String sData) {
				// super runs first, so the flag is set only after the normal handling and the
				// asserts see its result.
				super.doGetData(sData);
				answered[0] = true;
			}
		}.checkUpgrade();
		assertTrue(await(() -> answered[0]));
		// getLatestDialog is null only when no dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(StorageUtils.getOwnCacheDirectory(activity, activity.getPackageName() + "/updater/apks"), "apk.apk").exists());
	}
}
