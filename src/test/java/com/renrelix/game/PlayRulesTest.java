/*
 * Unit checks, without a running game, on Player and Actor rules and one drawing helper: damage
 * after defence and the stun window, centred digit strings, the stat curve from Effects' tables,
 * level-up refills, and potion use from the bag. Effects' static tables are loaded by init in the
 * tests that read them and reloaded after each test.
 */
package com.renrelix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.ui.Graphics;
import app.ui.Image;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under combat, spells and level-up: damage and hit safety, HUD numbers, stat curves,
 * level-up, potions.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    /**
     * Effects.roleStats is static, and statsFollowTheirCurveOfFourFactors overwrites one of its
     * entries, so the tables are reloaded after every test to keep later tests on the loaded
     * curve.
     */
    @After
    public void tables() {
        Effects.init();
    }

    @Test
    public void defenceLetsATenthThroughAndAHitGivesTwelveTicksOfSafety() {
        Player hero = new Player();
        hero.stats[0] = hero.stats[1] = 100;
        hero.stats[5] = 5;
        hero.dodgeChance = -1;
        assertTrue(hero.isHitBy(40));
        assertEquals("40 / 10 + (36 - 5)", 65, hero.stats[0]);
        // The hit starts a stun: isHitBy returns false until decayStun has run twelve times. After
        // eleven runs the hero is still safe; the twelfth lets a hit through.
        assertFalse("safe while the stun lasts", hero.isHitBy(40));
        for (int i = 0; i < 11; i++) {
            hero.decayStun();
        }
        assertFalse(hero.isHitBy(40));
        hero.decayStun();
        assertTrue(hero.isHitBy(3));
        assertEquals("a hit that defence takes whole still costs 1", 64, hero.stats[0]);
        // Clearing stunTimer directly skips the twelve ticks, so the next hit lands at once.
        hero.stunTimer = 0;
        // 200 damage against 64 HP would go below zero; HP stops at 0 and the dying flag is set
        // instead.
        assertTrue(hero.isHitBy(200));
        assertEquals("no HP below 0", 0, hero.stats[0]);
        assertTrue("dying", hero.hasFlag(1074790400));
    }

    @Test
    public void hudNumbersAreCentredOnTheirPoint() {
        Bitmap bitmap = Bitmap.createBitmap(100, 4, Bitmap.Config.ARGB_8888);
        // 16 white glyphs 10 wide: "12" centred on 50 covers 40 to 59
        Utils.drawDigitString(new Graphics(new Canvas(bitmap)), Image.createImage(160, 4), "12", 50, 0, 17, 16);
        assertEquals(0, bitmap.getPixel(39, 0));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(40, 0));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(59, 0));
        assertEquals(0, bitmap.getPixel(60, 0));
    }

    @Test
    public void statsFollowTheirCurveOfFourFactors() {
        Effects.init();
        Actor actor = new Actor();
        // Level 1 gives the base row itself; at level 3 HP is 100 plus two steps of 20.
        assertArrayEquals(new short[] {100, 0, 50, 0, 10, 5, 5, 0, 0, 0, 0, 50}, actor.computeStatsAt(1));
        assertEquals("20 HP a level", 140, actor.computeStatsAt(3)[0]);
        assertArrayEquals("before level 1", new short[12], actor.computeStatsAt(0));
        Effects.roleStats[0][4] = new short[] {2, 3, 50, 1000};
        // level 5 (4 after the decrement): 2 * 2 * 2 * 4 / 100 + 3 * 3 * 4 / 100 + 50 * 4 / 100 + 1000 / 100
        assertEquals(12, actor.computeStatsAt(5)[4]);
        // Setting stats[37] to 1 changes the result: attack at level 1 becomes 40 instead of 10.
        actor.stats[37] = 1;
        assertEquals("a monster's attack at level 1", 40, actor.computeStatsAt(1)[4]);
    }

    @Test
    public void levelUpAddsTheCurveStepKeepsOtherGainsAndRefills() {
        Effects.init();
        Actor hero = new Actor();
        // levelUp(1) sets the level-1 figures first, so the +5 on attack below stands for a gain
        // outside the curve that level 2 must keep.
        hero.levelUp(1);
        hero.stats[4] += 5;
        hero.stats[0] = 30;
        hero.stats[2] = 0;
        // stats[35] is set to 55 so that its reset to 0 by levelUp can be seen.
        hero.stats[35] = 55;
        hero.levelUp(2);
        assertEquals(2, hero.stats[19]);
        assertEquals("2", hero.displayText);
        assertEquals("refilled to the new maximum", 120, hero.stats[0]);
        assertEquals(120, hero.stats[1]);
        assertEquals(60, hero.stats[2]);
        assertEquals("12 at level 2, plus the weapon's 5", 17, hero.stats[4]);
        assertEquals(100, hero.stats[11]);
        assertEquals(0, hero.stats[35]);
    }

    @Test
    public void potionsHealUpToTheMaximumAndAreUsedUp() {
        // prepare loads the tables that Item.create reads.
        GameData.getInstance().prepare();
        Player hero = new Player();
        hero.stats[0] = 70;
        hero.stats[1] = 100;
        hero.addToBag(Item.create((short) 1, (short) 0));
        hero.addToBag(Item.create((short) 1, (short) 0));
        assertEquals("one stack", 1, hero.bag.size());
        // Both potions share bag key 4096, that is 0x1000 | 0 for prop 0, and stack into one Item
        // with a count of 2.
        assertEquals(2, ((Item) hero.bag.get("4096")).getCount());
        // 70 + 50 would be 120; HP is capped at stats[1], which is 100.
        assertTrue(hero.useBagItem(4096));
        assertEquals("+50, up to 100", 100, hero.stats[0]);
        assertEquals(1, ((Item) hero.bag.get("4096")).getCount());
        assertTrue(hero.useBagItem(4096));
        assertFalse("the last one is gone", hero.bag.containsKey("4096"));
        assertFalse(hero.useBagItem(4096));
        hero.stats[3] = 50;
        // Prop 3 goes under key 4099 (0x1000 | 3); with maximum MP at 50, the +30 from 0 stays
        // under the cap.
        hero.addToBag(Item.create((short) 1, (short) 3));
        assertTrue(hero.useBagItem(4099));
        assertEquals("+30 MP", 30, hero.stats[2]);
    }
}
