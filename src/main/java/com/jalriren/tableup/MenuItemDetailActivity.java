/*
 * Shows one menu item's name, price, description, optional image and instructions, lets the user
 * pick modifiers and a quantity, and turns those choices into a ticket item on the current user's
 * ticket. onCreate sorts the item's modifier groups into pizza-topping, required and optional
 * lists, each with its own ListView. Required and optional groups open single- or multi-choice
 * dialogs, while topping groups are edited in PizzaToppingsActivity and come back through
 * onActivityResult. Selections live in three maps keyed by group name, plus per-group checkbox
 * arrays keyed by group id, and the dialog and result callbacks write into them. addCart reads
 * those maps, stops while a required group is empty, and closes the screen once the item is added.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.jalriren.tableup.adapters.SingleModifierListAdapter;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;
import com.jalriren.tableup.models.User;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MenuItemDetailActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate so the inner listeners can build dialogs and intents from
     * it.
     */
    private Context context;
    private String menuItemInstructions;
    private TextView menuItemName;
    private TextView menuItemPrice;
    private TextView menuItemDescription;
    private TextView optionalChoicesHeader;
    private TextView requiredChoicesHeader;
    private Button addCartButton;
    private Spinner quantitySpinner;
    private Restaurant restaurant;
    private POSMenu posMenu;
    /**
     * Each group from the menu item lands in exactly one of these three lists: pizza-topping
     * first, then required, then optional. The lists keep the item's own group order.
     */
    private List<MenuModifierGroup> requiredModifierGroups;
    private List<MenuModifierGroup> optionalModifierGroups;
    private List<MenuModifierGroup> pizzaModifierGroups;
    private ListView requiredChoicesList;
    private ArrayAdapter<MenuModifierGroup> requiredModifierAdapter;
    /**
     * Chosen modifiers per required group, keyed by group name; a LinkedHashMap keeps insertion
     * order, and groups sharing a name share one entry.
     */
    private Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName;
    /**
     * Checkbox state for the multi-choice dialog, one boolean per modifier in the group, keyed by
     * group id and created all false in onCreate.
     */
    private Map<Integer, boolean[]> selectedModifiersStateByGroupResourceId;
    /**
     * One more than the spinner position, so position 0 means a quantity of 1.
     */
    private Integer quantity;
    private ListView pizzaChoicesList;
    private ArrayAdapter<MenuModifierGroup> pizzaModifierAdapter;
    private ArrayAdapter<MenuModifierGroup> optionalModifierAdapter;
    private SingleModifierListAdapter singleModifierListAdapter;
    /**
     * Working list for whichever dialog is open; the single-choice dialog replaces it on each tap,
     * and the multi-choice dialog starts from the list already stored for the group.
     */
    private List<MenuModifier> selectedMenuModifiers;
    private Map<String, List<MenuModifier>> selectedOptionalModifiersByGroupName;
    private Map<String, List<MenuModifier>> selectedPizzaModifiersByGroupName;
    private CGMenuItem selectedCGMenuItem;
    private ListView optionalChoicesList;
    /**
     * The group last tapped in any of the three lists; set before a dialog or the toppings screen
     * opens and read by their callbacks.
     */
    private MenuModifierGroup selectedMenuModifierGroup;
    private LinearLayout commentLayout;
    private EditText commentEditText;
    private LinearLayout instructionLayout;
    private PopupWindow modiferPopWindow;
    private RelativeLayout back_dim_layout;

    /**
     * Row index checked in the single-choice dialog; -1 means no row.
     */
    private int selectedModifier = -1;
    private TextView instructionTextView;
    private ImageView detailImageView;

    /**
     * Wires up the whole screen in one pass: reads the extras, fills the header views, sorts the
     * modifier groups, builds adapters and click handlers, then sizes the lists to fit their rows.
     * The lists are sized after their adapters are set, because calculateHeight measures rows
     * through the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_detail);
        context = this;
        selectedModifiersStateByGroupResourceId = new HashMap<>();
        requiredModifierGroups = new ArrayList<>();
        optionalModifierGroups = new ArrayList<>();
        pizzaModifierGroups = new ArrayList<>();
        selectedRequiredModifiersByGroupName = new LinkedHashMap<>();
        selectedOptionalModifiersByGroupName = new LinkedHashMap<>();
        selectedPizzaModifiersByGroupName = new LinkedHashMap<>();
        quantitySpinner = (Spinner) findViewById(R.id.quantitySpinner);

        Intent intent = getIntent();
        // Any of the four extras may be absent; selectedCGMenuItem, restaurant and posMenu arrive
        // as Serializable objects from the caller's intent.
        selectedCGMenuItem = (CGMenuItem) intent.getSerializableExtra("selectedCGMenuItem");
        restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        menuItemInstructions = intent.getStringExtra("menuItemInstructions");
        posMenu = (POSMenu) intent.getSerializableExtra("posMenu");

        if (selectedCGMenuItem != null) {
            menuItemName = (TextView) findViewById(R.id.menuItemName);
            menuItemName.setText(selectedCGMenuItem.showItemName());
            menuItemPrice = (TextView) findViewById(R.id.menuItemPrice);
            menuItemDescription = (TextView) findViewById(R.id.menuItemDescription);
            detailImageView = (ImageView) findViewById(R.id.detailImageView);
            // The image view stays hidden unless the item has a non-empty image URL.
            detailImageView.setVisibility(View.GONE);

            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            // The price is divided by 100 before formatting, so a price of 1250 shows as $12.50 in
            // US currency format.
            String moneyString = format.format(selectedCGMenuItem.getPrice() / 100.00);
            menuItemPrice.setText(moneyString);

            menuItemDescription.setText(selectedCGMenuItem.getDescription());

            if (selectedCGMenuItem.getDetailImageURL() != null && selectedCGMenuItem.getDetailImageURL().length() > 0) {
                detailImageView.setVisibility(View.VISIBLE);
                // Ion loads the image in the background and sets it on the view when it arrives.
                Ion.with(detailImageView).load(selectedCGMenuItem.getDetailImageURL());
            }

        }
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        requiredChoicesHeader = (TextView) findViewById(R.id.requiredChoicesHeader);
        optionalChoicesHeader = (TextView) findViewById(R.id.optionalChoicesHeader);
        requiredChoicesList = (ListView) findViewById(R.id.requiredChoicesList);
        optionalChoicesList = (ListView) findViewById(R.id.optionalChoicesList);
        pizzaChoicesList = (ListView) findViewById(R.id.pizzaChoicesList);
        instructionTextView = (TextView) findViewById(R.id.instructionTextView);
        instructionLayout = (LinearLayout) findViewById(R.id.instructionLayout);
        // Both layouts start hidden and are shown below only when the menu or the intent supplies
        // their content.
        commentLayout.setVisibility(View.GONE);
        instructionLayout.setVisibility(View.GONE);
        back_dim_layout = (RelativeLayout) findViewById(R.id.bac_dim_layout);

        for (MenuModifierGroup menuModifierGroup : selectedCGMenuItem.getModifierGroups()) {
            // A group flagged as pizza toppings goes to the topping list even if it is also
            // required, so the required check in addCart never sees it.
            if (menuModifierGroup.isIsPizzaToppings()) {
                pizzaModifierGroups.add(menuModifierGroup);
            } else if (menuModifierGroup.isRequired()) {
                requiredModifierGroups.add(menuModifierGroup);
            } else {
                optionalModifierGroups.add(menuModifierGroup);
            }

            // Every group gets a state array, topping groups included, sized to its modifier count
            // so the multi-choice dialog can index it by row.
            boolean[] selectedModifiersState = new boolean[menuModifierGroup.getModifiers().size()];
            selectedModifiersStateByGroupResourceId.put(menuModifierGroup.getMenuModifierGroupId(), selectedModifiersState);
        }

        // The comment layout depends only on a modifier comment id; the edit text inside it is
        // shown or hidden separately at the end of onCreate.
        if (posMenu != null && posMenu.getModifierCommentId() != null && posMenu.getModifierCommentId().length() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        if (menuItemInstructions != null && menuItemInstructions.length() > 0) {
            instructionLayout.setVisibility(View.VISIBLE);
            instructionTextView.setText(menuItemInstructions);
        }
        if (requiredModifierGroups.size() > 0) {
            // Required groups are painted red in the list until at least one modifier is stored
            // for them, then black; notifyDataSetChanged after a save reruns getView to update the
            // color.
            requiredModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, requiredModifierGroups) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    MenuModifierGroup menuModifierGroup = getItem(position);
                    // A missing map entry and an empty list both count as nothing chosen.
                    List<MenuModifier> selectedModifiers = selectedRequiredModifiersByGroupName.get(menuModifierGroup.getName());

                    TextView menuModifierGroupNameTextView = (TextView) view.findViewById(android.R.id.text1);

                    if (selectedModifiers == null || (selectedModifiers != null && selectedModifiers.size() == 0)) {
                        menuModifierGroupNameTextView.setTextColor(Color.RED);
                    } else {
                        menuModifierGroupNameTextView.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            requiredChoicesList.setAdapter(requiredModifierAdapter);
            requiredChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = requiredModifierAdapter.getItem(position);

                    // A maximum of 1 opens the single-choice dialog, a maximum above 1 or no
                    // maximum opens the multi-choice one, and a maximum of 0 or below opens
                    // nothing.
                    if (selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() == 1) {
                        singleModifierSelectionDialog();
                    } else if ((selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() > 1) || selectedMenuModifierGroup.getMaximum() == null) {
                        multiModifierSelectionDialog();
                    }

                }
            });
        } else {
            // With no required groups, both the header and the list are hidden.
            requiredChoicesHeader.setVisibility(View.GONE);
            requiredChoicesList.setVisibility(View.GONE);
        }

        if (pizzaModifierGroups.size() > 0) {
            pizzaModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, pizzaModifierGroups);
            pizzaChoicesList.setAdapter(pizzaModifierAdapter);
            pizzaChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = pizzaModifierAdapter.getItem(position);

                    // The stored toppings are copied, so the toppings screen works on its own list
                    // and the stored one is replaced only when a result comes back.
                    List<MenuModifier> selectedPizzaModifiers = selectedPizzaModifiersByGroupName.get(selectedMenuModifierGroup.getName());
                    if (selectedPizzaModifiers != null) {
                        selectedPizzaModifiers = new ArrayList(selectedPizzaModifiers);
                    } else {
                        selectedPizzaModifiers = new ArrayList<>();
                    }

                    Intent intent = new Intent(context, PizzaToppingsActivity.class);
                    intent.putExtra("selectedMenuModifierGroup", selectedMenuModifierGroup);
                    intent.putExtra("theChosenModifiers", (Serializable) selectedPizzaModifiers);
                    // The result arrives in onActivityResult under PICK_TOPPING_REQUEST.
                    startActivityForResult(intent, PICK_TOPPING_REQUEST);
                }
            });
        }

        if (optionalModifierGroups.size() > 0) {
            optionalModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, optionalModifierGroups);
            optionalChoicesList.setAdapter(optionalModifierAdapter);
            optionalChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = optionalModifierAdapter.getItem(position);

                    // Same dispatch on the group maximum as for required groups; optional rows
                    // keep the default text color.
                    if (selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() == 1) {
                        singleModifierSelectionDialog();
                    } else if ((selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() > 1) || selectedMenuModifierGroup.getMaximum() == null) {
                        multiModifierSelectionDialog();
                    }
                }
            });
        } else {
            optionalChoicesHeader.setVisibility(View.GONE);
            optionalChoicesList.setVisibility(View.GONE);
        }


        addCartButton = (Button) findViewById(R.id.addCartButton);
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart();
            }
        });

        // Reads the spinner's initial position before the listener is attached; the listener then
        // keeps quantity in step with later picks.
        quantity = quantitySpinner.getSelectedItemPosition() + 1;
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                quantity = quantitySpinner.getSelectedItemPosition() + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // adjust listview height for different sized list views (required, optional and topping choices)
        ViewGroup.LayoutParams reqParams = requiredChoicesList.getLayoutParams();
        // Each list gets a fixed height equal to the sum of its rows, so every row is laid out at
        // once. A list with no groups gets a height of 0.
        reqParams.height = calculateHeight(requiredChoicesList);
        requiredChoicesList.setLayoutParams(reqParams);
        requiredChoicesList.requestLayout();

        ViewGroup.LayoutParams optionParams = optionalChoicesList.getLayoutParams();
        optionParams.height = calculateHeight(optionalChoicesList);
        optionalChoicesList.setLayoutParams(optionParams);
        optionalChoicesList.requestLayout();

        ViewGroup.LayoutParams toppingParams = pizzaChoicesList.getLayoutParams();
        toppingParams.height = calculateHeight(pizzaChoicesList);
        pizzaChoicesList.setLayoutParams(toppingParams);
        pizzaChoicesList.requestLayout();

        commentEditText.setVisibility(View.GONE);
        // The text box appears if the menu has a modifier comment id or allows comments; addCart
        // then checks each of these conditions on its own.
        if ((posMenu != null && posMenu.getModifierCommentId() != null && posMenu.getModifierCommentId().length() > 0) || (posMenu != null && posMenu.getAllowComment() != null && posMenu.getAllowComment())) {
            commentEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures every row the adapter produces with no size limit, adds the heights up, then adds
     * one divider height per row. For example, three rows of 48 px with a 2 px divider give 144 +
     * 6 = 150 px. A list with no adapter set has a count of 0, so the loop never calls getAdapter
     * and the result is 0.
     */
    private int calculateHeight(ListView list){

        int totalHeight = 0;

        for(int i = 0; i < list.getCount(); i++){
            View listItem = list.getAdapter().getView(i, null, list);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        //get total divider height
        totalHeight += list.getDividerHeight() * (list.getCount());
        return totalHeight;
    }

    /**
     * Request code tying startActivityForResult in the topping click handler to onActivityResult.
     */
    static final int PICK_TOPPING_REQUEST = 1;  // The request code

    /**
     * Only a successful toppings result changes state: the returned list replaces whatever was
     * stored under the returned group's name. A cancelled result leaves the earlier toppings in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PICK_TOPPING_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                List<MenuModifier> selectedModifiers = (ArrayList<MenuModifier>) data.getSerializableExtra("theChosenModifiers");
                MenuModifierGroup menuModifierGroup = (MenuModifierGroup) data.getSerializableExtra("selectedMenuModifierGroup");

                selectedPizzaModifiersByGroupName.put(menuModifierGroup.getName(), selectedModifiers);
            }
        }
    }

    /**
     * Opens a checkbox dialog for selectedMenuModifierGroup. The working list starts as the list
     * already stored for the group, or empty if none, and the checkbox array is the one kept for
     * the group's id, so earlier choices show as checked.
     */
    void multiModifierSelectionDialog() {
        selectedMenuModifiers = new ArrayList<MenuModifier>();
        if (selectedMenuModifierGroup.isRequired() == true) {
            if (selectedRequiredModifiersByGroupName.get(selectedMenuModifierGroup.getName()) != null) {
                selectedMenuModifiers = selectedRequiredModifiersByGroupName.get(selectedMenuModifierGroup.getName());

            }
        } else {
            if (selectedOptionalModifiersByGroupName.get(selectedMenuModifierGroup.getName()) != null) {
                selectedMenuModifiers = selectedOptionalModifiersByGroupName.get(selectedMenuModifierGroup.getName());
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(selectedMenuModifierGroup.showItemName());

        // The adapter supplies the MenuModifier object for a tapped row while the labels come from
        // getModifierStrings, so row indexes match only when both list the modifiers in the same
        // order.
        final ArrayAdapter<MenuModifier> arrayAdapter = new ArrayAdapter<MenuModifier>(context, android.R.layout.select_dialog_multichoice, selectedMenuModifierGroup.getModifiers());

        final boolean[] selectedModifierState = selectedModifiersStateByGroupResourceId.get(selectedMenuModifierGroup.getMenuModifierGroupId());

        // Save stores the working list under the group name, in the map for the group's kind, and
        // refreshes that list view so the required row colors update.
        alertDialogBuilder.setPositiveButton("Save Choices", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedMenuModifierGroup.isRequired()) {
                    selectedRequiredModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    requiredModifierAdapter.notifyDataSetChanged();
                } else {
                    selectedOptionalModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    optionalModifierAdapter.notifyDataSetChanged();
                }

                // The array written back is the same one the dialog edited, so the map entry keeps
                // the checked rows for the next opening.
                selectedModifiersStateByGroupResourceId.put(selectedMenuModifierGroup.getMenuModifierGroupId(), selectedModifierState);
                dialog.dismiss();
            }
        });

        CharSequence[] cs = selectedMenuModifierGroup.getModifierStrings().toArray(new CharSequence[selectedMenuModifierGroup.getModifierStrings().size()]);
        alertDialogBuilder.setAdapter(arrayAdapter, null);
        // Checking a row adds its modifier and marks the row; unchecking removes the modifier and
        // clears the mark only if the working list holds it.
        alertDialogBuilder.setMultiChoiceItems(cs, selectedModifierState, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedMenuModifiers.add(arrayAdapter.getItem(which));
                    selectedModifierState[which] = true;
                } else if (selectedMenuModifiers.contains(arrayAdapter.getItem(which))) {
                    selectedMenuModifiers.remove(arrayAdapter.getItem(which));
                    selectedModifierState[which] = false;
                }
            }
        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Opens a radio-button dialog for selectedMenuModifierGroup. Unlike the multi-choice dialog,
     * each tap stores its choice at once by replacing the group's entry with a one-item list, so
     * the save button only closes the dialog.
     */
    void singleModifierSelectionDialog() {
        selectedMenuModifiers = new ArrayList<MenuModifier>();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(selectedMenuModifierGroup.showItemName());

        final ArrayAdapter<MenuModifier> arrayAdapter = new ArrayAdapter<MenuModifier>(context, android.R.layout.select_dialog_singlechoice, selectedMenuModifierGroup.getModifiers());

        alertDialogBuilder.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CharSequence[] cs = selectedMenuModifierGroup.getModifierStrings().toArray(new CharSequence[selectedMenuModifierGroup.getModifierStrings().size()]);
        alertDialogBuilder.setAdapter(arrayAdapter, null);
        // The dialog starts on the row of the choice stored for this group; -1 (none) checks no row.
        List<MenuModifier> storedModifiers = (selectedMenuModifierGroup.isRequired() ? selectedRequiredModifiersByGroupName : selectedOptionalModifiersByGroupName).get(selectedMenuModifierGroup.getName());
        // If the stored list holds the group's third modifier, indexOf returns 2 and that row
        // starts checked; a stored modifier not found among the group's modifiers also gives -1.
        selectedModifier = storedModifiers == null || storedModifiers.isEmpty() ? -1 : selectedMenuModifierGroup.getModifiers().indexOf(storedModifiers.get(0));
        alertDialogBuilder.setSingleChoiceItems(cs, selectedModifier, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh list on each tap, so the map entry never holds more than one modifier
                // for this group.
                selectedMenuModifiers = new ArrayList<MenuModifier>();
                selectedMenuModifiers.add(arrayAdapter.getItem(which));
                selectedModifier = which;

                if (selectedMenuModifierGroup.isRequired()) {
                    selectedRequiredModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    requiredModifierAdapter.notifyDataSetChanged();
                } else {
                    selectedOptionalModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    optionalModifierAdapter.notifyDataSetChanged();
                }

            }
        });
        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    /**
     * Builds a ticket item for the chosen quantity and adds modifiers in a fixed order: required
     * groups, optional groups, pizza toppings as whole, left and right, and the comment last.
     * Within each kind, groups follow the item's own group order.
     */
    void addCart() {
        TicketItem item = new TicketItem(selectedCGMenuItem, quantity, "");

        String commentsStr = commentEditText.getText().toString();

        // The typed text becomes the item's comment only when the menu allows comments.
        if (commentsStr != null && commentsStr.length() > 0 && posMenu.getAllowComment() != null && posMenu.getAllowComment()) {
            item.setComment(commentsStr);
        }

        if (requiredModifierGroups.size() > 0) {
            item.setSelectedRequiredModifiersByGroupName(selectedRequiredModifiersByGroupName);

            // The first required group with nothing stored shows an alert and returns, so the item
            // is not added and the screen stays open for the user to finish.
            for (MenuModifierGroup modifierGroup : requiredModifierGroups) {
                List<MenuModifier> modifiers = selectedRequiredModifiersByGroupName.get(modifierGroup.getName());

                if (modifiers != null && modifiers.size() > 0) {
                    for (MenuModifier modifier : modifiers) {
                        // Each chosen modifier is added with a count of 1.
                        TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                        item.getModifiers().add(ticketItemModifier);
                    }
                } else {
                    new AlertDialog.Builder(this).setTitle("Missing Required").setMessage("Please select " + modifierGroup.showItemName() + " before adding to cart").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                    return;
                }
            }

        }

        if (optionalModifierGroups.size() > 0) {
            // Optional groups with nothing stored are skipped without any alert.
            item.setSelectedOptionalModifiersByGroupName(selectedOptionalModifiersByGroupName);

            for (MenuModifierGroup modifierGroup : optionalModifierGroups) {
                List<MenuModifier> modifiers = selectedOptionalModifiersByGroupName.get(modifierGroup.getName());

                if (modifiers != null && modifiers.size() > 0) {
                    for (MenuModifier modifier : modifiers) {
                        TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                        item.getModifiers().add(ticketItemModifier);
                    }
                }
            }
        }

        if (pizzaModifierGroups.size() > 0) {
            item.setSelectedPizzaModifiersByGroupName(selectedPizzaModifiersByGroupName);

            for (MenuModifierGroup modifierGroup : pizzaModifierGroups) {
                List<MenuModifier> modifiers = selectedPizzaModifiersByGroupName.get(modifierGroup.getName());

                if (modifiers != null && modifiers.size() > 0) {
                    // Toppings are split by pizza type; a topping whose type is none of these
                    // three is not added.
                    List<MenuModifier> wholeModifiers = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaWhole, modifiers);
                    List<MenuModifier> leftSideModifiers = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaLeft, modifiers);
                    List<MenuModifier> rightSideModifiers = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaRight, modifiers);

                    if (wholeModifiers.size() > 0) {
                        for (MenuModifier modifier : wholeModifiers) {
                            TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                            item.getModifiers().add(ticketItemModifier);
                        }
                    }

                    if (leftSideModifiers.size() > 0) {
                        // Before the chosen left-half toppings, every modifier in the group
                        // flagged as left side is added, and the chosen ones follow; the right
                        // half below works the same way with the right-side flag.
                        for(MenuModifier modifier : modifierGroup.getModifiers()){
                            if(modifier.isIsPizzaLeftSide()){
                                TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                                item.getModifiers().add(ticketItemModifier);
                            }
                        }
                        for (MenuModifier modifier : leftSideModifiers) {
                            TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                            item.getModifiers().add(ticketItemModifier);
                        }
                    }

                    if (rightSideModifiers.size() > 0) {
                        for(MenuModifier modifier : modifierGroup.getModifiers()){
                            if(modifier.isIsPizzaRightSide()){
                                TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                                item.getModifiers().add(ticketItemModifier);
                            }
                        }
                        for (MenuModifier modifier : rightSideModifiers) {
                            TicketItemModifier ticketItemModifier = new TicketItemModifier(modifier, 1, "");
                            item.getModifiers().add(ticketItemModifier);
                        }
                    }


                }
            }
        }

        // With a modifier comment id, the comment is also sent as its own ticket modifier, which
        // can happen alongside the item comment set above.
        if (commentsStr != null && commentsStr.length() > 0 && posMenu.getModifierCommentId() != null && posMenu.getModifierCommentId().length() > 0) {
            TicketItemModifier ticketItemModifier = new TicketItemModifier(commentsStr, posMenu.getModifierCommentId());
            item.getModifiers().add(ticketItemModifier);
        }

        User user = User.getCurrentUser(this);
        // The item is appended to the current user's ticket, then finish closes this screen and
        // returns to the caller.
        user.getCurrentTicket().getTicketItems().add(item);

        finish();
    }

    /**
     * Keeps the modifiers whose type equals pizzaType, in input order; an empty input gives an
     * empty list. For example, toppings typed whole, left and whole, filtered by PizzaWhole, give
     * the first and third.
     */
    List<MenuModifier> getPizzaModifiersByPizzaType(MenuModifier.PizzaType pizzaType, List<MenuModifier> pizzaModifiers) {
        List<MenuModifier> filteredPizzaModifiers = new ArrayList<>();

        for (MenuModifier pizzaModifier : pizzaModifiers) {
            if (pizzaModifier.getPizzaType() == pizzaType) {
                filteredPizzaModifiers.add(pizzaModifier);
            }
        }

        return filteredPizzaModifiers;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar item runs the same addCart as the button, including its required-group
        // check.
        if (id == R.id.action_add_order) {
            addCart();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
