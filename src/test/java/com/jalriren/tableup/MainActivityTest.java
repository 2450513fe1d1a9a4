/*
 * Checks the home screen as launched from its manifest entry. The option list must show six titled
 * rows in the settings' fonts and sizes. Options at positions 2 through 5 must open their https
 * addresses in a view intent. The first option must fetch the signed-in user's offers from the
 * sample backend and open the offers screen with them. A refused fetch must show an alert instead.
 * Each test starts from BackendTestCase's setup, so the sample backend is running and the sample
 * user is signed in.
 */
package com.jalriren.tableup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.UserOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest extends BackendTestCase {

    /** The home as Android starts it: the launcher intent that the manifest declares. */
    private MainActivity launchHome() {
        // Resolving through the package manager makes these tests fail if the manifest stops
        // naming MainActivity as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalriren.tableup");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void listsTheSixOptionsInOrderInTheHomeFonts() {
        MainActivity home = launchHome();
        ApplicationSettings settings = ApplicationSettings.getInstance(home);
        ListView options = (ListView) home.findViewById(R.id.optionsListView);
        // The sizes are in sp, so the expected pixel size is sp times scaledDensity. For example,
        // at a scaledDensity of 2.0 a 30sp title must measure 60px.
        float scaledDensity = home.getResources().getDisplayMetrics().scaledDensity;

        List<String> titles = new ArrayList<String>();
        // Only rows laid out as children are read, so all six must fit on the 891dp-tall screen
        // set in Config for the title list to match.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView title = (TextView) options.getChildAt(i).findViewById(R.id.titleTextView);
            TextView description = (TextView) options.getChildAt(i).findViewById(R.id.descriptionTextView);
            titles.add(title.getText().toString());
            // assertSame requires the very Typeface objects ApplicationSettings holds, not merely
            // equal ones.
            assertSame(settings.getHomeTitleFont(), title.getTypeface());
            assertEquals(30 * scaledDensity, title.getTextSize(), 0.01);
            assertSame(settings.getHomeDescriptionFont(), description.getTypeface());
            assertEquals(18 * scaledDensity, description.getTextSize(), 0.01);
        }
        assertEquals(Arrays.asList("LOYALTY & REWARDS", "STORE LOCATIONS", "ONLINE STORE", "SPECIALS & PROMOTIONS", "GIFT CARDS", "OUR WEBSITE"), titles);
    }

    @Test
    public void aWebsiteOptionOpensItsAddress() {
        MainActivity home = launchHome();
        ListView options = (ListView) home.findViewById(R.id.optionsListView);
        // Covers the four web options at positions 2 to 5. Position 0 starts a fetch instead, as
        // the next test shows.
        for (int position = 2; position < 6; position++) {
            AppOption option = (AppOption) options.getItemAtPosition(position);
            options.performItemClick(options.getChildAt(position), position, position);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own click started.
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(option.getUrl(), view.getDataString());
            assertEquals("https", view.getData().getScheme());
        }
        assertEquals("https://shop.example/shop", ((AppOption) options.getItemAtPosition(2)).getUrl());
    }

    @Test
    public void loyaltyOpensTheUsersOffersFromTheServer() throws Exception {
        final MainActivity home = launchHome();
        ListView options = (ListView) home.findViewById(R.id.optionsListView);
        options.performItemClick(options.getChildAt(0), 0, 0);

        // The offers arrive from a background fetch, so the main looper runs until an activity
        // start is queued. Peeking leaves that intent for the next line to take.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent offers = shadowOf(home).getNextStartedActivity();
        assertEquals(UserOffersActivity.class.getName(), offers.getComponent().getClassName());
        // The loyalty path from home must not set a "restaurant" extra.
        assertNull(offers.getSerializableExtra("restaurant"));
        List<String> names = new ArrayList<String>();
        // The extra comes back as a Serializable and is cast unchecked. Names are compared in the
        // order the sample backend returns the offers.
        for (UserOffer offer : (List<UserOffer>) offers.getSerializableExtra("userOffers")) {
            names.add(offer.getOffer().getReward().getName());
        }
        assertEquals(Arrays.asList("Free Dessert", "$10 Off Your Check", "$5 Off at the Counter"), names);
    }

    @Test
    public void aFailedFetchOfOffersShowsTheProblem() throws Exception {
        // the server refuses a listing without a user id
        user.setUserId(null);
        // User holds one shared object, so the home screen launched here reads the same user whose
        // id was just set to null.
        MainActivity home = launchHome();
        ListView options = (ListView) home.findViewById(R.id.optionsListView);
        options.performItemClick(options.getChildAt(0), 0, 0);

        // waitForAlert returns once a non-progress alert shows. After the failure, no activity may
        // have been started.
        assertEquals("There was a problem", shadowOf(waitForAlert(null)).getTitle().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
