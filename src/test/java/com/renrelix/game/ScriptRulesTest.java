package com.renrelix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the scripts rest on, without running the game: every map's scripts can be
 * interpreted (ops, their arguments, texts, doors), quests pay their rewards by type, and the
 * quest log lists the accepted quests that are not handed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {
    private static final int[] OP_LENGTH = {1, 7, 2, 3, 2, 4, 2, 1, 2, 1, 5, 4, 3, 7, 6, 1, 3, 2, 3, 5, 5, 2, 2, 3, 2, 3, 2};

    @Before
    public void setUp() {
        // GameData.init reads the quest table bin/quest.bin from the assets
        app.core.GameContext.assets = RuntimeEnvironment.getApplication().getAssets();
        GameData.getInstance().init();
        GameData.getInstance().prepare();
        GameState.init();
    }

    @Test
    public void everyScriptOfEveryMapCanRun() {
        for (int map = 0; map < 5; map++) {
            GameState.load(map);
            GameData.getInstance().loadScripts(map);
            short[][] scripts = (short[][]) GameHarness.read(GameState.class, null, "scripts");
            String[] texts = GameState.dialogTexts;
            assertEquals(texts.length, GameState.dialogSigns.length);
            for (int t = 0; t < texts.length; t++) {
                short[] signs = GameState.dialogSigns[t];
                assertEquals("signs come in threes", 0, signs.length % 3);
                for (int i = 0; i < signs.length; i += 3) {
                    assertTrue(signs[i] <= texts[t].length());
                }
            }
            for (int actor = 0; actor < GameData.actorCount; actor++) {
                assertTrue("map " + map + " actor " + actor, record(actor, 5) < scripts.length);
            }
            for (short[] s : scripts) {
                String at = "map " + map + " script " + java.util.Arrays.toString(s);
                assertTrue(at, s[0] >= 0 && s[0] <= 3 && s[1] < GameState.stateValues.length);
                int pc = 2;
                int op = -1;
                while (pc < s.length) {
                    op = s[pc];
                    assertTrue(at, op >= 0 && op < OP_LENGTH.length && pc + OP_LENGTH[op] <= s.length);
                    checkOp(at, s, pc);
                    pc += OP_LENGTH[op];
                }
                assertTrue(at + " ends with END or TRANSFER", op == 0 || op == 10);
            }
        }
    }

    private static void checkOp(String at, short[] s, int pc) {
        switch (s[pc]) {
            case 1: // TALK text, speaker, portrait animation, action, box (0-3), portrait side (0, 1)
                assertTrue(at, s[pc + 1] < GameState.dialogTexts.length && s[pc + 2] >= 0 && s[pc + 2] < GameData.actorCount);
                assertTrue(at, s[pc + 3] < GameData.animations.length && s[pc + 5] >= 0 && s[pc + 5] <= 3 && s[pc + 6] <= 1);
                break;
            case 2: // CHOICE slot
                assertTrue(at, s[pc + 1] < GameData.saveNames.length);
                break;
            case 3: // IFOPT slot, option
                assertTrue(at, s[pc + 2] < GameData.optionLabelSets[s[pc + 1]].length);
                break;
            case 4: // QUEST giver, 1-based
                assertTrue(at, s[pc + 1] >= 1 && s[pc + 1] <= Quest.all.length);
                break;
            case 6: // GROUP actor: a member of a cut-scene group of this map
                assertTrue(at, GameCanvas.findGroupOf(s[pc + 1]) >= 0);
                break;
            case 8: // PAGE: character choice, buy, exchange
                assertTrue(at, s[pc + 1] == 10 || s[pc + 1] == 11 || s[pc + 1] == 13);
                break;
            case 10: // TRANSFER map, x, y
                assertTrue(at, s[pc + 1] >= 0 && s[pc + 1] < 5 && s[pc + 2] < 640 && s[pc + 3] < 384);
                break;
            case 11: // SETQ quest, from, to
                assertTrue(at, SpriteInfo.byId[s[pc + 1]] != null);
                break;
            case 13: // MOVE, ACT, FOCUS actor (FOCUS -1: the hero)
            case 14:
            case 18:
                assertTrue(at, s[pc + 1] >= -1 && s[pc + 1] < GameData.actorCount && (s[pc] == 18 || s[pc + 1] >= 0));
                assertTrue(at, s[pc] != 14 || s[pc + 2] > 0 && s[pc + 4] > 0);
                break;
            case 19: // KEYS key index 0-11
                assertTrue(at, s[pc + 1] >= 0 && s[pc + 1] <= 11);
                break;
            case 20: // TILE layer 0-2, a cell of the 40x24 map
                assertTrue(at, s[pc + 1] >= 0 && s[pc + 1] <= 2 && s[pc + 2] < 40 && s[pc + 3] < 24);
                break;
            case 25: // WEATHER rain or snow
                assertTrue(at, s[pc + 1] == 5 || s[pc + 1] == 6);
                break;
            default:
                break;
        }
    }

    @Test
    public void noDoorSendsTheHeroOntoAnotherDoor() {
        // a door fires while the hero stands in it: one that lands the hero in a door sends it on
        for (int map = 0; map < 5; map++) {
            GameState.load(map);
            short[][] scripts = (short[][]) GameHarness.read(GameState.class, null, "scripts");
            for (short[] s : scripts) {
                int t = 2;
                while (s[t] != 0 && s[t] != 10) {
                    t += OP_LENGTH[s[t]];
                }
                if (s[0] == 2 && s[t] == 10) {
                    int x = s[t + 2];
                    int y = s[t + 3];
                    GameState.load(s[t + 1]);
                    short[][] there = (short[][]) GameHarness.read(GameState.class, null, "scripts");
                    for (int actor = 0; actor < GameData.actorCount; actor++) {
                        int link = record(actor, 5);
                        boolean inside = x >= record(actor, 10) && x <= record(actor, 12) && y >= record(actor, 11) && y <= record(actor, 13);
                        assertTrue("map " + map + " door lands on a door of map " + s[t + 1], link < 0 || there[link][0] != 2 || !inside);
                    }
                    GameState.load(map);
                    scripts = (short[][]) GameHarness.read(GameState.class, null, "scripts");
                }
            }
        }
    }

    private static int record(int actor, int field) {
        return GameData.actorData[GameData.actorOffsets[actor] + field];
    }

    @Test
    public void questRewardsArePaidByType() {
        Player hero = new Player();
        GameCanvas.hero = hero;
        // quest 0 of bin/quest.bin: 200 gold, 30 experience, 2 小红药水, 1 皮甲
        GameState.clearAll(0);
        assertEquals(200, hero.experience);
        assertEquals(30, hero.stats[35]);
        assertEquals(2, hero.countItems(0, 1));
        assertEquals(1, hero.countItems(1, 0));
        // a stat reward (type 4, attack) with every other part absent pays that alone
        SpriteInfo other = new SpriteInfo();
        other.clipX = 4;
        other.clipY = 7;
        SpriteInfo.byId[5] = other;
        try {
            GameState.clearAll(5);
        } finally {
            SpriteInfo.byId[5] = null;
        }
        assertEquals(7, hero.stats[4]);
        assertEquals(200, hero.experience);
        assertEquals(30, hero.stats[35]);
        assertEquals(2, hero.countItems(0, 1));
        assertEquals(1, hero.inventory.size());
    }

    @Test
    public void theQuestLogListsAcceptedQuestsNotHandedIn() {
        SpriteInfo quest = SpriteInfo.byId[0];
        int[] flags = {0, 1, 50, 99, 100};
        int[][] listed = {{}, {0}, {0}, {0}, {}};
        for (int i = 0; i < flags.length; i++) {
            quest.flags = (short) flags[i];
            assertArrayEquals("flags " + flags[i], listed[i], GameState.getQuestIds());
        }
    }
}
