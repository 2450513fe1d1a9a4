/*
 * Shows the offers list handed in through the intent, under a header with the restaurant's name
 * and address, and opens UserOfferDetailActivity for a tapped offer along with the restaurant and
 * ticket. A local receiver for "updateOffersForUser", registered in onCreate and removed in
 * onDestroy, starts LongRunningGetUserOffers on each broadcast. That task fetches the signed-in
 * user's offers for the configured group, replaces the userOffers field in the background, and
 * rebuilds the adapter on the UI thread.
 */
package com.jalriren.tableup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.adapters.UserOfferListAdapter;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.UserOffersWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UserOffersActivity extends AppCompatActivity {

    private Context context;

    private LinearLayout restaurantNameLayout;
    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private Restaurant restaurant;

    private ListView userOffersListView;
    private UserOfferListAdapter userOfferListAdapter;
    /**
     * Starts as the list from the intent and is replaced by each successful background fetch.
     */
    private List<UserOffer> userOffers;
    private Ticket ticket;

    private ProgressDialog progressDialog;

    /**
     * Runs on the main thread; each broadcast starts a separate fetch, so several tasks can be
     * running at once.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LongRunningGetUserOffers().execute();
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_offers);
        context = this;

        // get parameters passed in
        Intent intent = getIntent();
        restaurant = (Restaurant)intent.getSerializableExtra("restaurant");
        ticket = (Ticket)intent.getSerializableExtra("ticket");
        // Unchecked cast: the extra must be a serialized ArrayList of UserOffer.
        userOffers = (ArrayList<UserOffer>)intent.getSerializableExtra("userOffers");

        userOffersListView = (ListView)findViewById(R.id.userOffersListView);

        // add header view for restaurant information
        ViewGroup viewHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.user_offers_header, userOffersListView, false);
        // Passing false makes the header unselectable, and it takes position 0, so adapter items
        // start at list position 1.
        userOffersListView.addHeaderView(viewHeader, null, false);

        // These views sit in the header inflated above, which is already attached to the list, so
        // the activity lookup finds them.
        restaurantNameTextView = (TextView) findViewById(R.id.restaurantNameTextView);
        restaurantAddressTextView = (TextView) findViewById(R.id.restaurantAddressTextView);
        restaurantNameLayout = (LinearLayout)findViewById(R.id.restaurantNameLayout);
        if (restaurant != null) {
            restaurantNameTextView.setText(restaurant.getName());
            String address = restaurant.getAddress1() + " - " + restaurant.getCityName() + ", " + restaurant.getState();
            restaurantAddressTextView.setText(address);
        } else {
            restaurantNameTextView.setVisibility(View.INVISIBLE);
            restaurantAddressTextView.setVisibility(View.INVISIBLE);
            restaurantNameLayout.setVisibility(View.INVISIBLE);
        }

        // The adapter is built on the initial list; a refresh swaps in a new adapter instead of
        // changing this one.
        userOfferListAdapter = new UserOfferListAdapter(this, R.layout.user_offer_list_item, userOffers);
        userOffersListView.setAdapter(userOfferListAdapter);

        userOffersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Subtracts the header row. For example, list position 1 maps to adapter item 0.
                // Position 0 never reaches here because the header is not selectable.
                final UserOffer userOffer = userOfferListAdapter.getItem(position - 1);

                // launch details view for the selected offer
                Intent intent = new Intent(context, UserOfferDetailActivity.class);
                intent.putExtra("userOffer", userOffer);
                intent.putExtra("restaurant", restaurant);
                // The ticket may be null; the detail screen uses it to choose its redemption path.
                intent.putExtra("ticket", ticket);
                startActivity(intent);

            }

        });


        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("updateOffersForUser"));

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Pairs with the registration in onCreate so broadcasts stop reaching a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Represents an asynchronous call to fetch the user's offers in background
     */
    private class LongRunningGetUserOffers extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, String> uriVariables = new HashMap();

            String baseUrl = getString(R.string.api_url_base);
            final String urlPrefix = getString(R.string.api_url_prefix);
            String url = baseUrl + urlPrefix + "/offerMobileAPI/listByUser";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // The group id comes from resources, so the list is limited to one restaurant group.
            builder.queryParam("restaurantGroupId", getString(R.string.group_id));
            // With no signed-in user no request is made and the task still reports success;
            // onPostExecute then rechecks the user and leaves the list unchanged.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());

                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                Log.i("Phil", "Inside calling URL is -- " + builder.build().toUriString());

                try {
                    UserOffersWrapper userOffersWrapper = restTemplate.getForObject(builder.build().toUriString(), UserOffersWrapper.class, uriVariables);
                    if (userOffersWrapper != null) {
                        // Written from the background thread and read in onPostExecute, which runs
                        // after doInBackground returns.
                        userOffers = userOffersWrapper.getUserOffers();
                        return true;
                    } else {
                        return false;
                    }

                } catch (Exception ex) {
                    // Any failure is printed and returned as false, which leaves the current list
                    // on screen without an alert.
                    System.out.println(ex.getMessage());
                    return false;
                }
            }

            // no signed-in user: nothing to fetch
            return true;

        }

        @Override
        protected void onPreExecute() {
            // Creates a new dialog for each run and overwrites the field, so onDestroy dismisses
            // only the most recent one.
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching offers...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // stop showing progress dialog if still showing
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                // A new adapter is set because the list object itself was replaced, and the
                // rebuild needs a user with a non-null id.
                if (User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId() != null) {
                    userOfferListAdapter = new UserOfferListAdapter(context, R.layout.user_offer_list_item, userOffers);
                    userOffersListView.setAdapter(userOfferListAdapter);
                }
            }
        }

    }


}
