/*
 * Runs the payment tasks against PayGateway in stubserver. setUp registers one partner id and key,
 * turns success off, and builds a session whose PayOrder uses that same partner and key, so the
 * gateway can check the signatures the tasks compute. Some tests only call buildRequest and
 * inspect the JSON. Others call execute and wait for a toast, or for an overridden hook to add a
 * marker to seen. Tests that need a real answer call PayGateway.succeed(true) first, and any code
 * a task needs comes from running VerifyCodeSendTask and then reading PayGateway.smsCode for the
 * session's user.
 */
package com.zenbevio.secure.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivelio.qianshiye.AppTest;
import com.zenbevio.secure.model.Agreement;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.TokenInfo;
import com.zenbevio.secure.model.UserSession;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayGateway;

/** The payment tasks' signed requests and their handling of the gateway's answers. */
public class PayTasksTest extends AppTest {
	private Activity activity;
	private CardSource session;
	/**
	 * Hooks overridden in the anonymous task classes add markers or results here, so a test can
	 * see which hook ran and in what order.
	 */
	private final List<Object> seen = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// The partner id and key must equal order.oidPartner and order.signKey below.
		PayGateway.partner("201701010001", "merchant-key");
		PayGateway.succeed(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayOrder order = new PayOrder();
		order.oidPartner = "201701010001";
		order.noOrder = "NO1001";
		order.dtOrder = "20240101120000";
		order.moneyOrder = "100.00";
		order.flagPayProduct = "6";
		order.signKey = "merchant-key";
		UserSession user = new UserSession();
		// A user number from nanoTime differs per test, so codes the gateway keeps per user from
		// one test are not found in another.
		user.userNo = "u" + System.nanoTime();
		user.token = "user-token";
		TokenInfo token = new TokenInfo();
		token.token = "auth-token";
		// The fourth argument is null, so the session has no current card.
		session = new CardSource(order, user, token, null);
	}

	private static void awaitToast() throws Exception {
		// Waits for any toast at all; a caller resets ShadowToast first when an earlier toast
		// could satisfy it.
		assertTrue(await(() -> ShadowToast.getLatestToast() != null));
	}

	private static BankItem creditCard() {
		BankItem item = new BankItem();
		item.cardNo = "6225880012345678";
		item.cardType = "3";
		item.idType = "0";
		item.idNo = "11010519491231002X";
		item.acctName = "张三";
		item.bankCode = "03080000";
		return item;
	}

	/**
	 * Overrides the three outcome hooks with markers: "expired", the binary_help value, or
	 * "signed".
	 */
	private CardAuthSignTask signTask(BankItem item) {
		return new CardAuthSignTask(activity, session, "签约中", item) {
			public void onCodeExpired() {
				seen.add("expired");
			}

			// optString gives "" when binary_help is absent.
			public void handleBinaryHelp(JSONObject result) {
				seen.add(result.optString("binary_help"));
			}

			public void parseResponse(JSONObject result) {
				seen.add("signed");
			}
		};
	}

	/**
	 * The bank code is fixed at 01020000, and paySetting picks the flag_pay_product letter, as the
	 * agreement request test shows.
	 */
	private AgreementTask agreementTask(boolean paySetting) {
		return new AgreementTask(activity, "加载中", session, "01020000", paySetting) {
			public void handleAgreements(List<Agreement> agreementList) {
				seen.add(agreementList);
			}
		};
	}

	@Test
	public void eachTaskSendsItsFieldsUnderItsTransCode() throws Exception {
		// The second and third arguments land in short_bankcard and id_msg, and the session fills
		// the user number, user token, order number and app package.
		JSONObject send = new VerifyCodeSendTask(activity, session, 1).buildRequest("T1", "5678", "M1");
		assertEquals(TransCode.TRANS_VERIFYCODE_SEND, send.get("transcode"));
		assertEquals("5678", send.get("short_bankcard"));
		assertEquals("M1", send.get("id_msg"));
		assertEquals(session.getUserSession().userNo, send.get("oid_userno"));
		assertEquals("user-token", send.get("token"));
		assertEquals("NO1001", send.get("no_order"));
		assertEquals(activity.getPackageName(), send.get("app_package"));

		JSONObject confirm = new VerifyCodeConfirmTask(activity, session, "").buildRequest("T1", "5678", "123456");
		assertEquals(TransCode.TRANS_VERIFYCODE_CONFIRM, confirm.get("transcode"));
		assertEquals("123456", confirm.get("cd_smscd"));
		JSONObject idCard = new IdCardVerifyTask(activity, session, "").buildRequest("002X");
		assertEquals(TransCode.TRANS_VERIFY_IDCARD, idCard.get("transcode"));
		assertEquals("002X", idCard.get("short_idcard"));
		JSONObject set = new SignPasswordSetTask(activity, session, "").buildRequest("pw", "002X");
		assertEquals(TransCode.TRANS_SIGNSPASSWD_SET, set.get("transcode"));
		assertEquals("pw", set.get("signs"));
		JSONObject verify = new SignPasswordVerifyTask(activity, session, "").buildRequest("pw");
		assertEquals(TransCode.TRANS_SIGNSPASSWD_VERIFY, verify.get("transcode"));

		// the card authorisation takes its token from TokenInfo, and card fields only from a BankItem
		JSONObject sign = signTask(null).buildRequest("111111", "13812345678", "", "", "U9");
		assertEquals(TransCode.TRANS_CARDAUTHSIGN, sign.get("transcode"));
		assertEquals("auth-token", sign.get("token"));
		assertEquals("U9", sign.get("oid_userno"));
		assertFalse(sign.has("card_no"));
		JSONObject signCard = signTask(creditCard()).buildRequest("111111", "13812345678", "", "", "U9");
		assertEquals("6225880012345678", signCard.get("card_no"));
		assertEquals("03080000", signCard.get("bankcode"));
	}

