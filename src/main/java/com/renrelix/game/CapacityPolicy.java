package com.renrelix.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The paged list behind the menu pages of ForgeScreen: the Items of one list, top (the first row
 * shown) and cursor (the selected row on the page), so the selection is top + cursor.
 * List ids: 0 the equipped weapon, armour and accessory (null for an empty slot); 1, 2, 3 "back"
 * (null) and then the owned equipment of category 0, 1 and 4; 4 to 7 the item tabs: bag props of
 * category 0 (usable), equipment that is not worn, bag props of category 1 (materials) and bag
 * props of any other category; 8 and 9 the shop's props and equipment for the shop group of
 * ForgeScreen.getMode(); 10 the hero's skills; 12 the exchange materials.
 */
public class CapacityPolicy {
    public static CapacityPolicy instance = new CapacityPolicy();
    /**
     * Rows on a page of each list id, as many as the page has row elements in Layout.
     */
    private static final byte[] pageSizes = {3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 3, 0, 7};
    public int top;
    public int cursor;
    private int listId;
    private final ObjectList items = new ObjectList(this);

    public static final int getStart(CapacityPolicy policy) {
        return policy.top;
    }

    public static final int getOffset(CapacityPolicy policy) {
        return policy.cursor;
    }

    /**
     * An emptied list keeps top at 0.
     */
    public static final void decreaseStart(CapacityPolicy policy) {
        if (policy.top > 0) {
            --policy.top;
        }
    }

    public static final void decreaseOffset(CapacityPolicy policy) {
        --policy.cursor;
    }

    /**
     * Fills the list. reset selects the first row; otherwise the selection stays where it was,
     * moved back onto the last row when the list got shorter.
     */
    public final void load(int id, boolean reset) {
        Player hero = GameCanvas.hero;
        this.listId = id;
        this.items.clear();
        switch (id) {
            case 0:
                this.items.add(hero.inventory.get(String.valueOf(hero.stats[20])));
                this.items.add(hero.inventory.get(String.valueOf(hero.stats[21])));
                this.items.add(hero.inventory.get(String.valueOf(hero.stats[24])));
                break;
            case 1:
            case 2:
            case 3:
                this.items.add(null);
                this.addMatching(hero.inventory, id);
                break;
            case 4:
            case 6:
            case 7:
                this.addMatching(hero.bag, id);
                break;
            case 5:
                this.addMatching(hero.inventory, id);
                break;
            case 8:
            case 9:
                this.addAll(Item.createList(ForgeScreen.getMode(), (byte) (id == 8 ? 1 : 0)));
                break;
            case 10:
                this.addAll(hero.spellBooks);
                break;
            case 12:
                this.addAll(Item.createPlayerList());
                break;
            default:
                break;
        }

        if (reset) {
            this.top = 0;
            this.cursor = 0;
        }

        while (this.top + this.cursor >= this.items.size && this.top + this.cursor > 0) {
            if (this.cursor > 0) {
                --this.cursor;
            } else {
                --this.top;
            }
        }
    }

    private void addAll(Item[] list) {
        for (int i = 0; i < list.length; ++i) {
            this.items.add(list[i]);
        }
    }

    private void addMatching(Hashtable table, int id) {
        Enumeration entries = table.elements();
        while (entries.hasMoreElements()) {
            Item item = (Item) entries.nextElement();
            if (belongsTo(item, id)) {
                this.items.add(item);
            }
        }
    }

    private static boolean belongsTo(Item item, int id) {
        short category = item.getCategory();
        switch (id) {
            case 1:
            case 4:
                return category == 0;
            case 2:
            case 6:
                return category == 1;
            case 3:
                return category == 4;
            case 5:
                // Worn equipment cannot be sold.
                return !GameCanvas.hero.isEquipSlotItem(item);
            default:
                return category != 0 && category != 1;
        }
    }

    /**
     * Reloads the current list, keeping the selection.
     */
    public final void refresh() {
        this.load(this.listId, false);
    }

    /**
     * Up and down move the cursor, scrolling the page at its edges; the ends do not wrap.
     * Returns true when the selection moved.
     */
    public final boolean update() {
        int selected = this.top + this.cursor;
        if (Input.isPressed(1)) {
            if (this.cursor > 0) {
                --this.cursor;
            } else if (this.top > 0) {
                --this.top;
            }
        } else if (Input.isPressed(2) && selected < this.items.size - 1) {
            if (this.cursor < this.getPageSize() - 1) {
                ++this.cursor;
            } else {
                ++this.top;
            }
        }

        return this.top + this.cursor != selected;
    }

    public final int getSize() {
        return this.items.size;
    }

    public final int getPageSize() {
        return pageSizes[this.listId];
    }

    public final Item getItem(int index) {
        return (Item) this.items.get(index);
    }

    public final int getSelectedIndex() {
        return this.top + this.cursor;
    }

    /**
     * null when the list is empty or the selected entry is null.
     */
    public final Item getSelected() {
        int index = this.top + this.cursor;
        return index < this.items.size ? (Item) this.items.get(index) : null;
    }

    public final void clear() {
        this.items.clear();
        this.top = 0;
        this.cursor = 0;
    }

    public final void remove(int index) {
        ObjectList.remove(this.items, index);
    }
}
