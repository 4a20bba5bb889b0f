/*
 * Drives the whole game from one canvas: a thread started by the constructor repaints every 50 ms,
 * and paint dispatches on sceneId to an update step followed by a draw step for that scene. Scenes
 * change through mapKeyCode, which runs the leaving scene's release code and then the entering
 * scene's init code, so each init and release pair must stay matched. A map is entered through
 * loadMap, which records the old and new map ids and opens the loading scene; that scene waits
 * until loadStage, stepped by loadNext, and its own bar both reach 100, then enterMap builds the
 * actors in the way nextMode selects. Actors are 80 reusable shells kept on an active and a free
 * doubly linked list through index arrays, and updateActors moves map actors between the lists as
 * they enter and leave the camera view. Nearly all state is static and shared between scenes,
 * including the wrapped text in lines and the cursor in menuIndex.
 */
package com.renrelix.game;

import com.b.a.path.PolygonDrawer;
import com.b.a.path.PathPainterFactory;
import com.b.a.path.BaseCanvas;
import com.renrelix.textlayout.screens.GameScreen;
import java.util.Enumeration;
import java.util.Hashtable;
import app.ui.TextFont;
import app.ui.Graphics;
import app.ui.Image;
import app.platform.storage.RecordStore;
import app.platform.storage.RecordStoreException;

/**
 * Acts as its own Runnable: run is the frame loop, while paint, keyPressed and keyReleased are the
 * canvas callbacks that the loop's repaint and the platform drive.
 */
