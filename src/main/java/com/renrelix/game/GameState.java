package com.renrelix.game;

/**
 * The game state variables and the script interpreter, with the per-map actor records, texts and
 * scripts.
 *
 * A script belongs to a map and is named by the linkId of its actor. It starts with its trigger
 * {mode, guard}: mode 0 fires at once, 1 when the hero stands in the actor's activation rectangle
 * and presses FIRE, 2 when the hero stands in it, 3 when the actor dies; a guard >= 0 is a state
 * variable that stops the trigger once it is nonzero. Then come the ops, each an op code and its
 * arguments. triggerFor only starts a script and switches to scene 16; tick runs the ops there,
 * until one opens a scene (which returns to 16 to go on), hands play back until the actors it
 * moved or the keys it plays are done (which return to 16 as well) or the script ends.
 */
public class GameState {
    /** Script variables, [23] the chosen hero, [10] nonzero forbids the return scroll. */
    public static short[] stateValues;
    /** By variable: 0 kept on a new game, 2 cleared on every map entry, others cleared on a new game. */
    public static byte[] stateKinds;
    /** Talk texts of the loaded map, with their signs as (position, kind, argument) triples. */
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    /** Actors still moving by script (Actor.autoMoving) and still playing a queued action. */
    public static int scrollLockA;
    public static int scrollLockB;
    public static Lock lockTarget;
    public static boolean scriptBlocked;
    public static boolean cinematic;
    public static short[][] tileLayerA;
    public static short[][] tileLayerB;

    /** A script waiting for locked actors; released lets it go on when they are done. */
    public static class Lock {
        public boolean released;
    }

    private static final int END = 0, TALK = 1, CHOICE = 2, IFOPT = 3, QUEST = 4, PAN = 5, GROUP = 6, SHOP = 7,
            PAGE = 8, SAVE = 9, TRANSFER = 10, SETQ = 11, SETVAR = 12, MOVE = 13, ACT = 14, WAIT = 15, STATE = 16,
            BLOCK = 17, FOCUS = 18, KEYS = 19, TILE = 20, LOCK = 21, WIPE = 22, FADE = 23, BARS = 24, WEATHER = 25,
            CLOCK = 26;
    /** Length of each op with its arguments. */
    private static final int[] opLength = {1, 7, 2, 3, 2, 4, 2, 1, 2, 1, 5, 4, 3, 7, 6, 1, 3, 2, 3, 5, 5, 2, 2, 3, 2,
            3, 2};

    private static short[][] scripts;
    private static short[] script;
    private static int pc;
    private static Actor owner;

