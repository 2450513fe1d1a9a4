/*
 * Drives the menu item detail screen and the pizza toppings screen under Robolectric, using a
 * four-group pizza passed in by intent extras. The helpers tap list rows, then tap options in the
 * latest alert dialog and press its positive button, so each test reads as the guest's steps in
 * order. The detail tests check three things: a missing required group blocks adding, the chosen
 * modifiers, toppings, comment and quantity reach the user's current ticket, and each
 * single-choice dialog keeps its own selection. The last test opens the toppings screen alone with
 * an earlier placement and reads its result intent.
 */
package com.jalriren.tableup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A menu item's detail screen filling the cart, and the pizza toppings screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemDetailTest extends BackendTestCase {

    /**
     * Modifiers are added in the order the names are given, so a name's index is its row in that
     * group's choice dialog; the maximum is stored as given, null included.
     */
    private static MenuModifierGroup group(int id, String name, boolean required, Integer maximum, String... modifierNames) {
        MenuModifierGroup group = new MenuModifierGroup();
        group.setMenuModifierGroupId(id);
        group.setName(name);
        group.setRequired(required);
        group.setMaximum(maximum);
        for (String modifierName : modifierNames) {
            MenuModifier modifier = new MenuModifier();
            modifier.setName(modifierName);
            group.getModifiers().add(modifier);
        }
        return group;
    }

    /** Toppings with the left-side and right-side markers first. */
    private static MenuModifierGroup toppings() {
        // Group 3 has no maximum and is not required; the toppings screen lists only the three
        // toppings after the two markers, as the row count of 3 in the last test shows.
        MenuModifierGroup toppings = group(3, "Toppings", false, null, "Left Half", "Right Half", "Pepperoni", "Mushrooms", "Onions");
        toppings.setIsPizzaToppings(true);
        toppings.getModifiers().get(0).setIsPizzaLeftSide(true);
        toppings.getModifiers().get(1).setIsPizzaRightSide(true);
        return toppings;
    }

    /**
     * Price 1250 is in cents and shows as $12.50. The tests reach Crust as required row 0, Extras
     * and Dressing as optional rows 0 and 1, and Toppings as pizza row 0. The typed comment goes
     * on the ticket tagged with the posMenu's comment id cmt-1.
     */
    private MenuItemDetailActivity detail() {
        CGMenuItem pizza = new CGMenuItem();
        pizza.setName("Build Your Pizza");
        pizza.setPrice(1250);
        pizza.setDescription("Stone baked.");
        pizza.setDetailImageURL("http://localhost:18080/images/pizza.png");
        pizza.getModifierGroups().add(group(1, "Crust", true, 1, "Thin", "Thick"));
        pizza.getModifierGroups().add(group(2, "Extras", false, null, "Extra Cheese", "Garlic Dip", "Side Salad"));
        pizza.getModifierGroups().add(toppings());
        pizza.getModifierGroups().add(group(4, "Dressing", false, 1, "Ranch", "Italian", "Blue Cheese"));
        POSMenu posMenu = new POSMenu();
        posMenu.setModifierCommentId("cmt-1");
        posMenu.setAllowComment(true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuItemDetailActivity.class)
                .putExtra("selectedCGMenuItem", pizza).putExtra("restaurant", restaurant)
                .putExtra("menuItemInstructions", "Allow 20 minutes").putExtra("posMenu", posMenu);
        // Robolectric's setup runs the screen through create, start and resume, so its views are
        // filled when this returns.
        return Robolectric.buildActivity(MenuItemDetailActivity.class, intent).setup().get();
    }

    /**
     * Passes null as the row view and uses the position as the row id too.
     */
    private static void tapRow(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    /** Taps these rows of the dialog showing now. */
    private static AlertDialog tapInDialog(int... positions) {
        // Always the most recently shown dialog, so a test must open the dialog it means before
        // calling this.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int position : positions) {
            dialog.getListView().performItemClick(null, position, position);
        }
        return dialog;
    }

    /** Taps the dialog's positive button, which the dialog hands on through the main looper. */
    private static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PizzaToppingsActivity toppingsScreen(Intent intent) {
        return Robolectric.buildActivity(PizzaToppingsActivity.class, intent).setup().get();
    }

    @Test
    public void addingWithoutARequiredChoiceAlertsAndAddsNothing() {
        MenuItemDetailActivity detail = detail();
        assertEquals("Build Your Pizza", ((TextView) detail.findViewById(R.id.menuItemName)).getText().toString());
        assertEquals("$12.50", ((TextView) detail.findViewById(R.id.menuItemPrice)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detailImageView).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commentEditText).getVisibility());

        // With Crust unchosen, the add action must raise the alert naming Crust, leave the cart
        // empty and keep the screen open.
        shadowOf(detail).clickMenuItem(R.id.action_add_order);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Missing Required", shadowOf(alert).getTitle().toString());
        assertEquals("Please select Crust before adding to cart", shadowOf(alert).getMessage().toString());
        assertTrue(user.getCurrentTicket().getTicketItems().isEmpty());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theChoicesToppingsCommentAndQuantityGoOnTheTicket() {
        MenuItemDetailActivity detail = detail();
        // Crust option 1 is Thick; on the next lines, Extras options 0 and 2 are Extra Cheese and
        // Side Salad.
        tapRow(detail, R.id.requiredChoicesList, 0);
        save(tapInDialog(1));
        tapRow(detail, R.id.optionalChoicesList, 0);
        save(tapInDialog(0, 2));

        tapRow(detail, R.id.pizzaChoicesList, 0);
        // The toppings screen is built by hand from the started intent, and its result intent is
        // later handed back to the detail screen through receiveResult.
        Intent toToppings = shadowOf(detail).getNextStartedActivity();
        PizzaToppingsActivity toppings = toppingsScreen(toToppings);
        // Row i gets dialog option i: Pepperoni whole (0), Mushrooms left (1), Onions right (2),
        // as the expected modifier list below shows.
        for (int topping = 0; topping < 3; topping++) {
            tapRow(toppings, R.id.toppingsListView, topping);
            tapInDialog(topping);
        }
        toppings.findViewById(R.id.doneButton).performClick();
        shadowOf(detail).receiveResult(toToppings, Activity.RESULT_OK, shadowOf(toppings).getResultIntent());

        ((EditText) detail.findViewById(R.id.commentEditText)).setText("Well done");
        ((Spinner) detail.findViewById(R.id.quantitySpinner)).setSelection(1);
        // Spinner selection callbacks are delivered through the main looper, so it is idled before
        // adding; spinner position 1 gives quantity 2.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.addCartButton).performClick();

        assertTrue(detail.isFinishing());
        assertEquals(1, user.getCurrentTicket().getTicketItems().size());
        TicketItem item = user.getCurrentTicket().getTicketItems().get(0);
        assertEquals(2, item.getQuantity().intValue());
        assertEquals("Well done", item.getComment());
        List<String> modifiers = new ArrayList<String>();
        for (TicketItemModifier modifier : item.getModifiers()) {
            modifiers.add(modifier.getMenuModifier() != null ? modifier.getMenuModifier().getName() : modifier.getComment() + "@" + modifier.getModifierCommentId());
        }
        // The order follows the groups. A half topping comes right after its side marker, while a
        // whole one stands alone. The comment comes last as a modifier with no menu modifier,
        // written here as text@commentId.
        assertEquals(Arrays.asList("Thick", "Extra Cheese", "Side Salad", "Pepperoni", "Left Half", "Mushrooms", "Right Half", "Onions", "Well done@cmt-1"), modifiers);
        // Index 5 is Mushrooms, the topping placed on the left half.
        assertEquals(MenuModifier.PizzaType.PizzaLeft, item.getModifiers().get(5).getMenuModifier().getPizzaType());
    }

    @Test
    public void eachSingleChoiceDialogOpensOnItsOwnGroupsChoice() {
        MenuItemDetailActivity detail = detail();
        tapRow(detail, R.id.requiredChoicesList, 0);
        // Crust gets Thick at option 1 before another group's dialog opens.
        save(tapInDialog(1));
        tapRow(detail, R.id.optionalChoicesList, 1);
        // Dressing, optional row 1, opens with nothing checked (-1) rather than showing Crust's
        // checked row 1.
        assertEquals(-1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        save(tapInDialog(0));
        tapRow(detail, R.id.requiredChoicesList, 0);
        // Reopening Crust still checks Thick after Dressing was saved with Ranch at option 0.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void theToppingsScreenStartsFromTheEarlierPlacementsAndReturnsThePicked() {
        // Pepperoni comes from its own toppings() call, separate from the group put in the intent,
        // and is marked as placed whole.
        MenuModifier pepperoni = toppings().getModifiers().get(2);
        pepperoni.setPizzaType(MenuModifier.PizzaType.PizzaWhole);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PizzaToppingsActivity.class)
                .putExtra("selectedMenuModifierGroup", toppings())
                .putExtra("theChosenModifiers", new ArrayList<MenuModifier>(Collections.singletonList(pepperoni)));
        PizzaToppingsActivity screen = toppingsScreen(intent);

        ListView list = (ListView) screen.findViewById(R.id.toppingsListView);
        // Three rows: the side markers are not listed, and the earlier placement shows as Whole
        // under Pepperoni.
        assertEquals(3, list.getCount());
        assertEquals("Pepperoni", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Whole", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        // Option 3 on Pepperoni and option 2 on Mushrooms leave only Mushrooms, placed right, in
        // the result.
        tapRow(screen, R.id.toppingsListView, 0);
        tapInDialog(3);
        tapRow(screen, R.id.toppingsListView, 1);
        tapInDialog(2);
        screen.findViewById(R.id.doneButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        List<MenuModifier> placed = (List<MenuModifier>) result.getSerializableExtra("theChosenModifiers");
        assertEquals(1, placed.size());
        assertEquals("Mushrooms", placed.get(0).getName());
        assertEquals(MenuModifier.PizzaType.PizzaRight, placed.get(0).getPizzaType());
        // The group comes back under the same extra key it was sent with.
        assertEquals("Toppings", ((MenuModifierGroup) result.getSerializableExtra("selectedMenuModifierGroup")).getName());
    }
}
