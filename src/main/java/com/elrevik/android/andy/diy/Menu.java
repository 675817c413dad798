/*
 * A named menu holding an ordered list of child item strings; the list is only created on the
 * first add, so an empty menu holds no list at all.
 */
package com.elrevik.android.andy.diy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link DpMenuPlugin} 插件能用到的数据结构
 */
public class Menu {

    public String name;

    /**
     * Stays null until the first addItem or a non-empty addItems, and every reader below treats
     * null as zero items.
     */
    private List<String> items;

    public Menu() {
    }

    public Menu(final String name) {
        this.name = name;
    }

    public void addItem(final String item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(item);
    }

    public void addItems(final List<String> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (this.items == null) {
            // Copies into a new list, so later changes to the caller's list don't show up here.
            this.items = new ArrayList<>(items);
        } else {
            this.items.addAll(items);
        }
    }

    public List<String> getItems() {
        // Returns the live internal list, not a copy; only when there is none does it return an
        // immutable empty list.
        return items == null ? Collections.<String>emptyList() : items;
    }

    public String getChildName(final int index) {
        // An out-of-range index gives "" instead of throwing; for example, index 2 with two items
        // gives "".
        return index >= 0 && index < (items == null ? 0 : items.size()) ? items.get(index) : "";
    }

    public int getChildSize() {
        return items == null ? 0 : items.size();
    }
}
