/*
 * Shows one user offer handed in through intent extras: the offer itself, plus an optional
 * restaurant and an optional ticket. The screen fills the restaurant header, reward name,
 * expiration and description, then picks one of three redemption paths from the reward type and
 * from whether a ticket or counter auto-redeem is present. A confirmed redemption runs
 * RedeemRewardTask, which calls the server's redeem endpoint off the UI thread and shares the
 * progressDialog field with onDestroy. On success, showSuccessView swaps the redemption block for
 * the success block and sends a local "updateOffersForUser" broadcast so the offers list reloads.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardRedemption;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapper;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapperWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UserOfferDetailActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous listeners and the inner task can build dialogs
     * and intents.
     */
    private Context context;
    private LinearLayout restaurantNameLayout;
    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private String rewardDescription;
    private Restaurant restaurant;
    private Reward reward;
    private UserOffer userOffer;
    private Integer rewardPoints;
    private Ticket currentTicket;
    /**
     * Filled from the server response only when a redemption succeeds.
     */
    private RewardRedemption redemption;
    /**
     * Hidden in onCreate and shown with the success message by showSuccessView.
     */
    TextView balanceMessageTextView;

    /**
     * Holds the redeem controls; showSuccessView removes it so the same reward cannot be submitted
     * again from this screen.
     */
    RelativeLayout redemptionBlock;
    RelativeLayout successBlock;
    TextView successDateTextView;

    /**
     * Kept as a field, not a local, so both the task and onDestroy can dismiss the same dialog.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_offer_detail);
        context = this;

        // get parameters passed in
        Intent intent = getIntent();
        // Restaurant and ticket may be absent and are null-checked below, but userOffer is
        // dereferenced right away, so callers must always pass it.
        restaurant = (Restaurant)intent.getSerializableExtra("restaurant");
        userOffer = (UserOffer)intent.getSerializableExtra("userOffer");
        currentTicket = (Ticket)intent.getSerializableExtra("ticket");

        rewardDescription = userOffer.getOffer().getReward().getDescription();
        reward = userOffer.getOffer().getReward();


        getSupportActionBar().setTitle("Offer Details");

        restaurantNameTextView = (TextView) findViewById(R.id.restaurantNameTextView);
        restaurantAddressTextView = (TextView) findViewById(R.id.restaurantAddressTextView);
        restaurantNameLayout = (LinearLayout)findViewById(R.id.restaurantNameLayout);
        if (restaurant != null) {
            restaurantNameTextView.setText(restaurant.getName());
            // Built as "address - city, state", for example "12 Main St - Springfield, IL".
            String address = restaurant.getAddress1() + " - " + restaurant.getCityName() + ", " + restaurant.getState();
            restaurantAddressTextView.setText(address);
        } else {
            // INVISIBLE rather than GONE, so the header keeps its space in the layout.
            restaurantNameTextView.setVisibility(View.INVISIBLE);
            restaurantAddressTextView.setVisibility(View.INVISIBLE);
            restaurantNameLayout.setVisibility(View.INVISIBLE);
        }


        TextView rewardNameTextView = (TextView)findViewById(R.id.rewardNameTextView);
        rewardNameTextView.setText(userOffer.getOffer().getReward().getName());

        TextView expirationTextView = (TextView)findViewById(R.id.expirationTextView);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");


        String expirationString = "";
        // A null expiration leaves the text empty; otherwise the date shows as
        // month/day/four-digit year inside "(Expires ...)".
        if (userOffer.getExpirationDate() != null) {
            expirationString = "(Expires " + sdf.format(userOffer.getExpirationDate()) + ")";
        }
        expirationTextView.setText(expirationString);


        TextView rewardDescriptionTextView = (TextView)findViewById(R.id.rewardDescriptionTextView);
        rewardDescriptionTextView.setText(rewardDescription);

        TextView redemptionDescriptionTextView = (TextView)findViewById(R.id.redemptionDescriptionTextView);

        successDateTextView = (TextView)findViewById(R.id.successDateTextView);

        balanceMessageTextView = (TextView)findViewById(R.id.balanceMessageTextView);
        balanceMessageTextView.setVisibility(View.INVISIBLE);

        redemptionBlock = (RelativeLayout)findViewById(R.id.redemptionBlock);
        successBlock = (RelativeLayout)findViewById(R.id.successBlock);
        // GONE so the success area takes no space until showSuccessView reveals it.
        successBlock.setVisibility(View.GONE);

        Button submitButton = (Button)findViewById(R.id.submitButton);
        Button connectNewCheckButton = (Button)findViewById(R.id.connectNewCheckButton);


        // && binds tighter than ||, so the inner test reads as ticket present OR auto-redeem flag
        // true, and a null flag counts as false. A POS dollar discount with a ticket or
        // auto-redeem redeems directly, one with neither sends the user to join a check, and any
        // other type, including a null type, redeems by showing the server.
        if (reward.getRewardType() != null && reward.getRewardType().getName().equals("POSDOLLARDISCOUNT")) {
            if (currentTicket != null || reward.getIsCounterAutoRedeem() != null && reward.getIsCounterAutoRedeem() == true) {

                redemptionDescriptionTextView.setText("You can redeem this offer simply by tapping the below button. This offer will be applied directly to your check.");
                // Only the submit button stays visible on this path.
                connectNewCheckButton.setVisibility(View.GONE);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With auto-redeem and no ticket the tap confirms too: the redeem call
                        // needs no ticket.
                            new AlertDialog.Builder(context)
                                    .setTitle("Redeem Reward")
                                    .setMessage("You are about to redeem this reward, which cannot be undone.  If your check subtotal is less than the discount being applied, you will forfeit the remainder.  Continue?")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A fresh task is built on every confirmation because
                                            // an AsyncTask instance can be executed only once.
                                            RedeemRewardTask redeemRewardTask = new RedeemRewardTask(reward.getRewardId());
                                            redeemRewardTask.execute();
                                            dialog.cancel();
                                        } })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        } })
                                    .show();
                    }
                });

            } else { // allow user to connect to new check to redeem

                // Without a ticket or auto-redeem the offer cannot be redeemed here, so the submit
                // button is hidden and only the connect button remains.
                redemptionDescriptionTextView.setText("To redeem this offer, tap below to connect to a new check, then tap the offer from the check details view and follow instructions to redeem.");
                submitButton.setVisibility(View.GONE);

                connectNewCheckButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the restaurant is passed on; the new check screen is where the
                        // offer is redeemed afterwards.
                        Intent intent = new Intent(context, JoinCheckActivity.class);
                        intent.putExtra("restaurant", restaurant);
                        startActivity(intent);
                    }
                });
            }
        } else {

            // Non-discount rewards are redeemed in person, so the confirmation below warns the
            // user to be in the restaurant with staff present.
            redemptionDescriptionTextView.setText("You can redeem this reward simply by tapping the below button and showing your server");
            connectNewCheckButton.setVisibility(View.GONE);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Redeem Reward")
                            .setMessage("Please be sure you are in the restaurant and your server or bartender is present.  " +
                                    "You will need to show them the next success screen.  " +
                                    "If you are not in the restaurant, do not tap to redeem as you will lose this reward.")
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with redeeming
                                    RedeemRewardTask redeemRewardTask = new RedeemRewardTask(reward.getRewardId());
                                    // Same request as the discount path; the two paths differ only
                                    // in the warning text.
                                    redeemRewardTask.execute();
                                    dialog.cancel();
                                } })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                } })
                            .show();
                }
            });

        }




    }


    @Override
    protected void onDestroy() {
        // Dismissing here stops a dialog still showing from a running task from outliving the
        // activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showSuccessView() {
        // Gives full weekday, month name, day, four-digit year and 12-hour time, so staff can see
        // when the reward was redeemed.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMMM d, yyyy h:mm a");
        Date date = new Date();
        String dateString = sdf.format(date);
        String message = dateString + "\nREWARD REDEEMED SUCCESSFULLY";
        balanceMessageTextView.setText(message);
        balanceMessageTextView.setTextColor(getResources().getColor(R.color.success_background_color));

        balanceMessageTextView.setVisibility(View.VISIBLE);
        successBlock.setVisibility(View.VISIBLE);
        // Hiding the redemption block after showing the success block leaves only the success
        // state on screen.
        redemptionBlock.setVisibility(View.GONE);

        // hide date for pos dollar discount check reward
        if (reward.getRewardType() != null && reward.getRewardType().getName().equals("POSDOLLARDISCOUNT")) {
            // INVISIBLE keeps the layout spacing while hiding the date for this reward type.
            successDateTextView.setVisibility(View.INVISIBLE);
        }



        // refresh the list of offers for this user
        Intent localIntent = new Intent("updateOffersForUser");
        // UserOffersActivity listens for this action and refetches its list, so the redeemed offer
        // disappears or updates there.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }


    /**
     * Represents an asynchronous data insert to mark a reward as redeemed
     */
    public class RedeemRewardTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Sent as the rewardId query parameter; toString means a null id would throw inside
         * doInBackground and end as a plain failure.
         */
        private final Integer mRewardId;
        /**
         * Set either from the server's error payload or from an HTTP client error, then read by
         * onPostExecute to choose the alert text.
         */
        private com.jalriren.tableup.models.Error errorMessage;

        RedeemRewardTask(Integer rewardId) {
            mRewardId = rewardId;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and replaces any earlier dialog
            // reference held by the activity.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Redeeming...");
            if (progressDialog != null) {
                progressDialog.show();
            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            // Left empty because the URL is fully built by the builder, so there is nothing to
            // expand.
            Map<String, String> uriVariables = new HashMap();

            String baseUrl = getString(R.string.api_url_base);
            final String urlPrefix = getString(R.string.api_url_prefix);
            String url = baseUrl + urlPrefix + "/restaurantRewardMobileAPI/redeemRewardForUser";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("rewardId", mRewardId.toString());
            // The offer id comes from the activity's userOffer, and the reward id from the value
            // given to the constructor.
            builder.queryParam("offerId", userOffer.getOffer().getOfferId().toString());
            // userId is added only when a user is signed in; otherwise the request goes out
            // without it.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            // Lets RestTemplate map the JSON response onto the wrapper classes.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            Log.i("Phil", "Inside calling URL is -- " + builder.build().toUriString());

            try {

                // A null outer or inner wrapper gives false with no message, so the generic alert
                // appears. An error message in the inner wrapper gives false with that message.
                // Otherwise the redemption is stored on the activity and true is returned. An
                // exception here, including a null redemption payload, falls to the generic catch
                // below.
                RewardRedemptionWrapperWrapper redemptionWrapperWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardRedemptionWrapperWrapper.class, uriVariables);
                if (redemptionWrapperWrapper != null) {
                    if (redemptionWrapperWrapper.getRewardRedemptionWrapper() != null) {
                        if (redemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage() != null) {
                            errorMessage = redemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage();
                            return false;
                        } else {
                            RewardRedemptionWrapper redemptionWrapper = redemptionWrapperWrapper.getRewardRedemptionWrapper();
                            redemption = redemptionWrapper.getRewardRedemption().getRedemption();
                            return true;
                        }

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            } catch (HttpClientErrorException e) {
                // Covers 4xx responses: 422 and 404 get fixed texts, and any other 4xx leaves the
                // message null, which again leads to the generic alert.
                errorMessage = new com.jalriren.tableup.models.Error();
                if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
                    errorMessage.setMessage("You are already on the wait list.");
                } else if (e.getStatusCode() == HttpStatus.NOT_FOUND){
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception ex) {
                // Network, parsing and any other failures end here with no message set.
                return false;
            }



        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // stop showing progress dialog if still showing
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Success updates the views directly; only the failure alerts are guarded against a
            // destroyed activity.
            if (success) {
                showSuccessView();
            } else if (!isDestroyed()) {
                // A server-supplied message is shown when there is one, otherwise the generic
                // text; a screen destroyed meanwhile has no window left for the alert.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                } })
                            .show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                } })
                            .show();
                }
            }
        }

        /**
         * Runs instead of onPostExecute if the task is cancelled, so the dialog must be dismissed
         * here as well.
         */
        @Override
        protected void onCancelled() {
            // stop showing progress dialog if still showing
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
