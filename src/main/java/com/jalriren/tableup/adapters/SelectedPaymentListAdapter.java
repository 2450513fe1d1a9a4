package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.UserCreditCard;

import java.util.List;

/**
 * The one payment row of the order review: Cash when cash is selected, else the card, or a
 * prompt to choose a payment method when there is no card. The menu is taken but not needed for
 * that.
 */
public class SelectedPaymentListAdapter extends ArrayAdapter<UserCreditCard> {
    private final int resource;
    /**
     * Fixed when the adapter is made. A new payment choice needs a new adapter.
     */
    private final boolean cashSelected;

    public SelectedPaymentListAdapter(Context context, int resource, POSMenu posMenu, List<UserCreditCard> userCreditCards, boolean cashSelected) {
        super(context, resource, userCreditCards);
        this.resource = resource;
        this.cashSelected = cashSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views get their text reset on every call, so no stale payment label remains.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        }
        UserCreditCard userCreditCard = getItem(position);

        TextView paymentMethodTextView = (TextView) view.findViewById(R.id.paymentMethodTextView);
        // Cash wins even when a card is present, because picking Cash keeps the earlier card in
        // the list.
        if (this.cashSelected) {
            paymentMethodTextView.setText("Cash");
        } else if (userCreditCard != null) {
            paymentMethodTextView.setText(userCreditCard.toString());
        } else {
            paymentMethodTextView.setText("Choose a payment method");
        }
        return view;
    }
}
