package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the in-game menu rests on: the paged lists, what a socket adds to an item and its price,
 * and the links between the item tables (gems, skill tiers, usable props). No game runs; the
 * runner only gives the game classes their Android base classes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
    @Before
    public void tables() {
        GameData.getInstance().prepare();
    }

    @Test
    public void pagedListScrollsAndFollowsRemovals() {
        CapacityPolicy list = new CapacityPolicy();
        // the exchange list: 9 materials, 7 rows a page
        list.load(12, true);
        assertEquals(9, list.getSize());
        assertEquals(7, list.getPageSize());
        for (int i = 0; i < 8; i++) {
            assertTrue(press(list, 2));
        }
        // the page scrolled by two; the end does not wrap
        assertEquals(2, list.top);
        assertEquals(6, list.cursor);
        assertFalse(press(list, 2));
        assertEquals("水晶", list.getSelected().getName());
        // removing the selected last entry moves the selection onto the new last one
        list.remove(8);
        assertEquals(8, list.getSize());
        assertEquals(7, list.getSelectedIndex());
        // up moves the cursor first, then the page
        for (int i = 0; i < 5; i++) {
            press(list, 1);
        }
        assertEquals(2, list.top);
        assertEquals(0, list.cursor);
        assertTrue(press(list, 1));
        assertEquals(1, list.top);
        // a reload keeps the place, a reset goes to the top
        list.load(12, false);
        assertEquals(1, list.getSelectedIndex());
        list.load(12, true);
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void socketsRaiseTheGemsStatAndThePrice() {
        Item sword = Item.create((short) 0, (short) 0);
        Item armor = Item.create((short) 0, (short) 1);
        Item amulet = Item.create((short) 0, (short) 3);
        assertEquals(5, sword.getStatDeltas()[4]);
        sword.addSocket();
        sword.addSocket();
        // attack 5 + 4 at level 3; the price gains 100 a level, sold at half
        assertEquals(9, sword.getStatDeltas()[4]);
        assertEquals(300, sword.getPrice(false));
        assertEquals(150, sword.getPrice(true));
        armor.addSocket();
        assertEquals(7, armor.getStatDeltas()[5]);
        assertEquals(20, armor.getStatDeltas()[1]);
        amulet.addSocket();
        assertEquals(7, amulet.getStatDeltas()[6]);
        sword.setLevel((short) 10);
        assertTrue(sword.isSocketFull());
        // each kind takes its own gem, kept in the bag under the gem prop's key
        String[] gems = {"红琥珀", "蓝玛瑙", "黑曜石"};
        Item[] items = {sword, armor, amulet};
        for (int i = 0; i < 3; i++) {
            Item gem = Item.create((short) 1, (short) items[i].getGemId());
            assertEquals(gems[i], gem.getName());
            assertEquals(0x1000 | items[i].getGemId(), gem.getId());
        }
    }

    @Test
    public void everySkillTierLeadsToAnExistingSkill() {
        for (short i = 0; i < SkillData.table.length; i++) {
            if (SkillData.table[i] == null) {
                continue;
            }
            short next = SkillData.table[i][2];
            // the menu checks getNextSkill() before it creates SkillData's next tier
            assertEquals(next, Item.create((short) 2, i).getNextSkill());
            if (next >= 0) {
                assertNotNull(SkillData.table[next]);
                assertTrue(SkillData.table[next][6] > 0);
            }
        }
    }

    @Test
    public void usablePropsHaveAUseCode() {
        // the 道具 tab lists category 0; using one parses its extra code (5 = return scroll)
        for (short i = 0; i < GameData.propStats.length; i++) {
            Item prop = Item.create((short) 1, i);
            if (GameData.propStats[i] != null && prop.getCategory() == 0) {
                Integer.parseInt(prop.getExtra());
            }
        }
        Item scroll = Item.create((short) 1, (short) 6);
        assertEquals(0, scroll.getCategory());
        assertEquals(5, Integer.parseInt(scroll.getExtra()));
    }

    /** One frame with key mask held down fresh, then the list's update. */
    static boolean press(CapacityPolicy list, int mask) {
        Input.pressedKeys = mask;
        return list.update();
    }
}
