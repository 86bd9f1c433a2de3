/*
 * Feeds a list view with the user's bank cards, grouped into a debit section and a credit section,
 * each under a title row. setCards flattens the cards into one list of CardItem entries in which a
 * non-empty header marks a title row with a null card. getItemViewType, getView and isEnabled all
 * tell the two row kinds apart by that header. Card rows show the bank name, a formatted tail of
 * the card number, and a status line chosen from the CardSource's selected card or the card's own
 * notice.
 */
package com.zenbevio.secure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbevio.secure.view.AppResources;
import com.zenbevio.secure.view.BankCardView;
import com.zenbevio.secure.view.SectionTitleView;
import com.zenbevio.secure.util.CardFormatter;
import com.zenbevio.secure.util.CardRules;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.CardSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BankCardAdapter extends BaseAdapter {

	/**
	 * Holds CardItem objects in display order, with title rows and card rows mixed, and is rebuilt
	 * by setCards.
	 */
	private List items;

	private Context context;

	/**
	 * May be null, and then no card is marked as current.
	 */
	private CardSource cardSource;

	public BankCardAdapter(Context context, CardSource cardSource) {
		this.items = new ArrayList();

		this.context = context;
		this.cardSource = cardSource;
	}

	private String formatCardNumber(BankCard card) {
		String tail = CardFormatter.cardTail(card.cardNo);

		// CardFormatter supplies the tail, which is placed into the shared template using the
		// default locale.
		return String.format(Locale.getDefault(), AppResources.Strings.cardTailFormat, tail);
	}

	private void bindCard(BankCardHolder holder, CardItem item) {
		BankCard card = item.card;

		holder.nameView.setText(card.bankName);
		holder.numberView.setText(formatCardNumber(card));

		// The current-card notice takes precedence over the card's own notice, so at most one
		// status text shows. With neither, the view is GONE and the row collapses.
		if ((this.cardSource != null)
				&& (CardRules.isSameCard(this.cardSource.getSelectedCard(), card))) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(AppResources.Strings.currentCardNotice);
		} else if (CardRules.hasNotice(card)) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(AppResources.Strings.cardNotice);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
	}

	private void bindTitle(SectionHolder holder, CardItem item) {
		holder.titleView.setText(item.header);
	}

	public CardItem getItemAt(int pos) {
		return (CardItem) this.items.get(pos);
	}

	/**
	 * A cardType of "1" goes to the debit group and any other value goes to credit, so cardType
	 * must be non-null. Types [2,1,1] give: debit header, card 2, card 3, credit header, card 1.
	 * Order within a group is kept, and an empty group gets no header.
	 */
	public void setCards(List cards) {
		this.items.clear();

		List dCards = new ArrayList();
		List cCards = new ArrayList();
		for (int i = 0; i < cards.size(); i++) {
			BankCard card = (BankCard) cards.get(i);

			if (card.cardType.equals("1"))
				dCards.add(new CardItem("", card));
			else {
				cCards.add(new CardItem("", card));
			}
		}

		if (dCards.size() != 0) {
			this.items.add(new CardItem(AppResources.Strings.debitCardHeader, null));
			this.items.addAll(dCards);
		}

		if (cCards.size() != 0) {
			this.items.add(new CardItem(AppResources.Strings.creditCardHeader, null));
			this.items.addAll(cCards);
		}
		// addAll has already copied the references into items, so clearing the temporary lists
		// leaves items intact.
		dCards.clear();
		cCards.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// Title rows are type 0 and card rows type 1, and both must stay below getViewTypeCount's
		// 2.
		return TextUtils.isEmpty(getItemAt(position).header) ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CardItem item = getItemAt(position);
		View view = convertView;

		if (TextUtils.isEmpty(item.header)) {
			BankCardHolder holder;
			// A recycled view may belong to the other row kind, so it is reused only when its tag
			// is the matching holder type.
			if ((convertView == null)
					|| (convertView.getTag() == null)
					|| (!(convertView.getTag() instanceof BankCardHolder))) {
				view = new BankCardView(this.context);
				holder = new BankCardHolder(view);

				view.setTag(holder);
			} else {
				holder = (BankCardHolder) view.getTag();
			}

			bindCard(holder, item);
		} else {
			SectionHolder holder;
			if ((convertView == null)
					|| (convertView.getTag() == null)
					|| (!(convertView.getTag() instanceof SectionHolder))) {
				view = new SectionTitleView(this.context);

				holder = new SectionHolder(view);
				view.setTag(holder);
			} else {
				holder = (SectionHolder) view.getTag();
			}

			bindTitle(holder, item);
		}
		return view;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public boolean isEnabled(int position) {
		// Title rows carry a null card, which makes them not clickable.
		return getItemAt(position).card != null;
	}

	/**
	 * Card rows use an empty header, and title rows use a null card.
	 */
	public class CardItem {
		public BankCard card;

		public String header;

		public CardItem(String header, BankCard card) {
			this.header = header;
			this.card = card;
		}
	}

	/**
	 * Caches the child lookups so that recycled rows skip findViewById.
	 */
	class BankCardHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView statusView;

		public BankCardHolder(View v) {
			this.nameView = ((TextView) v.findViewById(AppResources.Ids.cardName));
			this.numberView = ((TextView) v.findViewById(AppResources.Ids.cardNumber));

			this.statusView = ((TextView) v.findViewById(AppResources.Ids.cardStatus));
		}
	}

	class SectionHolder {
		public TextView titleView;

		public SectionHolder(View v) {
			this.titleView = ((TextView) v.findViewById(AppResources.Ids.sectionTitle));
		}
	}
}
