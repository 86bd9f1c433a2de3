/*
 * Builds BankCardAdapter and BankItemAdapter from plain model objects and inflates rows with
 * getView. The card tests check section headers, the card number and the status text; the bank
 * tests check lock and check marks, and StringRowAdapter rows are read the same way. Row views are
 * looked up through the Ids constants from AppResources.
 */
package com.zenbevio.secure.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.view.AppResources.Ids;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card list's sections and notices, and the bank list's locked and checked rows. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * Robolectric's application context, used to inflate adapter rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static BankCard card(String no, String type, String notice) {
		BankCard card = new BankCard();
		card.cardNo = no;
		// The bank name is built from the number, so each card gets a distinct name.
		card.bankName = "银行" + no;
		card.cardType = type;
		card.notice = notice;
		return card;
	}

	private static BankItem item(String bankCode, String cardType, String status) {
		BankItem item = new BankItem();
		// name and bankCode get the same value; the check mark test varies bankCode and cardType.
		item.name = bankCode;
		item.bankCode = bankCode;
		item.cardType = cardType;
		item.status = status;
		return item;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void cardsGoUnderDebitThenCreditHeadersAndTheCurrentCardNoticeWins() {
		BankCard credit = card("6225881111", "3", "维护中");
		BankCard current = card("6222022222", "1", "维护中");
		BankCard plain = card("6222023333", "1", null);
		// The fourth CardSource argument is the card in use. It shares its number and type with
		// current but is a separate object with no notice, so the adapter has to recognise it by
		// its fields rather than by reference.
		BankCardAdapter adapter = new BankCardAdapter(context, new CardSource(null, null, null, card("6222022222", "1", null)));
		adapter.setCards(Arrays.asList(credit, current, plain));

		// Three cards plus two headers. Index 0 is the debit header, 1 and 2 are the type "1"
		// cards, 3 is the credit header and 4 is the type "3" card. The input order is not kept,
		// since credit came first.
		assertEquals(5, adapter.getCount());
		assertEquals("储蓄卡", text(adapter.getView(0, null, null), Ids.sectionTitle).getText().toString());
		assertEquals("信用卡", text(adapter.getView(3, null, null), Ids.sectionTitle).getText().toString());
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		assertEquals(current, adapter.getItemAt(1).card);
		assertEquals(credit, adapter.getItemAt(4).card);

		View row = adapter.getView(1, null, null);
		// The number shows as 尾号 plus the last four digits, 2222 for 6222022222.
		assertEquals("尾号2222", text(row, Ids.cardNumber).getText().toString());
		// current carries a maintenance notice, yet its status reads as the card in use, so that
		// text takes precedence over the notice.
		assertEquals("当前使用的卡", text(row, Ids.cardStatus).getText().toString());
		// Passing row back as convertView checks that a reused view hides the status text when the
		// card has no notice.
		assertEquals(View.GONE, text(adapter.getView(2, row, null), Ids.cardStatus).getVisibility());
		// The credit card's notice is shown as a fixed unavailable text, not the notice itself.
		assertEquals("该卡暂不可用", text(adapter.getView(4, null, null), Ids.cardStatus).getText().toString());

		adapter.setCards(Arrays.asList(plain));
		// One debit card gives one header plus the card, and no credit header is added when there
		// are no credit cards.
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void lockedBanksAreDisabledAndOnlyTheSameTypeAndBankIsChecked() {
		BankItemAdapter adapter = new BankItemAdapter(context);
		adapter.setItems(Arrays.asList(item("01020000", "1", "0"), item("01020000", "3", "0"), item("03080000", "1", "1")));
		// The selection is a new object equal in bankCode, cardType and status to the first row.
		adapter.setSelected(item("01020000", "1", "0"));

		View first = adapter.getView(0, null, null);
		// Only row 0 is checked; row 1 shares the bank code but its type "3" differs.
		assertEquals(View.VISIBLE, first.findViewById(Ids.itemCheck).getVisibility());
		assertEquals(View.GONE, first.findViewById(Ids.itemLock).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(Ids.itemCheck).getVisibility());
		View locked = adapter.getView(2, null, null);
		// Status "1" locks a row: the adapter reports it disabled, the row view itself is disabled
		// and the lock icon shows.
		assertFalse(adapter.isEnabled(2));
		assertFalse(locked.isEnabled());
		assertEquals(View.VISIBLE, locked.findViewById(Ids.itemLock).getVisibility());

		StringRowAdapter rows = new StringRowAdapter(context);
		// Each row array holds a value and a label, and the title shows the second element.
		rows.setRows(new String[][] { { "0", "身份证" } });
		View row = rows.getView(0, null, null);
		assertEquals("身份证", text(row, Ids.itemTitle).getText().toString());
		assertEquals(View.GONE, row.findViewById(Ids.itemLock).getVisibility());
	}
}
