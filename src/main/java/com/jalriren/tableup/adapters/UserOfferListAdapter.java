/*
 * Renders each UserOffer into a recycled or newly inflated row, with the reward name and an
 * optional expiry line.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.UserOffer;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A row per offer: the reward's name, and its expiry date when it has one.
 */
public class UserOfferListAdapter extends ArrayAdapter<UserOffer> {
    /**
     * The layout inflated for new rows. It must contain both offerNameTextView and
     * offerExpirationTextView.
     */
    private final int resource;

    public UserOfferListAdapter(Context context, int resource, List<UserOffer> userOffers) {
        super(context, resource, userOffers);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        }
        UserOffer userOffer = getItem(position);

        TextView offerNameTextView = (TextView) view.findViewById(R.id.offerNameTextView);
        // Walks offer to reward to name, so every offer and reward in the list must be non-null.
        offerNameTextView.setText(userOffer.getOffer().getReward().getName());

        TextView offerExpirationTextView = (TextView) view.findViewById(R.id.offerExpirationTextView);
        if (userOffer.getExpirationDate() != null) {
            // Formatted as zero-padded month/day/four-digit year in the device's default time
            // zone. A new formatter is built per row because SimpleDateFormat is not thread-safe
            // to share.
            offerExpirationTextView.setText("Expires " + new SimpleDateFormat("MM/dd/yyyy").format(userOffer.getExpirationDate()));
        } else {
            // Cleared so a recycled row does not keep the previous offer's expiry.
            offerExpirationTextView.setText("");
        }
        return view;
    }
}
