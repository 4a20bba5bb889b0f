package com.renrelix.game;

import app.core.PlatformBridge;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables: classes, items, texts, choices, the animation and sheet pools, the actor
 * records of the loaded map (filled by GameState.load) and its cut-scene groups.
 */
public class GameData {
    private static GameData instance;

    /** Actor records of the loaded map; the record of actor id i starts at actorOffsets[i]. */
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int actorCount;

    // By class id: 0 hero, 1 monster, 2 NPC, 3 item pickup, 4 coin, 5 door, 6 the second hero's
    // figure on the character choice, 7 the hero's spell wave.
    /** Class kind: 1 hero, 4 projectile, 5 pickup, 6 coin, 22 ground monster, 100 plain scripted actor. */
    public static final short[] actorType = {1, 22, 100, 5, 6, 100, 100, 4};
    /** Bits: 1 damageable, 8 frame motion meets tiles, 128 experience and drops on death. */
    public static final short[] classFlags = {8, 137, 0, 0, 0, 0, 0, 0};
    public static final short[] classAnimIds = {0, 1, 2, 3, 3, 3, 11, 10};
    /** Draw order; negative is never drawn. */
    public static final short[] classMoveSpeeds = {50, 40, 30, 60, 60, 20, 50, 100};

    /** Animations by id; 0 and 11 are the two heroes, 7 damage digits, 8 hero effects, 9 UI, 10 spell wave. */
    public static Animations[] animations;
    public static int animationCount;
    /** The sheet pool, by sheet id. */
    public static FrameRenderer[] effects;
    /** Sheets the UI and digit sprites draw from. */
    public static int[] commonResources = {1, 5, 6, 7};
    public static short publicAnimSpawn = 8;
    public static short publicAnimHit = 8;
    public static short publicAnimDeath = 8;
    public static short publicAnimIdle = 8;
    /** Animation of the talk portrait, -1 none; set by the script. */
    public static short selectedItem = -1;
    /**
     * Stage image bits of the loaded map that MapRenderer.setStage reads: 2 the image scrolls up and
     * down with the camera, 4 it stays put; set by loadScripts.
     */
    public static int options;
    private static final int[] stageOptions = {2, 2, 2, 4, 4};

    // Item tables by table index (Item.data[1]); indexes without an item hold null.
    public static short[][] equipStats;
    public static short[][] propStats;
    public static short[][] consumableStats;
    public static String[][] equipTexts;
    public static String[][] propTexts;
    public static String[][] consumableTexts;
    public static short[][] equipBonusTable;
    public static short[][] propBonusTable;
    public static short[][] consumableBonusTable;
    /** Shop lists: table indexes on sale, by list group. */
    public static short[][] equipIds = {{0, 1, 2, 3}};
    public static short[][] propIds = {{0, 3, 6, 7, 17, 18, 19}};
    public static short[][] consumableIds = {{}};

    /** {color index, font index} by text style. */
    public static short[][] textStyles = {{0, 0}, {1, 0}, {2, 1}, {3, 0}};
    // Script choices by GameCanvas.selectedSaveSlot: question, its signs, option labels, answer.
    public static String[] saveNames = {"需要什么帮助？"};
    public static short[][] saveSigns = {{}};
    public static String[][] optionLabelSets = {{"接受任务", "保存进度", "随身商店", "兑换金币", "离开"}};
    public static int[] saveOptionIndex;

    // Cut-scene groups of the loaded map (loadScripts).
    public static int groupCount;
    public static int[] sceneSteps;
    public static int[] sceneSizes;
    public static short[][] sceneActorTable;
    // Only released by GameCanvas: no map has cut-scene flags.
    public static short[][] sceneFlagTable;
    /** Keyframes by group and member, 9 bytes a row: step key, action, -, x, y, flags. */
    public static byte[][][] scriptData;