	@Test
	public void agreementRequestMapsProductSixAndHasNoTransCode() throws Exception {
		// For flagPayProduct "6" the request sends prod_id 45 with flag A when paySetting is true
		// and B when it is false. For "2" the flag passes through unchanged and prod_id is 10.
		JSONObject a = agreementTask(true).buildRequest();
		assertEquals("45", a.get("prod_id"));
		assertEquals("A", a.get("flag_pay_product"));
		assertFalse(a.has("transcode"));
		assertEquals("B", agreementTask(false).buildRequest().get("flag_pay_product"));
		session.getPayOrder().flagPayProduct = "2";
		JSONObject other = agreementTask(true).buildRequest();
		assertEquals("10", other.get("prod_id"));
		assertEquals("2", other.get("flag_pay_product"));
	}

	@Test
	public void signatureIsMd5OfTheSortedNonEmptyFieldsAndKey() throws Exception {
		session.getUserSession().userNo = "U1";
		JSONObject req = new SignPasswordVerifyTask(activity, session, "").buildRequest("pw");
		// Fields are joined as key=value in key order with & between them, then &key= and the
		// merchant key are appended. Per the test name, fields with empty values are left out.
		String text = "app_package=" + activity.getPackageName() + "&dt_order=20240101120000&money_order=100.00"
				+ "&no_order=NO1001&oid_partner=201701010001&oid_userno=U1&sign_type=MD5&signs=pw"
				+ "&token=user-token&transcode=2006&key=merchant-key";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// %032x pads the hex digest to 32 characters, since BigInteger drops leading zeros.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), req.get("sign"));
	}

	@Test
	public void unpaidAnswerShowsItsMessageAndSkipsParseResponse() throws Exception {
		// With success off the answer is the unpaid failure: its message is toasted and
		// handleAgreements never runs, so seen stays empty.
		agreementTask(true).execute();
		awaitToast();
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(seen.isEmpty());
	}

	@Test
	public void successGoesToParseResponse() throws Exception {
		PayGateway.succeed(true);
		agreementTask(true).execute();
		assertTrue(await(() -> !seen.isEmpty()));
		// Unchecked cast; seen holds the list that was handed to handleAgreements.
		List<Agreement> agreements = (List<Agreement>) seen.get(0);
		assertEquals(1, agreements.size());
		assertEquals("01020000快捷支付服务协议", agreements.get(0).title);
		// The agreement link carries the prod_id that product 6 maps to.
		assertTrue(agreements.get(0).url.contains("prod_id=45"));
		// A successful answer shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void expiredCodeEndsInOnCodeExpiredOnly() throws Exception {
		PayGateway.succeed(true);
		// No code was sent to this user first, and the answer ends in onCodeExpired alone, with
		// nothing toasted.
		signTask(null).execute("123456", "13812345678", "", "", session.getUserSession().userNo);
		assertTrue(await(() -> !seen.isEmpty()));
		assertEquals("expired", seen.get(0));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void binaryHelpRunsTheHookThenShowsTheMessage() throws Exception {
		PayGateway.succeed(true);
		String user = session.getUserSession().userNo;
		new VerifyCodeSendTask(activity, session, 1).execute("T1", "5678", "M1");
		assertTrue(await(() -> PayGateway.smsCode(user) != null));
		// The expiry is "1228" but the fourth argument is empty; the later signing passes "123"
		// there. The answer carries binary_help "01", and the hook receives it before the message
		// asking for expiry and security code is toasted.
		signTask(creditCard()).execute(PayGateway.smsCode(user), "13812345678", "1228", "", user);
		awaitToast();
		assertEquals("01", seen.get(0));
		assertEquals("请补充信用卡有效期和安全码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void codeConfirmTakesTheSentCodeAndIdCheckTheSignedCardsNumber() throws Exception {
		PayGateway.succeed(true);
		String user = session.getUserSession().userNo;
		new VerifyCodeSendTask(activity, session, 1).execute("T1", "5678", "M1");
		assertTrue(await(() -> PayGateway.smsCode(user) != null));
		new VerifyCodeConfirmTask(activity, session, "") {
			public void parseResponse(JSONObject result) {
				seen.add("confirmed");
			}
		}.execute("T1", "5678", PayGateway.smsCode(user));
		assertTrue(await(() -> seen.contains("confirmed")));

		// no card signed yet: no number to hold the ID against
		idCheck("002X");
		awaitToast();
		assertEquals("身份证号不符", ShadowToast.getTextOfLatestToast());
		signTask(creditCard()).execute(PayGateway.smsCode(user), "13812345678", "1228", "123", user);
		assertTrue(await(() -> seen.contains("signed")));
		// Reset so the next awaitToast waits for the new answer rather than the earlier toast.
		ShadowToast.reset();
		idCheck("1234");
		awaitToast();
		assertEquals("身份证号不符", ShadowToast.getTextOfLatestToast());
		// Only the last four characters of the signed card's ID number pass: 002X for
		// 11010519491231002X.
		idCheck("002X");
		assertTrue(await(() -> seen.contains("id")));
	}

	/**
	 * Runs IdCardVerifyTask with the given tail and adds "id" to seen when the check succeeds.
	 */
	private void idCheck(String tail) {
		new IdCardVerifyTask(activity, session, "") {
			public void parseResponse(JSONObject result) {
				seen.add("id");
			}
		}.execute(tail);
	}
}
