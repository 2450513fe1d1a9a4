package com.jalriren.tableup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick how to pay: one of the saved cards when the menu takes cards, or Cash when
 * it takes cash. The pick goes back to the order review.
 */
public class PaymentMethodsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        Intent intent = getIntent();
        // May be null when no card has been chosen yet.
        final UserCreditCard passedUserCreditCard = (UserCreditCard) intent.getSerializableExtra("selectedUserCreditCard");
        POSMenu posMenu = (POSMenu) intent.getSerializableExtra("posMenu");

        // the cards are the ones the order review has just fetched for the user
        final List<UserCreditCard> userCreditCards = new ArrayList<UserCreditCard>();
        // Cards are listed only when the menu takes them and the user has a saved list.
        if (posMenu.getAllowCreditcards() && User.getCurrentUser(this).getUserCreditCards() != null) {
            userCreditCards.addAll(User.getCurrentUser(this).getUserCreditCards());
        }
        List<String> paymentMethods = new ArrayList<String>();
        // Cards come first in list order, so a row's position equals its card's index in
        // userCreditCards.
        for (UserCreditCard userCreditCard : userCreditCards) {
            paymentMethods.add(userCreditCard.toString());
        }
        // Cash is always the last row, at index userCreditCards.size(). With cash not allowed,
        // every row is a card.
        if (posMenu.getAllowCash()) {
            paymentMethods.add("Cash");
        }

        ListView paymentMethodsListView = (ListView) findViewById(R.id.paymentMethodsListView);
        paymentMethodsListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paymentMethods));
        paymentMethodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the row after the cards is Cash, which keeps the card passed in
                boolean cashSelected = position == userCreditCards.size();
                UserCreditCard userCreditCard = cashSelected ? passedUserCreditCard : userCreditCards.get(position);
                // Cards are compared by token. Picking Cash never counts as a change. Any card
                // counts as a change when none was passed in.
                boolean cardChanged = !cashSelected && (passedUserCreditCard == null || !passedUserCreditCard.getToken().equals(userCreditCard.getToken()));

                Intent result = new Intent();
                result.putExtra("selectedUserCreditCard", userCreditCard);
                result.putExtra("cashSelected", cashSelected);
                result.putExtra("cardChanged", cardChanged);
                // The caller reads all three extras: the card, whether Cash was picked, and
                // whether the card changed.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
