package com.jalriren.tableup.adapters;

/**
 * Only declared as a field type by MenuItemDetailActivity; the single-choice dialog lists its
 * modifiers through a plain ArrayAdapter.
 */
public class SingleModifierListAdapter {
}