    // equipment: {index, icon, price, required level, category (0 weapon, 1 armor, 4 accessory),
    // then stat/bonus pairs}
    private static final short[][] equipDefs = {
            {0, 11, 100, 1, 0, 4, 5}, {1, 12, 150, 1, 1, 5, 5, 1, 20}, {2, 11, 300, 3, 0, 4, 12},
            {3, 13, 200, 1, 4, 6, 5}};
    private static final String[][] equipNames = {{"木剑", "", "0"}, {"皮甲", "", "0"}, {"铁剑", "", "0"}, {"护身符", "", "0"}};
    // props: {index, icon, price, 0, category (0 usable, 1 material, 2 gem, 3 special), then
    // stat/delta pairs}
    private static final short[][] propDefs = {
            {0, 14, 20, 0, 0, 0, 50}, {1, 14, 40, 0, 0, 0, 100}, {2, 14, 80, 0, 0, 0, 200},
            {3, 15, 20, 0, 0, 2, 30}, {4, 15, 40, 0, 0, 2, 60}, {5, 15, 80, 0, 0, 2, 120},
            {6, 16, 30, 0, 0}, {7, 17, 10, 0, 1}, {8, 17, 10, 0, 1}, {9, 17, 10, 0, 1},
            {10, 17, 10, 0, 1}, {11, 17, 10, 0, 1}, {12, 17, 10, 0, 1}, {13, 17, 10, 0, 1},
            {14, 17, 10, 0, 1}, {15, 17, 10, 0, 1}, {17, 18, 50, 0, 2}, {18, 18, 50, 0, 2},
            {19, 18, 50, 0, 2}, {30, 19, 0, 0, 3}};
    private static final String material = "可以兑换金币的素材。";
    // {name, description, extra code: 5 = return scroll}
    private static final String[][] propNames = {
            {"小红药水", "恢复50点生命。", "0"},
            {"红药水", "恢复100点生命。", "0"},
            {"大红药水", "恢复200点生命。", "0"},
            {"小蓝药水", "恢复30点法力。", "0"},
            {"蓝药水", "恢复60点法力。", "0"},
            {"大蓝药水", "恢复120点法力。", "0"},
            {"回归之翼", "传送回到城镇。", "5"},
            {"兽皮", material, "0"},
            {"兽骨", material, "0"},
            {"兽牙", material, "0"},
            {"铁矿石", material, "0"},
            {"铜矿石", material, "0"},
            {"银矿石", material, "0"},
            {"木材", material, "0"},
            {"石料", material, "0"},
            {"水晶", material, "0"},
            {"红琥珀", "镶嵌武器的宝石。", "0"},
            {"蓝玛瑙", "镶嵌护甲的宝石。", "0"},
            {"黑曜石", "镶嵌饰品的宝石。", "0"},
            {"十字章", "死亡时自动复活。", "0"}};
    // spells: {index, icon, category, next tier or -1, 0, then stat/bonus pairs: 4 is the attack of
    // the spell's waves}
    private static final short[][] spellDefs = {
            {0, 20, 2, 1, 0, 4, 10}, {1, 20, 2, -1, 0, 4, 20}, {10, 20, 2, 11, 0}, {11, 20, 2, -1, 0},
            {20, 20, 2, 21, 0}, {21, 20, 2, -1, 0}, {30, 20, 2, 31, 0}, {31, 20, 2, -1, 0}};
    // skill tiers: {spell, skill points to fill this tier}; the next tier comes from spellDefs
    private static final short[][] skillTiers = {
            {0, 2}, {1, 4}, {10, 2}, {11, 4}, {20, 2}, {21, 4}, {30, 2}, {31, 4}};
    private static final String[][] spellNames = {
            {"火球术", "向前方施放火球。", "0"},
            {"火球术II", "威力更强的火球。", "0"},
            {"冰锥术", "向前方施放冰锥。", "0"},
            {"冰锥术II", "威力更强的冰锥。", "0"},
            {"雷击", "召唤雷电打击敌人。", "0"},
            {"雷击II", "威力更强的雷击。", "0"},
            {"旋风斩", "旋转斩击身边的敌人。", "0"},
            {"旋风斩II", "威力更强的旋风斩。", "0"}};
    // Cut-scenes by map: groups of {{steps}, {member actor id, then rows of key, action, x, y,
    // flags}...}
    private static final short[][][][] scenes = {{}, {}, {}, {},
            {{{30}, {2, 0, 0, 480, 319, 1, 20, 0, 320, 319, 1}}}};

