/*
 * Runs each certification screen against the stub backend and checks the progress flag that
 * State.auth keeps for the user. The base-info test takes ID photos from camera and album and gets
 * name and number read from the front photo. The contacts test is fed by a content provider
 * registered under the contacts authority. The phone-operator tests go either to a carrier page or
 * to an SMS code, and further tests cover the Zhima page's hints and the receipt form. Photo steps
 * answer camera, album and crop intents with receiveResult after writing the JPEGs at FileUtil's
 * paths. Popups are read from the application's latest popup window, and toasts are awaited, then
 * cleared together with Mess.sLastMess.
 */
package com.mivelio.qianshiye.view.myloan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.time.ChoiceWheelView;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.soulrelay.uploadpic.utils.FileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The certification screens: base info, contacts, phone operator, Zhima, receipt info. */
public class CertificationTest extends AppTest {

	@Test
	public void baseInfoTakesTheIdPhotosReadsThemAndSaves() throws Exception {
		JSONObject user = signIn("13700000701");
		// Seeds an address, so the form opens prefilled and the test can see that the user's later
		// edit survives the poll.
		user.put("baseInfo", new JSONObject().put("detailAddress", "旧地址"));
		BaseInfoActivity a = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
		// Three taps step through the intro frames: the second shows img_back2, the third
		// img_sentime, and the last hides frame_first.
		View next = a.findViewById(R.id.img_ok);
		next.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_back2).getVisibility());
		next.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_sentime).getVisibility());
		next.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.frame_first).getVisibility());

		// front from the camera: the first tap only asks for the permission
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		a.findViewById(R.id.img_front).performClick();
		popup().findViewById(R.id.photo).performClick();
		// Without the camera permission, the first tap only requests it with code 222 and starts
		// no camera.
		assertEquals(222, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		popup().findViewById(R.id.photo).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The captured picture is placed where the app looks for the raw photo before the camera
		// result is delivered.
		Files.write(FileUtil.getHeadPhotoFileRaw().toPath(), jpeg(null));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The text in this JPEG's comment segment is what the backend later returns as the card's
		// reading.
		crop(a, jpeg("姓名 张三 性别 男 民族 汉 公民身份号码 11010119900307123X"));
		toast("上传成功");
		// back and hand-held from the album; the back twice still lacks the hand-held one
		album(a, R.id.img_back);
		album(a, R.id.img_back);
		// With the back uploaded twice but no hand-held photo, saving is refused.
		a.findViewById(R.id.text_right).performClick();
		toast("身份证未上传完成！");
		album(a, R.id.img_idCard3);
		// the next poll brings the name and number read from the front, and polling stops; what
		// the user typed meanwhile stays
		assertEquals("旧地址", text(a, R.id.et_address));
		((EditText) a.findViewById(R.id.et_address)).setText("幸福路1号");
		// Lets the clock reach the next scheduled poll.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(await(() -> "11010119900307123X".equals(text(a, R.id.et_cardId))));
		assertEquals("张三", text(a, R.id.et_name));
		assertEquals("幸福路1号", text(a, R.id.et_address));
		// the poll's other answer may still be on its way; then nothing is left to run
		assertTrue(await(() -> Duration.ZERO.equals(shadowOf(getMainLooper()).getNextScheduledTaskTime())));

		a.findViewById(R.id.rel3).performClick();
		View wheels = popup();
		((ChoiceWheelView) wheels.findViewById(R.id.lv_province)).setCurrentItem(2);
		((ChoiceWheelView) wheels.findViewById(R.id.lv_district)).setCurrentItem(1);
		// Confirming the wheels writes the joined province, city and district into txt_city.
		wheels.findViewById(R.id.txt_selected1).performClick();
		assertEquals("河北省石家庄市长安区", text(a, R.id.txt_city));

		((EditText) a.findViewById(R.id.et_address)).setText("幸福路1号#");
		((EditText) a.findViewById(R.id.et_qq)).setText("12345678");
		((EditText) a.findViewById(R.id.et_companyName)).setText("示例公司");
		// The # in the address is refused with a toast, and nothing is saved.
		a.findViewById(R.id.text_right).performClick();
		toast("不能输入特殊字符！");
		((EditText) a.findViewById(R.id.et_address)).setText("幸福路1号");
		a.findViewById(R.id.text_right).performClick();
		toast("保存成功！");
		assertTrue(a.isFinishing());
		// Saving marks the gerenxinxi step done in the user's auth record.
		assertTrue(await(() -> "1".equals(auth(user, "gerenxinxi"))));

		// the next visit counts the images already there and fills the form (three answers, in any order)
		BaseInfoActivity again = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
		assertTrue(await(() -> "幸福路1号".equals(text(again, R.id.et_address)) && "张三".equals(text(again, R.id.et_name))
				&& again.findViewById(R.id.frame_first).getVisibility() == View.GONE && "示例公司".equals(text(again, R.id.et_companyName))));
		// Saving again with the restored form, unchanged, succeeds.
		again.findViewById(R.id.text_right).performClick();
		toast("保存成功！");
	}

	@Test
	public void contactsAreFilledPickedAndSaved() throws Exception {
		JSONObject user = signIn("13700000702");
		// Seeds both relations, so the form opens filled. The second relation's code "7" shows raw
		// in et_reship1.
		user.put("relation", new JSONObject().put("relation1", "1").put("name1", "王芳").put("phone1", "13900000001")
				.put("relation2", "7").put("name2", "李雷").put("phone2", "13900000002"));
		// Registers PhoneContacts under ContactsContract.AUTHORITY, so the app's contact queries
		// reach it.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		ActivityController<PersonalRelationshipActivity> screen = Robolectric.buildActivity(PersonalRelationshipActivity.class).setup();
		PersonalRelationshipActivity a = screen.get();
		assertTrue(await(() -> "王芳".equals(text(a, R.id.et_name))));
		assertEquals("13900000002", text(a, R.id.et_tel1));
		assertEquals("7", text(a, R.id.et_reship1));

		((EditText) a.findViewById(R.id.et_name)).setText("张a三1");
		// Input filtering drops the letter and the digit, so "张a三1" becomes "张三".
		assertEquals("张三", text(a, R.id.et_name));
		pickRelation(a, R.id.rel2, 1, "母亲");
		// Wheel position 1 again matches the first relation, so it is refused with a toast and
		// nothing is checked on screen.
		pickRelation(a, R.id.rel5, 1, null);
		toast("不能与第一个本人关系相同");
		pickRelation(a, R.id.rel5, 3, "配偶");

		a.findViewById(R.id.rel_phone1).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Returns contact 7. PhoneContacts gives it "139 0000 0003", and the field shows it
		// without spaces.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13900000003", text(a, R.id.et_tel));
		// back on the screen, the stored number does not come back over the picked one
		screen.pause().resume();
		// Gives any reload started on resume time to post its result before idle runs it.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals("13900000003", text(a, R.id.et_tel));

		// the hotline dials once the call permission is there
		a.findViewById(R.id.rel_call).performClick();
		popup().findViewById(R.id.btn_call).performClick();
		// Without the permission, the first call tap only requests CALL_PHONE.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		popup().findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(a, R.id.txt_tel), call.getDataString());

		a.findViewById(R.id.text_right).performClick();
		toast("提交成功！");
		assertTrue(a.isFinishing());
		JSONObject saved = user.getJSONObject("relation");
		// Relation codes are wheel positions plus one: position 1 saved as "2", position 3 as "4".
		// The picked number replaces phone1.
		assertEquals("2|张三|13900000003|4|李雷|13900000002", saved.get("relation1") + "|" + saved.get("name1") + "|" + saved.get("phone1")
				+ "|" + saved.get("relation2") + "|" + saved.get("name2") + "|" + saved.get("phone2"));
		assertEquals("1", auth(user, "shejiao"));
	}

	@Test
	public void phoneOperatorHandsTheLoginOverAndOpensTheCarrierPage() throws Exception {
		JSONObject user = signIn("13700000703");
		PhoneOperatorActivity a = Robolectric.buildActivity(PhoneOperatorActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText("1370000070");
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		a.findViewById(R.id.but_ok).performClick();
		// A ten-digit number fails the phone check before any request.
		toast("请输入正确的手机号码！");
		((EditText) a.findViewById(R.id.et_phone)).setText("13700000703");
		a.findViewById(R.id.but_ok).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals(ZMAuditActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13700000703", user.getJSONObject("carrier").get("mobileNum"));
		// The handoff also leaves Configs.typeFlag set to "phone".
		assertEquals("phone", Configs.typeFlag);

		ZMAuditActivity1 page = Robolectric.buildActivity(ZMAuditActivity1.class).setup().get();
		WebView web = page.findViewById(R.id.zmWebview);
		assertEquals(Configs.zmUrl, shadowOf(web).getLastLoadedUrl());
		// the page itself stays open; authorising there leads to the user centre's login, which closes it
		shadowOf(web).getWebViewClient().onPageFinished(web, Configs.zmUrl);
		assertFalse(page.isFinishing());
		shadowOf(web).getWebViewClient().onPageFinished(web, grant(Configs.zmUrl));
		assertTrue(page.isFinishing());
		assertEquals("1", auth(user, "phone"));
	}

	@Test
	public void phoneOperatorLogsInWithSmsCodesWhenNoPageIsGiven() throws Exception {
		// a China Telecom number: its carrier offers no login page
		JSONObject user = signIn("13300000704");
		PhoneOperatorActivity a = Robolectric.buildActivity(PhoneOperatorActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText("13300000704");
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		a.findViewById(R.id.but_ok).performClick();
		// This carrier gives no login page, so an SMS-code popup appears instead, once the answer
		// arrives.
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		View hint = popup();
		assertEquals("验证码已发送至133****0704", ((TextView) hint.findViewById(R.id.txt_hint)).getText().toString());
		// a wrong code is asked again, the right one ends the login
		((EditText) hint.findViewById(R.id.txt_title)).setText("000000");
		hint.findViewById(R.id.btn_submit1).performClick();
		// Waits until the latest dialog is dismissed, that is, until the answer to the wrong code
		// has arrived.
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("验证码错误，请重新输入", ((TextView) hint.findViewById(R.id.txt_hint)).getText().toString());
		assertEquals("0", auth(user, "phone"));
		((EditText) hint.findViewById(R.id.txt_title)).setText(State.smsCodes.get("13300000704"));
		// The right code comes from the stub's SMS-code map for this number.
		hint.findViewById(R.id.btn_submit1).performClick();
		toast("成功");
		assertEquals("1", auth(user, "phone"));
	}

	@Test
	public void zhimaPageHintsAndCloses() throws Exception {
		// (the Zhima page from getLoginUrl.do and its authorisation: AuditFragmentTest)
		// a tap on a WeChat page gets a hint and closes; a refused audit also tells the home screen
		assertEquals("暂不支持微信支付，请关注示例公众号！", pageHint("http://life.partner.example/pay"));
		// A page asking for WeChat payment broadcasts nothing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals("审核失败，不能借款！", pageHint("http://lender.example/index.html"));
		// The refused audit sends a "fragment" broadcast, the action that MainActivityTest shows
		// switching the home screen to its second page.
		assertEquals("fragment", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void receiptInfoShowsItsForm() {
		ReceiptInfoActivity a = Robolectric.buildActivity(ReceiptInfoActivity.class).setup().get();
		assertEquals("收款信息", text(a, R.id.text_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_right).getVisibility());
		((EditText) a.findViewById(R.id.et_card)).setText("6222020000000000000");
		assertEquals("6222020000000000000", text(a, R.id.et_card));
		a.findViewById(R.id.rel_call).performClick();
		popup().findViewById(R.id.btn_call).performClick();
		assertEquals("tel:00000000000", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** Opens a Zhima page that ends in url; gives the hint shown, after its button closed the screen. */
	private static String pageHint(String url) {
		// Each call builds a fresh screen and feeds it the finished page through the web view
		// client.
		ZMAuditActivity a = Robolectric.buildActivity(ZMAuditActivity.class).setup().get();
		WebView web = a.findViewById(R.id.zmWebview);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		String hint = ((TextView) popup().findViewById(R.id.txt_hint)).getText().toString();
		popup().findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());
		return hint;
	}

	/** What the user's tap on the page's authorise button (its form) leads to (the address the page goes on to). */
	private static String grant(String page) throws Exception {
		HttpURLConnection tap = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header are read rather than the
		// target page.
		tap.setInstanceFollowRedirects(false);
		tap.setRequestMethod("POST");
		assertEquals(302, tap.getResponseCode());
		return tap.getHeaderField("Location");
	}

	private static void pickRelation(PersonalRelationshipActivity a, int row, int index, String shown) {
		a.findViewById(row).performClick();
		((ChoiceWheelView) popup().findViewById(R.id.lv_date)).setCurrentItem(index);
		popup().findViewById(R.id.txt_selected).performClick();
		if (shown != null) {
			// Only rel2 writes et_reship. Every other row writes et_reship1.
			assertEquals(shown, text(a, row == R.id.rel2 ? R.id.et_reship : R.id.et_reship1));
		}
	}

	/** Picks a picture for the ID slot from the album; it is cropped and uploaded. */
	private static void album(Activity a, int slot) throws Exception {
		a.findViewById(slot).performClick();
		popup().findViewById(R.id.album).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A content URI stands for the album item; the cropped file written next carries the
		// actual picture.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop(a, jpeg(null));
		toast("上传成功");
	}

	/** The crop screen gives back image as the cropped picture. */
	private static void crop(Activity a, byte[] image) throws Exception {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's output is read from wallpaper.jpg in the head-photo directory, so the image
		// is written there before the empty result is delivered.
		Files.write(new File(FileUtil.getHeadPhotoDir() + "wallpaper.jpg").toPath(), image);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** A small JPEG; with text, the text printed on it is in its comment segment. */
	private static byte[] jpeg(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 × 8 all-black image, which is enough for a valid JPEG.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] plain = out.toByteArray();
		if (text == null) {
			return plain;
		}
		byte[] comment = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream with = new ByteArrayOutputStream();
		// Inserts a JPEG comment segment (marker FF FE) right after the 2-byte start-of-image
		// marker. Its big-endian length counts its own 2 bytes plus the text: a 10-byte text gives
		// 00 0C. Texts over 65533 bytes would not fit.
		with.write(plain, 0, 2);
		with.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8), (byte) (comment.length + 2)});
		with.write(comment);
		with.write(plain, 2, plain.length - 2);
		return with.toByteArray();
	}

	private static View popup() {
		// Only the most recent popup window is visible here, so each step must open its popup
		// before reading it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits for the toast, then lets the same text show again. */
	private static void toast(String text) throws InterruptedException {
		// The expected text is also the assertion's failure message.
		assertTrue(text, await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		Mess.sLastMess = null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String auth(JSONObject user, String item) {
		try {
			// Any exception, such as a missing key, becomes a test failure, so callers, including
			// await conditions, need no try block.
			return State.auth(user).getString(item);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's contacts: contact 7 with one mobile number. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone lookups under /data/phones have a row only when the selection is exactly
			// "contact_id=7"; type 2 is Phone.TYPE_MOBILE.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
				if ("contact_id=7".equals(selection)) {
					phones.addRow(new Object[] {"139 0000 0003", 2});
				}
				return phones;
			}
			// Any other query yields one contact whose id is the URI's last segment, marked as
			// having a phone number.
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			contact.addRow(new Object[] {uri.getLastPathSegment(), 1});
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations are no-ops, since the tests only query.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
