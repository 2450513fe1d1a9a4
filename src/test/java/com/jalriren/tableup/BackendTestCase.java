package com.jalriren.tableup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.RestaurantBackendStub;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in on its sample data for each test and signs in its sample user
 * through User's setter, as a sign-in would, with an empty cart at the sample restaurant.
 */
public abstract class BackendTestCase {

    protected RestaurantBackendStub backend;
    protected Restaurant restaurant;
    protected User user;

    @Before
    public void startBackendAndSignIn() throws Exception {
        backend = new RestaurantBackendStub(RestaurantBackendStub.SAMPLE_DATA).start();
        restaurant = backend.getData().restaurants.get(0);
        user = new User();
        user.setUserId(100);
        user.setUsername("guest@example.com");
        user.setPassword("sample-password");
        user.setCurrentTicket(new Ticket(restaurant.getRestaurantId(), user.getUserId(), user.getPassword()));
        // User holds this in a static field, so each test sets it afresh instead of inheriting the
        // last test's user.
        User.setCurrentUser(user);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, while background tasks finish, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all; with the 20 ms pause that is at most about 500 rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Runs queued main-thread work, such as posted task results; the paused looper does
            // not run it on its own.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The alert showing now, other than a progress dialog and other than the one given. */
    static AlertDialog newAlert(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is ruled out by name; the given and hidden
        // dialogs do not count either.
        boolean isNew = latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest != before && latest.isShowing();
        return isNew ? (AlertDialog) latest : null;
    }

    /** Waits until a new alert shows and returns it. */
    static AlertDialog waitForAlert(final Dialog before) throws Exception {
        waitFor(() -> newAlert(before) != null);
        return newAlert(before);
    }

    /** Taps the button, checks the confirm dialog's title and confirms; returns that dialog. */
    static AlertDialog confirm(Activity activity, int buttonId, String confirmTitle) throws Exception {
        activity.findViewById(buttonId).performClick();
        AlertDialog confirm = waitForAlert(null);
        assertEquals(confirmTitle, shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    /**
     * Taps the button, checks the confirm dialog's title and confirms, then waits until the view
     * shows or another alert does; returns that alert, or null.
     */
    static AlertDialog tapAndConfirm(final Activity activity, int buttonId, String confirmTitle, final int shownId) throws Exception {
        final AlertDialog confirm = confirm(activity, buttonId, confirmTitle);
        // Ends at whichever comes first, so an error alert stops the wait instead of running it
        // into the timeout.
        waitFor(() -> activity.findViewById(shownId).getVisibility() == View.VISIBLE || newAlert(confirm) != null);
        return newAlert(confirm);
    }

    /**
     * Holds the background tasks that the start begins, leaves the screen while they wait and
     * checks that their progress dialog went with it; then runs them to the end and returns the
     * alert that shows after, or null.
     */
    static AlertDialog leaveWhileTaskRuns(ActivityController<?> controller, Callable<?> start) throws Exception {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Queues the tasks instead of running them, so the screen can be left while they are
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        start.call();
        // Runs pending main-thread work so the progress dialog is up before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The whole teardown of leaving the screen; the progress dialog must be gone before the
        // tasks go on.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        for (Runnable task : tasks) {
            task.run();
        }
        // Delivers the tasks' results on the main thread, where any resulting alert appears.
        shadowOf(Looper.getMainLooper()).idle();
        return newAlert(null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