public class GameCanvas extends BaseCanvas implements Runnable {
    /**
     * Kept across maps: createActors reuses it when non-null and always puts it in slot 0, which
     * resetActorLists then hands out first.
     */
    public static Player hero;
    /**
     * Current scene number; drawScene picks the update and draw pair by it, and mapKeyCode writes
     * it after saving the old value in lastSceneId.
     */
    public static int sceneId;
    /**
     * Scene left by the latest mapKeyCode; the sound menu, help, about, exit confirm and shop menu
     * return to it when closed.
     */
    public static int lastSceneId;
    public static Graphics graphics;
    public static PolygonDrawer directGraphics;
    public static Image soundPromptImage;
    public static Image yesImage;
    public static Image noImage;
    /**
     * Talk scene inputs, set before mapKeyCode(15): mapType picks the window layout and paging
     * style, actorHandle the speaker, textIndex the dialog text and signs, menuOption the portrait
     * animation and variant which side the portrait sits on.
     */
    public static short mapType;
    public static short actorHandle;
    public static short variant;
    public static short menuOption;
    public static short textIndex;
    public static Actor dialogActor;
    public static int pendingState;
    /**
     * Index into GameData.saveNames, saveSigns and optionLabelSets for the choice scene; the
     * chosen option index is stored back at the same index of GameData.saveOptionIndex.
     */
    public static byte selectedSaveSlot;
    /**
     * Portrait sprite of the talk scene, built once by createPortrait and disposed by releaseTalk,
     * so a new talk always builds a fresh one.
     */
    public static Sprite itemMenu;
    /**
     * While true, keyPressed and keyReleased drop key events, so Input.lastKey keeps whatever bits
     * it held at that moment.
     */
    public static boolean inputLocked;
    /**
     * Heads of the two slot lists threaded through nextActorIndex and prevActorIndex; -1 means
     * that list is empty.
     */
    public static int activeHead;
    public static int freeHead;
    /**
     * Shared walk cursor: loops read the next slot into it before updating the current actor, so
     * an actor that deactivates itself mid-walk does not cut the walk short. drawActors reuses it,
     * so the two walks must not nest.
     */
    public static int iterNext;
    /**
     * Frame counter for the logo sequence; mapKeyCode resets it to 0 on every scene change.
     */
    public static int introFrame;
    public static MapRenderer mapRenderer;
    /**
     * Wrapped text shared by the popup dialog, story, help, about and loading tip; showDialog and
     * closeDialog replace or clear it, so opening a popup drops whatever text the current scene
     * held in it.
     */
    public static String[] lines;
    public static Image logoImage1;
    public static Image logoImage2;
    public static Image logoImage3;
    /**
     * Cursor shared by the start menu, sound menu and shop menu; each of those scenes sets it in
     * its init step.
     */
    public static int menuIndex;
    /**
     * Camera pan state in 8.8 fixed point: scrollDx and scrollDy are the per-frame step, camX and
     * camY the current view centre, targetX and targetY the goal, and scrollSteps the frames left.
     */
    public static int scrollDx;
    public static int scrollDy;
    public static int targetX;
    public static int targetY;
    public static int camX;
    public static int camY;
    public static int scrollSteps;
    /**
     * Tells enterMap how to build the loaded map: 0 for a new game, 1 for a loaded save, 2 for a
     * transfer from another map.
     */
    public static byte nextMode;
    public static boolean questRewardView;
    /**
     * Vertical offset of the quest detail text; it starts at the box height and drops by 2 each
     * frame, so the text scrolls up through the box.
     */
    public static int questTextOffset;
    private static Image background;
    private static boolean showNoSave;
    /**
     * Progress of loadNext; each call adds one and only stages 1, 15, 25, 59 and 80 do work.
     * updateLoading enters the map once it reaches 100.
     */
    private static int loadStage;
    /**
     * Loading bar value, raised by one each loading frame and capped at 100, so a load shows for
     * at least 100 frames, about 5 seconds at the 50 ms frame.
     */
    private static int loadProgress;
    private static Image loadingImage;
    /**
     * Page count of the help or about text, set by drawPagedText; updateHelp and updateAbout run
     * before the draw each frame, so they use the count from the previous frame.
     */
    private static int pageCount;
    private static int shopMenuX;
    private static int shopMenuY;
    /**
     * Slot of each map actor by id, or -1 while it is inactive; it must hold GameData.actorCount
     * entries.
     */
    public static short[] actorSlots;
    /**
     * Per actor cell mask from computeTileMask, computed once per map in startMap from the actor's
     * stored rectangle and used by updateActors as a quick visibility test.
     */
    public static long[] actorVisibleMask;
    /**
     * Group state: activeGroup indexes GameData.sceneSteps, sceneSizes and sceneActorTable and is
     * -1 when none runs; groupStep stays -1 until startGroup runs, and groupTimer gains three per
     * step.
     */
    public static int activeGroup;
    public static int groupStep;
    public static int groupTimer;
    /**
     * Actor id whose slot endGroup deactivates; groupActor is the actor updateGroup aims the
     * camera at.
     */
    public static int groupActorIndex;
    public static Actor groupActor;
    public static Image[] hudIcons;
    public static int questIndex;
    /**
     * Quest set shown by the quest scene, chosen from Quest.all by the 1-based questIndex;
     * questPage is the first entry on screen and questCursor the row, 0 to 2, within the page.
     */
    public static Quest currentQuest;
    public static int questPage;
    public static int questCursor;
    /**
     * Quest scene sub-states; updateQuestList checks them, together with questRewardView, in a
     * fixed order and handles only the first that is set.
     */
    public static boolean questAccepting;
    public static int questChoice;
    public static boolean questAcceptedView;
    public static boolean questDoneView;
    public static boolean questAcceptNotice;
    public static boolean questFinishNotice;
    private static TextFont dialogFont;
    private static boolean showConfirmExit;
    private static String dialogText;
    private static short[] dialogSigns;
    /**
     * Color the dialog text starts with; updateTalk copies currentColor into it when paging, so a
     * color set by a sign carries onto the next page.
     */
    private static int textColor;
    private static int currentColor;
    /**
     * Window of dialogText or choiceText drawn this frame; the text drawing methods cut textEnd
     * back to the first character that does not fit, and paging starts the next window there.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * Rectangles laid out as {_, x, y, width, height}; the drawing methods here read elements 1 to
     * 4.
     */
    private static int[] dialogBox;
    private static int[] optionBox;
    private static int autoTimer;
    private static int optionCursor;
    private static String[] optionLabels;
    private static String choiceText;
    private static short[] choiceSigns;
    /**
     * Option list geometry: visibleOptions rows are drawn starting at optionScroll, out of
     * optionCount labels in optionLabels.
     */
    private static byte visibleOptions;
    private static byte optionCount;
    private static byte optionScroll;
    private static int[] animIds;
    private static int[] oldAnimIds;
    /**
     * Destination stored by transferTo and applied by enterMap in mode 2; transferToStatus sends
     * the game to scene 16 instead of scene 4 on arrival.
     */
    private static int transferX;
    private static int transferY;
    private static int transferDir;
    private static boolean transferToStatus;
    public static boolean initDone = false;
    public static Engine engine = Engine.getInstance();
    public static GameData gameData = GameData.getInstance();
    public static int scrollTimer = 0;
    public static boolean fadingOut = false;
    public static boolean fadeHold = false;
    public static Image characterImage = null;
    public static Image cloudImage = null;
    /**
     * Set to 1 on the frame the start menu cursor moves; drawMenuCursor then skips the highlight
     * for that frame and resets it to 0.
     */
    private static int transitionFlag = 0;
    private static boolean hasSave = false;
    /**
     * Start menu labels by item index; the null entry is never landed on because nextValidIndex
     * skips nulls, and selectMenu switches on the same indexes.
     */
    public static String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", null, "\u8bbe\u7f6e",
            "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    public static final String[] shopItems = {"\u7ee7\u7eed\u6e38\u620f", "\u968f\u8eab\u5546\u5e97",
            "\u8d2d\u4e70\u91d1\u5e01", "\u53cc\u500d\u7ecf\u9a8c"};
    private static String noSaveMessage = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
    private static boolean showPromo = false;
    public static boolean storyActive = false;
    private static int storyHeight = 0;
    /**
     * Camera pan speed in 8.8 fixed point: 1280 is 5 pixels per frame.
     */
    public static int scrollSpeed = 1280;
    public static boolean inCityMap = false;
    /**
     * Loading tips; initLoading draws one at random, with extra weight on indexes 1, 4 and 7.
     */
    private static final String[] tips = {"\u5728\u8df3\u8dc3\u8fc7\u7a0b\u4e2d\u518d\u6309\u4e00\u6b21\u8df3\u8dc3\u952e\u4e3a\u4e8c\u6bb5\u8df3\u3002",
            "\u6b66\u5668,\u9632\u5177\uff0c\u9970\u54c1\u53ef\u4ee5\u901a\u8fc7\u6253\u9020\u754c\u9762\u5229\u7528\u76f8\u5e94\u7684\u5b9d\u77f3\u63d0\u9ad8\u7269\u54c1\u7b49\u7ea7\uff0c\u8bb0\u4f4f\u53ea\u6709\u7a7f\u5728\u8eab\u4e0a\u7684\u88c5\u5907\uff0c\u624d\u53ef\u4ee5\u6253\u9020\u3002",
            "\u66b4\u51fb\u53ef\u4ee5\u4ea7\u751f\u5f88\u9ad8\u7684\u653b\u51fb\u3002",
            "\u5b9d\u77f3\u6253\u9020\u6709\u4e00\u5b9a\u5f97\u6210\u529f\u7387\uff0c\u6210\u529f\u7684\u8bdd\u6bcf\u5347\u4e00\u7ea7\u4f1a\u6709\u975e\u5e38\u53ef\u89c2\u7684\u5c5e\u6027\u52a0\u6210\u3002",
            "\u5feb\u6377\u952e\u4f7f\u7528\u7684\u7269\u54c1\u662f\u7269\u54c1\u680f\u53ea\u52a0\u751f\u547d\u6216\u6cd5\u529b\u7684\u7269\u54c1\u3002",
            "\u63d0\u9ad8\u4f60\u7684\u6280\u80fd\u7b49\u7ea7\u624d\u80fd\u83b7\u5f97\u66f4\u9ad8\u7684\u6280\u80fd\u6740\u4f24\u529b\u3002",
            "\u6b66\u5668,\u9632\u5177\uff0c\u9970\u54c1\u53ef\u4ee5\u901a\u8fc7\u6253\u9020\u754c\u9762\u5229\u7528\u76f8\u5e94\u7684\u5b9d\u77f3\u63d0\u9ad8\u7269\u54c1\u7b49\u7ea7\uff0c\u8bb0\u4f4f\u53ea\u6709\u7a7f\u5728\u8eab\u4e0a\u7684\u88c5\u5907\uff0c\u624d\u53ef\u4ee5\u6253\u9020\u3002",
            "\u63d0\u9ad8\u4f60\u7684\u6280\u80fd\u7b49\u7ea7\u624d\u80fd\u83b7\u5f97\u66f4\u9ad8\u7684\u6280\u80fd\u6740\u4f24\u529b\u3002",
            "\u5728\u602a\u7269\u8eab\u4e0a\u7206\u51fa\u7684\u7d20\u6750\u53ef\u4ee5\u5728\u57ce\u5185\u7684\u585e\u7ef4\u5c14\u5904\u5151\u6362\u91d1\u5e01\u3002",
            "\u66b4\u51fb\u53ef\u4ee5\u4ea7\u751f\u5f88\u9ad8\u7684\u653b\u51fb\u3002"};
    private static int tipIndex = -1;
    public static String infoText = null;
    public static int listPage = 0;
    private static Image tipImage = null;
    private static Image roleImage = null;
    public static boolean stageReady = false;
    public static boolean running = true;
    /**
     * Map loaded before the current one, recorded by loadMap and read by loadNext stage 1; -1
     * until the first load.
     */
    public static int previousMapId = -1;
    public static int mapId = 0;
    /**
     * Fixed pool of 80 actor shells; slot i is linked by nextActorIndex[i] and prevActorIndex[i]
     * in the active or free list, and by drawOrderNext[i] in the depth order drawActors builds.
     */
    public static Actor[] actors = new Actor[80];
    public static int[] nextActorIndex = new int[80];
    public static int[] prevActorIndex = new int[80];
    public static int[] drawOrderNext = new int[80];
    /**
     * Class category for the next spawned actor with a negative id; reserveLink sets it and
     * createActor uses and clears it.
     */
    public static int pendingClassId;
    public static boolean showFullMap;
    /**
     * Map display names by mapId; the HUD reads mapNames[mapId] for maps 2 and up, which needs
     * mapId below 21.
     */
    public static String[] mapNames;
    public static boolean needRedraw;
    /**
     * Saved actor values keyed by the decimal string of stateKey; the table survives map changes
     * and only resetProgress clears it in this class.
     */
    public static Hashtable savedActorStates;
    private static Image smallNumImage;
    private static Image goldNumImage;
    private static Image goldImage;
    private static Image arrowImage;
    public static boolean paused;
    public static Image pauseImage;
    /**
     * Window rectangles as {_, x, y, width, height} used by the quest scene: menuBoxRect for its
     * popups, questBoxRect for the detail and infoBoxRect for the list.
     */
    public static int[] menuBoxRect;
    public static int[] questBoxRect;
    public static int[] infoBoxRect;
    public static String questPrompt;
    private static boolean showDialog;
    private static String dialogMessage;
    private static byte dialogKind;
    private static byte dialogTimer;
    private static short[] dialogFrame;
    /**
     * Settings page flag: while set, updateStartMenu handles no menu input and drawStartMenu shows
     * drawDownloadPage.
     */
    private static boolean inSettings;
    private static int settingsCursor;
    private static String exitMessage;
    private static Image scrollUpImage;
    private static Image scrollDownImage;
    public static Image helpImage;
    private static String storyText;
    /**
     * Fade overlay over the story area: state 1 lowers alpha, state 2 raises it, and -1 or 0 draws
     * nothing.
     */
    private static byte storyFadeState;
    private static short storyAlpha;
    private static String promoUrl;
    private static int frameDuration;
    public static int[] levelStats;
    public static int[] rateStats;

    static {
        // Runs at class load, before the constructor and before any other field in this block is
        // set.
        MapRenderer.initialize();
        pendingClassId = -1;
        showFullMap = false;
        mapNames = new String[]{"\u5723 \u6bbf \u5916 \u56f4", "\u5723 \u6bbf \u8d70 \u5eca", "\u89c2 \u661f \u9053",
                "\u5929 \u7a7a \u4e4b \u57ce", "\u4ea1 \u9b42 \u5ce1 \u8c37", "\u5ce1 \u8c37 \u6df1 \u5904",
                "\u5931 \u843d \u795e \u6bbf", "\u795e \u6bbf \u4e4b \u5dc5", "\u9b54 \u57ce \u5165 \u53e3",
                "\u6b7b \u5bc2 \u9b54 \u57ce", "\u9b54 \u57ce \u5185 \u90e8", "\u9b54 \u57ce \u4e2d \u5fc3",
                "\u5c01 \u846c \u4e66 \u5e93", "\u4e66 \u5e93 \u4e0b \u5c42", "\u85cf \u4e66 \u9601",
                "\u6ce5 \u6cde \u6cbc \u6cfd", "\u6cbc \u6cfd \u6df1 \u5904", "\u6e38 \u9b42 \u5c71 \u811a",
                "\u6e38 \u9b42 \u5c71 \u8170", "\u5e7d \u9b42 \u5c71 \u9876", "\u5fb7 \u53e4 \u62c9 \u57ce"};
        needRedraw = true;
        savedActorStates = new Hashtable<>();
        smallNumImage = null;
        goldNumImage = null;
        goldImage = null;
        arrowImage = null;
        int[] palette = {29, 213, 176, 76};
        paused = false;
        pauseImage = null;
        short[][] touchRects = {{0, 295, 40, 320, 0}, {200, 295, 240, 320, 0}, {35, 248, 92, 266, 0}, {80, 252, 158, 263, 0},
                {152, 248, 197, 266, 0}, {100, 106, 139, 123, 0}, {98, 130, 142, 143, 1}, {85, 296, 120, 311, 0},
                {123, 297, 150, 314, 1}, {11, 94, 42, 210, 0}, {196, 94, 230, 210, 0}};
        menuBoxRect = new int[]{0, 45, 125, 150, 70};
        questBoxRect = new int[]{0, 4, 236, 232, 80};
        // A box 12 cells wide centred on x 120, at least 64 high and centred on y 160; with
        // cellWidth 16 and lineHeight 16 it is x 24, width 192, height 64, y 128.
        infoBoxRect = new int[]{0, (240 - ScreenMetrics.cellWidth * 12) / 2,
                160 - Math.max(ScreenMetrics.lineHeight * 3 + 8, 64) / 2, 240 - (240 - ScreenMetrics.cellWidth * 12),
                Math.max(ScreenMetrics.lineHeight * 3 + 8, 64)};
        questPrompt = "\u63a5\u53d7\u6b64\u4efb\u52a1\u5417\uff1f";
        showDialog = false;
        dialogMessage = null;
        dialogKind = -1;
        dialogTimer = 0;
        dialogFrame = new short[4];
        inSettings = false;
        settingsCursor = 0;
        exitMessage = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
        scrollUpImage = null;
        scrollDownImage = null;
        helpImage = null;
        storyText = "\u6545\u4e8b\u80cc\u666f|\u65e0\u4f11\u6b62\u7684\u5f81\u6218\uff0c\u6d78\u6ee1\u8840\u6db2\u7684\u60b2\u4f24\uff0c\u4eba\u4e16\u95f4\u65e0\u6570\u9ed1\u6697\u7684\u60c5\u7eea\u8f6c\u5316\u6210\u8d8a\u6765\u8d8a\u5e9e\u5927\u7684\u9ed1\u6697\u529b\u91cf\u3002\u8d24\u8005\u9884\u8a00\uff1a\u5438\u8840\u9b3c\u4f2f\u7235\u5fb7\u53e4\u62c9\u5c06\u4f1a\u4f34\u968f\u7740\u6076\u9b54\u57ce\u518d\u6b21\u51fa\u73b0\uff0c\u5c06\u65e0\u5c3d\u7684\u6740\u622e\u4e0e\u9ed1\u6697\u964d\u4e34\u4eba\u95f4\u3002\u4e3a\u4e86\u963b\u6b62\u5fb7\u53e4\u62c9\u590d\u6d3b\uff0c\u8eab\u4e3a\u795e\u5668\u7684\u7ee7\u627f\u8005\u6211\u4eec\u7684\u4e3b\u89d2\u5949\u6559\u7687\u4e4b\u547d\u524d\u5f80\u6781\u5bd2\u6df1\u6e0a\u5bfb\u627e\u201c\u591a\u7c73\u7eb3\u65af\u201d\u5c01\u5370\u3002\u7136\u800c\uff0c\u5f53\u5979\u518d\u6b21\u7ad9\u5728\u5723\u6bbf\u5927\u6559\u5802\u65f6\uff0c\u4e00\u5207\uff0c\u65e9\u5df2\u5f00\u59cb\u2026\u2026";
        storyFadeState = 0;
        storyAlpha = 255;
        promoUrl = "http://go.i139.cn/gcomm1/portalspchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
        frameDuration = 40;
        int[] columns = {35, 88, 140};
        levelStats = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] offsets = {16, 12, 2, -8, -12};
        rateStats = new int[]{18, 15, -2, 0};
        int[][] frames = {{2, levelStats[6], 0, levelStats[6], 1, levelStats[6], 500},
                {2, levelStats[2], 0, levelStats[2], 1, levelStats[2], frameDuration},
                {2, levelStats[1], 0, levelStats[1], 1, levelStats[1], frameDuration},
                {2, levelStats[0], 0, levelStats[0], 1, levelStats[0], frameDuration, 2},
                {-1, rateStats[0], -1, rateStats[0], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[0], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[1], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[2], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[3], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[0], -1, rateStats[0], frameDuration},
                {-1, rateStats[0], 5, rateStats[1], 5, rateStats[0], frameDuration, 1},
                {-1, rateStats[0], 5, rateStats[2], 5, rateStats[1], frameDuration},
                {5, rateStats[0], 5, rateStats[3], 5, rateStats[2], frameDuration},
                {5, rateStats[1], 5, rateStats[0], 5, rateStats[3], frameDuration},
                {5, rateStats[2], 5, rateStats[1], 5, rateStats[0], frameDuration},
                {5, rateStats[3], 5, rateStats[2], 5, rateStats[1], frameDuration},
                {5, rateStats[0], 5, rateStats[3], 5, rateStats[2], frameDuration},
                {5, rateStats[1], 5, rateStats[0], 5, rateStats[3], frameDuration},
                {5, rateStats[2], 2, levelStats[0], 5, rateStats[0], frameDuration},
                {5, rateStats[3], 2, levelStats[1], 5, rateStats[1], frameDuration},
                {5, rateStats[0], 2, levelStats[2], 5, rateStats[2], frameDuration},
                {5, rateStats[1], 2, levelStats[3], 5, rateStats[3], frameDuration},
                {5, rateStats[2], 2, levelStats[4], 5, rateStats[0], frameDuration},
                {5, rateStats[3], 2, levelStats[5], 5, rateStats[1], frameDuration},
                {3, levelStats[0], 2, levelStats[6], 5, rateStats[2], frameDuration},
                {3, levelStats[1], 2, levelStats[6], 5, rateStats[3], frameDuration},
                {3, levelStats[2], 2, levelStats[6], 5, rateStats[0], frameDuration},
                {3, levelStats[3], 2, levelStats[6], 5, rateStats[1], frameDuration},
                {3, levelStats[4], 2, levelStats[6], 5, rateStats[2], frameDuration},
                {3, levelStats[5], 2, levelStats[6], 5, rateStats[3], frameDuration},
                {4, levelStats[0], 2, levelStats[6], 3, levelStats[6], frameDuration},
                {4, levelStats[1], 2, levelStats[6], 3, levelStats[6], frameDuration},
                {4, levelStats[2], 2, levelStats[6], 3, levelStats[6], frameDuration},
                {4, levelStats[6], 2, levelStats[6], 3, levelStats[6], 1000}};
    }

    /**
     * Setup order matters: game data first, then mapKeyCode(0) enters the logo scene and loads the
     * logos, then the remaining tables, and the frame thread starts last so its first repaint
     * finds everything in place. Sound stays off until the sound prompt is answered.
     */
    public GameCanvas() {
        gameData.init();
        mapKeyCode(0);
        GameState.init();
        gameData.reset();
        gameData.prepare();
        new Layout();
        Effects.init();
        SoundPlayer.soundEnabled = false;
        HelpText.load();
        new Thread(this).start();
    }

    /**
     * Called from the world update while activeGroup is 0 or more. The first call only runs
     * startGroup; later calls advance groupStep once per frame, or once every three frames while
     * ScreenEffects.busy, and groupTimer grows by three per step either way. Once groupStep
     * reaches GameData.sceneSteps[activeGroup] the group ends, and in scene 19 the previous scene
     * comes back. Until then groupActor must be set, since the camera choice reads it.
     */
    public static final void updateGroup() {
        if (groupStep < 0) {
            startGroup();
        } else {
            if (ScreenEffects.busy) {
                groupTimer++;
                if (groupTimer % 3 == 0) {
                    groupStep++;
                }
            } else {
                groupTimer += 3;
                groupStep++;
            }
            if (groupStep >= GameData.sceneSteps[activeGroup]) {
                endGroup();
                if (sceneId == 19) {
                    mapKeyCode(lastSceneId);
                }
            } else if (groupActor.getStat(16399) != 2 && groupActor.getStat(16399) != 1) {
                Camera.targetX = groupActor.posX >> 8;
                Camera.targetY = groupActor.posY >> 8;
                if (groupActor.animIndex == 0) {
                    Camera.follow(true);
                } else {
                    Camera.follow(false);
                }
            } else {
                Camera.follow(true);
                // Value 1 additionally recentres the camera on the hero.
                if (groupActor.getStat(16399) == 1) {
                    hero.updateCamera();
                }
            }
        }
    }

    /**
     * Highlights the selected item by copying its row from characterImage: rows are 23 pixels tall
     * and 21 pixels wide per label character, so item 3 with a 2-character label copies the strip
     * at y 69, 42 pixels wide.
     */
    private static void drawMenuCursor(Graphics gfx) {
        if (transitionFlag == 0) {
            gfx.drawRegion(characterImage, 0, menuIndex * 23, menuItems[menuIndex].length() * 21, 23, 0, 120, 302, 33);
        }
        transitionFlag = 0;
    }

    /**
     * Loads HUD images lazily, once, and keeps them across maps. The role portrait is chosen when
     * the first map with id 2 or more loads after the start menu, from state value 23.
     */
    public static final void loadHudImages() {
        if (hudIcons == null) {
            hudIcons = new Image[4];
        }
        if (arrowImage == null) {
            arrowImage = Utils.loadImage("xiaojiantou");
        }
        if (smallNumImage == null) {
            smallNumImage = Utils.loadImage("smallnum");
        }
        if (goldImage == null) {
            goldImage = Utils.loadImage("gold");
        }
        if (goldNumImage == null) {
            goldNumImage = Utils.loadImage("goldnum");
        }
        if (hudIcons[0] == null) {
            hudIcons[0] = Utils.loadImage("hp");
        }
        if (hudIcons[1] == null) {
            hudIcons[1] = Utils.loadImage("mp");
        }
        if (hudIcons[2] == null) {
            hudIcons[2] = Utils.loadImage("exp");
        }
        if (hudIcons[3] == null) {
            hudIcons[3] = Utils.loadImage("ui");
        }
        if (roleImage == null && mapId >= 2) {
            roleImage = Utils.loadImage(GameState.stateValues[23] != 0 ? "roleman" : "rolewomen");
        }
    }

    /**
     * Lists the labels at even indexes of HelpText.pendingStrings, one per line with the
     * settingsCursor row in its own color, then scrolls HelpText.cachedStrings[0] inside a 180 by
     * 90 box below. The text moves up one pixel per frame only when it is taller than the box;
     * once scrollTimer passes the text height it resets to -90, placing the text just below the
     * box again. With height 200 it runs 0 to 201 and then restarts.
     */
    private static void drawDownloadPage(Graphics gfx) {
        short[] frameBox = {20, 20, 200, 280};
        TextRenderer.drawFrame(gfx, frameBox, -802610135, 11265340);
        gfx.drawString("\u4e0b\u8f7d", 20, 300, 36);
        gfx.drawString("\u8fd4\u56de", 220, 300, 40);
        for (int index = 0; index < HelpText.pendingStrings.length / 2; index++) {
            gfx.setColor(index == settingsCursor ? 65280 : 16777215);
            gfx.drawString(HelpText.pendingStrings[index * 2], 40, ScreenMetrics.lineHeight * index + 40, 20);
        }
        frameBox[0] = 30;
        frameBox[1] = 190;
        frameBox[2] = 180;
        frameBox[3] = 90;
        // The clip reaches 2 pixels past each side of the box and is reset to the full screen at
        // the end.
        gfx.setClip(frameBox[0] - 2, frameBox[1] - 2, frameBox[2] + 4, frameBox[3] + 4);
        TextRenderer.fillRectWithColor(gfx, frameBox, 0);
        int height2 = TextRenderer.drawWrappedTextInBox(gfx, HelpText.cachedStrings[0], -scrollTimer, frameBox, 17, 16777215, -1);
        if (height2 > frameBox[3]) {
            scrollTimer++;
            if (scrollTimer > height2) {
                scrollTimer = -frameBox[3];
            }
        }
        gfx.setClip(0, 0, 240, 320);
    }

    /**
     * Wipes progress for a new game: state values whose kind is nonzero, every quest's flags and
     * all saved actor states. State values of kind 0 keep their value.
     */
    public static final void resetProgress() {
        for (int i = 0; i < GameState.stateValues.length; i++) {
            if (GameState.stateKinds[i] != 0) {
                GameState.stateValues[i] = 0;
            }
        }
        for (int i = 0; i < SpriteInfo.byId.length; i++) {
            if (SpriteInfo.byId[i] != null) {
                SpriteInfo.byId[i].flags = 0;
            }
        }
        savedActorStates.clear();
    }

    /**
     * Kind 1 draws a frame and text in one color; kind 2 draws its frame while dialogTimer is 5 or
     * less and its text in the frame's second color; any other kind draws text only, in color 0.
     * Nothing is drawn unless both a message and a kind are set.
     */
    private static final void drawPopupDialog(Graphics gfx) {
        int color = 16776960;
        if (dialogMessage != null && dialogKind != -1) {
            switch (dialogKind) {
                case 1:
                    TextRenderer.drawFrame(gfx, dialogFrame, 536870912, 16776960);
                    break;
                case 2:
                    if (dialogTimer <= 5) {
                        TextRenderer.drawFrame(gfx, dialogFrame, 805306368, 11265340);
                    }
                    color = 11265340;
                    break;
                default:
                    color = 0;
                    break;
            }
            Utils.drawTextLines(lines, 120, dialogFrame[1] + 10, color, -1, 17);
        }
    }

    /**
     * Also clears lines, which the popup shares with other scenes.
     */
    public static final void closeDialog() {
        lines = null;
        showDialog = false;
        dialogMessage = null;
        dialogKind = -1;
    }

    /**
     * Scrolls the wrapped story upward through a clip band starting at y 205; the text is placed
     * at y 305 minus scrollTimer, and scrollTimer rises by two per frame, once in updateStartMenu
     * and once in updateStory.
     */
    private static void drawStory(Graphics gfx) {
        drawStoryFade(gfx);
        gfx.setClip(0, 205, 240, 115 - ScreenMetrics.lineHeight);
        if (lines != null) {
            Utils.drawTextLines(lines, 120, 320 - scrollTimer - 15, 15838549, -1, 33);
        }
        gfx.drawImage(helpImage, 120, 200, 17);
        gfx.setColor(16777215);
        gfx.setClip(0, 295, 240, 320);
        gfx.drawString("\u6309#\u952e\u8df3\u8fc7", 240, 320, 40);
    }

    public static final int getLoadStage() {
        return loadStage;
    }

    /**
     * Restarts the overlay at two periods derived from storyHeight: half of it rounded down to a
     * multiple of 16 starts a fade-out, and half minus 51 rounded the same way starts a fade-in.
     * With storyHeight 420 these are 208 and 144, so scrollTimer 208 and 416 start fade-outs while
     * 144 and 288 start fade-ins. Both periods must be nonzero, which needs storyHeight >> 1 to be
     * at least 67.
     */
    private static void drawStoryFade(Graphics gfx) {
        if (scrollTimer % (storyHeight >> 1 & ~0xf) == 0) {
            storyAlpha = 255;
            storyFadeState = 1;
        } else if (scrollTimer % ((storyHeight >> 1) - 51 & ~0xf) == 0) {
            storyAlpha = 0;
            storyFadeState = 2;
        }
        // One arrow image shows in the first half of the scroll and the other after the middle,
        // with neither in the 8 units just before the middle.
        if (scrollTimer < (storyHeight >> 1) - 8) {
            gfx.drawImage(scrollUpImage, 120, 20, 17);
        } else if (scrollTimer > storyHeight >> 1) {
            gfx.drawImage(scrollDownImage, 120, 20, 17);
        }
        switch (storyFadeState) {
            case 1:
                if (storyAlpha >= 0) {
                    Utils.fillQuad(gfx, 0, 20, 240, 190, storyAlpha << 24 | 0);
                    // Alpha moves 5 per frame and is clamped, so a full fade takes 51 frames,
                    // about 2.5 seconds.
                    storyAlpha = storyAlpha - 5 < 0 ? (short) 0 : (short) (storyAlpha - 5);
                    break;
                }
                storyFadeState = -1;
                break;
            case 2:
                if (storyAlpha <= 255) {
                    Utils.fillQuad(gfx, 0, 20, 240, 190, storyAlpha << 24 | 0);
                    storyAlpha = storyAlpha + 5 > 255 ? (short) 255 : (short) (storyAlpha + 5);
                    break;
                }
                storyFadeState = -1;
                break;
            default:
                break;
        }
    }

    public static final int advanceLoadStage() {
        return loadNext();
    }

    private static void loadLogos() {
        logoImage1 = Utils.loadImage("logo_1");
        logoImage2 = Utils.loadImage("logo_2");
        logoImage3 = Utils.loadImage("logo_3");
    }

    private static void clearLogo() {
        background = null;
    }

    /**
     * Shows each logo for about 26 frames, roughly 1.3 seconds: frames 1 to 25 the first, 26 to 52
     * the second, 53 to 79 the third, then scene 22. Each image is dropped once the next one
     * shows, and a missing image falls through to the next stage at once.
     */
    private static void updateLogo() {
        introFrame++;
        if (introFrame < 26 && logoImage1 != null) {
            background = logoImage1;
        } else if (introFrame < 53 && logoImage2 != null) {
            background = logoImage2;
            logoImage1 = null;
        } else if (introFrame < 80 && logoImage3 != null) {
            background = logoImage3;
            logoImage2 = null;
        } else {
            logoImage3 = null;
            mapKeyCode(22);
        }
    }

    /**
     * Checks for a save first so the cursor can start on item 1 when one exists, and clears
     * roleImage so loadHudImages picks the portrait again for the next game.
     */
    private static void initStartMenu() {
        hasSave = SaveManager.hasSave();
        scrollTimer = 0;
        fadeHold = false;
        fadingOut = false;
        lines = null;
        scrollUpImage = Utils.loadImage("s_1");
        scrollDownImage = Utils.loadImage("s_2");
        helpImage = Utils.loadImage("s_s");
        cloudImage = Utils.loadImage("yun");
        characterImage = Utils.loadImage("MMchar");
        menuIndex = hasSave ? 1 : 0;
        roleImage = null;
        background = Utils.loadImage("fengmian");
        Utils.loadImage("MMChar_bar");
    }

    private static void releaseStartMenu() {
        scrollTimer = 0;
        background = null;
        characterImage = null;
    }

    /**
     * Handles one layer per frame, in priority order: the promo page, the frame after a cursor
     * move, the story, the no-save notice, the new-game confirmation, then the menu itself.
     */
    private static void updateStartMenu() {
        if (showPromo) {
            if (Input.isPressed(8192)) {
                showPromo = false;
            } else if (Input.isPressed(20480)) {
                openUrl(promoUrl);
            }
        } else if (transitionFlag != 1) {
            if (storyActive) {
                scrollTimer++;
                updateStory();
            } else if (showNoSave) {
                if (Input.isPressed(8192)) {
                    showNoSave = false;
                }
            } else if (showConfirmExit) {
                updateConfirmNewGame();
            } else if (!inSettings) {
                // nextValidIndex reads the current key state, so both calls return the same index;
                // when it differs, the move uses up this frame and selection waits for the next
                // one.
                if (menuIndex != nextValidIndex(menuItems, menuIndex)) {
                    menuIndex = nextValidIndex(menuItems, menuIndex);
                    transitionFlag = 1;
                } else {
                    // scrollTimer also drives the cloud drift in drawStartMenu.
                    scrollTimer++;
                    selectMenu(menuIndex);
                }
            }
        }
    }

    /**
     * Clearing running ends the loop in run, which then calls exitApp.
     */
    private static void updateExitConfirm() {
        if (Input.isPressed(8192)) {
            mapKeyCode(lastSceneId);
        } else if (Input.isPressed(4096)) {
            running = false;
        }
    }

    private static void startLoaderThread() {
        new LoadThread().start();
    }

    /**
     * Starts a straight camera pan from the current view centre to targetX, targetY, which must
     * already be in 8.8 fixed point. The centre is (curX + 120) << 8, since + binds tighter than
     * <<. The step count is the approximate pixel distance over the whole-pixel speed: at 1280, 5
     * pixels, a 100-pixel pan takes 20 frames.
     */
    private static void initCameraScroll() {
        camX = Camera.curX + 120 << 8;
        camY = Camera.curY + 160 << 8;
        int angle = Utils.angleBetween(targetX - camX, targetY - camY);
        // A speed of zero or less falls back to the default 1280.
        if (scrollSpeed <= 0) {
            scrollSpeed = 1280;
        }
        scrollDx = Utils.cosScaled(scrollSpeed, angle);
        scrollDy = Utils.sinScaled(scrollSpeed, angle);
        scrollSteps = Utils.approxDistance(Math.abs(camX - targetX) >> 8, Math.abs(camY - targetY) >> 8) / (scrollSpeed >> 8);
    }

    /**
     * Moves the camera one step per frame while the world keeps updating; after the last step the
     * status scene 16 takes over.
     */
    private void updateCameraScroll() {
        if (scrollSteps == 0) {
            mapKeyCode(16);
        } else {
            scrollSteps--;
            camX += scrollDx;
            camY += scrollDy;
            Camera.moveTo(camX >> 8, camY >> 8);
            updateWorld();
        }
    }

    /**
     * Stops sound and picks a tip. updateLoading starts the loader thread and enters the map once
     * both the bar and the loader reach 100.
     */
    private static void initLoading() {
        if (SoundPlayer.soundEnabled) {
            SoundPlayer.stopAll();
        }
        // Picks above the last tip index map in pairs to tips 1, 4 and 7; with 10 tips, a pick of
        // 12 gives tip 4.
        int pick = Utils.randomInRange(0, tips.length - 1 + 6);
        if (pick > tips.length - 1) {
            // extra picks favour a few of the tips
            switch (pick - tips.length) {
                case 0:
                case 1:
                    tipIndex = 1;
                    break;
                case 2:
                case 3:
                    tipIndex = 4;
                    break;
                case 4:
                case 5:
                    tipIndex = 7;
                    break;
                default:
                    break;
            }
        } else {
            tipIndex = pick;
        }
        lines = null;
        // The tip is wrapped to 180 pixels and drawn by drawLoading under its heading.
        lines = Utils.wrapText(tips[tipIndex], ScreenMetrics.defaultFont, 180);
        // HUD images load here, during the loading screen, so the first game frame has them.
        loadHudImages();
        loadStage = 0;
        loadProgress = 0;
        if (loadingImage == null) {
            loadingImage = Utils.loadImage("loading_1");
        }
    }

    /**
     * Restarts track 0, which initLoading stopped, when sound is on.
     */
    private static void releaseLoading() {
        if (SoundPlayer.soundEnabled) {
            SoundPlayer.playTrack(0, -1);
        }
        lines = null;
        loadingImage = null;
        ScreenEffects.resume();
    }

    private static void updateLoading() {
        // The loader starts on the first loading frame, not in initLoading: a transfer can begin
        // inside the actor loop, and the loader must not release the map while that loop runs.
        if (loadProgress == 0) {
            startLoaderThread();
        }
        // The bar gains one per frame, so even an instant load shows for 100 frames; the map is
        // entered only when both the bar and loadStage reach 100.
        loadProgress++;
        loadProgress = Math.min(100, loadProgress);
        if (loadProgress >= 100 && loadStage >= 100) {
            // Back to 0 so the next loading scene starts its loader thread again.
            loadProgress = 0;
            enterMap();
        }
    }

    /**
     * Returns to the start menu on mask 8192 and consumes the key so the menu does not also act on
     * the same press.
     */
    private static void updateDeath() {
        if (Input.isPressed(8192)) {
            Input.consume();
            mapKeyCode(2);
        }
    }

    /**
     * Cursor 0 is sound on and 1 is off, so the menu opens on the current setting.
     */
    private static void initSoundMenu() {
        if (SoundPlayer.soundEnabled) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
    }

    private static void updateSoundMenu() {
        menuIndex = nextValidIndex(UiText.musicToggleLabels, menuIndex);
        // On mask 20480 the choice is applied and the previous scene restored; mask 8192 returns
        // without changing anything.
        if (Input.isPressed(20480)) {
            if (menuIndex == 0) {
                SoundPlayer.soundEnabled = true;
                SoundPlayer.playTrack(0, -1);
            } else {
                SoundPlayer.soundEnabled = false;
                SoundPlayer.stopAll();
            }
            mapKeyCode(lastSceneId);
        } else if (Input.isPressed(8192)) {
            mapKeyCode(lastSceneId);
        }
    }

    /**
     * Both answers lead to the start menu; the prompt images are dropped here because
     * drawSoundPrompt reloads them whenever they are null.
     */
    private static void updateSoundPrompt() {
        if (Input.isPressed(20480)) {
            soundPromptImage = null;
            yesImage = null;
            noImage = null;
            SoundPlayer.soundEnabled = true;
            SoundPlayer.playTrack(0, -1);
            mapKeyCode(2);
        } else if (Input.isPressed(8192)) {
            soundPromptImage = null;
            yesImage = null;
            noImage = null;
            SoundPlayer.soundEnabled = false;
            mapKeyCode(2);
        }
    }

    private static void initGame() {
        // A new game enters play before startMap makes the first hero.
        if (hero != null) {
            hero.finished = false;
        }
        Animations.releaseImages(GameData.effects);
        if (tipImage == null) {
            tipImage = Utils.loadImage("tishi");
        }
    }

    /**
     * inGroup is read before updateWorld because that update can end the group; the skip check
     * then uses whether a group was running when the frame began. A finished hero, or stats[0] at
     * 0 or below (the first HUD bar), releases the map together with its animations and opens the
     * death scene.
     */
    private static void updateGame() {
        boolean inGroup = activeGroup >= 0;
        updateWorld();
        if (!hero.finished && hero.stats[0] > 0) {
            checkSkipGroup(inGroup);
        } else {
            releaseMap(true);
            mapKeyCode(23);
            Input.consume();
        }
    }

    private static void updatePlay() {
        updateGame();
    }

    /**
     * Draws text inside rect {_, x, y, width, height}, shifted down by offsetY, and returns the y
     * below the last line without that shift, so the result minus rect[2] is the text height. A
     * '|' ends a line and is dropped; a character that would push the width past rect[3] starts
     * the next line. Anchor 17 centres lines on the rect, 20 left-aligns them, and any other
     * anchor draws nothing but still advances. Lines advance by font height plus 2; empty text
     * returns 0.
     */
    public static final int drawWrappedText(Graphics gfx, String text, int offsetY, int[] rect, int anchor) {
        int x = rect[1];
        int y = rect[2];
        int maxWidth = rect[3];
        String line = null;
        int bottom = 0;
        int lineStart = 0;
        int width = 0;
        for (int index = 0; index < text.length(); index++) {
            width += gfx.getFont().charWidth(text.charAt(index));
            if (text.charAt(index) == '|') {
                // Ends the line just before the '|' and starts the next one after it.
                line = text.substring(lineStart, index - 1 + 1);
                width = 0;
                lineStart = index + 1;
            } else if (width > maxWidth) {
                // Stepping back one makes the overflowing character the first of the next line,
                // since the loop's index++ visits it again with width reset to 0.
                index--;
                line = text.substring(lineStart, index + 1);
                width = 0;
                lineStart = index + 1;
            } else if (index == text.length() - 1) {
                line = text.substring(lineStart, index + 1);
                width = 0;
            }
            if (line != null) {
                // The clip is set per line so text shifted by offsetY outside the box is hidden,
                // then reset to the full screen.
                gfx.setClip(rect[1], rect[2], rect[3], rect[4]);
                switch (anchor) {
                    case 17:
                        x = rect[1] + rect[3] / 2;
                        gfx.drawString(line, x, y + offsetY, anchor);
                        break;
                    case 20:
                        gfx.drawString(line, x, y + offsetY, anchor);
                        break;
                    default:
                        break;
                }
                y += gfx.getFont().getHeight() + 2;
                gfx.setClip(0, 0, 240, 320);
                line = null;
                bottom = y;
            }
        }
        return bottom;
    }

    /**
     * Moves index forward on mask 10 or backward on mask 5, wrapping and skipping null entries;
     * forward wins when both are held. From index 1 of menuItems, forward lands on 3 because entry
     * 2 is null. items needs at least one non-null entry, or the search never ends.
     */
    public static final int nextValidIndex(String[] items, int index) {
        if (Input.isPressed(10)) {
            for (index = (index + 1) % items.length; items[index] == null; index++, index %= items.length) {}
        } else if (Input.isPressed(5)) {
            for (index = (index - 1 + items.length) % items.length; items[index] == null; index--, index %= items.length) {}
        }
        return index;
    }

    // One bit per 512-unit cell covered by the rectangle; each row is (columns + 1) bits wide.
    public static final long computeTileMask(short[] rect) {
        // Highest cell column and row of the level, each cell 512 units wide; a level 2048 wide
        // has columns 0 to 3.
        int maxCol = MapRenderer.level.width - 1 >> 9;
        int maxRow = MapRenderer.level.height - 1 >> 9;
        int right = rect[2] >> 9;
        if (right > maxCol) {
            right = maxCol;
        }
        int bottom = rect[3] >> 9;
        if (bottom <= maxRow) {
            maxRow = bottom;
        }
        int top = rect[1] >> 9;
        if (top < 0) {
            top = 0;
        }
        int left = rect[0] >> 9;
        if (left < 0) {
            left = 0;
        }
        // maxCol now holds the column count, which is the row stride in bits. Example: 4 columns
        // and a rect covering columns 1 to 2 in rows 0 to 1 give bits 1, 2, 5 and 6, mask 0x66.
        maxCol++;
        long mask = 0L;
        // A long holds only 64 cells, so in larger grids cell n takes bit n mod 64. updateActors
        // uses the mask only as a prefilter and also requires an exact rectangle intersection.
        long rowBit = 1L << top * maxCol;
        // A rect whose top lies below the last row leaves top above maxRow, and the mask stays 0.
        for (; top <= maxRow; top++) {
            for (int col = left; col <= right; col++) {
                mask |= Long.rotateLeft(rowBit, col);
            }
            rowBit = Long.rotateLeft(rowBit, maxCol);
        }
        return mask;
    }

    // Takes a shell from the free list and links it to the head of the active list.
    public static final Actor activateActor(int id, boolean flyout) {
        DebugLog.assertTrue(freeHead >= 0, "No available actor shells!");
        DebugLog.assertTrue(id < 0 || actorSlots[id] < 0, "actor #" + id + " has been already activated.");
        short slot = (short) freeHead;
        if (slot >= 0) {
            // createActor may replace the shell with a class-specific one before activate runs on
            // it; if activate refuses, the slot stays at the free head and null is returned. With
            // freeHead at -1 nothing is created and the result is null.
            createActor(id, slot, flyout);
        }
        Actor actor;
        if (slot < 0) {
            actor = null;
        } else if (actors[slot].activate(slot, id, flyout)) {
            if (id >= 0) {
                // Spawned actors with a negative id get no actorSlots entry and are reached only
                // through the list.
                actorSlots[id] = slot;
            }
            // Pops the slot off the free list and pushes it on the active head, so the newest
            // actor is walked first by updateActors and drawActors.
            freeHead = nextActorIndex[slot];
            if (freeHead >= 0) {
                prevActorIndex[freeHead] = -1;
            }
            nextActorIndex[slot] = activeHead;
            if (activeHead >= 0) {
                prevActorIndex[activeHead] = slot;
            }
            activeHead = slot;
            DebugLog.countActivation();
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, each count followed by its suffix; hours
     * and minutes appear only when nonzero, seconds always. 3725000 gives 1, 2 and 5 with their
     * suffixes, 3605000 gives hours and seconds only, and 0 gives 0 seconds.
     */
    private static String formatTime(long ms) {
        String text = "";
        long seconds = ms / 1000L;
        if (seconds / 3600L > 0L) {
            text = "" + seconds / 3600L + "\u5c0f\u65f6";
            seconds %= 3600L;
        }
        if (seconds / 60L > 0L) {
            text = text + seconds / 60L + "\u5206";
            seconds %= 60L;
        }
        return text + seconds + "\u79d2";
    }

    private static void initOptions(byte visible, byte count) {
        visibleOptions = visible;
        optionCount = count;
        optionCursor = 0;
        optionScroll = 0;
    }

    /**
     * Lays out a popup centred on (120, 160): widths above 250 become 242, text wraps to the width
     * minus 12, and the height is the line count times lineHeight plus 20. A width of 200 with 3
     * lines at lineHeight 16 gives a frame at x 20, y 126, 200 by 68. It replaces lines.
     */
    public static final void showDialog(byte type, String text, short width) {
        if (width > 250) {
            width = 242;
        }
        showDialog = true;
        dialogMessage = text;
        dialogKind = type;
        dialogTimer = 0;
        lines = null;
        dialogFrame[0] = (short) (120 - width / 2);
        dialogFrame[2] = width;
        lines = Utils.wrapText(text, ScreenMetrics.defaultFont, dialogFrame[2] - 12);
        dialogFrame[3] = (short) (lines.length * ScreenMetrics.lineHeight + 20);
        dialogFrame[1] = (short) (160 - dialogFrame[3] / 2);
    }

    /**
     * Live actors are written back before saveMapStates snapshots attribute data, and both must
     * happen before loadMap, since loading stage 1 releases the current map's actor tables.
     */
    public static final void transferTo(int map, int x, int y, int direction, boolean toStatus) {
        transferX = x;
        transferY = y;
        transferDir = direction;
        transferToStatus = toStatus;
        storeActorStates();
        saveMapStates(mapId);
        nextMode = 2;
        loadMap(map);
    }

    /**
     * A later save for the same kind, map and id replaces the earlier one.
     */
    public static final void saveActorState(int kind, int map, int id, short[] values) {
        savedActorStates.put(String.valueOf(stateKey(kind, map, id)), values);
    }

    /**
     * Chooses the shell class for a slot. A map actor (id 0 or more) takes its class from its type
     * via GameData.actorType. A spawned actor (id below 0) needs flyout and uses pendingClassId, which
     * is cleared after one use. A map actor with base attribute bit 2 is skipped unless flyout,
     * which leaves the plain Actor from createActors in the slot.
     */
    public static final void createActor(int id, int slot, boolean flyout) {
        if (id >= 0 || flyout) {
            int category;
            if (id >= 0) {
                // Attribute word at offset 2 of the actor's data; bit 2 keeps a map actor as the
                // plain shell unless flyout forces creation.
                if ((GameData.actorData[GameData.actorOffsets[id] + 2] & 2) != 0 && !flyout) {
                    return;
                }
                // Offset 0 holds the type, mapped to a class category by GameData.actorType.
                short type = GameData.actorData[GameData.actorOffsets[id] + 0];
                category = GameData.actorType[type];
            } else {
                category = pendingClassId;
            }
            if (category < 0) {
                DebugLog.log("ClassID \u4e0d\u5b58\u5728 ");
            } else {
                // Categories without a case keep the shell already in the slot; the listed ones
                // get a ScriptedActor or a Monster, and some also set dialogIndex to a value fixed
                // per category.
                switch (category) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 13:
                    case 15:
                    case 16:
                        actors[slot] = new ScriptedActor();
                        break;
                    case 4:
                        actors[slot] = new Monster();
                        actors[slot].dialogIndex = 16729344;
                        break;
                    case 12:
                        actors[slot] = new Monster();
                        actors[slot].dialogIndex = 16711935;
                        break;
                    case 21:
                    case 22:
                        actors[slot] = new Monster();
                        actors[slot].dialogIndex = 16725815;
                        break;
                    case 30:
                        actors[slot] = new ScriptedActor();
                        actors[slot].dialogIndex = 16776960;
                        break;
                    case 100:
                        actors[slot] = new ScriptedActor();
                        break;
                    default:
                        break;
                }
                // A freshly built shell stays unassigned until activate gives it its slot.
                actors[slot].actorSlot = -1;
                if (pendingClassId >= 0) {
                    pendingClassId = -1;
                }
            }
        }
    }

    /**
     * Also resets the clip to the full 240 by 320 screen, which the drawing that follows relies
     * on.
     */
    public static final void clearScreen(Graphics gfx, int color) {
        gfx.setColor(color);
        gfx.setClip(0, 0, 240, 320);
        gfx.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws dialogText from textStart up to textEnd inside rect with a 4-pixel margin, applying
     * signs at their positions: kind 0 breaks the line, 1 switches to style 3's color and sets the
     * speaker's expression from the argument minus 1, 2 applies the style in its argument, 3
     * returns to style 0. Once maxLines line breaks have happened, textEnd is cut to that
     * character and the loop ends, so updateTalk can page from there. With maxLines 2 and the
     * third line starting at index 40, textEnd becomes 40.
     */
    public static final void drawDialogText(Graphics gfx, int maxLines, int highlightLine, int[] rect, int outlineColor) {
        int x = rect[1] + 4;
        int y = rect[2] + 4;
        // Only a positive highlightLine fills a bar behind that line.
        if (highlightLine > 0) {
            gfx.setColor(16711680);
            gfx.fillRect(x, highlightLine * ScreenMetrics.lineHeight + y, rect[3], ScreenMetrics.lineHeight);
        }
        gfx.setColor(textColor);
        gfx.setFont(ScreenMetrics.defaultFont);
        int index = textStart;
        int lineCount = 0;
        for (; index < textEnd; index++) {
            boolean newLine = false;
            int offset = 0;
            int signIndex = 0;
            // signs are (position, kind, argument) triples
            while (signIndex < dialogSigns.length / 3) {
                if (index != dialogSigns[offset + 0]) {
                    offset += 3;
                    signIndex++;
                    continue;
                }
                // Only the first sign found at a position applies; the break after the switch ends
                // the search.
                switch (dialogSigns[offset + 1]) {
                    case 0:
                        newLine = true;
                        break;
                    case 1:
                        gfx.setColor(colorFor(3));
                        if (dialogActor != null) {
                            offset += 2;
                            dialogActor.setExpression(dialogSigns[offset] - 1);
                        }
                        break;
                    case 2: {
                        offset += 2;
                        short style = dialogSigns[offset];
                        gfx.setColor(colorFor(style));
                        gfx.setFont(fontFor(style));
                        break;
                    }
                    case 3:
                        gfx.setColor(colorFor(0));
                        gfx.setFont(fontFor(0));
                        break;
                    default:
                        signIndex++;
                        System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signIndex]);
                        break;
                }
                break;
            }
            char ch = dialogText.charAt(index);
            if (newLine || gfx.getFont().charWidth(ch) + x > rect[1] + rect[3]) {
                lineCount++;
                x = rect[1] + 4;
                y += ScreenMetrics.lineHeight;
                // Setting textEnd to index makes the loop condition fail after continue, so the
                // page ends at this character.
                if (lineCount >= maxLines) {
                    textEnd = index;
                    continue;
                }
            }
            currentColor = gfx.getColor();
            // A non-negative outlineColor draws the glyph four times, one pixel off in each
            // direction, before the fill.
            if (outlineColor >= 0) {
                gfx.setColor(outlineColor);
                gfx.drawChar(ch, x + 1, y, 20);
                gfx.drawChar(ch, x - 1, y, 20);
                gfx.drawChar(ch, x, y + 1, 20);
                gfx.drawChar(ch, x, y - 1, 20);
            }
            gfx.setColor(currentColor);
            gfx.drawChar(ch, x, y, 20);
            x += gfx.getFont().charWidth(ch);
            if (index == dialogText.length() - 1) {
                textEnd = dialogText.length();
            }
        }
        // The color in effect at the end is kept so the next page can resume it.
        currentColor = gfx.getColor();
    }

    /**
     * Draws outlineColor copies one pixel left, right, up and down, then the fill on top.
     */
    private static void drawOutlined(Graphics gfx, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        gfx.setColor(outlineColor);
        gfx.drawString(text, x - 1, y, anchor);
        gfx.drawString(text, x + 1, y, anchor);
        gfx.drawString(text, x, y - 1, anchor);
        gfx.drawString(text, x, y + 1, anchor);
        gfx.setColor(fillColor);
        gfx.drawString(text, x, y, anchor);
    }

    /**
     * Either label may be null to leave that corner empty; both sit one line above the bottom
     * edge.
     */
    public static final void drawSoftKeys(Graphics gfx, String left, String right, int color, int outlineColor) {
        gfx.setClip(0, 0, 240, 320);
        if (left != null) {
            Utils.drawOutlinedText(gfx, left, 0, 320 - ScreenMetrics.lineHeight, 20, color, outlineColor);
        }
        if (right != null) {
            Utils.drawOutlinedText(gfx, right, 240, 320 - ScreenMetrics.lineHeight, 24, color, outlineColor);
        }
    }

    /**
     * Draws text in rect with a freshly created font, breaking a line when the next piece reaches
     * the width minus 4 or at a '#', which is not drawn. "ab#cd" in a wide box draws "ab", skips
     * the '#', then draws "cd". Rows start 2 pixels below the top; fillColor is used only when
     * outlined. The clip is left set to rect on return.
     */
    public static final void drawBoxText(Graphics gfx, String text, int[] rect, int color, int fillColor, boolean outlined) {
        dialogFont = TextFont.create(0, 0, 8);
        int lineHeight = dialogFont.getHeight();
        int left = rect[1];
        int width = rect[3];
        int top = rect[2];
        int x = left + 2;
        gfx.setClip(rect[1], rect[2], rect[3], rect[4]);
        gfx.setFont(dialogFont);
        gfx.setColor(color);
        int start = 0;
        int end = 0;
        boolean done = false;
        int row = 0;
        while (!done) {
            boolean hashBreak;
            // grow the line until it is too wide, the text ends or a '#' forces a break
            while (true) {
                if (dialogFont.getStringWidth(text.substring(start, end)) >= width - 4) {
                    hashBreak = false;
                    break;
                }
                end++;
                if (end > text.length()) {
                    hashBreak = false;
                    done = true;
                    break;
                }
                if (end < text.length() && text.charAt(end) == '#') {
                    hashBreak = true;
                    break;
                }
            }
            // A width or end-of-text stop went one character too far, so back off; a '#' stop
            // already sits on the '#'.
            if (!hashBreak) {
                end--;
            }
            if (outlined) {
                drawOutlined(gfx, text.substring(start, end), x, row * lineHeight + top + 2, color, fillColor, 0);
            } else {
                gfx.drawString(text.substring(start, end), x, row * lineHeight + top + 2, 20);
            }
            // Step past the '#' so the next row starts after it.
            if (hashBreak) {
                end++;
            }
            row++;
            start = end;
        }
    }

    /**
     * Same paging and sign handling as drawDialogText, with no margin, no highlight and sign kind
     * 1 ignored. Glyphs are filled with color 0 and outlined in outlineColor; sign colors only
     * change the color saved in currentColor.
     */
    private static void drawChoiceText(Graphics gfx, String text, short[] signs, int maxLines, int[] rect, int outlineColor) {
        int x = rect[1];
        int y = rect[2] + 3;
        gfx.setColor(textColor);
        gfx.setFont(ScreenMetrics.defaultFont);
        int index = textStart;
        int lineCount = 0;
        for (; index < textEnd; index++) {
            boolean newLine = false;
            int offset = 0;
            int signIndex = 0;
            while (signIndex < signs.length / 3) {
                if (index != signs[offset + 0]) {
                    offset += 3;
                    signIndex++;
                    continue;
                }
                switch (signs[offset + 1]) {
                    case 0:
                        newLine = true;
                        break;
                    case 1:
                        break;
                    case 2: {
                        short style = signs[offset + 2];
                        gfx.setColor(colorFor(style));
                        gfx.setFont(fontFor(style));
                        break;
                    }
                    case 3:
                        gfx.setColor(colorFor(0));
                        gfx.setFont(fontFor(0));
                        break;
                    default:
                        signIndex++;
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signIndex]);
                        break;
                }
                break;
            }
            char ch = text.charAt(index);
            if (newLine || gfx.getFont().charWidth(ch) + x > rect[1] + rect[3]) {
                lineCount++;
                x = rect[1];
                y += ScreenMetrics.lineHeight;
                if (lineCount >= maxLines) {
                    textEnd = index;
                    continue;
                }
            }
            currentColor = gfx.getColor();
            if (outlineColor >= 0) {
                gfx.setColor(outlineColor);
                gfx.drawChar(ch, x + 1, y, 20);
                gfx.drawChar(ch, x - 1, y, 20);
                gfx.drawChar(ch, x, y + 1, 20);
                gfx.drawChar(ch, x, y - 1, 20);
            }
            gfx.setColor(0);
            gfx.drawChar(ch, x, y, 20);
            x += gfx.getFont().charWidth(ch);
            if (index == text.length() - 1) {
                textEnd = text.length();
            }
        }
    }

    /**
     * Draws up to three quest titles from questPage, 20 pixels apart, numbered from 1 with a
     * prefix chosen by whether quest.kind is 0. The cursor row uses selectedColor, quests with
     * flags 100 gray (125, 125, 125) and others color. With questPage 2 the rows are numbered 3, 4
     * and 5.
     */
    public static final void drawQuestList(Graphics gfx, int[] rect, int selectedColor, int color) {
        for (int row = 0; row < 3; row++) {
            if (questPage + row >= currentQuest.entryCount) {
                break;
            }
            SpriteInfo quest = SpriteInfo.byId[currentQuest.entries[questPage + row]];
            String title;
            if (quest.kind == 0) {
                title = questPage + row + 1 + "." + "\u4e3b\u7ebf:" + quest.name;
            } else {
                title = questPage + row + 1 + "." + "\u652f\u7ebf:" + quest.name;
            }
            if (questCursor == row) {
                gfx.setColor(selectedColor);
                gfx.drawString(title, rect[1], rect[2] + row * 20, 0);
            } else if (quest.flags == 100) {
                gfx.setColor(125, 125, 125);
                gfx.drawString(title, rect[1], rect[2] + row * 20, 0);
            } else {
                gfx.setColor(color);
                gfx.drawString(title, rect[1], rect[2] + row * 20, 0);
            }
        }
    }

    /**
     * Clears running before handing the URL to GameScreen, so the frame loop ends and run calls
     * exitApp whether or not the call succeeds; any exception is dropped.
     */
    private static void openUrl(String url) {
        Input.consume();
        try {
            running = false;
            GameScreen.instance.openUrl(url);
        } catch (Exception e) {}
    }

    public static final boolean hasFlag(byte mask) {
        return (GameData.options & mask) != 0;
    }

    /**
     * Advances and draws the sprite, returning true only when it then reports state 4. A null
     * sprite counts as not finished.
     */
    public static final boolean drawMenuIfReady(Graphics gfx, Sprite sprite) {
        boolean finished;
        if (sprite == null) {
            finished = false;
        } else {
            sprite.advance();
            sprite.drawWithOverrides(gfx, null);
            finished = sprite.hasFlags(4);
        }
        return finished;
    }

    /**
     * Copies the four values at offset 10 of the actor's data, the rectangle that updateActors and
     * startMap test against the camera. Callers pass the shared Actor.rectA, so the result is good
     * only until the next call.
     */
    public static final short[] readActorStats(int id, short[] out) {
        System.arraycopy(GameData.actorData, GameData.actorOffsets[id] + 10, out, 0, 4);
        return out;
    }

    /**
     * Ends the story when scrollTimer passes storyHeight minus 20 or on mask 2048. Since
     * updateStartMenu also adds one, a storyHeight of 420 ends after about 200 frames, 10 seconds.
     */
    private static void updateStory() {
        scrollTimer++;
        if (scrollTimer > storyHeight - 20 || Input.isPressed(2048)) {
            finishStory();
        }
    }

    /**
     * Actors and the group advance and the renderer scrolls to the camera, but no camera follow is
     * chosen here; updateGroup moves the camera.
     */
    private void updateCutscene() {
        updateActors();
        updateGroup();
        mapRenderer.updateScroll(Camera.curX, Camera.curY, needRedraw);
        needRedraw = false;
    }

    /**
     * Loads the text, its signs and the option labels for selectedSaveSlot and shows all options
     * at once, visible rows equal to the count. Two windows open, one along the bottom for the
     * text and one centred for the options; releaseChoice removes both.
     */
    private static void initChoice() {
        choiceText = GameData.saveNames[selectedSaveSlot];
        choiceSigns = GameData.saveSigns[selectedSaveSlot];
        optionLabels = GameData.optionLabelSets[selectedSaveSlot];
        textStart = 0;
        textEnd = choiceText.length();
        initOptions((byte) optionLabels.length, (byte) optionLabels.length);
        ScreenEffects.mainWindow = ScreenEffects.addWindow(4, 236, 232, 80, 6, ScreenEffects.initialSeed, 3);
        dialogBox = new int[]{0, 4, 236, 232, 80};
        // Four text lines plus 8 pixels, at least 64; with font height 16 that is 72, so the box
        // spans y 124 to 196.
        int boxHeight = Math.max(graphics.getFont().getHeight() * 4 + 8, 64);
        int boxY = 160 - boxHeight / 2;
        ScreenEffects.infoWindow = ScreenEffects.addWindow(20, boxY, 200, boxHeight, 6, ScreenEffects.initialSeed, 3);
        optionBox = new int[]{0, 20, boxY, 200, boxHeight};
        Input.consume();
    }

    private static void releaseChoice() {
        Input.consume();
        ScreenEffects.removeWindow(ScreenEffects.mainWindow);
        ScreenEffects.removeWindow(ScreenEffects.infoWindow);
    }

    /**
     * Input counts only while ScreenEffects.stalled is set. Mask 1 moves the cursor back and mask
     * 2 forward, wrapping at both ends, so with three options stepping back from 0 gives 2. Mask 8
     * pages the text, and mask 16384 stores the cursor into GameData.saveOptionIndex and opens
     * scene 16.
     */
    private static void updateChoice() {
        updateSprites();
        if (ScreenEffects.stalled) {
            if (Input.isPressed(1)) {
                optionCursor--;
                // optionScroll follows the cursor only when there are more options than rows; the
                // wrap below resets it to the last page.
                if (optionCursor < optionCount - visibleOptions && optionScroll >= optionCount - visibleOptions) {
                    optionScroll--;
                }
                if (optionCursor == -1) {
                    optionCursor = optionLabels.length - 1;
                    optionScroll = (byte) (optionCount - visibleOptions);
                }
                Input.consume();
            } else if (Input.isPressed(2)) {
                optionCursor++;
                if (optionCursor >= visibleOptions && optionCursor <= optionCount && optionScroll + visibleOptions < optionCount) {
                    optionScroll++;
                }
                if (optionCursor == optionLabels.length) {
                    optionCursor = 0;
                    optionScroll = 0;
                }
                Input.consume();
            }
            if (Input.isPressed(8)) {
                // A page that reached the end restarts the text from its beginning.
                if (textEnd == choiceText.length()) {
                    textStart = 0;
                    textEnd = choiceText.length();
                } else {
                    textStart = textEnd;
                    textEnd = choiceText.length();
                }
                Input.consume();
            }
            if (Input.isPressed(16384) && optionCursor != -1) {
                GameData.saveOptionIndex[selectedSaveSlot] = optionCursor;
                mapKeyCode(16);
                Input.consume();
            }
        }
    }

    /**
     * Looks up the speaker, text and signs, builds the portrait and opens the window: mapType 0, 2
     * and 3 use a 64-pixel box at the bottom, mapType 1 an 80-pixel box at y 120, and any other
     * mapType leaves dialogBox as it was. The whole text is offered first; drawDialogText cuts it
     * to a page.
     */
    private static void initTalk() {
        dialogActor = GameState.findActor(actorHandle);
        dialogText = GameState.dialogTexts[textIndex];
        dialogSigns = GameState.dialogSigns[textIndex];
        createPortrait(menuOption);
        textStart = 0;
        textEnd = dialogText.length();
        textColor = 16777215;
        switch (mapType) {
            case 0:
            case 2:
            case 3:
                ScreenEffects.mainWindow = ScreenEffects.addWindow(4, 248, 232, 64, 6, ScreenEffects.initialSeed, 3);
                dialogBox = new int[]{0, 4, 248, 232, 64};
                break;
            case 1:
                ScreenEffects.mainWindow = ScreenEffects.addWindow(8, 120, 224, 80, 6, ScreenEffects.initialSeed, 3);
                dialogBox = new int[]{0, 8, 120, 224, 80};
                break;
            default:
                break;
        }
    }

    /**
     * Drops the talk state and disposes the portrait so the next talk builds its own.
     */
    private static void releaseTalk() {
        if (dialogActor != null) {
            dialogActor = null;
        }
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (itemMenu != null) {
            itemMenu.dispose();
            itemMenu = null;
        }
    }

    /**
     * Sprites keep animating while the world stands still. On mask 16384 at the end of the text
     * the window closes and scene 16 starts; otherwise the next page begins where the last was
     * cut, keeping its last color.
     */
    private static void updateTalk() {
        updateSprites();
        if (ScreenEffects.stalled) {
            switch (mapType) {
                case 2:
                    // auto-advance after a short wait
                    if (Input.isPressed(16384)) {
                        autoTimer = 0;
                        break;
                    }
                    autoTimer++;
                    if (autoTimer > 18) {
                        autoTimer = 0;
                        // Sets the confirm bit directly in Input.pressedKeys so the page-advance
                        // code below runs as if the key were pressed. It waits 19 stalled frames
                        // (about 0.95 s), and a real press restarts the count.
                        Input.pressedKeys |= 0x4000;
                    }
                    break;
                default:
                    break;
            }
            if (Input.isPressed(16384)) {
                if (textEnd == dialogText.length()) {
                    ScreenEffects.closeWindow(ScreenEffects.mainWindow);
                    mapKeyCode(16);
                } else {
                    textStart = textEnd;
                    // textEnd goes back to the full length so drawDialogText can find the new page
                    // end.
                    textEnd = dialogText.length();
                    textColor = currentColor;
                }
                Input.consume();
            }
        }
    }

    private static void releaseStatus() {
        GameState.cinematic = false;
        Input.consume();
    }

    private static void updateStatus() {
        GameState.tick();
    }

    private static void releaseEffects() {
        Animations.releaseImages(GameData.effects);
    }

    private void updateSplash() {
        if (Input.isPressed(20480)) {
            mapKeyCode(22);
        } else if (Input.isPressed(8192)) {
            mapKeyCode(22);
        }
    }

    /**
     * Runs one loading step per call and returns the new stage; stages 1, 15, 25, 59 and 80 do
     * work, so loadStage must be driven to 100 for updateLoading to finish. Stage 1 releases the
     * old map while keeping its animations and reloads the previous map's animation frames; 15
     * loads the tile map and the map's GameState; 25 picks the animation ids; 59 loads them; 80
     * loads the scripts and sets the renderer stage.
     */
    private static int loadNext() {
        if (loadStage == 1) {
            if (loadStage == 1) {
                releaseMap(false);
                if (previousMapId != -1) {
                    oldAnimIds = Animations.loadedIds(previousMapId);
                    Animations.loadFrames(oldAnimIds, GameData.animations, GameData.effects);
                }
                System.gc();
            }
        } else if (loadStage == 15) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            TileMap storage = TileMap.getInstance();
            storage.loadMap(mapId, "/bin/map.bin");
            mapRenderer = new MapRenderer(storage);
            System.out.println("Map Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
            GameState.load(mapId);
        } else if (loadStage == 25) {
            // Maps 0 and 1 use type -1; later maps use 11 or 0 by state value 23, the same value
            // loadHudImages reads for the portrait.
            int charType = mapId < 2 ? -1 : GameState.stateValues[23] == 0 ? 11 : 0;
            animIds = Animations.loadAnimIds(mapId, charType);
        } else if (loadStage == 59) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            Animations.loadBinary("/bin/animation.bin", animIds, GameData.animations, GameData.effects);
            Animations.releaseImages(GameData.effects);
            loadStage = 59;
            System.out.println("Animation Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
        } else if (loadStage == 80) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            gameData.loadScripts(mapId);
            MapRenderer.setStage(mapId);
            System.out.println("Scenes+Script Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
        }
        loadStage++;
        return loadStage;
    }

    /**
     * Fills every slot with a new plain Actor and puts the kept hero in slot 0 without a sprite;
     * createActor replaces shells by class later.
     */
    private static void createActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            if (actors[i].sprite != null) {
                actors[i].sprite.dispose();
                actors[i].sprite = null;
            }
        }
        if (hero == null) {
            hero = new Player();
        }
        hero.sprite = null;
        actors[0] = hero;
    }

    /**
     * Chains all 80 slots into the free list in order 0 to 79 and empties the active list. Because
     * slot 0 is the free head, the first activateActor afterwards, the hero's in startMap, takes
     * slot 0.
     */
    private static void resetActorLists() {
        if (DebugLog.enabled) {
            DebugLog.activeCount = 0;
        }
        for (int index = 0; index < 80; index++) {
            nextActorIndex[index] = (short) (index + 1);
            prevActorIndex[index] = (short) (index - 1);
            actors[index].actorSlot = -1;
        }
        prevActorIndex[0] = -1;
        nextActorIndex[79] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    /**
     * Two passes. The first walks every map actor id from last to first and activates it when it
     * belongs on screen, or deactivates it and frees its sprite when not. The second walks the
     * active list and updates each actor in the mode the frame is in. Several branches return
     * early, so actors later in the list skip that frame.
     */
    private static void updateActors() {
        long visibleMask = computeTileMask(Camera.viewRect);
        for (int id = GameData.actorCount - 1; id >= 0; id--) {
            short baseAttr = GameData.actorData[GameData.actorOffsets[id] + 2];
            boolean alwaysActive = (baseAttr & 4) == 4;
            boolean inMask = (actorVisibleMask[id] & visibleMask) != 0L;
            boolean inside = Utils.rectsIntersect(Camera.viewRect, readActorStats(id, Actor.rectA));
            // Base attribute bit 4 keeps an actor active anywhere; others need both the cell mask
            // prefilter and an exact rectangle hit.
            boolean visible = alwaysActive || inMask && inside;
            boolean hidden = !visible;
            short actorSlot = actorSlots[id];
            if (visible) {
                if (actorSlot < 0) {
                    Actor actor = activateActor(id, false);
                    if (actor != null) {
                        actor.onSpawn();
                    }
                }
            } else if (hidden) {
                if (actorSlot >= 0) {
                    Actor actor = deactivateActor(actorSlot);
                    if (actor != null) {
                        actor.releaseSprite();
                    }
                }
                // With bits 0x40 and 0x02 both set, leaving view rewrites attribute 2 without
                // 0x02, the bit createActor checks to skip building a map actor.
                if ((baseAttr & 0x42) == 66) {
                    Actor.setSlotAttr(id, (short) 2, baseAttr & ~2);
                }
            }
        }
        boolean groupRunning = groupStep >= 0 && activeGroup >= 0;
        for (int slot = activeHead; slot >= 0; slot = iterNext) {
            iterNext = nextActorIndex[slot];
            Actor actor = actors[slot];
            // Group members, given an animFrame by startGroup, only animate and take their group
            // step while a group runs.
            if (groupRunning && actor.animFrame >= 0) {
                actor.updateSprite();
                actor.stepGroup();
            } else if (GameState.scrollLockA > 0 && actor.autoMoving && sceneId != 19) {
                actor.updateSprite();
                actor.updateLockA();
                // When GameState.updateLockA returns false and the lock target was released, the
                // status scene takes over and the rest of the walk stops.
                if (!GameState.updateLockA() && GameState.lockTarget != null && GameState.lockTarget.released) {
                    mapKeyCode(16);
                    return;
                }
            } else if (GameState.scrollLockB > 0 && actor.attacking && sceneId != 19) {
                actor.updateLockB();
                if (!GameState.updateLockB() && GameState.lockTarget != null && GameState.lockTarget.released) {
                    mapKeyCode(16);
                    return;
                }
            } else {
                if (!Monster.paused || !(actor instanceof Monster)) {
                    // hero.elapsed counts down one per frame; ghosts rotate while it was still
                    // positive before the decrement.
                    if (actor == hero && hero.elapsed-- > 0) {
                        hero.rotateGhosts();
                    }
                    actor.updateSprite();
                }
                // Scene 17 updates every actor except the hero.
                if (sceneId == 17) {
                    if (actor != hero) {
                        actor.updateAll();
                    }
                } else {
                    // While either lock is active, reaching the hero stops the walk for this
                    // frame.
                    if ((GameState.scrollLockB > 0 || GameState.scrollLockA > 0) && actor == hero) {
                        return;
                    }
                    actor.decayStun();
                    actor.updateAll();
                    // In scene 16 the walk stops after the first actor that reaches this point.
                    if (sceneId == 16) {
                        return;
                    }
                    // Camera.focus, when set, drives the camera instead of the hero.
                    if (Camera.focus != null) {
                        Camera.focus.updateCamera();
                    } else if (hero == actor) {
                        hero.updateCamera();
                    }
                }
            }
        }
    }

    /**
     * Writes back live values of active actors carrying the tested flags into their attribute
     * data: 2 status flags, 8 and 9 the whole-pixel position, 7 the action and 3 the AI state, the
     * same numbers restoreActorStates maps back to fields.
     */
    private static final void storeActorStates() {
        for (int slot = activeHead; slot >= 0; slot = nextActorIndex[slot]) {
            Actor actor = actors[slot];
            if (actor != null && actor.hasFlag(-2147483628)) {
                Actor.setSlotAttr(actor.actorId, (short) 2, actor.statusFlags);
                Actor.setSlotAttr(actor.actorId, (short) 8, actor.posX >> 8);
                Actor.setSlotAttr(actor.actorId, (short) 9, actor.posY >> 8);
                Actor.setSlotAttr(actor.actorId, (short) 7, actor.actionId);
                Actor.setSlotAttr(actor.actorId, (short) 3, actor.aiState);
            }
        }
    }

    private static void closeShop() {
        ForgeScreen.close();
        System.gc();
    }

    private static void updateShop() {
        ForgeScreen.update();
    }

    private static void openShop() {
        ForgeScreen.open();
    }

    /**
     * questIndex is 1-based. The detail text starts at the box height so it scrolls into view from
     * below.
     */
    private static void initQuestList() {
        Input.consume();
        currentQuest = Quest.all[questIndex - 1];
        questPage = 0;
        questCursor = 0;
        ScreenEffects.mainWindow = ScreenEffects.addWindow(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, ScreenEffects.initialSeed, 3);
        questTextOffset = questBoxRect[4];
        ScreenEffects.infoWindow = ScreenEffects.addWindow(infoBoxRect[1], infoBoxRect[2], infoBoxRect[3], infoBoxRect[4], 6, ScreenEffects.initialSeed, 3);
    }

    private static void releaseQuestList() {
        Input.consume();
        ScreenEffects.removeWindow(ScreenEffects.mainWindow);
        ScreenEffects.removeWindow(ScreenEffects.infoWindow);
    }

    /**
     * Handles one sub-state per frame, checked in order: accept notice, finish notice, reward
     * view, the taken and done notes, the yes or no prompt, and finally the list. Popups swap the
     * main and info windows for one popup window, and dismissing them opens the two windows again.
     */
    private static void updateQuestList() {
        if (questAcceptNotice) {
            if (Input.isPressed(16384)) {
                questAcceptNotice = false;
                ScreenEffects.removeWindow(ScreenEffects.popupWindow);
                ScreenEffects.mainWindow = ScreenEffects.addWindow(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, ScreenEffects.initialSeed, 3);
                ScreenEffects.infoWindow = ScreenEffects.addWindow(infoBoxRect[1], infoBoxRect[2], infoBoxRect[3], infoBoxRect[4], 6, ScreenEffects.initialSeed, 3);
            }
        } else if (questFinishNotice) {
            if (Input.isPressed(16384)) {
                questFinishNotice = false;
                // Finishing goes on to the reward view before the list returns.
                questRewardView = true;
            }
        } else if (questRewardView) {
            if (Input.isPressed(16384)) {
                questRewardView = false;
                ScreenEffects.removeWindow(ScreenEffects.popupWindow);
                ScreenEffects.mainWindow = ScreenEffects.addWindow(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, ScreenEffects.initialSeed, 3);
                ScreenEffects.infoWindow = ScreenEffects.addWindow(infoBoxRect[1], infoBoxRect[2], infoBoxRect[3], infoBoxRect[4], 6, ScreenEffects.initialSeed, 3);
                // Dismissing the reward view clears the quest's state through GameState.clearAll.
                GameState.clearAll(currentQuest.entries[questPage + questCursor]);
            }
        } else if (questAcceptedView) {
            if (Input.isPressed(16384)) {
                questAcceptedView = false;
            }
        } else if (questDoneView) {
            if (Input.isPressed(16384)) {
                questDoneView = false;
            }
        } else if (questAccepting) {
            if (Input.isPressed(1)) {
                questChoice = 0;
            }
            if (Input.isPressed(2)) {
                questChoice = 1;
            }
            if (Input.isPressed(16384)) {
                switch (questChoice) {
                    case 0:
                        SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].flags = 1;
                        questAccepting = false;
                        questChoice = 0;
                        questAcceptNotice = true;
                        ScreenEffects.removeWindow(ScreenEffects.mainWindow);
                        ScreenEffects.removeWindow(ScreenEffects.infoWindow);
                        ScreenEffects.popupWindow = ScreenEffects.addWindow(menuBoxRect[1], menuBoxRect[2], menuBoxRect[3], menuBoxRect[4], 6, ScreenEffects.initialSeed, 3);
                        break;
                    case 1:
                        questAccepting = false;
                        questChoice = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (Input.isPressed(1)) {
                questDoneView = false;
                questAcceptedView = false;
                // Mask 1 moves the cursor up a row, and at row 0 scrolls the page back instead.
                if (questCursor == 0) {
                    if (questPage != 0) {
                        questPage--;
                    }
                } else {
                    questCursor--;
                }
            } else if (Input.isPressed(2)) {
                questDoneView = false;
                questAcceptedView = false;
                // Mask 2 moves while another entry exists: with 5 entries, row 2 of page 0 scrolls
                // to page 1, and row 2 of page 2, the fifth entry, stops.
                if (questPage + questCursor + 1 < currentQuest.entryCount) {
                    if (questCursor < 2) {
                        questCursor++;
                    } else {
                        questPage++;
                    }
                }
            }
            if (Input.isPressed(16384)) {
                // Flags 0 asks to take the quest, 99 becomes 100 with the finish notice, 100 shows
                // the done note and any other value the taken note; taking a quest sets flags 1.
                if (SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].flags == 0) {
                    questAccepting = true;
                } else if (SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].flags == 99) {
                    SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].flags = 100;
                    questFinishNotice = true;
                    ScreenEffects.removeWindow(ScreenEffects.mainWindow);
                    ScreenEffects.removeWindow(ScreenEffects.infoWindow);
                    ScreenEffects.popupWindow = ScreenEffects.addWindow(menuBoxRect[1], menuBoxRect[2], menuBoxRect[3], menuBoxRect[4], 6, ScreenEffects.initialSeed, 3);
                } else if (SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].flags == 100) {
                    questDoneView = true;
                } else {
                    questAcceptedView = true;
                }
            }
            if (Input.isPressed(8192)) {
                mapKeyCode(16);
            }
        }
    }

    /**
     * Returns whether the popup blocks the scene this frame. Kind 1 counts frames only in scene 4
     * and closes after 31, about 1.5 seconds, without blocking. Kind 2 closes on any key and,
     * falling through, blocks like every other kind.
     */
    private static final boolean updateDialog() {
        boolean blocking;
        switch (dialogKind) {
            case 1:
                if (sceneId == 4) {
                    dialogTimer = dialogTimer <= 30 ? (byte) (dialogTimer + 1) : dialogTimer;
                }
                if (dialogTimer > 30) {
                    closeDialog();
                }
                blocking = false;
                break;
            case 2:
                if (Input.anyPressed()) {
                    Input.consume();
                    closeDialog();
                }
            default:
                blocking = true;
                break;
        }
        return blocking;
    }

    /**
     * Mask 20480 deletes both save stores, ignoring failures such as a missing store, writes a
     * fresh CL_GAME_RL record and starts the story; mask 8192 just closes the question.
     */
    private static void updateConfirmNewGame() {
        if (Input.isPressed(20480)) {
            try {
                RecordStore.deleteRecordStore("CL_GAME_TL");
                RecordStore.deleteRecordStore("CL_GAME_RL");
            } catch (RecordStoreException e) {}
            SaveManager.save("CL_GAME_RL", 1);
            showConfirmExit = false;
            startStory();
        } else if (Input.isPressed(8192)) {
            showConfirmExit = false;
        }
    }

    /**
     * Drops the menu images, wraps the story to 200 pixels and sets storyHeight to the text height
     * plus 100; 20 lines at lineHeight 16 give 420.
     */
    private static void startStory() {
        storyActive = true;
        scrollTimer = 0;
        releaseStartMenu();
        // Wrapping happens only if lines is empty, which initStartMenu ensured.
        if (lines == null) {
            scrollTimer = 0;
            lines = Utils.wrapText(storyText, ScreenMetrics.defaultFont, 200);
            storyHeight = lines.length * ScreenMetrics.lineHeight + 100;
        }
    }

    /**
     * Releases the story images, wipes progress and loads map 0 as a new game.
     */
    private static void finishStory() {
        lines = null;
        scrollUpImage = null;
        scrollDownImage = null;
        storyActive = false;
        helpImage = null;
        resetProgress();
        nextMode = 0;
        loadMap(0);
    }

    // Packs kind (2 bits), map (6 bits) and actor id (24 bits) into one key.
    public static final int stateKey(int kind, int map, int id) {
        // Kind 0, map 3, id 5 gives 0x03000005; kinds 2 and 3 give negative keys, which
        // restoreActorStates unpacks with masks after shifting.
        return (kind & 3) << 30 | (map & 0x3f) << 24 | 0xffffff & id;
    }

    /**
     * The left soft key shows infoText and is skipped when it is null.
     */
    public static final void drawHelp(Graphics gfx) {
        clearScreen(gfx, 0);
        drawPagedText(gfx);
        drawSoftKeys(gfx, infoText, ScreenMetrics.softKeys[1], 16764672, 0);
    }

    /**
     * Draws the sprite's current frame before advancing it.
     */
    public static final void drawSprite(Graphics gfx, Sprite sprite) {
        Animations.releaseImages(GameData.effects);
        if (sprite != null) {
            sprite.draw(gfx);
            sprite.advance();
        }
    }

    /**
     * In the list state the detail scrolls up 2 pixels per frame, with status and rewards after
     * the description, '|' separated so drawWrappedText breaks there. Once the text has moved its
     * full height above the top, the offset resets to the box height. With text 100 high in an
     * 80-high box, the offset runs from 78 down to -102 and then starts over.
     */
    public static final void drawQuestDetail(Graphics gfx, int[] rect, int selectedColor, int color) {
        if (questAcceptedView) {
            gfx.setColor(color);
            gfx.drawString("\u4f60\u5df2\u7ecf\u63a5\u53d7\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", rect[1], rect[2], 0);
        } else if (questDoneView) {
            gfx.setColor(color);
            gfx.drawString("\u4f60\u5df2\u7ecf\u5b8c\u6210\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", rect[1], rect[2], 0);
        } else if (questAccepting) {
            gfx.setColor(color);
            gfx.drawString(questPrompt, rect[1], rect[2], 0);
            switch (questChoice) {
                case 0:
                    gfx.setColor(selectedColor);
                    gfx.drawString("\u662f", rect[1], rect[2] + 20, 0);
                    gfx.setColor(color);
                    gfx.drawString("\u5426", rect[1], rect[2] + 40, 0);
                    break;
                case 1:
                    gfx.setColor(color);
                    gfx.drawString("\u662f", rect[1], rect[2] + 20, 0);
                    gfx.setColor(selectedColor);
                    gfx.drawString("\u5426", rect[1], rect[2] + 40, 0);
                    break;
                default:
                    break;
            }
        } else {
            SpriteInfo quest = SpriteInfo.byId[currentQuest.entries[questPage + questCursor]];
            String status = "";
            switch (quest.flags) {
                case 0:
                    status = "\u672a\u63a5\u53d7";
                    break;
                case 1:
                    status = "\u672a\u5b8c\u6210";
                    break;
                case 99:
                    status = "\u5df2\u5b8c\u6210,\u672a\u63d0\u4ea4";
                    break;
                case 100:
                    status = "\u5df2\u5b8c\u6210";
                    break;
                default:
                    break;
            }
            String header = quest.description + "|" + "\u4efb\u52a1\u72b6\u6001\uff1a" + status;
            String text = header + "|\u4efb\u52a1\u5956\u52b1\uff1a|" + rewardText(currentQuest.entries[questPage + questCursor]);
            gfx.setColor(color);
            int bottom = drawWrappedText(gfx, text, questTextOffset -= 2, rect, 20);
            if (-questTextOffset > bottom - rect[2]) {
                questTextOffset = rect[4];
            }
        }
    }

    public static final void drawAbout(Graphics gfx) {
        clearScreen(gfx, 0);
        drawPagedText(gfx);
        drawSoftKeys(gfx, "", ScreenMetrics.softKeys[1], 16764672, 0);
    }

    /**
     * Draws visibleOptions rows from optionScroll, one per line; the cursor row gets its own
     * color.
     */
    private static void drawOptions(Graphics gfx, int[] rect, int color, int outlineColor) {
        int x = rect[1];
        int y = rect[2] + 3;
        int width = rect[3];
        short lineHeight = ScreenMetrics.lineHeight;
        for (int index = optionScroll; index < visibleOptions + optionScroll; index++) {
            if (optionCursor == index) {
                Utils.drawLabel(gfx, optionLabels[index], x, y + (index - optionScroll) * lineHeight, width, ScreenMetrics.lineHeight, 65535, outlineColor);
            } else {
                Utils.drawLabel(gfx, optionLabels[index], x, y + (index - optionScroll) * lineHeight, width, ScreenMetrics.lineHeight, color, outlineColor);
            }
        }
    }

    /**
     * Draws the game behind, then, once the window has settled, the items centred at x 120 from
     * shopMenuY + 6, lineHeight + 5 apart.
     */
    public static final void drawShopMenu(Graphics gfx) {
        drawGame(gfx);
        gfx.setClip(0, 0, 240, 320);
        if (ScreenEffects.stalled) {
            for (int index = 0; index < shopItems.length; index++) {
                int textColor = menuIndex == index ? 65292 : 16764672;
                String menuItem = shopItems[index];
                int itemY = shopMenuY + 6;
                Utils.drawOutlinedText(gfx, menuItem, 120, (ScreenMetrics.lineHeight + 5) * index + itemY, 17, textColor, 0);
            }
        }
    }

    /**
     * Composes a game frame in layers: map, actors and HUD, then screen effects, spawned effects
     * and windows. While fadingOut, scrollTimer acts as a millisecond countdown shown at the top
     * right; it drops 50 per frame, one 50 ms frame, unless fadeHold is set, and below 0 the death
     * scene opens.
     */
    public static final void drawGame(Graphics gfx) {
        clearScreen(gfx, 0);
        ScreenEffects.update();
        drawWorld(gfx);
        ScreenEffects.drawEffects(gfx);
        EffectSpawner.drawAll(gfx);
        ScreenEffects.drawWindows(gfx);
        if (fadingOut) {
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(16777215);
            gfx.drawString(formatTime((long) scrollTimer), 235, 10, 24);
            if (!fadeHold) {
                scrollTimer -= 50;
            }
            if (scrollTimer < 0) {
                fadingOut = false;
                mapKeyCode(23);
            }
        }
    }

    /**
     * Drops every per-map table, the group state and the forge selection sprite. removeAnimation
     * also releases animations and effects; loadNext passes false, and updateGame passes true when
     * the hero dies.
     */
    public static final void releaseMap(boolean removeAnimation) {
        EffectSpawner.clearAll();
        GameData.actorData = null;
        GameData.actorOffsets = null;
        actorSlots = null;
        actorVisibleMask = null;
        if (mapRenderer != null) {
            MapRenderer.level.clear(removeAnimation);
        }
        releaseAnimations(removeAnimation);
        GameData.sceneSteps = null;
        GameData.sceneSizes = null;
        GameData.sceneActorTable = null;
        GameData.sceneFlagTable = null;
        activeGroup = -1;
        groupStep = -1;
        groupActorIndex = -1;
        GameState.tileLayerA = null;
        GameState.tileLayerB = null;
        GameState.dialogTexts = null;
        if (ForgeScreen.selectionSprite != null) {
            ForgeScreen.selectionSprite.dispose();
            ForgeScreen.selectionSprite = null;
        }
        System.gc();
    }

    public static final void releaseAnimations(boolean removeAll) {
        if (removeAll) {
            for (int i = 0; i < GameData.animationCount; i++) {
                if (GameData.animations[i] != null) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < GameData.effects.length; i++) {
                if (GameData.effects[i] != null) {
                    GameData.effects[i].release();
                    GameData.effects[i] = null;
                }
            }
            TileMap.loadedMask = null;
        }
    }

    /**
     * The order sets depth: map, an effects layer, actors, then the HUD on top.
     */
    public static final void drawWorld(Graphics gfx) {
        mapRenderer.drawMap(gfx, Camera.curX, Camera.curY);
        ScreenEffects.drawLayer(gfx);
        drawActors(gfx);
        drawHud(gfx);
    }

    /**
     * A group can be skipped with mask 4096 only when it was running at frame start and
     * groupActor's stat 16399 is 0.
     */
    public static final void checkSkipGroup(boolean inGroup) {
        if (groupActor != null && groupActor.getStat(16399) == 0 && inGroup && Input.isPressed(4096)) {
            skipGroup();
        }
    }

    // Sorts the drawable actors by depth into a linked list, then draws them in that order.
    public static final void drawActors(Graphics gfx) {
        int slot = activeHead;
        int firstSlot = -1;
        for (; slot >= 0; slot = nextActorIndex[slot]) {
            // moveSpeed is the sort key; a negative value keeps the actor out of the draw list, as
            // does lacking the tested flags unless it is slot 0, the hero.
            int pos = actors[slot].moveSpeed;
            if (pos >= 0 && (actors[slot].hasFlag(-2147483640) || slot == 0)) {
                int p = -1;
                int nextInYOrder = firstSlot;
                // Insertion sort by ascending key; an actor goes before earlier-listed actors with
                // an equal key. Keys 30, 10 and 20 draw in order 10, 20, 30.
                while (nextInYOrder >= 0 && actors[nextInYOrder].moveSpeed < pos) {
                    p = nextInYOrder;
                    nextInYOrder = drawOrderNext[nextInYOrder];
                }
                if (p < 0) {
                    firstSlot = slot;
                } else {
                    drawOrderNext[p] = slot;
                }
                drawOrderNext[slot] = nextInYOrder;
            }
        }
        iterNext = firstSlot;
        while (iterNext >= 0) {
            actors[iterNext].render(gfx);
            // Each drawn actor is also queued with the renderer.
            mapRenderer.queueSprite(actors[iterNext]);
            iterNext = drawOrderNext[iterNext];
        }
    }

    /**
     * Switches scenes: records the old scene, resets introFrame, runs the old scene's release step
     * and the new scene's init step, then marks the renderer dirty. Switching to the same scene
     * runs both steps again.
     */
    public static final void mapKeyCode(int scene) {
        lastSceneId = sceneId;
        introFrame = 0;
        switch (lastSceneId) {
            case 0:
                clearLogo();
                break;
            case 2:
                // The start menu keeps its images when going to scene 24.
                if (scene != 24) {
                    releaseStartMenu();
                }
                break;
            case 3:
                releaseLoading();
                break;
            case 7:
                releaseShopMenu();
                break;
            case 10:
                releasePages();
                break;
            case 14:
                releaseQuestList();
                break;
            case 15:
                releaseTalk();
                break;
            case 16:
                releaseStatus();
                break;
            case 18:
                releaseChoice();
                break;
            case 24:
                // Leaving scene 24 releases effects and then, falling through into case 20, also
                // closes the shop.
                releaseEffects();
            case 20:
                closeShop();
                break;
            default:
                break;
        }
        sceneId = scene;
        switch (scene) {
            case 0:
                loadLogos();
                break;
            case 2:
                initStartMenu();
                break;
            case 3:
                initLoading();
                break;
            case 4:
                initGame();
                break;
            case 7:
                initShopMenu();
                break;
            case 9:
                initHelp();
                break;
            case 10:
                initAbout();
                break;
            case 14:
                initQuestList();
                break;
            case 15:
                initTalk();
                break;
            case 17:
                initCameraScroll();
                break;
            case 18:
                initChoice();
                break;
            case 20:
                openShop();
                break;
            case 21:
            case 24:
                initSoundMenu();
                break;
            default:
                break;
        }
        MapRenderer.dirty = true;
    }

    public static final void drawHud(Graphics gfx) {
        // The HUD is drawn only on maps 2 and up.
        if (mapId >= 2) {
            mapRenderer.drawViewport(Camera.targetX, Camera.targetY, gfx);
            mapRenderer.drawMarkers(gfx);
            if (showFullMap) {
                mapRenderer.drawFullMap(gfx);
            }
            gfx.drawImage(tipImage, 120, 320, 33);
            Player player = hero;
            if (hudIcons[3] != null) {
                // Each bar is clipped to its share: stats[0] of stats[1] over 111 pixels, stats[2]
                // of stats[3] and stats[35] of stats[11] over 89. At 50 of 200 the first bar shows
                // 27 pixels. stats[1], stats[3] and stats[11] must be nonzero.
                gfx.setClip(51, 3, player.stats[0] * 111 / player.stats[1], 8);
                gfx.drawImage(hudIcons[0], 51, 3, 0);
                gfx.setClip(51, 17, player.stats[2] * 89 / player.stats[3], 7);
                gfx.drawImage(hudIcons[1], 51, 17, 0);
                gfx.setClip(51, 28, player.stats[35] * 89 / player.stats[11], 7);
                gfx.drawImage(hudIcons[2], 51, 28, 0);
                gfx.setClip(0, 0, 240, 320);
                gfx.drawImage(roleImage, 0, 0, 20);
                gfx.drawImage(hudIcons[3], 0, 0, 20);
                Utils.drawDigitString(gfx, smallNumImage, player.stats[0] + "/" + player.stats[1], 106, 3, 17, 16);
                Utils.drawDigitString(gfx, smallNumImage, player.stats[2] + "/" + player.stats[3], 95, 17, 17, 16);
                Utils.drawDigitString(gfx, smallNumImage, player.displayText, 95, 27, 17, 16);
                Utils.drawOutlinedText(gfx, mapNames[mapId].trim(), 238, 62, 24, 16423514, 4473157);
                gfx.drawImage(goldImage, 5, 65, 20);
                Utils.drawDigitString(gfx, goldNumImage, player.experience + "", 27, 68, 20, 10);
            }
        }
    }

    /**
     * Acts on mask 20480 only. Item 0 starts a new game when HelpText.canStart allows, asking
     * first if a save exists; item 1 loads both save stores and then the map held in mapId, or
     * shows the no-save notice; items 3 to 6 open scenes 21, 9, 10 and 8.
     */
    public static final void selectMenu(int item) {
        if (Input.isPressed(20480)) {
            switch (item) {
                case -8:
                    scrollTimer = 0;
                    inSettings = true;
                    break;
                case 0:
                    if (HelpText.canStart()) {
                        if (hasSave) {
                            showConfirmExit = true;
                            break;
                        }
                        startStory();
                    }
                    break;
                case 1:
                    if (SaveManager.load("CL_GAME_TL", 1)) {
                        SaveManager.load("CL_GAME_RL", 1);
                        nextMode = 1;
                        loadMap(mapId);
                        break;
                    }
                    showNoSave = true;
                    break;
                case 2:
                    showPromo = true;
                    break;
                case 3:
                    mapKeyCode(21);
                    break;
                case 4:
                    mapKeyCode(9);
                    break;
                case 5:
                    mapKeyCode(10);
                    break;
                case 6:
                    mapKeyCode(8);
                    break;
                default:
                    break;
            }
        }
    }

    private static void drawLogo(Graphics gfx) {
        clearScreen(gfx, 16777215);
        if (background != null) {
            gfx.drawImage(background, 120, 160, 3);
        }
    }

    /**
     * Builds the actor pool for the freshly loaded map: new shells, empty lists, a cell mask per
     * actor, then the hero in slot 0, camera and renderer, and a first updateActors so visible
     * actors exist before the first frame. actorSlots and actorVisibleMask must already hold
     * GameData.actorCount entries.
     */
    public static final void startMap() {
        createActors();
        resetActorLists();
        for (int id = 0; id < GameData.actorCount; id++) {
            actorSlots[id] = -1;
            readActorStats(id, Actor.rectA);
            actorVisibleMask[id] = computeTileMask(Actor.rectA);
        }
        Actor.pendingFlags = 0;
        Camera.locked = false;
        ScreenEffects.reset();
        // flyout true builds the hero's shell even if its attribute bit 2 is set.
        activateActor(0, true);
        hero.onSpawn();
        GameState.cinematic = false;
        hero.updateCamera();
        Camera.follow(false);
        GameState.scrollLockB = 0;
        GameState.scrollLockA = 0;
        needRedraw = true;
        ScreenEffects.counter = 0;
        ScreenEffects.frame = 0;
        Input.consume();
        MapRenderer.resetBuffer();
        mapRenderer.updateScroll(Camera.curX, Camera.curY, needRedraw);
        System.gc();
        ForgeScreen.playerData = hero;
        hero.onEnterMap();
        updateActors();
    }

    /**
     * Builds the portrait only when an animation option is given and GameData.selectedItem is 0 or
     * more; it sits at x 32, or 208 when variant is 1, and is kept until releaseTalk.
     */
    public static final void createPortrait(int option) {
        if (option != -1 && GameData.selectedItem >= 0) {
            short itemId = GameData.selectedItem;
            int x = 32;
            if (variant == 1) {
                x = 208;
            }
            if (itemMenu == null) {
                itemMenu = new Sprite(GameData.animations[itemId], x, 247, option);
            }
        }
    }

    private static void drawStartMenu(Graphics gfx) {
        clearScreen(gfx, 0);
        if (storyActive && storyHeight != 0) {
            clearScreen(gfx, 0);
            drawStory(gfx);
        } else if (inSettings) {
            gfx.drawImage(background, 120, 160, 3);
            drawDownloadPage(gfx);
        } else {
            gfx.drawImage(background, 120, 160, 3);
            // The two cloud copies drift over 6 pixels with scrollTimer, in opposite directions.
            gfx.drawImage(cloudImage, scrollTimer % 6 + 160, 296, 36);
            gfx.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 2, 80 - scrollTimer % 6, 296, 40);
            drawMenuCursor(gfx);
            ScreenEffects.drawWindows(gfx);
            if (showNoSave) {
                Utils.drawDialogBox(gfx, noSaveMessage, null, "\u8fd4\u56de", 13686171, 0);
            } else if (showConfirmExit) {
                Utils.drawDialogBox(gfx, exitMessage, "\u786e\u5b9a", "\u53d6\u6d88", 13686171, 0);
            }
        }
    }

    /**
     * textStyles[style] holds {color index, font index}; unknown font indexes fall back to the
     * default font.
     */
    public static final TextFont fontFor(int style) {
        TextFont font;
        switch (GameData.textStyles[style][1]) {
            case 0:
                font = ScreenMetrics.defaultFont;
                break;
            case 1:
                font = ScreenMetrics.secondFont;
                break;
            case 2:
                font = ScreenMetrics.thirdFont;
                break;
            default:
                font = ScreenMetrics.defaultFont;
                break;
        }
        return font;
    }

    /**
     * Finishes a load. Mode 0 enters play first, then builds the map and a new hero; mode 1
     * restores the hero from the save and this map's saved actors; mode 2 places the hero at the
     * transfer point. After any mode, state values of kind 2 are zeroed, and map 3 gives the hero
     * action 17 and sets inCityMap.
     */
    public static final void enterMap() {
        switch (nextMode) {
            case 0:
                mapKeyCode(4);
                startMap();
                hero.startNew();
                break;
            case 1:
                startMap();
                hero.copyFrom(SaveManager.gameState);
                hero.posX = SaveManager.gameState.posX;
                hero.posY = SaveManager.gameState.posY;
                hero.updateCamera();
                Camera.follow(false);
                restoreActorStates(mapId);
                mapKeyCode(4);
                break;
            case 2: {
                startMap();
                hero.setPosition(transferX, transferY);
                hero.turnTo(hero.toSign(transferDir));
                hero.setAction(0, -1, true);
                // updateActors activates the actors around the new position first, because
                // restoreActorStates only updates actors that already have a slot.
                updateActors();
                restoreActorStates(mapId);
                hero.updateCamera();
                Camera.follow(false);
                if (transferToStatus) {
                    mapKeyCode(16);
                    break;
                }
                mapKeyCode(4);
                break;
            }
            default:
                break;
        }
        for (int i = 0; i < GameState.stateValues.length; i++) {
            if (GameState.stateKinds[i] == 2) {
                GameState.stateValues[i] = 0;
            }
        }
        Input.consume();
        Camera.follow(false);
        if (mapId == 3) {
            hero.setAction(17, -1, true);
            inCityMap = true;
        } else {
            inCityMap = false;
        }
        mapRenderer.setupView();
    }

    private static void drawExitConfirm(Graphics gfx) {
        gfx.setClip(0, 0, 240, 320);
        clearScreen(gfx, 0);
        Utils.drawOutlinedText(gfx, "\u786e\u8ba4\u9000\u51fa\uff1f", 120, 160, 33, 0, 16777215);
        Utils.drawOutlinedText(gfx, "\u5426", 235, 315, 40, 0, 16777215);
        Utils.drawOutlinedText(gfx, "\u662f", 5, 315, 36, 0, 16777215);
    }

    /**
     * Color index 0 is fixed; every other index reads ScreenMetrics.colors.
     */
    public static final int colorFor(int style) {
        short colorIndex = GameData.textStyles[style][0];
        int color;
        switch (colorIndex) {
            case 0:
                color = 16777215;
                break;
            default:
                color = ScreenMetrics.colors[colorIndex];
                break;
        }
        return color;
    }

    public static final void initHelp() {
        listPage = 0;
        lines = null;
        lines = Utils.wrapText(HelpText.helpLines[0], ScreenMetrics.defaultFont, 220);
    }

    private void drawCameraScroll(Graphics gfx) {
        drawGame(gfx);
    }

    /**
     * Index 0 is fixed at 20; others read ScreenMetrics.textAnchors.
     */
    public static final int anchorFor(int index) {
        int anchor;
        switch (index) {
            case 0:
                anchor = 20;
                break;
            default:
                anchor = ScreenMetrics.textAnchors[index];
                break;
        }
        return anchor;
    }

    /**
     * Mask 8 pages forward and mask 4 back within pageCount; mask 8192 returns to the previous
     * scene.
     */
    public static final void updateHelp() {
        if (Input.isPressed(8192)) {
            mapKeyCode(lastSceneId);
        } else if (Input.isPressed(8)) {
            if (listPage < pageCount - 1) {
                listPage++;
            }
        } else if (Input.isPressed(4) && listPage > 0) {
            listPage--;
        }
    }

    /**
     * The bar spans 183 pixels from x 28, and fillRect covers the part not yet reached: at 50 it
     * covers x 119 to 210.
     */
    private static void drawLoading(Graphics gfx) {
        clearScreen(gfx, 0);
        gfx.drawImage(loadingImage, 120, 305, 33);
        Utils.drawDigitString(gfx, smallNumImage, loadProgress + "", 120, 272, 33, 16);
        int filled = loadProgress * 183 / 100;
        gfx.fillRect(filled + 28, 289, 183 - filled, 10);
        gfx.setColor(10180602);
        gfx.drawString("\u6e38\u620f\u63d0\u793a", 120, 60, 33);
        Utils.drawTextLines(lines, 120, ScreenMetrics.lineHeight + 60 + 10, 4252415, -1, 33);
    }

    public static final void initAbout() {
        listPage = 0;
        lines = null;
        lines = Utils.wrapText(HelpText.aboutLines[0], ScreenMetrics.defaultFont, 220);
    }

    /**
     * Held keys accumulate in Input.lastKey, so pressing a second key keeps the first;
     * releaseKeyMask clears only its own bits.
     */
    public static final void pressKeyMask(int mask) {
        Input.lastKey |= mask;
        if (DebugLog.traceKeys) {
            System.out.print("press -----> ");
        }
        Input.setKeys(Input.lastKey);
    }

    private static void drawLoadingScene(Graphics gfx) {
        drawLoading(gfx);
    }

    public static final void releasePages() {
        lines = null;
    }

    public static final void releaseKeyMask(int mask) {
        Input.lastKey &= ~mask;
        if (DebugLog.traceKeys) {
            System.out.print("release <----- ");
        }
        Input.setKeys(Input.lastKey);
    }

    private static void drawPagedText(Graphics gfx) {
        pageCount = (lines.length - 1) / 10 + 1;
        if (listPage >= pageCount || listPage < 0) {
            listPage = (listPage + pageCount) % pageCount;
        }
        int first = listPage * 10;
        for (int row = 0; row < 10 && first + row < lines.length; row++) {
            Utils.drawOutlinedText(gfx, lines[first + row], 120, (ScreenMetrics.lineHeight + 3) * row + 60, 33, 16764672, -1);
        }
        if (listPage != 0) {
            Utils.drawOutlinedText(gfx, "<<", 105, 295, 17, 16764672, -1);
        }
        if (listPage != pageCount - 1) {
            Utils.drawOutlinedText(gfx, ">>", 135, 295, 17, 16764672, -1);
        }
    }

    /**
     * Offset 0 of the actor's data is its type; negative ids, used by spawned actors, give -1.
     */
    public static final short actorTypeOf(int actorID) {
        return actorID < 0 ? (short) -1 : GameData.actorData[GameData.actorOffsets[actorID] + 0];
    }

    public static final void updateAbout() {
        if (Input.isPressed(8192)) {
            mapKeyCode(lastSceneId);
        }
        if (Input.isPressed(8)) {
            if (listPage < pageCount - 1) {
                listPage++;
            }
        } else if (Input.isPressed(4) && listPage > 0) {
            listPage--;
        }
    }

    private static void drawDeath(Graphics gfx) {
        clearScreen(gfx, 0);
        Utils.drawOutlinedText(gfx, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002", 120, 160, 33, 16764672, 9262607);
        Utils.drawOutlinedText(gfx, "\u8fd4\u56de\u4e3b\u83dc\u5355", 240, 320, 40, 16764672, 9262607);
    }

    /**
     * Centres the item list vertically with 20 pixels kept for margins: 4 items at lineHeight 16
     * give shopMenuY = (320 - 84 - 20) / 2 = 108.
     */
    public static final void initShopMenu() {
        menuIndex = 0;
        shopMenuX = 60;
        shopMenuY = (320 - shopItems.length * (ScreenMetrics.lineHeight + 5) - 20) / 2;
        ScreenEffects.mainWindow = ScreenEffects.addWindow(shopMenuX, shopMenuY, 120, shopItems.length * (ScreenMetrics.lineHeight + 5) + 10, 1, -1879048192, 3);
    }

    /**
     * actorID must be 0 or more. actorTypeOf returns -1 for negative ids, and -1 is not a valid
     * GameData.actorType index.
     */
    public static final void reserveLink(int actorID) {
        pendingClassId = GameData.actorType[actorTypeOf(actorID)];
    }

    /**
     * Draws every label, then redraws the selected one over itself in a second color.
     */
    private static void drawSoundMenu(Graphics gfx) {
        clearScreen(gfx, 0);
        for (int index = 0; index < UiText.musicToggleLabels.length; index++) {
            Utils.drawOutlinedText(gfx, UiText.musicToggleLabels[index], 120, (ScreenMetrics.lineHeight + 5) * index + 106, 17, 16764672, -1);
        }
        Utils.drawOutlinedText(gfx, UiText.musicToggleLabels[menuIndex], 120, (ScreenMetrics.lineHeight + 5) * menuIndex + 106, 17, 16777215, -1);
        drawSoftKeys(gfx, "\u786e\u5b9a", "\u53d6\u6d88", 16764672, -1);
    }

    // Unlinks an active actor and returns its shell to the free list.
    public static final Actor deactivateActor(int slot) {
        int actorID = actors[slot].actorId;
        DebugLog.assertTrue(actorID < 0 || actorSlots[actorID] >= 0, "actor " + actorID + " has not been activated yet.");
        Actor actor;
        // If release refuses, nothing is unlinked and null is returned.
        if (actors[slot].release()) {
            if (actorID >= 0) {
                actorSlots[actorID] = -1;
            }
            // Unlinks the slot from the active list, moving activeHead when it was first, then
            // pushes it on the free head so it is the next one reused.
            if (prevActorIndex[slot] >= 0) {
                nextActorIndex[prevActorIndex[slot]] = nextActorIndex[slot];
            } else {
                activeHead = nextActorIndex[slot];
            }
            if (nextActorIndex[slot] >= 0) {
                prevActorIndex[nextActorIndex[slot]] = prevActorIndex[slot];
            }
            prevActorIndex[slot] = -1;
            nextActorIndex[slot] = freeHead;
            if (freeHead >= 0) {
                prevActorIndex[freeHead] = (short) slot;
            }
            freeHead = (short) slot;
            DebugLog.activeCount--;
            if (DebugLog.enabled) {
                DebugLog.log(" -- _active_actors_count " + DebugLog.activeCount);
            }
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    public static final void releaseShopMenu() {
        ScreenEffects.closeWindow(ScreenEffects.mainWindow);
    }

    /**
     * The images load on the first draw and stay until updateSoundPrompt clears them.
     */
    private static void drawSoundPrompt(Graphics gfx) {
        clearScreen(gfx, 0);
        if (soundPromptImage == null) {
            soundPromptImage = Utils.loadImage("needSound");
            yesImage = Utils.loadImage("yes");
            noImage = Utils.loadImage("no");
        }
        gfx.drawImage(soundPromptImage, 120, 130, 3);
        gfx.drawImage(yesImage, 0, 320, 36);
        gfx.drawImage(noImage, 240, 320, 40);
    }

    /**
     * Activates the actor on demand with flyout, so shells skipped for attribute bit 2 are built
     * too, runs onSpawn once, and returns the actor in its slot.
     */
    public static final Actor getActor(int id) {
        if (actorSlots[id] < 0) {
            activateActor(id, true).onSpawn();
        }
        return actors[actorSlots[id]];
    }

    /**
     * Item 0 returns to the scene the menu came from when that was scene 4 or 16, otherwise to
     * scene 4. Item 1 opens the forge screen in mode 0; menuCursor is set after mapKeyCode(20), so
     * it applies after openShop has run.
     */
    public static final void updateShopMenu() {
        menuIndex = nextValidIndex(shopItems, menuIndex);
        if (Input.isPressed(20480)) {
            switch (menuIndex) {
                case 0:
                    if (lastSceneId != 4 && lastSceneId != 16) {
                        mapKeyCode(4);
                        break;
                    }
                    mapKeyCode(lastSceneId);
                    break;
                case 1:
                    ForgeScreen.setMode((byte) 0);
                    ForgeScreen.selectItem(11);
                    mapKeyCode(20);
                    ForgeScreen.menuCursor = 0;
                    Input.consume();
                    break;
                default:
                    break;
            }
        } else if (Input.isPressed(8192)) {
            mapKeyCode(4);
        }
    }

    private static void drawGameScene(Graphics gfx) {
        drawGame(gfx);
    }

    /**
     * Returns the first group listing the actor, or -1.
     */
    public static final int findGroupOf(int actorID) {
        for (int group = 0; group < GameData.groupCount; group++) {
            for (int index = 0; index < GameData.sceneSizes[group]; index++) {
                if (GameData.sceneActorTable[group][index] == actorID) {
                    return group;
                }
            }
        }
        return -1;
    }

    /**
     * Advances only sprites; the talk and choice scenes use it while the world stands still.
     */
    public static final void updateSprites() {
        for (int slot = activeHead; slot >= 0; slot = iterNext) {
            iterNext = nextActorIndex[slot];
            actors[slot].updateSprite();
        }
    }

    private void drawCutscene(Graphics gfx) {
        drawGame(gfx);
    }

    public static final void exitApp() {
        GameScreen.instance.dispose(true);
    }

    /**
     * previousMapId lets loadNext stage 1 reload the old map's animation frames.
     */
    public static final void loadMap(int newMapId) {
        previousMapId = mapId;
        mapId = newMapId;
        mapKeyCode(3);
    }

    private static void drawChoice(Graphics gfx) {
        drawGame(gfx);
        if (ScreenEffects.stalled) {
            drawChoiceText(gfx, choiceText, choiceSigns, 4, dialogBox, 65535);
            drawOptions(gfx, optionBox, 16777215, 0);
        }
    }

    /**
     * Actors first, then the group or camera follow; the renderer scrolls to the final camera
     * position, redrawing fully once when needRedraw was set.
     */
    public static final void updateWorld() {
        updateActors();
        if (activeGroup >= 0) {
            updateGroup();
        } else if (sceneId == 17) {
            Camera.follow(false);
        } else {
            // Follow mode depends on whether lock A is active.
            Camera.follow(GameState.scrollLockA <= 0);
        }
        mapRenderer.updateScroll(Camera.curX, Camera.curY, needRedraw);
        needRedraw = false;
    }

    /**
     * Snapshots actors with base bits 4 and 0x10 under kind 0 keys for this map. Actor.saveLayout
     * gives two rows, attribute indexes and stat indexes; the values array has room for both, and
     * the attribute part is copied from actorData with each index masked to 0 to 255.
     */
    public static final void saveMapStates(int map) {
        for (int id = GameData.actorCount - 1; id >= 0; id--) {
            short baseAttr = GameData.actorData[GameData.actorOffsets[id] + 2];
            if ((baseAttr & 4) == 4 && (baseAttr & 0x10) == 16) {
                byte[][] layout = Actor.saveLayout();
                if (layout != null) {
                    if (layout.length != 2) {
                        System.out.println("ERROR: , \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
                    } else {
                        int attrCount;
                        if (layout[0] == null) {
                            attrCount = 0;
                        } else {
                            attrCount = layout[0].length;
                        }
                        short[] values = new short[(layout[1] == null ? 0 : layout[1].length) + attrCount];
                        if (layout[0] != null) {
                            for (int index = 0; index < attrCount; index++) {
                                values[index] = GameData.actorData[(layout[0][index] & 0xff) + GameData.actorOffsets[id]];
                            }
                        }
                        saveActorState(0, map, id, values);
                    }
                }
            }
        }
    }

    /**
     * mapType 0, 2 and 3 draw the portrait and two lines per page; when variant is not 0 the
     * portrait is drawn with mirror -1 and an arrow jitters 1 to 3 pixels in the corner. mapType 1
     * draws outlined text only.
     */
    private static void drawTalk(Graphics gfx) {
        drawGame(gfx);
        switch (mapType) {
            case 0:
            case 2:
            case 3:
                if (variant == 0) {
                    if (ScreenEffects.stalled) {
                        if (itemMenu != null) {
                            drawSprite(gfx, itemMenu);
                        }
                        drawDialogText(gfx, 2, -1, dialogBox, -1);
                    }
                    break;
                }
                if (ScreenEffects.stalled) {
                    if (itemMenu != null) {
                        itemMenu.mirror = -1;
                        drawSprite(gfx, itemMenu);
                    }
                    drawDialogText(gfx, 2, -1, dialogBox, -1);
                    gfx.drawImage(arrowImage, 236, 312 - Utils.randomInRange(1, 3), 40);
                }
                break;
            case 1:
                if (ScreenEffects.stalled) {
                    drawDialogText(gfx, 2, -1, dialogBox, 16777215);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one reward phrase for stat type 1, 3, 4, 5, 14, 19 or 35, prepending prefix; any
     * other type gives null.
     */
    private static String rewardLabel(int type, int value, String prefix) {
        switch (type) {
            case 1:
                return prefix + "\u6700\u5927\u751f\u547d+" + value;
            case 3:
                return prefix + "\u6700\u5927\u9b54\u6cd5+" + value;
            case 4:
                return prefix + "\u653b\u51fb\u529b+" + value;
            case 5:
                return prefix + "\u9632\u5fa1\u529b+" + value;
            case 14:
                return prefix + "\u91d1\u94b1+" + value;
            case 19:
                return prefix + "\u7b49\u7ea7+" + value;
            case 35:
                return prefix + "\u7ecf\u9a8c\u503c+" + value;
            default:
                return null;
        }
    }

    /**
     * Joins up to four rewards with commas; -32768 marks a missing one. clipX/clipY and padX/padY
     * are a stat type and amount, anchorX/anchorY an item of kind 1 with a count, originX/originY
     * an item of kind 0 with a count. Stat 14 with 500 plus anchor item 7 times 2 gives the stat
     * phrase, a comma, the item name and x2.
     */
    public static final String rewardText(int questId) {
        SpriteInfo quest = SpriteInfo.byId[questId];
        String text;
        if (quest.clipX != -32768) {
            text = rewardLabel(quest.clipX, quest.clipY, "");
            if (text == null) {
                text = "";
            }
        } else {
            text = "";
        }
        if (quest.padX != -32768) {
            if (text != "") {
                text = text + ",";
            }
            // The second stat phrase takes the text so far as its prefix and replaces it.
            String extra = rewardLabel(quest.padX, quest.padY, text);
            if (extra != null) {
                text = extra;
            }
        }
        if (quest.anchorX != -32768) {
            if (text != "") {
                text = text + ",";
            }
            Item item = Item.create((short) 1, quest.anchorX);
            text = text + item.getName() + "x" + quest.anchorY;
        }
        if (quest.originX != -32768) {
            String prefix = text != "" ? text + "," : text;
            Item item = Item.create((short) 0, quest.originX);
            text = prefix + item.getName() + "x" + quest.originY;
        }
        return text;
    }

    /**
     * animFrame is cleared on every active actor first. Only this group's members then get an
     * index, which is their position in sceneActorTable. Members not yet on screen are activated
     * through getActor.
     */
    public static final void startGroup() {
        for (int slot = activeHead; slot >= 0; slot = nextActorIndex[slot]) {
            actors[slot].animFrame = -1;
        }
        groupStep = 0;
        groupTimer = 0;
        for (int index = 0; index < GameData.sceneSizes[activeGroup]; index++) {
            Actor actor = getActor(GameData.sceneActorTable[activeGroup][index]);
            actor.animFrame = index;
            actor.animIndex = 0;
            // stepGroup runs at once so each member takes its first row this frame.
            actor.stepGroup();
        }
    }

    private static void drawStatusScene(Graphics gfx) {
        drawGame(gfx);
    }

    /**
     * groupActorIndex must be a valid actor id here, since its slot is read before it is cleared.
     * If the hero took part, it returns to action 0, keeps only its status bits within 0x300000ff
     * and gets a fixed flag set.
     */
    public static final void endGroup() {
        activeGroup = -1;
        groupStep = -1;
        groupTimer = -1;
        short slot = actorSlots[groupActorIndex];
        if (slot >= 0) {
            actors[slot].deactivate(false);
        }
        groupActorIndex = -1;
        groupActor = null;
        if (hero.animFrame >= 0) {
            hero.clearGroup();
            hero.setAction(0, -1, true);
            hero.statusFlags &= 0x300000ff;
            hero.setFlag(1077936128);
        }
    }

    /**
     * Called by Actor.stepGroup when a group row gives the hero an action outside its walk set.
     * Nothing in the code tells what should change then, so the row's action alone applies.
     */
    public static final void exitGroupWalk() {}

    /**
     * Reapplies saved values for this map. Only kind 0 keys are used, and only for actors that are
     * active and carry the tested flags. Values are read in layout order: attribute entries first,
     * written both to the data and to the matching live field, then stat entries. With layout row
     * 0 {2, 8, 9}, values 0 to 2 are attributes and stats start at value 3.
     */
    private static final void restoreActorStates(int map) {
        Enumeration keys = savedActorStates.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            int packed = Integer.parseInt(key);
            if (map != (packed >> 24 & 0x3f)) {
                continue;
            }
            int id = packed & 0xffffff;
            short[] values = (short[]) savedActorStates.get(key);
            switch (packed >> 30 & 3) {
                case 0: {
                    if (actorSlots[id] < 0) {
                        System.out.println("\u6c38\u4e45\u6027\u5bf9\u8c61\u6ca1\u6709\u5168\u5c40\u6fc0\u6d3b\uff0cactorId = " + id);
                        break;
                    }
                    Actor actor = actors[actorSlots[id]];
                    if (actor != null && actor.hasFlag(-2147483628)) {
                        byte[][] layout = Actor.saveLayout();
                        if (layout != null) {
                            int offset;
                            if (layout[0] != null) {
                                int length = layout[0].length;
                                int index = 0;
                                offset = 0;
                                while (index < length) {
                                    short value = values[offset];
                                    offset++;
                                    Actor.setSlotAttr(actor.actorId, (short) layout[0][index], value);
                                    if (layout[0][index] == 2) {
                                        actor.statusFlags = value;
                                    } else if (layout[0][index] == 8) {
                                        // Positions are saved in whole pixels and turned back into
                                        // 8.8 fixed point.
                                        actor.posX = value << 8;
                                    } else if (layout[0][index] == 9) {
                                        actor.posY = value << 8;
                                    } else if (layout[0][index] == 7) {
                                        actor.actionId = value;
                                        actor.setAction(actor.actionId);
                                    } else if (layout[0][index] == 3) {
                                        actor.aiState = value;
                                        actor.setState(actor.aiState);
                                    }
                                    index++;
                                }
                            } else {
                                offset = 0;
                            }
                            // An actor whose restored flags include the tested bits is deactivated
                            // and its stats are skipped.
                            if (actor.hasFlag(-2147483520)) {
                                actor.deactivate(false);
                                continue;
                            }
                            if (layout[1] != null) {
                                int length = layout[1].length;
                                int index = 0;
                                while (index < length) {
                                    actor.stats[layout[1][index]] = values[offset];
                                    index++;
                                    offset++;
                                }
                            }
                            System.out.println("\u66f4\u6539\u5bf9\u8c61\uff0cactorID = " + actor.actorId);
                        }
                    }
                    continue;
                }
                default:
                    continue;
            }
        }
    }

    /**
     * Only the map is drawn behind the forge screen, without actors or HUD.
     */
    private static void drawShop(Graphics gfx) {
        clearScreen(gfx, 0);
        mapRenderer.drawMap(gfx, Camera.curX, Camera.curY);
        ForgeScreen.draw(gfx);
    }

    /**
     * Runs world updates back to back within one frame, with no drawing, until the group ends.
     */
    public static final void skipGroup() {
        while (activeGroup >= 0 && groupStep >= 0) {
            updateWorld();
        }
    }

    private static void drawQuestScene(Graphics gfx) {
        drawGame(gfx);
        if (ScreenEffects.stalled) {
            if (questAcceptNotice) {
                gfx.setColor(16711680);
                drawBoxText(gfx, SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].fileName, menuBoxRect, 16776960, 16776960, false);
            } else if (questFinishNotice) {
                gfx.setColor(16711680);
                drawBoxText(gfx, SpriteInfo.byId[currentQuest.entries[questPage + questCursor]].altText, menuBoxRect, 16776960, 16776960, false);
            } else if (questRewardView) {
                gfx.setColor(16711680);
                drawBoxText(gfx, "\u83b7\u5f97\u5956\u52b1\uff1a" + rewardText(currentQuest.entries[questPage + questCursor]),
                        menuBoxRect, 16776960, 16776960, false);
            } else {
                drawQuestList(gfx, infoBoxRect, 16777215, 65535);
                drawQuestDetail(gfx, questBoxRect, 16777215, 65535);
            }
        }
    }

    /**
     * Keeps the frame's Graphics in a static for methods that draw without taking it as a
     * parameter.
     */
    @Override
    public final void paint(Graphics gfx) {
        graphics = gfx;
        if (running) {
            directGraphics = PathPainterFactory.createPainter(gfx);
            // While paused, the pause image loads on the first paused frame and shows from the
            // next; mask 8192 resumes, setting the hero to action 0 in scene 16 and restarting
            // music when sound is on.
            if (paused) {
                clearScreen(graphics, 0);
                if (pauseImage == null) {
                    pauseImage = Utils.loadImage("pause");
                } else {
                    graphics.drawImage(pauseImage, 120, 160, 3);
                    graphics.setColor(39679);
                    graphics.drawString("\u8fd4\u56de", 240, 320, 40);
                }
                if (Input.isPressed(8192)) {
                    Input.consume();
                    if (hero != null && 16 == sceneId) {
                        hero.setAction(0, -1, true);
                    }
                    if (SoundPlayer.soundEnabled) {
                        SoundPlayer.playTrack(0, -1);
                    }
                    paused = false;
                }
            } else {
                ScreenEffects.effectLevels = ScreenEffects.getEventFlags();
                gfx.setFont(ScreenMetrics.defaultFont);
                // A blocking popup replaces the scene, which then neither updates nor draws; a
                // non-blocking one lets the scene run and is drawn on top only in scene 4.
                if (showDialog) {
                    if (updateDialog()) {
                        drawPopupDialog(graphics);
                    } else {
                        drawScene(graphics);
                        if (sceneId == 4) {
                            drawPopupDialog(graphics);
                        }
                    }
                } else {
                    drawScene(graphics);
                }
            }
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (!inputLocked) {
            pressKeyMask(Input.toMask(keyCode));
        }
    }

    /**
     * Each scene runs its update, then draws only if that update left sceneId unchanged; a frame
     * that switches scenes draws nothing new, and the next frame draws the new scene. Scene 24
     * does nothing here and scene 26 only updates.
     */
    public final void drawScene(Graphics gfx) {
        switch (sceneId) {
            case 0:
                updateLogo();
                if (sceneId == 0) {
                    drawLogo(gfx);
                }
                break;
            case 2:
                updateStartMenu();
                if (sceneId == 2) {
                    drawStartMenu(gfx);
                }
                break;
            case 3:
                updateLoading();
                if (sceneId == 3) {
                    drawLoadingScene(gfx);
                }
                break;
            case 4:
                updatePlay();
                if (sceneId == 4) {
                    drawGameScene(gfx);
                }
                break;
            case 7:
                updateShopMenu();
                if (sceneId == 7) {
                    drawShopMenu(gfx);
                }
                break;
            case 8:
                updateExitConfirm();
                if (sceneId == 8) {
                    drawExitConfirm(gfx);
                }
                break;
            case 9:
                updateHelp();
                if (sceneId == 9) {
                    drawHelp(gfx);
                }
                break;
            case 10:
                updateAbout();
                if (sceneId == 10) {
                    drawAbout(gfx);
                }
                break;
            case 14:
                updateQuestList();
                if (14 == sceneId) {
                    drawQuestScene(gfx);
                }
                break;
            case 15:
                updateTalk();
                if (sceneId == 15) {
                    drawTalk(gfx);
                }
                break;
            case 16:
                updateStatus();
                if (sceneId == 16) {
                    drawStatusScene(gfx);
                }
                break;
            case 17:
                updateCameraScroll();
                if (sceneId == 17) {
                    drawCameraScroll(gfx);
                }
                break;
            case 18:
                updateChoice();
                if (sceneId == 18) {
                    drawChoice(gfx);
                }
                break;
            case 19:
                updateCutscene();
                if (sceneId == 19) {
                    drawCutscene(gfx);
                }
                break;
            case 20:
                updateShop();
                if (sceneId == 20) {
                    drawShop(gfx);
                }
                break;
            case 21:
                updateSoundMenu();
                if (sceneId == 21) {
                    drawSoundMenu(gfx);
                }
                break;
            case 22:
                updateSoundPrompt();
                if (sceneId == 22) {
                    drawSoundPrompt(gfx);
                }
                break;
            case 23:
                updateDeath();
                if (sceneId == 23) {
                    drawDeath(gfx);
                }
                break;
            case 24:
                break;
            case 26:
                updateSplash();
                break;
            default:
                break;
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        if (!inputLocked) {
            releaseKeyMask(Input.toMask(keyCode));
        }
    }

    /**
     * Music keeps playing through the loading scene; paint shows the pause screen until mask 8192.
     */
    @Override
    public final void hideNotify() {
        if (SoundPlayer.soundEnabled && sceneId != 3) {
            SoundPlayer.stopAll();
        }
        paused = true;
    }

    @Override
    public final void showNotify() {}

    @Override
    public final void run() {
        while (running) {
            // Each frame targets 50 ms: the deadline is set first, then input is polled and the
            // frame painted synchronously, and the thread yields until the deadline. A slow frame
            // starts the next one at once, with no catch-up.
            long frameEnd = System.currentTimeMillis() + 50L;
            System.currentTimeMillis();
            Input.poll();
            repaint();
            serviceRepaints();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Once running is cleared and the loop ends, the screen is disposed.
        if (!running) {
            exitApp();
        }
    }
}
