/*
 * Holds a raw ArrayList of items by reference, without copying it.
 */
package app.model;

import java.util.ArrayList;

public final class ItemsHolder {
    public final ArrayList items;

    public ItemsHolder(ArrayList items) {
        this.items = items;
    }
}
