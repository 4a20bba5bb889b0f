/*
 * Holds the menu layout in static tables that the constructor builds, and draws elements and texts
 * from them. The constructor fills elements through the builder methods, collects each distinct
 * label into words and sets every override to -1. The static methods read these arrays, so an
 * instance must exist before any of them is called. drawElement draws an element's normal look,
 * with overrides first, and drawHighlight draws its selected look, both through drawLook.
 * drawLook, drawText and drawTextIn all end in drawBounded, which wraps, aligns and clips text and
 * advances the single marquee shared through focus, scrollIndex and textScroll.
 */
package com.renrelix.game;

import app.ui.Graphics;
import java.util.Vector;

/**
 * The static layout of the in-game menu (ForgeScreen). A group is a menu page, numbered like
 * ForgeScreen's states, and its elements are numbered as ForgeScreen draws them. Each element is
 * x, y, width, height, frame, action, selected frame, selected action and anchor. Rects are in
 * layout space: subtracting originX and originY gives screen coordinates. The frame is the look
 * of the element's box (an index into frameColors, -1 none) and the action is the word shown in
 * it (an index into words, -1 none); the selected pair is the look of a highlighted element.
 */
public class Layout {
    /**
     * Slots of an element array after its rect in slots 0 to 3. The selected action slot always
     * holds the same value as the action slot, because element writes it twice.
     */
    private static final int FRAME = 4;
    private static final int ACTION = 5;
    private static final int SELECTED_FRAME = 6;
    private static final int SELECTED_ACTION = 7;
    private static final int ANCHOR = 8;
    /**
     * Rows of frameColors, passed as the frame argument of the builders. SELECTED is also the
     * selected frame of every button and row.
     */
    private static final int PANEL = 0;
    private static final int FIELD = 1;
    private static final int BUTTON = 2;
    private static final int SELECTED = 3;
    private static final int TRACK = 4;
    /**
     * Fill (ARGB) and border (RGB, -1 none) of each frame: panel, field, button, selected and
     * scroll bar track.
     */
    private static final int[][] frameColors = {
            {0xD0182848, 0x8CA0D0}, {0xA0000000, 0x506070}, {0xC0304870, 0x90A8D0},
            {0xB0C07010, 0xFFE060}, {0x60000000, -1}};
    /**
     * Indexed [group][element][slot]. An element's place in its group is its id, and each
     * constructor call replaces the whole table.
     */
    public static short[][][] elements;
    /**
     * A layout-space point that drawLook and drawText subtract. For example, with originY 16 an
     * element at y 50 is drawn at screen y 34.
     */
    public static int originX;
    public static int originY;
    /**
     * The scroll id of the marquee now running; -1 restarts the marquee on the next draw.
     */
    public static int scrollIndex = -1;
    /**
     * The marquee offset in pixels; 0 shows the start of the text.
     */
    public static int textScroll;
    /**
     * Only a too-wide text drawn with this scroll id scrolls.
     */
    private static int focus;
    /**
     * Distinct label strings, in order of first use during the constructor. Every action value is
     * an index into this vector.
     */
    private static Vector words;
    /**
     * A per-element frame that drawElement uses instead of the element's own when it is 0 or more.
     * It has the same shape as elements.
     */
    private static short[][] frameOverrides;
    private static short[][] actionOverrides;

