/*
 * Stands in for the backend's money services: the bank catalogue, the user's receiving card and its
 * payment agreement, borrowing (amounts, terms, fees, coupons, application), the loans and their
 * monthly bills with repayment through the payment service, and the home page's banners and
 * products. A user's money state is kept in the user's record: "bank" (the card), "loans", "bills"
 * and "coupons" (unused interest-free coupons: couponNo, couponValue in days).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Money {
	/** The banks a card can be bound with: id, name. */
	private static final String[][] BANKS = {{"1", "中国工商银行"}, {"2", "中国农业银行"}, {"3", "中国银行"}, {"4", "中国建设银行"}, {"5", "招商银行"}};
	/** Amounts on offer (up to the credit left), and terms in months (due unit "2"). */
	private static final int MIN = 1000, STEP = 500, MAX = 3000;
	private static final int[] TERMS = {1, 3, 6};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The home page's banners: attachmentRemark (title), picUrl (page opened on a tap). */
	private static final JSONArray banners = new JSONArray();
	private static long lastNo = 100000;

	/** Puts a banner on the home page. */
	public static synchronized void addBanner(String title, String pageUrl) throws Exception {
		banners.put(new JSONObject().put("attachmentRemark", title).put("picUrl", pageUrl));
	}

	/** Fees of a loan: interest 2% a month less couponDays of it, manage fee 1% a month, auth fee 12% once. */
	static int[] fees(int money, int months, int couponDays) {
		return new int[] {Math.max(0, money * 2 * months / 100 - money * 2 * couponDays / 3000), money * months / 100, money * 12 / 100};
	}

	/** The monthly instalments: capital and a share of the fees each, the remainders in the last. */
	static JSONArray plan(int money, int months, int couponDays) throws Exception {
		int[] f = fees(money, months, couponDays);
		int charge = f[0] + f[1] + f[2];
		JSONArray repays = new JSONArray();
		for (int i = 1; i <= months; i++) {
			repays.put(new JSONObject().put("loanCapital", money / months + (i == months ? money % months : 0))
					.put("loanInterest", charge / months + (i == months ? charge % months : 0)));
		}
		return repays;
	}

	/** Records a granted loan of the user, with one bill a month; gives the loan. */
	public static JSONObject lend(JSONObject user, int money, int months, int couponDays) throws Exception {
		synchronized (user) {
			LocalDateTime now = LocalDateTime.now();
			JSONObject loan = new JSONObject().put("loanNo", next()).put("applyTime", TIME.format(now)).put("loanMoney", money)
					.put("dueTime", months).put("dueUnit", "2").put("repayStatus", "0");
			list(user, "loans").put(loan);
			JSONArray repays = plan(money, months, couponDays);
			for (int i = 0; i < months; i++) {
				list(user, "bills").put(new JSONObject(repays.getJSONObject(i).toString()).put("repayNo", next())
						.put("loanNo", loan.get("loanNo")).put("addTime", TIME.format(now))
						.put("repayEndTime", now.toLocalDate().plusMonths(i + 1).toString()).put("repayStatus", "0")
						.put("repayCaptital", 0).put("repayInterest", 0).put("repayLatefee", 0));
			}
			return loan;
		}
	}

	private static synchronized long next() {
		return ++lastNo;
	}

	private static JSONArray list(JSONObject user, String name) throws Exception {
		if (!user.has(name)) {
			user.put(name, new JSONArray());
		}
		return user.getJSONArray(name);
	}

	private static JSONObject fail(String error) throws Exception {
		return new JSONObject().put("success", "false").put("error", error);
	}

	/** A bill as the app reads it: an unpaid bill past its day owes 1% of its capital a day. */
	private static JSONObject bill(JSONObject b) throws Exception {
		long late = ChronoUnit.DAYS.between(LocalDate.parse(b.getString("repayEndTime")), LocalDate.now());
		return new JSONObject(b.toString()).put("loanLatefee", b.getString("repayStatus").equals("0") && late > 0 ? late * b.getInt("loanCapital") / 100 : 0);
	}

	/** The first item whose fields have the values (name, value, name, value...), or null. */
	private static JSONObject find(JSONArray items, String... fields) throws Exception {
		outer:
		for (int i = 0; i < items.length(); i++) {
			for (int f = 0; f < fields.length; f += 2) {
				if (!items.getJSONObject(i).getString(fields[f]).equals(fields[f + 1])) {
					continue outer;
				}
			}
			return items.getJSONObject(i);
		}
		return null;
	}

	/** Capital of the user's unpaid bills. */
	static int owed(JSONObject user) throws Exception {
		int owed = 0;
		JSONArray bills = list(user, "bills");
		for (int i = 0; i < bills.length(); i++) {
			owed += bills.getJSONObject(i).getString("repayStatus").equals("0") ? bills.getJSONObject(i).getInt("loanCapital") : 0;
		}
		return owed;
	}

	/** The user's credit limit: the record's "creditAmount" when the review set one, else MAX. */
	static int limit(JSONObject user) {
		return (int) Double.parseDouble(user.optString("creditAmount", String.valueOf(MAX)));
	}

	/** The credit left: the limit less the capital owed. */
	static int credit(JSONObject user) throws Exception {
		return limit(user) - owed(user);
	}

	/** One method that needs the signed-in user. */
	private interface UserMethod {
		Object answer(JSONObject user, StubServer.Request r) throws Exception;
	}

	private static void put(String name, UserMethod m) {
		StubServer.METHODS.put(name, r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			synchronized (user) {
				return String.valueOf(m.answer(user, r));
			}
		});
	}

	static void register() {
		StubServer.METHODS.put("AppBankController.bankSelect", r -> {
			JSONArray banks = new JSONArray();
			for (String[] b : BANKS) {
				banks.put(new JSONObject().put("bankId", b[0]).put("bankName", b[1]));
			}
			return banks;
		});
		// the card, or null
		put("AppBankController.bankList", (user, r) -> user.opt("bank"));
		// a new card (bank by sysBankId or bankName), unsigned until the agreement comes back; answers
		// the signing data for the payment service, or nothing when the card is not taken
		put("AppBankController.bankEdit", (user, r) -> {
			String account = r.get("bankAccount");
			String[] bank = null;
			for (String[] b : BANKS) {
				bank = b[0].equals(r.get("sysBankId")) || b[1].equals(r.get("bankName")) ? b : bank;
			}
			if (bank == null || account == null || !account.matches("\\d{12,19}")) {
				return new JSONObject();
			}
			JSONObject old = user.optJSONObject("bank"), card = new JSONObject().put("bankCode", bank[0]).put("bankName", bank[1])
					.put("bankAccount", account).put("bankPhone", r.fields.getOrDefault("bankPhone", "")).put("bankSign", "0");
			// the card already signed keeps its agreement
			if (old != null && account.equals(old.optString("bankAccount")) && old.has("noAgree")) {
				card.put("bankSign", old.get("bankSign")).put("noAgree", old.get("noAgree"));
			}
			user.put("bank", card);
			return new JSONObject().put("user_id", user.get("customerNo")).put("no_order", "SG" + next())
					.put("card_no", account).put("bank_code", bank[0]);
		});
		put("AppBankController.signCallBack", (user, r) -> {
			JSONObject card = user.optJSONObject("bank");
			if (card == null || r.get("noAgree") == null || r.get("noAgree").isEmpty()) {
				return fail("未绑定银行卡");
			}
			return card.put("bankSign", "1").put("noAgree", r.get("noAgree"));
		});
		put("AppBillController.unrepaidList", (user, r) -> {
			JSONArray bills = list(user, "bills"), unpaid = new JSONArray();
			for (int i = 0; i < bills.length(); i++) {
				if (bills.getJSONObject(i).getString("repayStatus").equals("0")) {
					unpaid.put(bill(bills.getJSONObject(i)));
				}
			}
			return unpaid;
		});
		// the loan records
		put("AppBillController.repaidList", (user, r) -> list(user, "loans"));
		put("AppBillController.repayDetail", (user, r) -> {
			JSONObject b = find(list(user, "bills"), "repayNo", String.valueOf(r.get("repayNo")));
			if (b == null) {
				return fail("账单不存在");
			}
			JSONObject detail = bill(b), loan = find(list(user, "loans"), "loanNo", b.getString("loanNo"));
			for (String k : new String[] {"loanMoney", "dueTime", "dueUnit", "applyTime"}) {
				detail.put(k, loan.get(k));
			}
			return detail.put("bankAccount", user.has("bank") ? user.getJSONObject("bank").getString("bankAccount") : "");
		});
		// the payment order of an unpaid bill (paid with the card's agreement); the payment service
		// reports the payment to notify_url
		put("AppBillController.repayApply", (user, r) -> {
			JSONObject b = find(list(user, "bills"), "repayNo", String.valueOf(r.get("repayNo")));
			JSONObject card = user.optJSONObject("bank");
			if (b == null || !b.getString("repayStatus").equals("0") || card == null || !card.has("noAgree")) {
				return new JSONObject();
			}
			JSONObject due = bill(b);
			return new JSONObject().put("user_id", user.get("customerNo")).put("no_order", b.get("repayNo")).put("no_agree", card.get("noAgree"))
					.put("money_order", due.getInt("loanCapital") + due.getInt("loanInterest") + due.getInt("loanLatefee"))
					.put("notify_url", r.base + "/llpay/repayNotify.do");
		});
		StubServer.METHODS.put("repayNotify.do", r -> {
			for (JSONObject user : State.users.values()) {
				synchronized (user) {
					JSONObject b = user.has("bills") ? find(user.getJSONArray("bills"), "repayNo", String.valueOf(r.get("no_order"))) : null;
					if (b != null && "SUCCESS".equals(r.get("result_pay")) && b.getString("repayStatus").equals("0")) {
						JSONObject due = bill(b);
						b.put("repayCaptital", due.get("loanCapital")).put("repayInterest", due.get("loanInterest")).put("repayLatefee", due.get("loanLatefee"))
								.put("loanCapital", 0).put("loanInterest", 0).put("repayStatus", "2");
						// a loan is repaid with its last bill
						if (find(list(user, "bills"), "loanNo", b.getString("loanNo"), "repayStatus", "0") == null) {
							find(list(user, "loans"), "loanNo", b.getString("loanNo")).put("repayStatus", "2");
						}
						return new JSONObject().put("ret_code", "0000");
					}
				}
			}
			return new JSONObject().put("ret_code", "9999");
		});
		put("AppBorrowController.borrowSelect", (user, r) -> {
			JSONArray money = new JSONArray(), terms = new JSONArray();
			for (int m = MIN; m <= Math.min(MAX, credit(user)); m += STEP) {
				money.put(new JSONObject().put("loan_money_value", m + ".00"));
			}
			for (int t : TERMS) {
				terms.put(new JSONObject().put("due_time_value", String.valueOf(t)));
			}
			return new JSONObject().put("due_unit", "2").put("loan_money", money).put("due_time", terms);
		});
		put("AppBorrowController.borrowCoupons", (user, r) -> list(user, "coupons"));
		put("AppBorrowController.borrowComputer", (user, r) -> {
			int money = (int) Double.parseDouble(r.get("loanMoney")), months = Integer.parseInt(r.get("dueTime"));
			int days = r.get("couponDay") == null ? 0 : Integer.parseInt(r.get("couponDay"));
			int[] f = fees(money, months, days);
			return new JSONObject().put("interest", f[0]).put("manageFee", f[1]).put("authFee", f[2]).put("repays", plan(money, months, days));
		});
		// granted at once to a certified, approved user with a signed card, within the credit left
		put("AppBorrowController.borrowApply", (user, r) -> {
			JSONObject card = user.optJSONObject("bank");
			if (!State.certified(user) || !"2".equals(user.optString("creditState"))) {
				return fail("额度未审批");
			} else if (card == null || !card.optString("bankSign").equals("1")) {
				return fail("请先绑定银行卡");
			}
			int money = (int) Double.parseDouble(r.get("loanMoney")), months = Integer.parseInt(r.get("dueTime"));
			if (money < MIN || money % STEP != 0 || money > Math.min(MAX, credit(user)) || !"2".equals(r.get("dueUnit"))
					|| java.util.Arrays.stream(TERMS).noneMatch(t -> t == months)) {
				return fail("借款金额或期限有误");
			}
			int days = 0;
			JSONArray coupons = list(user, "coupons");
			for (int i = 0; i < coupons.length(); i++) {
				if (coupons.getJSONObject(i).getString("couponNo").equals(r.get("couponId"))) {
					days = coupons.getJSONObject(i).getInt("couponValue");
					coupons.remove(i);
					break;
				}
			}
			return lend(user, money, months, days);
		});
		StubServer.METHODS.put("getSliderImages.do", r -> {
			synchronized (Money.class) {
				JSONArray data = new JSONArray();
				for (int i = 0; i < banners.length(); i++) {
					data.put(new JSONObject(banners.getJSONObject(i).toString()).put("attachmentValue", r.base + "/main/banner/" + i + ".png"));
				}
				return new JSONObject().put("data", data);
			}
		});
		// a plain placeholder picture for each banner
		StubServer.mount("/main/banner/", ex -> {
			BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(0xFE7109));
			g.fillRect(0, 0, 64, 24);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			StubServer.send(ex, 200, png.toByteArray());
		});
		// the one-month products of the home page: fees and the range of the risk fee
		StubServer.METHODS.put("getProductList.do", r -> {
			JSONArray data = new JSONArray();
			for (int m = MIN; m <= MAX; m += STEP) {
				int[] f = fees(m, 1, 0);
				data.put(new JSONObject().put("money", m).put("interest", f[0]).put("accountFee", f[1]).put("riskFee", f[2])
						.put("riskRange", "[" + f[2] + "," + m * 19 / 100 + "]"));
			}
			return new JSONObject().put("data", data);
		});
	}
}
