/*
 * Drives the offers list, an offer's detail and redemption, and joining a check, using the user's
 * offers as fetched before each test. The list and detail screens get a restaurant, a ticket and
 * the offers through intent extras. redeem taps submit and confirms; success shows the success
 * block, while a refusal or error shows an alert. One test follows a POS discount from the home
 * list through the join-check screen to a check and redeems it there. Others leave screens while
 * their server work runs, or check that joining needs an open check's number.
 */
package com.jalriren.tableup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.UserOffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The offers list, an offer's detail and its redemption, and connecting to a check. */
@RunWith(RobolectricTestRunner.class)
public class UserOffersTest extends BackendTestCase {

    /** The sample user's offers as the server lists them: in person, POS discount, counter. */
    private ArrayList<UserOffer> offers;

    @Before
    public void fetchOffers() {
        // Fetched again before each test, so the two tests that change an offer's id to 999 leave
        // the others unaffected.
        offers = MainActivity.fetchUserOffers(RuntimeEnvironment.getApplication());
    }

    /**
     * Built through setup, so the list is filled and shown when this returns.
     */
    private UserOffersActivity offersScreen(Intent intent) {
        return Robolectric.buildActivity(UserOffersActivity.class, intent).setup().get();
    }

    private Intent offersIntent(Restaurant restaurant, Ticket ticket) {
        return new Intent(RuntimeEnvironment.getApplication(), UserOffersActivity.class)
                .putExtra("restaurant", restaurant).putExtra("ticket", ticket).putExtra("userOffers", offers);
    }