    public static final GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Allocates the animation and sheet pools and reads the quest table, which must be in place
     * before a save is loaded.
     */
    public void init() {
        animations = new Animations[12];
        animationCount = animations.length;
        effects = new FrameRenderer[SpriteCatalog.count];
        DataInputStream in = new DataInputStream(PlatformBridge.openResource("".getClass(), "/bin/quest.bin"));
        SpriteInfo.loadAll(in);
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /** Allocates the answers of the script choices. */
    public void reset() {
        saveOptionIndex = new int[saveNames.length];
    }

    /** Builds the item tables and the skill tiers. */
    public void prepare() {
        equipStats = new short[4][];
        equipBonusTable = new short[4][];
        equipTexts = new String[4][];
        fillItems(equipDefs, equipNames, equipStats, equipBonusTable, equipTexts, 4);
        propStats = new short[31][];
        propBonusTable = new short[31][];
        propTexts = new String[31][];
        fillItems(propDefs, propNames, propStats, propBonusTable, propTexts, 4);
        consumableStats = new short[32][];
        consumableBonusTable = new short[32][];
        consumableTexts = new String[32][];
        fillItems(spellDefs, spellNames, consumableStats, consumableBonusTable, consumableTexts, 7);
        SkillData.table = new short[32][];
        for (int i = 0; i < skillTiers.length; i++) {
            short spell = skillTiers[i][0];
            SkillData.table[spell] = new short[]{0, 0, consumableStats[spell][2], 0, 0, 0, skillTiers[i][1], 0};
        }
    }

    // Columns 1-4 of a definition become the item's stats, and the pairs from column 5 on its
    // bonus row.
    private static void fillItems(short[][] defs, String[][] texts, short[][] stats, short[][] bonuses, String[][] names, int width) {
        for (int i = 0; i < defs.length; i++) {
            short[] def = defs[i];
            stats[def[0]] = new short[width];
            System.arraycopy(def, 1, stats[def[0]], 0, 4);
            bonuses[def[0]] = new short[12];
            for (int j = 5; j + 1 < def.length; j += 2) {
                bonuses[def[0]][def[j]] = def[j + 1];
            }
            names[def[0]] = texts[i];
        }
    }

    /** Sets up the cut-scene groups and the stage image bits of the map. */
    public void loadScripts(int mapId) {
        options = stageOptions[mapId];
        short[][][] groups = scenes[mapId];
        groupCount = groups.length;
        sceneSteps = new int[groupCount];
        sceneSizes = new int[groupCount];
        sceneActorTable = new short[groupCount][];
        scriptData = new byte[groupCount][][];
        for (int g = 0; g < groupCount; g++) {
            sceneSteps[g] = groups[g][0][0];
            sceneSizes[g] = groups[g].length - 1;
            sceneActorTable[g] = new short[sceneSizes[g]];
            scriptData[g] = new byte[sceneSizes[g]][];
            for (int m = 0; m < sceneSizes[g]; m++) {
                short[] member = groups[g][m + 1];
                sceneActorTable[g][m] = member[0];
                byte[] rows = new byte[(member.length - 1) / 5 * 9];
                for (int r = 0, src = 1; src < member.length; r += 9, src += 5) {
                    rows[r] = (byte) (member[src] >> 8);
                    rows[r + 1] = (byte) member[src];
                    rows[r + 2] = (byte) member[src + 1];
                    rows[r + 4] = (byte) (member[src + 2] >> 8);
                    rows[r + 5] = (byte) member[src + 2];
                    rows[r + 6] = (byte) (member[src + 3] >> 8);
                    rows[r + 7] = (byte) member[src + 3];
                    rows[r + 8] = (byte) member[src + 4];
                }
                scriptData[g][m] = rows;
            }
        }
    }
}