    /**
     * Resets the origin and rebuilds words, elements and both override tables, so earlier
     * overrides are lost. Word indexes follow the order in which the builders run: the main menu
     * title gets 0 and its first button label gets 1, and the stats title, being the same string
     * as that label, reuses 1.
     */
    public Layout() {
        originX = 0;
        originY = 0;
        words = new Vector();
        // none() placeholders fill ids that have nothing to show, so later ids keep their numbers.
        // Group 8 has no elements, so any element lookup in it throws.
        elements = new short[][][] {
                { // 0 main menu
                    box(20, 90, 200, 130, PANEL), word(20, 94, 200, 20, "菜单"), button(32, 122, 56, 40, BUTTON, "属性"), // 0-2
                    button(96, 122, 56, 40, BUTTON, "装备"), button(160, 122, 56, 40, BUTTON, "物品"), button(32, 170, 56, 40, BUTTON, "镶嵌"), // 3-5
                    button(96, 170, 56, 40, BUTTON, "技能"), button(160, 170, 56, 40, BUTTON, "设置"), // 6-7
                },
                { // 1 stats
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "属性"), box(20, 50, 80, 100, FIELD), // 0-2
                    none(), none(), word(110, 204, 44, 20, "金钱"), // 3-5
                    word(110, 116, 44, 20, "防御"), word(110, 94, 44, 20, "攻击"), word(110, 72, 44, 20, "魔法"), // 6-8
                    word(110, 50, 44, 20, "生命"), word(110, 160, 44, 20, "经验"), word(110, 182, 44, 20, "等级"), // 9-11
                    word(110, 138, 44, 20, "暴击"), at(156, 204, 70, 20), at(156, 116, 70, 20), // 12-14
                    at(156, 94, 70, 20), at(156, 72, 70, 20), at(156, 50, 70, 20), // 15-17
                    at(156, 160, 70, 20), at(156, 182, 70, 20), at(156, 138, 70, 20), // 18-20
                },
                { // 2 equipment
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "装备"), box(14, 222, 212, 78, FIELD), // 0-2
                    box(14, 146, 212, 70, FIELD), word(20, 42, 40, 20, "生命"), word(20, 62, 40, 20, "魔法"), // 3-5
                    word(20, 82, 40, 20, "攻击"), word(20, 102, 40, 20, "防御"), word(20, 122, 40, 20, "暴击"), // 6-8
                    at(64, 102, 90, 20), at(64, 82, 90, 20), at(64, 62, 90, 20), // 9-11
                    at(64, 42, 90, 20), none(), at(18, 224, 204, 74), // 12-14
                    row(16, 148, 198, 22), row(16, 170, 198, 22), row(16, 192, 198, 22), // 15-17
                    at(20, 148, 40, 22), at(62, 148, 22, 22), at(86, 148, 126, 22), // 18-20
                    at(20, 170, 40, 22), at(62, 170, 22, 22), at(86, 170, 126, 22), // 21-23
                    at(20, 192, 40, 22), at(62, 192, 22, 22), at(86, 192, 126, 22), // 24-26
                    at(216, 148, 6, 66), box(216, 148, 6, 66, TRACK), at(160, 102, 20, 20), // 27-29
                    at(160, 82, 20, 20), at(160, 62, 20, 20), at(160, 42, 20, 20), // 30-32
                    none(), at(64, 122, 90, 20), at(160, 122, 20, 20), // 33-35
                },
                { // 3 items
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "物品"), box(14, 66, 212, 96, FIELD), // 0-2
                    box(14, 168, 212, 70, FIELD), none(), button(14, 42, 50, 20, BUTTON, "道具"), // 3-5
                    button(68, 42, 50, 20, BUTTON, "装备"), button(122, 42, 50, 20, BUTTON, "材料"), button(176, 42, 50, 20, BUTTON, "其他"), // 6-8
                    none(), none(), none(), // 9-11
                    none(), none(), none(), // 12-14
                    none(), none(), none(), // 15-17
                    at(18, 170, 204, 66), row(16, 68, 198, 23), row(16, 91, 198, 23), // 18-20
                    row(16, 114, 198, 23), row(16, 137, 198, 23), at(18, 68, 22, 23), // 21-23
                    at(44, 68, 120, 23), at(166, 68, 46, 23), at(18, 91, 22, 23), // 24-26
                    at(44, 91, 120, 23), at(166, 91, 46, 23), at(18, 114, 22, 23), // 27-29
                    at(44, 114, 120, 23), at(166, 114, 46, 23), at(18, 137, 22, 23), // 30-32
                    at(44, 137, 120, 23), at(166, 137, 46, 23), box(216, 68, 6, 92, TRACK), // 33-35
                    at(216, 68, 6, 92), // 36
                },
                { // 4 socketing
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "镶嵌"), box(100, 50, 40, 40, FIELD), // 0-2
                    word(40, 55, 30, 30, "<"), word(170, 55, 30, 30, ">"), box(20, 120, 200, 66, FIELD), // 3-5
                    word(8, 194, 224, 20, "镶嵌效果"), word(8, 250, 224, 20, "确定键镶嵌"), none(), // 6-8
                    at(8, 96, 224, 20), at(100, 50, 40, 40), at(8, 214, 224, 20), // 9-11
                    at(24, 122, 192, 62), // 12
                },
                { // 5 skills
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "技能"), word(106, 132, 60, 20, "技能点"), // 0-2
                    box(14, 160, 212, 90, FIELD), at(18, 162, 204, 86), box(106, 50, 120, 76, FIELD), // 3-5
                    row(108, 52, 116, 24), row(108, 76, 116, 24), row(108, 100, 116, 24), // 6-8
                    at(110, 54, 112, 20), at(110, 78, 112, 20), at(110, 102, 112, 20), // 9-11
                    box(20, 50, 80, 100, FIELD), at(166, 132, 56, 20), // 12-13
                },
                { // 6 quest log
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "任务"), box(14, 42, 212, 96, FIELD), // 0-2
                    box(14, 144, 212, 90, FIELD), word(14, 236, 212, 20, "奖励"), box(14, 256, 212, 44, FIELD), // 3-5
                    none(), box(216, 44, 6, 92, TRACK), at(18, 146, 204, 86), // 6-8
                    at(216, 44, 6, 92), row(16, 44, 198, 23), row(16, 67, 198, 23), // 9-11
                    row(16, 90, 198, 23), row(16, 113, 198, 23), at(20, 44, 190, 23), // 12-14
                    at(20, 67, 190, 23), at(20, 90, 190, 23), at(20, 113, 190, 23), // 15-17
                    at(18, 258, 204, 40), // 18
                },
                { // 7 settings
                    box(40, 90, 160, 130, PANEL), none(), none(), // 0-2
                    at(40, 96, 160, 20), row(50, 122, 140, 24), row(50, 150, 140, 24), // 3-5
                    row(50, 178, 140, 24), none(), at(50, 122, 100, 24), // 6-8
                    at(50, 150, 100, 24), at(50, 178, 100, 24), none(), // 9-11
                    at(150, 122, 40, 24), // 12
                },
                {}, // 8 unused
                { // 9 use / sell popup
                    box(80, 120, 80, 70, PANEL), none(), button(88, 128, 64, 24, BUTTON, "使用"), // 0-2
                    button(88, 158, 64, 24, BUTTON, "出售"), // 3
                },
                { // 10 character choice
                    box(10, 40, 220, 240, PANEL), word(10, 46, 220, 20, "选择角色"), word(10, 250, 220, 20, "左右键选择，左软键确定"), // 0-2
                    button(30, 76, 80, 120, FIELD, null), button(130, 76, 80, 120, FIELD, null), none(), // 3-5
                    none(), at(30, 204, 80, 20), at(130, 204, 80, 20), // 6-8
                },
                { // 11 shop
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "商店"), box(14, 64, 212, 114, FIELD), // 0-2
                    box(14, 208, 212, 90, FIELD), word(14, 184, 60, 20, "金钱"), none(), // 3-5
                    button(40, 40, 76, 20, BUTTON, null), button(124, 40, 76, 20, BUTTON, null), none(), // 6-8
                    none(), word(40, 40, 76, 20, "道具"), box(216, 66, 6, 110, TRACK), // 9-11
                    word(124, 40, 76, 20, "装备"), none(), at(18, 210, 204, 86), // 12-14
                    row(16, 66, 198, 22), row(16, 88, 198, 22), row(16, 110, 198, 22), // 15-17
                    row(16, 132, 198, 22), row(16, 154, 198, 22), at(74, 184, 100, 20), // 18-20
                    at(216, 66, 6, 110), at(18, 66, 22, 22), at(44, 66, 110, 22), // 21-23
                    at(18, 88, 22, 22), at(44, 88, 110, 22), at(18, 110, 22, 22), // 24-26
                    at(44, 110, 110, 22), at(18, 132, 22, 22), at(44, 132, 110, 22), // 27-29
                    at(18, 154, 22, 22), at(44, 154, 110, 22), at(156, 66, 56, 22), // 30-32
                    at(156, 88, 56, 22), at(156, 110, 56, 22), at(156, 132, 56, 22), // 33-35
                    at(156, 154, 56, 22), // 36
                },
                { // 12 quantity box
                    box(30, 110, 180, 114, PANEL), word(40, 156, 50, 20, "数量"), word(40, 178, 50, 20, "总价"), // 0-2
                    word(30, 200, 180, 20, "左右键调整数量"), at(96, 156, 100, 20), at(30, 114, 180, 20), // 3-5
                    at(96, 178, 100, 20), at(30, 134, 180, 20), // 6-7
                },
                { // 13 exchange
                    box(8, 16, 224, 288, PANEL), word(8, 18, 224, 20, "兑换"), box(14, 58, 212, 158, FIELD), // 0-2
                    word(14, 224, 60, 20, "拥有"), word(14, 246, 60, 20, "金钱"), box(216, 60, 6, 154, TRACK), // 3-5
                    at(216, 60, 6, 154), word(42, 38, 84, 20, "素材x10"), word(128, 38, 50, 20, "金钱"), // 6-8
                    row(16, 60, 198, 22), row(16, 82, 198, 22), row(16, 104, 198, 22), // 9-11
                    row(16, 126, 198, 22), row(16, 148, 198, 22), row(16, 170, 198, 22), // 12-14
                    row(16, 192, 198, 22), none(), at(18, 60, 22, 22), // 15-17
                    at(18, 82, 22, 22), at(18, 104, 22, 22), at(18, 126, 22, 22), // 18-20
                    at(18, 148, 22, 22), at(18, 170, 22, 22), at(18, 192, 22, 22), // 21-23
                    at(42, 60, 84, 22), at(42, 82, 84, 22), at(42, 104, 84, 22), // 24-26
                    at(42, 126, 84, 22), at(42, 148, 84, 22), at(42, 170, 84, 22), // 27-29
                    at(42, 192, 84, 22), at(128, 60, 50, 22), at(128, 82, 50, 22), // 30-32
                    at(128, 104, 50, 22), at(128, 126, 50, 22), at(128, 148, 50, 22), // 33-35
                    at(128, 170, 50, 22), at(128, 192, 50, 22), at(74, 246, 100, 20), // 36-38
                    at(74, 224, 60, 20), button(180, 61, 34, 20, BUTTON, "兑换"), button(180, 83, 34, 20, BUTTON, "兑换"), // 39-41
                    button(180, 105, 34, 20, BUTTON, "兑换"), button(180, 127, 34, 20, BUTTON, "兑换"), button(180, 149, 34, 20, BUTTON, "兑换"), // 42-44
                    button(180, 171, 34, 20, BUTTON, "兑换"), button(180, 193, 34, 20, BUTTON, "兑换"), // 45-46
                },
                { // 14 hero figure
                    none(), at(20, 50, 80, 100), // 0-1
                },
        };
        // Both override tables mirror the shape of elements, so every valid group and element
        // index is valid here too. Filling them with -1 makes every element start in its own look.
        frameOverrides = new short[elements.length][];
        actionOverrides = new short[elements.length][];
        for (int group = 0; group < elements.length; ++group) {
            frameOverrides[group] = new short[elements[group].length];
            actionOverrides[group] = new short[elements[group].length];
            for (int element = 0; element < elements[group].length; ++element) {
                frameOverrides[group][element] = -1;
                actionOverrides[group][element] = -1;
            }
        }
    }

    /**
     * Packs the nine slots as shorts. The action goes into both the action and selected action
     * slots, so a highlighted element shows the same word as its normal look.
     */
    private static short[] element(int x, int y, int w, int h, int frame, int action, int selectedFrame, int anchor) {
        return new short[] {(short) x, (short) y, (short) w, (short) h, (short) frame, (short) action,
                (short) selectedFrame, (short) action, (short) anchor};
    }

    /**
     * A place for text that ForgeScreen draws.
     */
    private static short[] at(int x, int y, int w, int h) {
        // Frame, word and selected frame are all -1, so drawElement and drawHighlight draw nothing
        // for it. Only its rect and its anchor of 20 (top left) are used.
        return element(x, y, w, h, -1, -1, -1, 20);
    }

    private static short[] none() {
        // A zero-size rect at 0,0 that keeps the element numbering when a slot has nothing to
        // show.
        return at(0, 0, 0, 0);
    }

    private static short[] box(int x, int y, int w, int h, int frame) {
        // drawElement draws its frame, but drawHighlight draws nothing, because its selected frame
        // and word are both -1.
        return element(x, y, w, h, frame, -1, -1, 20);
    }

    private static short[] word(int x, int y, int w, int h, String word) {
        // Has no frame. Anchor 17 centres the label horizontally, and drawLook draws every word in
        // white with a black shadow.
        return element(x, y, w, h, -1, wordIndex(word), -1, 17);
    }

    /**
     * A tab, button or choice that is drawn in the selected frame when highlighted.
     */
    private static short[] button(int x, int y, int w, int h, int frame, String word) {
        // A null word leaves only the frame. The shop tabs at ids 6 and 7 work this way, with
        // their labels supplied by the separate words 10 and 12 at the same rects.
        return element(x, y, w, h, frame, word == null ? -1 : wordIndex(word), SELECTED, 17);
    }

    /**
     * A list row: nothing until highlighted.
     */
    private static short[] row(int x, int y, int w, int h) {
        // drawElement draws nothing for a row; drawHighlight draws it in the SELECTED frame, which
        // is how a list selection shows.
        return element(x, y, w, h, -1, -1, SELECTED, 20);
    }

    private static int wordIndex(String word) {
        // Vector.indexOf compares with equals, so a repeated label reuses the index it finds. A
        // new label is appended and gets the last index.
        int index = words.indexOf(word);
        if (index < 0) {
            words.addElement(word);
            index = words.size() - 1;
        }
        return index;
    }

    public static final short[] getRect(int group, int element) {
        // Returns the stored array itself, with all nine slots, so writing to it changes the
        // layout for every later draw.
        return elements[group][element];
    }

    public static final int getAnchor(int group, int element) {
        return elements[group][element][ANCHOR];
    }

    public static final short getSelectedFrame(int group, int element) {
        // This is -1 except for buttons and rows, which hold SELECTED.
        return elements[group][element][SELECTED_FRAME];
    }

    public static final short getSelectedAction(int group, int element) {
        return elements[group][element][SELECTED_ACTION];
    }

    /**
     * -1 gives the element its own look again.
     */
    public static final void setFrameOverride(int group, int element, short frame) {
        // Only drawElement reads this; drawHighlight keeps the element's selected frame. The
        // override lasts until it is set to -1 again or the constructor runs.
        frameOverrides[group][element] = frame;
    }

    public static final void setActionOverride(int group, int element, short action) {
        // Any value of 0 or more must be an index into words, because drawLook fetches the word
        // with elementAt.
        actionOverrides[group][element] = action;
    }

    /**
     * Lets the texts of this scroll id scroll and restarts the marquee.
     */
    public static final void setFocus(int scrollId) {
        focus = scrollId;
        // Setting scrollIndex to -1 makes the next marquee draw with this id start at offset 0.
        scrollIndex = -1;
    }

    public static final void drawElement(Graphics g, int group, int element) {
        short[] e = elements[group][element];
        // An override of 0 or more replaces the element's own value. For example, a frame override
        // of 3 draws a plain box in the selected colours.
        short frame = frameOverrides[group][element];
        short action = actionOverrides[group][element];
        drawLook(g, e, frame >= 0 ? frame : e[FRAME], action >= 0 ? action : e[ACTION], 0, 0);
    }

    /**
     * Draws the element in its selected look, moved by offset {dx, dy} unless offset is null.
     */
    public static final void drawHighlight(Graphics g, int group, int element, short[] offset) {
        short[] e = elements[group][element];
        // Overrides are ignored here. A null offset means no shift.
        drawLook(g, e, e[SELECTED_FRAME], e[SELECTED_ACTION], offset == null ? 0 : offset[0], offset == null ? 0 : offset[1]);
    }

    private static void drawLook(Graphics g, short[] e, int frame, int action, int dx, int dy) {
        // Builds the screen rect for this draw as the layout position minus the origin plus the
        // offset. For example, x 20 with originX 0 and dx 4 gives 24.
        short[] bounds = {(short) (e[0] - originX + dx), (short) (e[1] - originY + dy), e[2], e[3]};
        // Sets a full-screen clip so the frame is not cut by a clip left over from an earlier
        // draw.
        g.setClip(0, 0, 240, 320);
        if (frame >= 0) {
            TextRenderer.drawFrame(g, bounds, frameColors[frame][0], frameColors[frame][1]);
        }

        if (action >= 0) {
            // Labels use white text, a black shadow and scroll id -1, so a label wider than its
            // box scrolls only after setFocus(-1).
            drawBounded(g, (String) words.elementAt(action), bounds, e[ANCHOR], 0xFFFFFF, 0, -1);
        }
    }

    public static final void drawText(Graphics g, String text, int group, int element, int anchor, int color, int shadowColor, int scrollId) {
        short[] e = elements[group][element];
        // Uses the caller's anchor rather than the element's stored one. The position is shifted
        // by the origin as in drawLook, but with no offset.
        short[] bounds = {(short) (e[0] - originX), (short) (e[1] - originY), e[2], e[3]};
        drawBounded(g, text, bounds, anchor, color, shadowColor, scrollId);
    }

    /**
     * Like drawText, left aligned in a region given in screen coordinates.
     */
    public static final void drawTextIn(Graphics g, String text, Region region, int color, int shadowColor, int scrollId) {
        // Region coordinates are used as they are, with no origin subtracted.
        short[] bounds = {region.left, region.top, region.width, region.height};
        drawBounded(g, text, bounds, 20, color, shadowColor, scrollId);
    }

    /**
     * A text that has '&' line breaks or is wider than its box is wrapped when the box holds two
     * lines or more. Otherwise the text is anchored in the box (HCENTER or RIGHT, else LEFT) and
     * centred vertically; a text wider than the box shows its start, or scrolls as a marquee when
     * scrollId is the focus.
     */
    private static void drawBounded(Graphics g, String text, short[] bounds, int anchor, int color, int shadowColor, int scrollId) {
        int fontHeight = g.getFont().getHeight();
        int width = g.getFont().getStringWidth(text);
        // Wrapping needs room for two lines of font height plus one. With a font 16 high a box
        // must be at least 34 high, so 20-high boxes never wrap and take the single-line path
        // instead. Anchor bit 1 selects top centre for the wrapped lines, and otherwise top left
        // is used.
        if ((width > bounds[2] || text.indexOf('&') >= 0) && bounds[3] >= (fontHeight + 1) * 2) {
            TextRenderer.drawWrappedText(g, text, 0, bounds[0], bounds[1], bounds[2], bounds[3], (anchor & 1) != 0 ? 17 : 20, color, shadowColor);
            return;
        }

        int x;
        int horizontal = anchor & 9;
        // Text that fits takes its x from TextRenderer.offsetPosition for the anchor and keeps the
        // anchor's horizontal bits, 1 for centre or 8 for right.
        if (width <= bounds[2]) {
            x = TextRenderer.offsetPosition(bounds, anchor, false)[0];
        } else {
            // Overflowing text is forced to the left, so its start is visible at the box's left
            // edge.
            horizontal = 0;
            x = bounds[0];
            if (scrollId == focus) {
                // The first draw after a change of scrolling id, or after setFocus, starts the
                // offset at 0.
                if (scrollIndex != scrollId) {
                    scrollIndex = scrollId;
                    textScroll = 0;
                }

                // The shift applied is the offset from before this draw's 2-pixel step. Every call
                // with the focused id advances it, so two texts drawn with the same id move twice
                // as fast. For text 300 wide in a 200-wide box, the offset runs 0, 2 and so on up
                // to 300; then 302 exceeds 300, the offset resets to -200, and the text's start
                // sits at the box's right edge.
                x -= textScroll;
                textScroll += 2;
                // Once the text has passed the left edge it comes back in from the right edge.
                if (textScroll > width) {
                    textScroll = -bounds[2];
                }
            }
        }

        // Centres the text vertically. A 20-high box with a 16-high font puts the top of the text
        // 2 pixels down.
        int y = bounds[1] + (bounds[3] - fontHeight) / 2;
        // Combines top anchoring (16) with the horizontal bits, or with 4 (left) when there are
        // none. By ScreenMetrics.textAnchors, 20 is top left, 17 top centre and 24 top right.
        int stringAnchor = (horizontal == 0 ? 4 : horizontal) | 16;
        // Clipping to the box cuts overflowing and scrolling text at its edges.
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        // A shadow colour of -1 skips the shadow. Otherwise four copies, one pixel left, right, up
        // and down, are drawn under the text.
        if (shadowColor >= 0) {
            g.setColor(shadowColor);
            for (int d = -1; d <= 1; d += 2) {
                g.drawString(text, x + d, y, stringAnchor);
                g.drawString(text, x, y + d, stringAnchor);
            }
        }

        g.setColor(color);
        g.drawString(text, x, y, stringAnchor);
        // Restores the full 240x320 clip for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
    }
}