    // Actor records by map: {class, 0, flags, ai state, 0, script, 0, action, x, y, activation
    // rectangle left, top, right, bottom, 0, class parameters from 15}. Actor 0 is the hero; his
    // [15] is the actor whose copies are his spell waves: a class 7 record with flags 36 (4 always
    // active, 32 never updated itself, not drawn).
    private static final short[][][] actorTable = {
            // 0: start map; its hero opens the character choice (actors 0 and 1 are the two heroes)
            {{0, 0, 12, 0, 0, 0, 0, 0, 48, 304, 0, 0, 640, 384, 0, -1, -1},
                    {6, 0, 12, 0, 0, -1, 0, 3, 96, 304, 0, 0, 640, 384, 0}},
            {{0, 0, 12, 0, 0, -1, 0, 0, 48, 304, 0, 0, 640, 384, 0, -1, -1}},
            // 2: NPC, two monsters, pickups {type, index} shown by their icon, a coin {gold}, the door
            {{0, 0, 12, 0, 0, -1, 0, 0, 48, 304, 0, 0, 640, 384, 0, 11, -1},
                    {2, 0, 9, 0, 0, 0, 0, 0, 160, 319, 136, 264, 184, 330, 0},
                    {1, 0, 9, 0, 0, 1, 0, 4, 400, 319, 300, 200, 500, 330, 0, 0, -1, 0, 0, 0, 1, 1, -1, -1, 0, 30, 1, 1,
                            40, 40, 40, 80, 80, 80, 100, 100, 0, 0, 100, 0, 40, 0, 20, 20, 20, 20, 160, 40, 40, 40, 0, 0, -1, 0, -1},
                    {1, 0, 9, 0, 0, 1, 0, 4, 520, 319, 420, 200, 620, 330, 0, 0, -1, 0, 0, 0, 1, 1, -1, -1, 0, 30, 1, 1,
                            40, 40, 40, 80, 80, 80, 100, 100, 0, 0, 100, 0, 40, 0, 20, 20, 20, 20, 160, 40, 40, 40, 0, 0, -1, 0, -1},
                    {3, 0, 28, 0, 0, -1, 0, 14, 240, 319, 224, 280, 256, 330, 0, 1, 0},
                    {3, 0, 28, 0, 0, -1, 0, 18, 280, 319, 264, 280, 296, 330, 0, 1, 17},
                    {3, 0, 28, 0, 0, -1, 0, 17, 300, 319, 284, 280, 316, 330, 0, 1, 7},
                    {3, 0, 28, 0, 0, -1, 0, 15, 320, 319, 304, 280, 336, 330, 0, 1, 3},
                    {3, 0, 28, 0, 0, -1, 0, 19, 340, 319, 324, 280, 356, 330, 0, 1, 30},
                    {4, 0, 28, 0, 0, -1, 0, 2, 360, 319, 344, 280, 376, 330, 0, 100},
                    {5, 0, 8, 0, 0, 2, 0, 1, 616, 319, 600, 272, 632, 330, 0},
                    {7, 0, 36, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            // 3: town, reached by the return scroll, where the scroll cannot be used; a door back to map 2;
            // snow on every entry
            {{0, 0, 12, 0, 0, 1, 0, 0, 136, 360, 0, 0, 640, 384, 0, 2, -1},
                    {5, 0, 8, 0, 0, 0, 0, 1, 600, 367, 584, 320, 616, 378, 0},
                    {7, 0, 36, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            // 4: a camera pan and a cut-scene on the first visit (actor 2 walks, hidden until then,
            // facing left, kept active while the camera follows it)
            {{0, 0, 12, 0, 0, 0, 0, 0, 80, 304, 0, 0, 640, 384, 0, 3, -1},
                    {5, 0, 8, 0, 0, 1, 0, 1, 24, 319, 8, 272, 40, 330, 0},
                    {2, 0, 15, 0, 0, -1, 0, 0, 560, 319, 540, 264, 580, 330, 0, 0},
                    {7, 0, 36, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0}}};

    private static final String[][] textTable = {{}, {}, {
            "欢迎来到观星道，勇士！最近这一带常有怪物出没，商旅都不敢通行了。有什么需要尽管说，我可以帮你保存进度、出售物品，也可以用素材为你兑换金币。",
            "进度已保存。", "一路小心，勇士！"}, {}, {
            "前面好像有人影……", "那个人跑到哪里去了？", "……竟然有人跟到这里来了。",
            "轰隆一声，落石封住了前路！石窟要塌了，快从入口离开！"}};
    // "观星道" of the greeting in style 1
    private static final short[][][] signTable = {{}, {}, {{4, 2, 1, 7, 3, 0}, {}, {}}, {}, {{}, {}, {}, {}}};

    private static final short[][][] scriptTable = {
            {{0, -1, PAGE, 10, TRANSFER, 2, 48, 304, 1}},
            {},
            {{1, -1, TALK, 0, 1, 2, 0, 0, 0, CHOICE, 0, IFOPT, 0, 0, QUEST, 1, IFOPT, 0, 1, SAVE, IFOPT, 0, 1,
                    TALK, 1, 1, 2, 0, 0, 0, IFOPT, 0, 2, SHOP, IFOPT, 0, 3, PAGE, 13, IFOPT, 0, 4,
                    TALK, 2, 1, 2, 0, 0, 0, END},
                    {3, -1, SETQ, 0, 1, 99, END},
                    {2, -1, TRANSFER, 4, 80, 304, 0}},
            {{2, -1, TRANSFER, 2, 560, 304, 0}, {0, -1, WEATHER, 6, 1, SETVAR, 10, 1, END}},
            // the first visit: fade in under letterbox bars; the figure talks (portrait on the
            // right), walks off with the camera on it and leaves in the cut-scene while the hero is
            // held; the hero crouches, steps on by itself, then falling rocks close the way east
            // (narration box) and a clock gives 20 seconds to get out by the door
            {{0, 1, SETVAR, 1, 1, FADE, 0, 1000, BARS, 4, TALK, 0, 0, -1, -1, 0, 0, PAN, 480, 224, 5,
                    FOCUS, 2, 1548, TALK, 2, 2, 2, 0, 0, 1, MOVE, 2, 0, -4, 0, 80, 0, WAIT, STATE, 1, 5, GROUP, 2,
                    STATE, 1, -1, WIPE, 0, FOCUS, 0, 1548, ACT, 0, 30, 0, 2, 3, WAIT, FOCUS, -1, 0,
                    TALK, 1, 0, -1, -1, 0, 0, LOCK, 1, BLOCK, 1, KEYS, 6, 0, 12, 0, LOCK, 0, BLOCK, 0,
                    TALK, 3, 0, -1, -1, 1, 0, TILE, 1, 14, 19, 7, TILE, 2, 14, 19, 10, TILE, 1, 14, 18, 7,
                    TILE, 2, 14, 18, 10, CLOCK, 20, BARS, 5, END},
                    {2, -1, CLOCK, 0, TRANSFER, 2, 560, 304, 0}}};

    public static final void init() {
        stateValues = new short[32];
        stateKinds = new byte[32];
        for (int i = 0; i < stateKinds.length; i++) {
            stateKinds[i] = 1;
        }
        // the chosen hero outlives a new game; the town's ban on the return scroll ends on leaving it
        stateKinds[23] = 0;
        stateKinds[10] = 2;
        scrollLockA = 0;
        scrollLockB = 0;
        lockTarget = null;
        script = null;
        owner = null;
    }

    /**
     * Runs on the loader thread: the map's actor records (copied, since actors write into them),
     * the actor slot tables, texts and scripts. A script still running is dropped with its map.
     */
    public static final void load(int mapId) {
        short[][] records = actorTable[mapId];
        int size = 0;
        for (int i = 0; i < records.length; i++) {
            size += records[i].length;
        }
        short[] data = new short[size];
        int[] offsets = new int[records.length];
        for (int i = 0, offset = 0; i < records.length; offset += records[i].length, i++) {
            offsets[i] = offset;
            System.arraycopy(records[i], 0, data, offset, records[i].length);
        }
        GameData.actorData = data;
        GameData.actorOffsets = offsets;
        GameData.actorCount = records.length;
        GameCanvas.actorSlots = new short[records.length];
        GameCanvas.actorVisibleMask = new long[records.length];
        dialogTexts = textTable[mapId];
        dialogSigns = signTable[mapId];
        scripts = scriptTable[mapId];
        script = null;
        owner = null;
    }

    /** A new actor is not held back by a script. */
    public static final void registerActor(Actor actor) {
        actor.skipUpdate = false;
    }

    /** The actor of a map actor id while it is active, else null. */
    public static final Actor findActor(short handle) {
        if (GameCanvas.actorSlots[handle] < 0) {
            return null;
        }
        return GameCanvas.actors[GameCanvas.actorSlots[handle]];
    }

    /** False once no actor is moving by script any more. */
    public static final boolean updateLockA() {
        return scrollLockA > 0;
    }

    /** False once no actor is playing a queued action any more. */
    public static final boolean updateLockB() {
        return scrollLockB > 0;
    }

    /** Ids of the quests accepted and not handed in yet. */
    public static final int[] getQuestIds() {
        int count = 0;
        int[] ids = new int[SpriteInfo.byId.length];
        for (int i = 0; i < SpriteInfo.byId.length; i++) {
            if (SpriteInfo.byId[i] != null && SpriteInfo.byId[i].flags >= 1 && SpriteInfo.byId[i].flags <= 99) {
                ids[count++] = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    /** Pays a handed-in quest's rewards to the hero. */
    public static final void clearAll(int questId) {
        SpriteInfo quest = SpriteInfo.byId[questId];
        Player hero = GameCanvas.hero;
        // SpriteInfo's pairs in read order: reward, extra reward, item (prop) and equipment
        payReward(hero, quest.clipX, quest.clipY);
        payReward(hero, quest.padX, quest.padY);
        for (int i = 0; i < quest.anchorY; i++) {
            hero.addToBag(Item.create((short) 1, quest.anchorX));
        }
        for (int i = 0; i < quest.originY; i++) {
            hero.addItem(Item.create((short) 0, quest.originX));
        }
    }

    // Types as GameCanvas.rewardLabel names them; an absent reward (-32768) pays nothing.
    private static void payReward(Player hero, int type, int value) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
                hero.stats[type] += value;
                break;
            case 14:
                hero.addGold(value);
                break;
            case 19:
                hero.levelUp(hero.stats[19] + value);
                break;
            case 35:
                hero.gainExp(value);
                break;
            default:
                break;
        }
    }

    /**
     * Called during play for every actor with a script. A script that a scene left unfinished by
     * going back to play (the shop's back key, a menu page) goes on first.
     */
    public static final void triggerFor(Actor actor) {
        if (GameCanvas.sceneId != 4) {
            return;
        }
        if (script != null) {
            GameCanvas.mapKeyCode(16);
            return;
        }
        short[] candidate = scripts[actor.linkId];
        if (candidate[1] >= 0 && stateValues[candidate[1]] != 0) {
            return;
        }
        boolean fire;
        switch (candidate[0]) {
            case 0:
                fire = true;
                break;
            case 1:
                fire = heroInside(actor) && Input.isPressed(16384);
                break;
            case 2:
                fire = heroInside(actor);
                break;
            default:
                fire = actor.aiState == 4;
                break;
        }
        if (fire) {
            script = candidate;
            pc = 2;
            owner = actor;
            actor.skipUpdate = true;
            GameCanvas.mapKeyCode(16);
        }
    }

    private static boolean heroInside(Actor actor) {
        int offset = GameData.actorOffsets[actor.actorId];
        int x = GameCanvas.hero.posX >> 8;
        int y = GameCanvas.hero.posY >> 8;
        return x >= GameData.actorData[offset + 10] && y >= GameData.actorData[offset + 11]
                && x <= GameData.actorData[offset + 12] && y <= GameData.actorData[offset + 13];
    }

    /** Scene 16: runs the script until an op opens a scene or the script ends. */
    public static final void tick() {
        // a script that runs again waits no more
        lockTarget = null;
        while (script != null) {
            short[] code = script;
            int at = pc;
            pc += opLength[code[at]];
            switch (code[at]) {
                case TALK:
                    GameCanvas.textIndex = code[at + 1];
                    GameCanvas.actorHandle = code[at + 2];
                    GameData.selectedItem = code[at + 3];
                    GameCanvas.menuOption = code[at + 4];
                    GameCanvas.mapType = code[at + 5];
                    GameCanvas.variant = code[at + 6];
                    GameCanvas.mapKeyCode(15);
                    return;
                case CHOICE:
                    GameCanvas.selectedSaveSlot = (byte) code[at + 1];
                    GameCanvas.mapKeyCode(18);
                    return;
                case IFOPT:
                    // the next op runs only when the option was taken
                    if (GameData.saveOptionIndex[code[at + 1]] != code[at + 2]) {
                        pc += opLength[code[pc]];
                    }
                    break;
                case QUEST:
                    GameCanvas.questIndex = code[at + 1];
                    GameCanvas.mapKeyCode(14);
                    return;
                case PAN:
                    // to the screen centre x, y at speed px per frame, all 8.8
                    GameCanvas.targetX = code[at + 1] << 8;
                    GameCanvas.targetY = code[at + 2] << 8;
                    GameCanvas.scrollSpeed = code[at + 3] << 8;
                    GameCanvas.mapKeyCode(17);
                    return;
                case GROUP:
                    GameCanvas.getActor(code[at + 1]).takeOverSlot();
                    GameCanvas.mapKeyCode(19);
                    return;
                case SHOP:
                    // the shop can go back to play with the script pending: its owner's trigger
                    // lets it go on
                    owner.skipUpdate = false;
                    GameCanvas.mapKeyCode(7);
                    return;
                case PAGE:
                    ForgeScreen.setMode((byte) 0);
                    ForgeScreen.selectItem(code[at + 1]);
                    GameCanvas.mapKeyCode(20);
                    return;
                case SAVE:
                    GameCanvas.saveMapStates(GameCanvas.mapId);
                    SaveManager.save("CL_GAME_TL", 1);
                    SaveManager.save("CL_GAME_RL", 1);
                    break;
                case TRANSFER:
                    finish();
                    GameCanvas.transferTo(code[at + 1], code[at + 2], code[at + 3], code[at + 4], false);
                    return;
                case SETQ:
                    if (SpriteInfo.byId[code[at + 1]].flags == code[at + 2]) {
                        SpriteInfo.byId[code[at + 1]].flags = code[at + 3];
                    }
                    break;
                case SETVAR:
                    stateValues[code[at + 1]] = code[at + 2];
                    break;
                case MOVE: {
                    // actor, action, velocity x, y and distance x, y in pixels; WAIT waits for it
                    Actor actor = GameCanvas.getActor(code[at + 1]);
                    actor.setAction(code[at + 2]);
                    actor.velX = code[at + 3] << 8;
                    actor.velY = code[at + 4] << 8;
                    actor.autoMoveX = code[at + 5] << 8;
                    actor.autoMoveY = code[at + 6] << 8;
                    actor.autoMoving = true;
                    scrollLockA++;
                    break;
                }
                case ACT: {
                    // actor, action (above 0), delay, times, then the action to end on (-1 holds
                    // the last frame)
                    Actor actor = GameCanvas.getActor(code[at + 1]);
                    actor.queuedActionId = code[at + 2];
                    actor.queueDelay = code[at + 3];
                    actor.queueCount = code[at + 4];
                    actor.queuedAction = code[at + 5];
                    actor.pendingRemove = code[at + 5] >= 0;
                    actor.attacking = true;
                    scrollLockB++;
                    break;
                }
                case WAIT:
                    // play goes on until the moves or the actions end, then the script
                    lockTarget = new Lock();
                    lockTarget.released = true;
                    GameCanvas.mapKeyCode(4);
                    return;
                case STATE:
                    // ground monsters (0) or the hero (1) take the state every frame; -1 ends it
                    if (code[at + 1] == 0) {
                        Camera.eventPending = code[at + 2] != -1;
                        Camera.pendingEvent = code[at + 2];
                    } else {
                        Camera.hasPlayerState = code[at + 2] != -1;
                        Camera.playerState = code[at + 2];
                    }
                    break;
                case BLOCK:
                    scriptBlocked = code[at + 1] != 0;
                    break;
                case FOCUS:
                    // the camera follows the actor, framed by the heading Actor.updateCamera reads
                    // (the hero's is 1548); actor -1 gives it back to the hero
                    if (code[at + 1] == -1) {
                        Camera.focus = null;
                        break;
                    }
                    Camera.focus = GameCanvas.getActor(code[at + 1]);
                    Camera.focus.lastHeading = code[at + 2];
                    break;
                case KEYS:
                    // key index, mode, frames, repeats as Input.loadScript reads them; play runs
                    // until they are spent
                    Input.loadScript(new int[]{code[at + 1], code[at + 2], code[at + 3], code[at + 4]});
                    GameCanvas.mapKeyCode(4);
                    return;
                case TILE:
                    // layer, cell x, y, value
                    if (MapRenderer.level.setCell(code[at + 1], code[at + 2], code[at + 3], code[at + 4])) {
                        GameCanvas.needRedraw = true;
                    }
                    break;
                case LOCK:
                    GameCanvas.inputLocked = code[at + 1] != 0;
                    break;
                case WIPE:
                    ScreenEffects.setWipeMode((byte) code[at + 1]);
                    break;
                case FADE:
                    // direction (1 to black, else from black), milliseconds
                    ScreenEffects.startFade((byte) code[at + 1], 0, code[at + 2]);
                    break;
                case BARS:
                    ScreenEffects.setMode(code[at + 1]);
                    break;
                case WEATHER:
                    // effect 5 (rain) or 6 (snow), 1 on or 0 off
                    ScreenEffects.setEvent(code[at + 2], code[at + 1]);
                    break;
                case CLOCK:
                    // seconds left, 0 stops the clock; at zero comes the death scene
                    GameCanvas.scrollTimer = code[at + 1] * 1000;
                    GameCanvas.fadingOut = code[at + 1] > 0;
                    break;
                default:
                    finish();
                    GameCanvas.mapKeyCode(4);
                    return;
            }
        }
        GameCanvas.mapKeyCode(4);
    }

    // A script that fires at once or on death runs once per actor life.
    private static void finish() {
        if (script[0] == 0 || script[0] == 3) {
            owner.linkId = -1;
        }
        owner.skipUpdate = false;
        scriptBlocked = false;
        script = null;
        owner = null;
    }
}
