/*
 * Builds the home list from ApplicationSettings' options and renders each row with the settings'
 * fonts and sizes. A tap is dispatched on the option's type: a website opens an ACTION_VIEW
 * intent, and the loyalty option runs LongRunningGetUserOffers. That task calls the static
 * fetchUserOffers, which JoinCheckActivity also uses, and hands the result to UserOffersActivity.
 * Failures go through showProblem, which JoinCheckActivity shares too. The progressDialog field is
 * created in the task's onPreExecute and dismissed in its onPostExecute.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.UserOffersWrapper;

import java.util.ArrayList;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The home screen: one row per application option, in ApplicationSettings' order and fonts. A
 * website option opens its page; the loyalty option fetches the user's offers and lists them.
 * Store locations lead to screens that are not part of this app, so that row does nothing.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Held so the adapter, the listener and the task can reach the activity.
     */
    private Context context;
    /**
     * Replaced by every new task in onPreExecute.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Final so the anonymous adapter can read the fonts each time a row is drawn.
        final ApplicationSettings applicationSettings = ApplicationSettings.getInstance(this);

        ListView optionsListView = (ListView) findViewById(R.id.optionsListView);
        // The adapter keeps the options list that the settings return, so rows appear in that
        // list's order.
        optionsListView.setAdapter(new ArrayAdapter<AppOption>(this, R.layout.app_option_list_item, applicationSettings.getApplicationOptions()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and only a new row is inflated. Every text field is
                // rewritten below so no value from an earlier row is left behind.
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.app_option_list_item, parent, false);
                }
                AppOption appOption = getItem(position);

                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                titleTextView.setText(appOption.getTitle());
                // Titles and descriptions take separate typefaces and sizes, each read from the
                // settings on every draw.
                titleTextView.setTypeface(applicationSettings.getHomeTitleFont());
                titleTextView.setTextSize(applicationSettings.getHomeFontSize());

                TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
                descriptionTextView.setText(appOption.getDescription());
                descriptionTextView.setTypeface(applicationSettings.getHomeDescriptionFont());
                descriptionTextView.setTextSize(applicationSettings.getHomeDescriptionFontSize());
                return view;
            }
        });

        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position, cast back to its option type.
                AppOption appOption = (AppOption) parent.getItemAtPosition(position);
                if (appOption.getType() == AppOption.AppOptionType.AppOptionTypeWebSite) {
                    // The URL comes from the four-argument constructor, so only website options
                    // are expected to reach this branch.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appOption.getUrl())));
                } else if (appOption.getType() == AppOption.AppOptionType.AppOptionTypeLoyalty) {
                    // A new task for each tap, since a task runs only once.
                    new LongRunningGetUserOffers().execute();
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's offers in this app's restaurant group, as UserOffersActivity
     * does after a redemption. Runs off the main thread; throws when the call fails.
     */
    static ArrayList<UserOffer> fetchUserOffers(Context context) {
        // Must be called off the main thread because the call below blocks on the network.
        String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) + "/offerMobileAPI/listByUser";
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
        // The group id comes from a string resource, so each build of the app queries its own
        // restaurant group.
        builder.queryParam("restaurantGroupId", context.getString(R.string.group_id));
        builder.queryParam("userId", User.getCurrentUser(context).getUserId());

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // RestTemplate's default error handling throws on 4xx and 5xx statuses. Callers therefore
        // catch exceptions instead of checking for a null list.
        return restTemplate.getForObject(builder.build().toUriString(), UserOffersWrapper.class).getUserOffers();
    }

    /**
     * The alert that the screens show when a call to the server fails.
     */
    static void showProblem(Context context, String message) {
        // A null listener on OK makes the button simply close the alert.
        new AlertDialog.Builder(context)
                .setTitle("There was a problem")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Fetches the user's offers, then lists them with no restaurant.
     */
    private class LongRunningGetUserOffers extends AsyncTask<Void, Void, ArrayList<UserOffer>> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching offers...");
            progressDialog.show();
        }

        @Override
        protected ArrayList<UserOffer> doInBackground(Void... params) {
            try {
                // Any failure is turned into null, which onPostExecute takes as the failure
                // signal.
                return fetchUserOffers(context);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<UserOffer> userOffers) {
            progressDialog.dismiss();
            // An empty list still counts as success and opens the offers screen. Only null shows
            // the alert.
            if (userOffers != null) {
                Intent intent = new Intent(context, UserOffersActivity.class);
                // No restaurant or ticket extras are added, unlike the join-check path.
                intent.putExtra("userOffers", userOffers);
                startActivity(intent);
            } else {
                showProblem(context, "Something went wrong.  Please try again.");
            }
        }
    }
}
