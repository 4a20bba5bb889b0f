package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 15: a monster comes up and hits the hero (35 of his 100 HP: he is drawn hurt, the HUD shows
 * 65/100 and damage digits show 35); the hero turns to it and his three-step combo (FIRE, FIRE,
 * FIRE) hits it, and the digits of that hit show over it; a combo's last hit knocks the monster
 * (given the HP to outlive the hits) down, and once up it rests (state 8) its 30 frames. A held
 * strike keeps its hit box, a turn mirrors it, and the monster sees the hero only near its height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class CombatTest {
    @Test
    public void theMonsterHitsBackAndCombosHitIt() {
        GameHarness game = new GameHarness().start();
        try {
            Set<Integer> actions = new HashSet<>();
            Set<String> digits = new HashSet<>();
            boolean[] drawnHurt = {false};
            game.newGame();
            Player hero = GameCanvas.hero;
            game.onFrame(n -> {
                actions.add(hero.actionId);
                digits.add(digitsShown(game));
                drawnHurt[0] |= hero.aiState == 5 && MoveTest.heroShows(game, hero, 9);
            }).walkTo(330, 100);
            for (int i = 0; i < 400 && hero.stats[0] == 100; i++) {
                game.frames(1);
            }
            assertEquals("the monster's hit takes 35 HP", 65, hero.stats[0]);
            game.frames(3);
            assertTrue(drawnHurt[0]);
            assertEquals(1.0, MoveTest.hud(game, 65, 100, 50, 50, 1, 0), 0);

            Monster monster = nearest(hero);
            monster.stats[1] = monster.stats[0] = 1000;
            int[] hits = {monster.stats[0], 0};
            game.onFrame(n -> {
                actions.add(hero.actionId);
                digits.add(digitsShown(game));
                if (hits[1] == 0 && monster.stats[0] < hits[0]) {
                    hits[1] = hits[0] - monster.stats[0];
                }
            });
            for (int i = 0; i < 40 && !(actions.containsAll(Arrays.asList(18, 19, 20)) && hits[1] > 0); i++) {
                face(game, hero, monster);
                game.tap("FIRE");
            }
            int[] rest = {0, 0};
            game.onFrame(n -> {
                rest[0] = monster.aiState == 8 ? rest[0] + 1 : 0;
                rest[1] = Math.max(rest[1], rest[0]);
            });
            // more hits until one knocks it down; none while it is down or resting
            for (int i = 0; i < 200 && rest[1] < 28; i++) {
                if (monster.aiState == 5 || monster.aiState == 8) {
                    game.frames(1);
                } else {
                    face(game, hero, monster);
                    game.tap("FIRE");
                }
            }
            game.onFrame(null);
            assertTrue("the monster rests " + rest[1] + " frames", rest[1] >= 28);
            assertTrue("a combo row: " + actions, actions.containsAll(Arrays.asList(18, 19, 20)));
            assertTrue("the combo hits the monster", hits[1] > 0);
            assertTrue("digits " + digits + " show the monster's " + hits[1] + " and the hero's 35",
                    digits.stream().anyMatch(s -> s.contains(hits[1] + "")) && digits.stream().anyMatch(s -> s.contains("35")));

            // a combo held on its last step has the strike's hit box, and a turn mirrors it
            short[] box = hero.sprite.bounds;
            hero.sprite.startAction(18, 1, 1);
            assertEquals("the strike's hit box is 36 wide", 36, box[6] - box[4]);
            short left = box[4], right = box[6];
            hero.flipHorizontal();
            assertEquals(-right, box[4]);
            assertEquals(-left, box[6]);
            // the monster sees the hero beside it, but not 200 px above it
            hero.posX = monster.posX + (20 << 8);
            hero.posY = monster.posY;
            assertTrue(monster.rollChance(1000, false));
            hero.posY -= 200 << 8;
            assertFalse(monster.rollChance(1000, false));
        } finally {
            game.stop();
        }
    }

    /** The nearer of the two monsters of map 2 (actors 2 and 3) that is active and alive. */
    static Monster nearest(Player hero) {
        Monster near = null;
        for (int id = 2; id <= 3; id++) {
            int slot = GameCanvas.actorSlots[id];
            Monster m = slot < 0 ? null : (Monster) GameCanvas.actors[slot];
            if (m != null && m.stats[0] > 0
                    && (near == null || Math.abs(m.posX - hero.posX) < Math.abs(near.posX - hero.posX))) {
                near = m;
            }
        }
        return near;
    }

    /** Turns the hero towards target (monsters walk past him) with a tap of LEFT or RIGHT. */
    static void face(GameHarness game, Player hero, Actor target) {
        boolean left = target.posX < hero.posX;
        if (left != hero.getDirection() < 0) {
            game.tap(left ? "LEFT" : "RIGHT");
        }
    }

    /** The digits of the floating damage numbers in the frame, in order; "x" if one does not show. */
    static String digitsShown(GameHarness game) {
        StringBuilder s = new StringBuilder();
        for (Object p : (Vector<?>) GameHarness.read(EffectSpawner.class, null, "particles")) {
            Sprite sprite = (Sprite) GameHarness.read(EffectSpawner.class, p, "sprite");
            int x = (Integer) GameHarness.read(EffectSpawner.class, p, "posX");
            int y = (Integer) GameHarness.read(EffectSpawner.class, p, "posY");
            boolean shows = game.shows("digits", sprite.actionId * 12, 0, 12, 16, x - 6, y - 16);
            s.append(shows ? String.valueOf(sprite.actionId % 10) : "x");
        }
        return s.toString();
    }
}
