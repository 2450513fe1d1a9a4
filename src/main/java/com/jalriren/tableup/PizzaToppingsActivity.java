/*
 * Loads the toppings group and the modifiers chosen earlier, keeps only the real toppings, and
 * restores each topping's placement by name. It lists each topping with its placement as the
 * second line. A tap opens a single-choice dialog whose index maps to a PizzaType, or to null for
 * None. Done returns only the placed toppings and the group. The placement is written straight
 * onto the group's own modifier objects, so the returned group carries the same choices.
 * placementIndex ties the label array to the enum's declaration order.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each topping of a pizza-toppings group on the whole pizza, one half, or not at all.
 * The left-side and right-side marker modifiers are not listed: the menu item screen adds them
 * itself. Done returns the placed toppings, each with its pizza type, and the group.
 */
public class PizzaToppingsActivity extends AppCompatActivity {

    /** The choices in the order of MenuModifier.PizzaType, then none. */
    private static final String[] PLACEMENTS = {"Whole", "Left Half", "Right Half", "None"};

    /**
     * Returned unchanged as a reference, but its modifiers carry the pizza types set here.
     */
    private MenuModifierGroup selectedMenuModifierGroup;
    /**
     * Shared between the adapter, the dialog and Done, so a change made in the dialog is what Done
     * reads.
     */
    private List<MenuModifier> toppings;
    private ArrayAdapter<MenuModifier> toppingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pizza_toppings);

        Intent intent = getIntent();
        selectedMenuModifierGroup = (MenuModifierGroup) intent.getSerializableExtra("selectedMenuModifierGroup");
        // Must not be null, since the loop below iterates it.
        List<MenuModifier> chosenModifiers = (List<MenuModifier>) intent.getSerializableExtra("theChosenModifiers");

        // each topping starts where the earlier choice placed it, matched by name
        toppings = new ArrayList<MenuModifier>();
        for (MenuModifier modifier : selectedMenuModifierGroup.getModifiers()) {
            if (!modifier.isIsPizzaLeftSide() && !modifier.isIsPizzaRightSide()) {
                // Reset first, so a topping not found among the earlier choices shows None
                // whatever value it arrived with.
                modifier.setPizzaType(null);
                // If two chosen modifiers share a name, the later one's placement wins.
                for (MenuModifier chosenModifier : chosenModifiers) {
                    if (chosenModifier.getName().equals(modifier.getName())) {
                        modifier.setPizzaType(chosenModifier.getPizzaType());
                    }
                }
                toppings.add(modifier);
            }
        }

        ListView toppingsListView = (ListView) findViewById(R.id.toppingsListView);
        // ArrayAdapter writes each topping's toString, its name, into text1, and getView fills
        // text2 with the placement.
        toppingsAdapter = new ArrayAdapter<MenuModifier>(this, android.R.layout.simple_list_item_2, android.R.id.text1, toppings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Super handles view recycling and the name line; only the placement line is set
                // here.
                View view = super.getView(position, convertView, parent);
                TextView placementTextView = (TextView) view.findViewById(android.R.id.text2);
                placementTextView.setText(PLACEMENTS[placementIndex(getItem(position))]);
                return view;
            }
        };
        toppingsListView.setAdapter(toppingsAdapter);
        toppingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuModifier topping = toppingsAdapter.getItem(position);
                new AlertDialog.Builder(PizzaToppingsActivity.this)
                        .setTitle(topping.getName())
                        .setSingleChoiceItems(PLACEMENTS, placementIndex(topping), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes 0 to 2 map to enum constants by declaration order, and
                                // index 3 ("None") equals values().length, so it gives null. For
                                // example, tapping "Right Half" (index 2) sets PizzaRight.
                                topping.setPizzaType(which < MenuModifier.PizzaType.values().length ? MenuModifier.PizzaType.values()[which] : null);
                                // Redraws the rows so the new placement label shows at once.
                                toppingsAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MenuModifier> placedToppings = new ArrayList<MenuModifier>();
                // Toppings left at None are dropped. For example, 6 toppings with 2 placed return
                // a list of 2.
                for (MenuModifier topping : toppings) {
                    if (topping.getPizzaType() != null) {
                        placedToppings.add(topping);
                    }
                }
                Intent result = new Intent();
                // Uses the same key as the incoming extra, so the caller reads back the choices
                // under the name it sent.
                result.putExtra("theChosenModifiers", placedToppings);
                result.putExtra("selectedMenuModifierGroup", selectedMenuModifierGroup);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /** The index in PLACEMENTS of where the topping is placed. */
    private static int placementIndex(MenuModifier topping) {
        // The enum ordinal doubles as the label index. For example, PizzaLeft (ordinal 1) gives
        // "Left Half", and null gives 3 ("None"). A new PizzaType constant therefore needs its
        // label inserted before "None".
        return topping.getPizzaType() == null ? PLACEMENTS.length - 1 : topping.getPizzaType().ordinal();
    }
}
