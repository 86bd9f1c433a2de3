/*
 * Each test feeds ValidateUtil and StringUtils inputs on both sides of a rule and asserts the
 * exact result. It checks mask and format outputs character for character, and the paged JSON
 * helpers by the length and order of the arrays they build.
 */
package com.mivelio.qianshiye.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.junit.Test;

/** The input rules the forms rest on (phone, ID, password) and the money and list formatting. */
public class UtilsRulesTest {

	@Test
	public void phoneNumbersAreElevenDigitsFromOneAndMaskedInTheMiddle() {
		assertTrue(ValidateUtil.isMobileNO("13812345678"));
		// Ten digits fails on length; the next case fails only on its first digit.
		assertFalse(ValidateUtil.isMobileNO("1381234567"));
		assertFalse(ValidateUtil.isMobileNO("23812345678"));
		assertFalse(ValidateUtil.isMobileNO(""));
		assertFalse(ValidateUtil.isMobileNO(null));
		assertEquals("138****5678", ValidateUtil.replacePhone("13812345678"));
		// Numbers shorter than eleven digits come back unmasked.
		assertEquals("1381234", ValidateUtil.replacePhone("1381234"));
		assertTrue(StringUtils.isMobileNO("15812345678"));
		// StringUtils has its own rule: 158 passes, 178 fails.
		assertFalse(StringUtils.isMobileNO("17812345678"));
	}

	@Test
	public void idNumbersAndTheirMasks() {
		assertTrue(ValidateUtil.isCardId("11010519491231002X"));
		// The 15-digit form passes as well as the 18-digit one ending in X; 16 digits fails.
		assertTrue(ValidateUtil.isCardId("110105491231002"));
		assertFalse(ValidateUtil.isCardId("1101051949123100"));
		// The first six and the last four characters are kept, with eight stars between them: 6 +
		// 8 + 4 = 18.
		assertEquals("110105********002X", ValidateUtil.replaceCardID("11010519491231002X"));
		// The first character is kept, and each following character becomes one star.
		assertEquals("张**", ValidateUtil.replaceRealName("张小明"));
		assertTrue(ValidateUtil.isNumber("2024"));
		assertFalse(ValidateUtil.isNumber("20a4"));
	}

	@Test
	public void passwordRules() {
		assertTrue(ValidateUtil.isNotAllowPassWord("12345"));
		assertFalse(ValidateUtil.isNotAllowPassWord("abc123"));
		assertTrue(StringUtils.isPasswordLength("abcdef"));
		// Six characters pass; seventeen are over the limit.
		assertFalse(StringUtils.isPasswordLength("abcdefghijklmnopq"));
		assertTrue(StringUtils.isPasswordSame("111111"));
		// the first character is taken as it is, not as a pattern
		assertTrue(StringUtils.isPasswordSame("******"));
		assertFalse(StringUtils.isPasswordSame(".bc123"));
		assertFalse(StringUtils.isPasswordContinuous("123456"));
		// As coded, the ascending run 123456 gives false and 135790 gives true.
		assertTrue(StringUtils.isPasswordContinuous("135790"));
		assertTrue(StringUtils.isAuthCode("123456"));
		assertFalse(StringUtils.isAuthCode("12345a"));
	}

	@Test
	public void moneyAndNumbersFormat() {
		// Money loses its fraction by rounding: 1234567.8 becomes 1234568, then grouped by threes.
		assertEquals("1,234,568", ValidateUtil.replaceMoney(new BigDecimal("1234567.8")));
		assertEquals("1,234,567.89", StringUtils.threeComma("1234567.89"));
		assertEquals("12.5", StringUtils.subZeroAndDot("12.500"));
		assertEquals("3", StringUtils.subZeroAndDot("3.000"));
		assertEquals(new BigDecimal("2.35"), StringUtils.parseDouble("2.345"));
		// The exact binary value of 1.005 lies just below it, so the result 1.01 shows the
		// rounding works from the number's decimal form.
		assertEquals(new BigDecimal("1.01"), StringUtils.parseDouble(1.005));
		// NaN gives 0.00 instead of throwing.
		assertEquals(new BigDecimal("0.00"), StringUtils.parseDouble(Double.NaN));
		// The last five digits of the card number.
		assertEquals("67890", ValidateUtil.getBankLast("6222021234567890"));
	}

	@Test
	public void pagedJsonIsAppendedAfterTheItemsAlreadyShown() throws Exception {
		// Numbered keys become array items; "count" is not an item, so this array has one.
		JSONArray shown = StringUtils.parseJson2Array("{\"count\":\"3\",\"0\":{\"id\":1}}");
		// Items are appended in key order: "0" (id 2) before "1" (id 3), whatever the text order,
		// after the one already shown.
		JSONArray all = StringUtils.putObject2Array(shown, "{\"1\":{\"id\":3},\"0\":{\"id\":2}}");
		assertEquals(3, all.length());
		assertEquals(2, all.getJSONObject(1).getInt("id"));
		assertEquals(3, all.getJSONObject(2).getInt("id"));
		// The text "null" counts as empty.
		assertFalse(StringUtils.isNotEmpty("null"));
		// Joining two one-item arrays gives two items.
		assertEquals(2, StringUtils.joinJSONArray(StringUtils.parseString2Array("[{}]"), new JSONArray("[{}]")).length());
	}
}
