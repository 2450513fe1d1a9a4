/*
 * Drives the order review screen and the payment methods screen against the backend whose data the
 * tests read through backend. The tests cover totals and tips, the ready-time label, when an order
 * may be placed, cash and card orders, and a takeout-later order. Each test builds a posMenu with
 * cash and card flags, a ticket and an optional takeout date, then opens the review through
 * review. That helper returns only once the user's cards are loaded. placeOrder taps the button
 * and confirms, and results are read from the screen and from the backend's stored tickets.
 */
package com.jalriren.tableup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.RestaurantBackendStub;

import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSMenuBuffer;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.UserCreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The order review placing an order, and the payment method screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewOrderTest extends BackendTestCase {

    /**
     * Menu id 7; the tests vary only the cash and card flags.
     */
    private static POSMenu posMenu(boolean allowCash, boolean allowCreditcards) {
        POSMenu posMenu = new POSMenu();
        posMenu.setPosMenuId(7);
        posMenu.setAllowCash(allowCash);
        posMenu.setAllowCreditcards(allowCreditcards);
        return posMenu;
    }

    /** Puts two of a $12.50 item in the signed-in user's cart. */
    private Ticket fillCart() {
        CGMenuItem pizza = new CGMenuItem();
        pizza.setName("Margherita");
        pizza.setPrice(1250);
        // Quantity 2 of a 1250-cent item with an empty comment, so the subtotal reported back is 2
        // × $12.50 = $25.00.
        user.getCurrentTicket().getTicketItems().add(new TicketItem(pizza, 2, ""));
        return user.getCurrentTicket();
    }

    /** The sample open check as the point of sale holds it. */
    private static Ticket sampleCheck() {
        // Ticket id 9001 with totals 3600 + 288 = 3888 cents; the card tests pay this check and
        // then read it as the backend's first ticket.
        Ticket check = new Ticket(10, null, null);
        check.setTicketId(9001);
        check.setSubTotal(3600);
        check.setTax(288);
        check.setTotal(3888);
        return check;
    }

    private ActivityController<ReviewOrderActivity> review(POSMenu posMenu, Ticket ticket, Date takeoutDate) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewOrderActivity.class)
                .putExtra("restaurant", restaurant).putExtra("posMenu", posMenu)
                .putExtra("currentTicket", ticket).putExtra("takeoutDate", takeoutDate);
        ActivityController<ReviewOrderActivity> controller = Robolectric.buildActivity(ReviewOrderActivity.class, intent).setup();
        // The cards arrive after the screen opens, so this waits until the user's card list is
        // non-null before any test looks at payment.
        waitFor(() -> user.getUserCreditCards() != null);
        return controller;
    }

    /** Taps place order and confirms, then waits for the acknowledgement or an alert. */
    private static AlertDialog placeOrder(ReviewOrderActivity review) throws Exception {
        // Returns null when the acknowledgement shows, which is how the tests detect a placed
        // order.
        return tapAndConfirm(review, R.id.placeOrderButton, "Please Confirm Your Order", R.id.acknowledgeLabel);
    }

    /**
     * The day is a Calendar DAY_OF_WEEK value, as the buffer test takes it from Calendar.
     */
    private static POSMenuBuffer buffer(int dayOfWeek, int startHour, int startMinute, int bufferTime) {
        POSMenuBuffer buffer = new POSMenuBuffer();
        buffer.setDayOfWeek(dayOfWeek);
        buffer.setStartHour(startHour);
        buffer.setStartMinute(startMinute);
        buffer.setBufferTime(bufferTime);
        return buffer;
    }

    @Test
    public void showsTheTotalsAndAFifteenPercentTip() throws Exception {
        // a tip only begun counts as none; with a decimal comma locale the percent tip reads back
        Locale.setDefault(Locale.GERMANY);
        // Subtotal 2000 and tax 160 in cents, so the total reads $21.60.
        Ticket ticket = new Ticket();
        ticket.setSubTotal(2000);
        ticket.setTax(160);
        ReviewOrderActivity review = review(posMenu(true, true), ticket, null).get();
        ((EditText) review.findViewById(R.id.tipEditText)).setText(".");
        assertEquals("Harbor Grill", text(review, R.id.restaurantName));
        assertEquals("15-25 Minutes", text(review, R.id.bufferLabel));
        assertEquals("$20.00", text(review, R.id.subtotalValueLabel));
        assertEquals("$1.60", text(review, R.id.taxValueLabel));
        assertEquals("$21.60", text(review, R.id.totalValueLabel));

        ((RadioGroup) review.findViewById(R.id.radioTipGroup)).check(R.id.fifteeenPercentTip);
        // Fifteen percent is taken of the total with tax: 0.15 × 21.60 = 3.24, where the $20.00
        // subtotal would give 3.00. It is written with a dot even in the German locale, and the
        // total becomes 21.60 + 3.24 = $24.84.
        assertEquals("3.24", text(review, R.id.tipEditText));
        assertEquals("$24.84", text(review, R.id.totalValueLabel));
    }

    @Test
    public void theBufferOfTheQuarterHourNowGivesTheReadyTime() throws Exception {
        // a zone in which it is now 14:52, an afternoon hour in its last quarter
        long offset = ((14 * 60 + 52) * 60000L - System.currentTimeMillis() % 86400000L + 86400000L) % 86400000L;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "test"));
        try {
            // Read after the default zone changes, so today is the weekday in the test zone.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            POSMenu posMenu = posMenu(true, false);
            posMenu.getPosMenuBuffers().add(buffer(today, 14, 45, 40));
            posMenu.getPosMenuBuffers().add(buffer(today, 14, 30, 20));
            ReviewOrderActivity review = review(posMenu, fillCart(), null).get();
            // The label follows the 14:45 entry's 40 minutes, five either side, not the 14:30
            // entry's 20, even though the 14:45 entry was added first.
            assertEquals("35-45 minutes", text(review, R.id.bufferLabel));
        } finally {
            // Restored in finally so a failing assertion cannot leave later tests in the shifted
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCardOnlyMenuWithNoCardOnFileCannotBePlaced() throws Exception {
        // Empties the first user's cards before the review loads them; with cash off, the place
        // order button must be disabled.
        backend.getData().users.get(0).setUserCreditCards(new ArrayList<UserCreditCard>());
        ReviewOrderActivity review = review(posMenu(false, true), fillCart(), null).get();
        assertFalse(review.findViewById(R.id.placeOrderButton).isEnabled());
    }

    @Test
    public void anEmptyCartIsNotPlaced() throws Exception {
        // The user's current ticket is untouched here, so the cart has no items.
        ReviewOrderActivity review = review(posMenu(true, false), user.getCurrentTicket(), null).get();
        review.findViewById(R.id.placeOrderButton).performClick();
        assertEquals("No items in cart", shadowOf(waitForAlert(null)).getTitle().toString());
    }

    @Test
    public void aCashOrderIsPlacedAndDoneReturnsHome() throws Exception {
        ReviewOrderActivity review = review(posMenu(true, false), fillCart(), null).get();
        ListView payment = (ListView) review.findViewById(R.id.selectedPaymentListView);
        // With cards off, the only payment row shows Cash.
        assertEquals("Cash", ((TextView) payment.getChildAt(0).findViewById(R.id.paymentMethodTextView)).getText().toString());

        assertNull(placeOrder(review));
        // The reply gives 2 × $12.50 = $25.00 with $2.00 tax, $27.00 in all, and the user's cart
        // is emptied.
        assertEquals("Order Successfully Sent\nYou will receive a confirmation email to guest@example.com", text(review, R.id.acknowledgeLabel));
        assertEquals("$25.00", text(review, R.id.subtotalValueLabel));
        assertEquals("$2.00", text(review, R.id.taxValueLabel));
        assertEquals("$27.00", text(review, R.id.totalValueLabel));
        // The new order is stored at index 1, after the open check that the backend's ticket list
        // starts with.
        RestaurantBackendStub.TicketRecord stored = backend.getData().tickets.get(1);
        assertTrue(stored.cash);
        assertEquals(2, stored.ticket.getTicketItems().get(0).getQuantity().intValue());
        assertTrue(user.getCurrentTicket().getTicketItems().isEmpty());

        // Tapping the same button once the order is sent starts the home screen with the task
        // cleared.
        review.findViewById(R.id.placeOrderButton).performClick();
        Intent home = shadowOf(review).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void theCardPickedIsChargedAndARefusalShowsTheServersMessage() throws Exception {
        fillCart();
        // fillCart fills the user's cart, while the review is given the sample check as its
        // ticket.
        ActivityController<ReviewOrderActivity> controller = review(posMenu(true, true), sampleCheck(), null);
        ReviewOrderActivity review = controller.get();
        // the guest's cards came after the screen opened without one, and the first is selected
        assertTrue(review.findViewById(R.id.placeOrderButton).isEnabled());

        ((ListView) review.findViewById(R.id.selectedPaymentListView)).performItemClick(null, 0, 0);
        // The payment row starts the methods screen, which is built by hand from the started
        // intent.
        Intent toPayment = shadowOf(review).getNextStartedActivity();
        PaymentMethodsActivity methods = Robolectric.buildActivity(PaymentMethodsActivity.class, toPayment).setup().get();
        ListView list = (ListView) methods.findViewById(R.id.paymentMethodsListView);
        assertEquals("Mastercard ending in 4444", list.getItemAtPosition(1));
        assertEquals("Cash", list.getItemAtPosition(2));
        // Row 1 is the Mastercard; tapping it sets an OK result carrying the card and cardChanged
        // true.
        list.performItemClick(null, 1, 1);

        Intent picked = shadowOf(methods).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        assertEquals("tok-mastercard-4444", ((UserCreditCard) picked.getSerializableExtra("selectedUserCreditCard")).getToken());
        assertTrue(picked.getBooleanExtra("cardChanged", false));
        shadowOf(review).receiveResult(toPayment, Activity.RESULT_OK, picked);
        // After the result is delivered, a pause and resume cycle runs, as when coming back from
        // the methods screen, before the payment row is read again.
        controller.pause().resume();
        ListView payment = (ListView) review.findViewById(R.id.selectedPaymentListView);
        assertEquals("Mastercard ending in 4444", ((UserCreditCard) payment.getItemAtPosition(0)).toString());

        ((EditText) review.findViewById(R.id.tipEditText)).setText("4.35");

        // the sample check is no check of this guest's, so the gateway refuses the card
        AlertDialog refusal = placeOrder(review);
        assertNotNull(refusal);
        assertEquals("The card could not be charged: it is not on file for this guest.", shadowOf(refusal).getMessage().toString());
        // The refused charge leaves the backend's check unpaid.
        assertFalse(backend.getData().tickets.get(0).paid);

        // once the guest has joined the check, the card pays it with the tip to the cent
        refusal.dismiss();
        backend.getData().tickets.get(0).ticket.setUserId(user.getUserId());
        // The same screen places again after the refusal, with the tip still in its field.
        assertNull(placeOrder(review));
        assertTrue(backend.getData().tickets.get(0).paid);
        // The tip typed as 4.35 is stored in cents, so 435.
        assertEquals(435, backend.getData().tickets.get(0).tip.intValue());
    }

    @Test
    public void aRefusalAfterTheReviewHasGoneShowsNoAlertOnIt() throws Exception {
        fillCart();
        final ActivityController<ReviewOrderActivity> review = review(posMenu(true, true), sampleCheck(), null);
        // The sample check is refused for this guest, so the order task ends in a refusal after
        // the screen is left; null means no alert came up.
        assertNull(leaveWhileTaskRuns(review, () -> confirm(review.get(), R.id.placeOrderButton, "Please Confirm Your Order")));
    }

    @Test
    public void aTakeoutLaterOrderShowsItsTimeAndIsPlacedForIt() throws Exception {
        fillCart();
        // 1,800,000,000,000 ms since the epoch.
        Date takeoutDate = new Date(1800000000000L);
        ReviewOrderActivity review = review(posMenu(true, false), sampleCheck(), takeoutDate).get();
        // Formatted with the default locale and zone, and only this day part is compared; the text
        // after " at " is left unchecked.
        String day = new java.text.SimpleDateFormat("EEEE MMM d, yyyy").format(takeoutDate);
        assertTrue(text(review, R.id.bufferLabel).startsWith(day + " at "));

        assertNull(placeOrder(review));
        // The stored takeout time is UTC text with a +0000 offset, so the check does not depend on
        // the test's zone.
        assertEquals("2027-01-15 08:00:00 +0000", backend.getData().tickets.get(0).takeOutDate);
    }
}
