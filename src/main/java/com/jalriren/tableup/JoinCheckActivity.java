/*
 * Reads a check number, checks that it is not blank, and runs JoinCheckTask. The task sends a GET
 * request to join the check, then fetches the user's offers in the same background run. On success
 * it opens UserOffersActivity with the restaurant, ticket and offers; on failure it shows
 * MainActivity's problem alert. The activity's progressDialog field is shown in onPreExecute and
 * dismissed in onPostExecute. The task's own fields are filled on the background thread and read
 * only after doInBackground returns.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.TicketWrapper;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Connects the signed-in user to an open check by the check's number (at the restaurant, when one
 * is given), then lists the user's offers against that check so that a tapped offer is redeemed on it.
 */
public class JoinCheckActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listener and the task can build dialogs, read string resources and
     * look up the current user.
     */
    private Context context;
    /**
     * Null when the caller passes no restaurant. The request then omits restaurantId, the
     * not-found message drops "at this restaurant", and null is passed on to the next screen.
     */
    private Restaurant restaurant;
    private EditText checkNumberEditText;
    /**
     * Each task replaces this dialog in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_check);
        context = this;

        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        checkNumberEditText = (EditText) findViewById(R.id.checkNumberEditText);

        Button joinCheckButton = (Button) findViewById(R.id.joinCheckButton);
        joinCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes an entry of spaces count as empty. For example, "  42 " is sent
                // as "42".
                String checkNumber = checkNumberEditText.getText().toString().trim();
                if (checkNumber.length() == 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("Check Number Required")
                            .setMessage("Please enter the number printed on your check.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    // A fresh task is made for each tap, because an AsyncTask instance can only be
                    // executed once.
                    new JoinCheckTask(checkNumber).execute();
                }
            }
        });
    }

    /**
     * Joins the check on the server, then fetches the user's offers to list against it.
     */
    private class JoinCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured at tap time, so later edits to the text field do not change this request.
         */
        private final String checkNumber;
        private Ticket ticket;
        private ArrayList<UserOffer> userOffers;
        /**
         * Stays null unless the server answers 404, and null makes onPostExecute fall back to the
         * generic message.
         */
        private String errorMessage;

        JoinCheckTask(String checkNumber) {
            this.checkNumber = checkNumber;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Connecting to your check...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The endpoint is the two resource strings followed by the join path.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "ticketMobileAPI/joinCheck";
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            if (restaurant != null) {
                // Query parameters are added in this order. For example, restaurant 7, check "42"
                // and user 15 give "...joinCheck?restaurantId=7&checkNumber=42&userId=15".
                builder.queryParam("restaurantId", restaurant.getRestaurantId());
            }
            builder.queryParam("checkNumber", checkNumber);
            builder.queryParam("userId", User.getCurrentUser(context).getUserId());

            RestTemplate restTemplate = new RestTemplate();
            // Adds Jackson so the JSON body can be mapped onto TicketWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                // The ticket is joined first and the offers are fetched second. If the offers call
                // throws, the task reports failure even though the join call returned.
                ticket = restTemplate.getForObject(builder.build().toUriString(), TicketWrapper.class).getTicket();
                userOffers = MainActivity.fetchUserOffers(context);
                return true;
            } catch (HttpClientErrorException e) {
                // Only a 404 gets its own message. Other 4xx statuses return false with
                // errorMessage still null.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    // For example, check "42" with a restaurant gives "There is no open check with
                    // the number 42 at this restaurant."
                    errorMessage = "There is no open check with the number " + checkNumber + (restaurant != null ? " at this restaurant." : ".");
                }
                return false;
            } catch (Exception ex) {
                // Server errors, network failures and parse failures are printed and reported only
                // as the generic failure.
                System.out.println(ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismissed before either branch so the dialog does not stay over the next screen or
            // the alert.
            progressDialog.dismiss();
            if (success) {
                Intent intent = new Intent(context, UserOffersActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("ticket", ticket);
                intent.putExtra("userOffers", userOffers);
                startActivity(intent);
            } else {
                MainActivity.showProblem(context, errorMessage != null ? errorMessage : "Something went wrong.  Please try again.");
            }
        }
    }
}