    /**
     * Returns the controller rather than the activity so a test can drive the screen's lifecycle,
     * as the leaving test does.
     */
    private ActivityController<UserOfferDetailActivity> detailScreen(UserOffer offer, Restaurant restaurant, Ticket ticket) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOfferDetailActivity.class)
                .putExtra("userOffer", offer).putExtra("restaurant", restaurant).putExtra("ticket", ticket);
        return Robolectric.buildActivity(UserOfferDetailActivity.class, intent).setup();
    }

    private UserOfferDetailActivity detail(UserOffer offer, Restaurant restaurant, Ticket ticket) {
        return detailScreen(offer, restaurant, ticket).get();
    }

    /** Taps redeem and confirms, then waits for the success block or an alert. */
    private static void redeem(UserOfferDetailActivity detail) throws Exception {
        tapAndConfirm(detail, R.id.submitButton, "Redeem Reward", R.id.successBlock);
    }

    /**
     * Row 0 is not an offer, so offers are read from position 1 and the loop runs count minus one
     * times, collecting reward names.
     */
    private static List<String> listedRewards(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((UserOffer) list.getItemAtPosition(i + 1)).getOffer().getReward().getName());
        }
        return names;
    }

    @Test
    public void theListShowsTheOffersAndATapOpensTheDetail() {
        UserOffersActivity screen = offersScreen(offersIntent(restaurant, null));
        assertEquals("Harbor Grill", text(screen, R.id.restaurantNameTextView));
        assertEquals("12 Dock Street - Portland, ME", text(screen, R.id.restaurantAddressTextView));

        ListView list = (ListView) screen.findViewById(R.id.userOffersListView);
        // Child 1 is the first offer, Free Dessert; child 2's expiry text is empty.
        assertEquals("Free Dessert", ((TextView) list.getChildAt(1).findViewById(R.id.offerNameTextView)).getText().toString());
        assertEquals("Expires 06/30/2027", ((TextView) list.getChildAt(1).findViewById(R.id.offerExpirationTextView)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(2).findViewById(R.id.offerExpirationTextView)).getText().toString());

        // Child 2 is offer 501; the detail intent carries that offer and the restaurant the list
        // was given.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserOfferDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(501, ((UserOffer) opened.getSerializableExtra("userOffer")).getOffer().getOfferId().intValue());
        assertEquals("Harbor Grill", ((Restaurant) opened.getSerializableExtra("restaurant")).getName());
    }

    @Test
    public void anInPersonRewardRedeemsOnceAndLeavesTheList() throws Exception {
        UserOffersActivity screen = offersScreen(offersIntent(null, null));
        // With no restaurant, the name area is hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.restaurantNameLayout).getVisibility());
        final ListView list = (ListView) screen.findViewById(R.id.userOffersListView);

        // The detail is built directly from offers.get(0), the in-person offer, without tapping
        // the list.
        UserOfferDetailActivity detail = detail(offers.get(0), null, null);
        assertEquals("Free Dessert", text(detail, R.id.rewardNameTextView));
        assertEquals("(Expires 06/30/2027)", text(detail, R.id.expirationTextView));
        assertEquals(View.GONE, detail.findViewById(R.id.connectNewCheckButton).getVisibility());
        redeem(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.successBlock).getVisibility());
        assertTrue(text(detail, R.id.balanceMessageTextView).endsWith("\nREWARD REDEEMED SUCCESSFULLY"));

        // the broadcast makes the list fetch the offers again
        waitFor(() -> list.getAdapter().getCount() == 3);
        // An adapter count of 3 is row 0 plus the two offers left, and Free Dessert is not among
        // them.
        assertFalse(listedRewards(list).contains("Free Dessert"));

        // A second detail on the same offer must be refused with an alert, and its success block
        // stays hidden.
        UserOfferDetailActivity again = detail(offers.get(0), null, null);
        redeem(again);
        AlertDialog refusal = waitForAlert(null);
        assertEquals("There was a problem", shadowOf(refusal).getTitle().toString());
        assertEquals("This offer has already been redeemed.", shadowOf(refusal).getMessage().toString());
        assertEquals(View.GONE, again.findViewById(R.id.successBlock).getVisibility());
    }

    @Test
    public void anHttpErrorShowsAnAlert() throws Exception {
        // With id 999 the redemption fails as an HTTP error, whose alert text begins with Sorry.
        offers.get(0).getOffer().setOfferId(999);
        UserOfferDetailActivity detail = detail(offers.get(0), null, null);
        redeem(detail);
        AlertDialog alert = waitForAlert(null);
        assertEquals("There was a problem", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Sorry"));
        assertEquals(View.GONE, detail.findViewById(R.id.successBlock).getVisibility());
    }

    @Test
    public void leavingTheScreensWhileTheyWaitForTheServerLeavesNoDialogBehind() throws Exception {
        final ActivityController<UserOffersActivity> list = Robolectric.buildActivity(UserOffersActivity.class, offersIntent(null, null)).setup();
        // The broadcast starts a refetch on the list screen, and the screen is left while it runs.
        leaveWhileTaskRuns(list, () -> LocalBroadcastManager.getInstance(list.get()).sendBroadcast(new Intent("updateOffersForUser")));

        // a refusal that comes after the detail screen has gone shows no alert on it
        offers.get(0).getOffer().setOfferId(999);
        final ActivityController<UserOfferDetailActivity> detail = detailScreen(offers.get(0), null, null);
        assertNull(leaveWhileTaskRuns(detail, () -> confirm(detail.get(), R.id.submitButton, "Redeem Reward")));
    }

    @Test
    public void aPosDiscountFromTheHomeListConnectsToACheckAndRedeemsThere() throws Exception {
        // as the home screen opens the list: the user's offers, no restaurant and no ticket
        UserOffersActivity home = offersScreen(offersIntent(null, null));
        ListView homeList = (ListView) home.findViewById(R.id.userOffersListView);
        // Child 2 is the POS discount; opened from the home list, its detail hides submit and
        // offers connecting to a check instead.
        homeList.performItemClick(homeList.getChildAt(2), 2, 2);
        UserOfferDetailActivity detail = Robolectric.buildActivity(UserOfferDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.submitButton).getVisibility());
        detail.findViewById(R.id.connectNewCheckButton).performClick();
        Intent toJoin = shadowOf(detail).getNextStartedActivity();
        assertEquals(JoinCheckActivity.class.getName(), toJoin.getComponent().getClassName());

        final JoinCheckActivity join = Robolectric.buildActivity(JoinCheckActivity.class, toJoin).setup().get();
        ((EditText) join.findViewById(R.id.checkNumberEditText)).setText("1042");
        join.findViewById(R.id.joinCheckButton).performClick();
        // The join goes to the server, so the test waits until the join screen has started its
        // next activity before taking it.
        waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent joined = shadowOf(join).getNextStartedActivity();
        assertEquals(UserOffersActivity.class.getName(), joined.getComponent().getClassName());
        // Check number 1042 leads to ticket 9001, now carrying the user's id, and all 3 offers are
        // passed on.
        assertEquals(9001, ((Ticket) joined.getSerializableExtra("ticket")).getTicketId().intValue());
        assertEquals(user.getUserId(), ((Ticket) joined.getSerializableExtra("ticket")).getUserId());
        assertEquals(3, ((List<?>) joined.getSerializableExtra("userOffers")).size());

        UserOffersActivity screen = offersScreen(joined);
        // Even with a ticket, the restaurant name area stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.restaurantNameLayout).getVisibility());
        ListView list = (ListView) screen.findViewById(R.id.userOffersListView);
        list.performItemClick(list.getChildAt(2), 2, 2);
        UserOfferDetailActivity onCheck = Robolectric.buildActivity(UserOfferDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // On a check the connect button is gone, and redeeming succeeds.
        assertEquals(View.GONE, onCheck.findViewById(R.id.connectNewCheckButton).getVisibility());
        redeem(onCheck);
        assertEquals(View.VISIBLE, onCheck.findViewById(R.id.successBlock).getVisibility());
        // The success date stays hidden for a redemption on a check.
        assertEquals(View.INVISIBLE, onCheck.findViewById(R.id.successDateTextView).getVisibility());
    }

    @Test
    public void aCounterAutoRedeemRewardRedeemsWithoutATicket() throws Exception {
        // Offer 2, the counter reward, is opened with the restaurant but no ticket, and redeems
        // with no check to connect.
        UserOfferDetailActivity detail = detail(offers.get(2), restaurant, null);
        assertEquals(View.GONE, detail.findViewById(R.id.connectNewCheckButton).getVisibility());
        redeem(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.successBlock).getVisibility());
    }

    @Test
    public void joiningACheckNeedsTheNumberOfAnOpenCheck() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinCheckActivity.class).putExtra("restaurant", restaurant);
        JoinCheckActivity join = Robolectric.buildActivity(JoinCheckActivity.class, intent).setup().get();
        // With the number field empty, the tap must raise Check Number Required.
        join.findViewById(R.id.joinCheckButton).performClick();
        AlertDialog empty = waitForAlert(null);
        assertEquals("Check Number Required", shadowOf(empty).getTitle().toString());

        ((EditText) join.findViewById(R.id.checkNumberEditText)).setText("7777");
        join.findViewById(R.id.joinCheckButton).performClick();
        // The first alert is passed in so the wait ends on the alert for the second tap rather
        // than that one.
        AlertDialog unknown = waitForAlert(empty);
        assertEquals("There is no open check with the number 7777 at this restaurant.", shadowOf(unknown).getMessage().toString());
        // An unknown check number starts no activity.
        assertNull(shadowOf(join).getNextStartedActivity());
    }
}
