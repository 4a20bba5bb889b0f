/*
 * Writes the game's binary data files and placeholder PNGs into the asset directory, running under
 * JUnit with Robolectric so the Android Bitmap and Canvas classes work off a device. generate
 * writes the files one after another. bytes() builds each binary blob in memory by handing a
 * big-endian DataOutputStream to a lambda, so one blob can be finished first and then nested
 * inside another as a record. The map writer and the animation writer both use the SHEETS table
 * through sheetBlob, and table and records give every record list the same offset layout. Images
 * go through png, which draws on a transparent ARGB bitmap with one Paint reused throughout.
 */
package com.renrelix.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Makes the assets in src/main/assets/bin again: map.bin, animation.bin, quest.bin,
 * help_about.bin, 1.mid and the placeholder images (plain shapes; words where an image stands for
 * words). Not a test: its name keeps it out of the test run.
 * mvn -q test -Dtest=AssetGen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AssetGen {
    /**
     * The path is relative to the working directory, so the generator must run from the project
     * root; files already there are overwritten.
     */
    static final File DIR = new File("src/main/assets/bin");

    /** Sheets by id: image name, cell width, cell height (SpriteCatalog.count of them). */
    static final Object[][] SHEETS = {{"tiles", 16, 16}, {"hero", 32, 48}, {"hero_suit", 32, 48},
            {"creatures", 32, 48}, {"objects", 32, 48}, {"digits", 12, 16}, {"fx", 48, 48}, {"icons", 16, 16}};

    /**
     * Each writer builds its whole file in memory before write opens the target, so an exception
     * while building leaves that file as it was.
     */
    @Test
    public void generate() throws IOException {
        DIR.mkdirs();
        write("map.bin", mapBin());
        write("animation.bin", animationBin());
        write("quest.bin", questBin());
        write("help_about.bin", helpBin());
        write("1.mid", midi());
        images();
    }

    static void write(String name, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(DIR, name))) {
            out.write(data);
        }
    }

    /**
     * A body that writes straight into a stream; bytes() runs one to get a blob that can then be
     * nested in a larger file.
     */
    interface Body {
        void to(DataOutputStream o) throws IOException;
    }

    /**
     * DataOutputStream writes big-endian, so every multi-byte value in these files has that byte
     * order.
     */
    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        body.to(o);
        o.flush();
        return b.toByteArray();
    }

    /**
     * writeUTF puts a two-byte length before the modified UTF-8 name, so "tiles" takes 2 + 5
     * bytes; the two shorts then bring the blob to 11 bytes.
     */
    static void sheetBlob(DataOutputStream o, int id) throws IOException {
        o.writeUTF((String) SHEETS[id][0]);
        o.writeShort((Integer) SHEETS[id][1]);
        o.writeShort((Integer) SHEETS[id][2]);
    }

    /** A table of records: its size byte, then records(). */
    static void table(DataOutputStream o, byte[][] records) throws IOException {
        // writeByte keeps only the low 8 bits, so a table holds at most 255 records.
        o.writeByte(records.length);
        records(o, records);
    }

    /** count+1 int offsets (counted from the end of the offsets), then the records. */
    static void records(DataOutputStream o, byte[][] records) throws IOException {
        // Offsets are running totals that start at 0. Records of 3 and 5 bytes give 0, 3, 8,
        // followed by the 8 data bytes, and record i spans offset i to offset i + 1.
        int off = 0;
        o.writeInt(0);
        for (byte[] r : records) {
            o.writeInt(off += r.length);
        }
        for (byte[] r : records) {
            o.write(r);
        }
    }

    // ---- map.bin (TileMap.loadMap) ----

    static final int COLS = 40, ROWS = 24, SOLID = 12, PLATFORM = 14;

    /** Tile ids (tile sheet module = tile id): 0 sky, 1 grass, 2 earth, 3 plank, 4 town backdrop, 5 paving, 6 stone top, 7 stone. */
    static byte[] map(int sky, int top, int fill, int groundRow, boolean platform) throws IOException {
        return bytes(o -> {
            // The map's width and height in tiles, as shorts, come first, then four bytes; the
            // first two of those equal the tiles sheet's 16x16 cell.
            o.writeShort(COLS);
            o.writeShort(ROWS);
            o.writeByte(16);
            o.writeByte(16);
            o.writeByte(0);
            o.writeByte(0);
            // Three layers of COLS * ROWS = 960 bytes each, in row-major order: row 1, column 2 is
            // index 42.
            byte[] base = new byte[COLS * ROWS], over = new byte[COLS * ROWS], cells = new byte[COLS * ROWS];
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    int i = r * COLS + c;
                    // Every overlay cell starts at -1 and gets a tile only where the cell is solid
                    // or a platform.
                    over[i] = -1;
                    // With groundRow 20, rows 0-19 take the sky tile, row 20 the top tile and rows
                    // 21-23 the fill.
                    base[i] = (byte) (r < groundRow ? sky : r == groundRow ? top : fill);
                    cells[i] = (byte) (r < groundRow ? 0 : SOLID);
                    // Row 16, columns 10 to 15: six plank tiles four rows above a ground at row
                    // 20, with cell type PLATFORM instead of SOLID.
                    if (platform && r == 16 && c >= 10 && c <= 15) {
                        base[i] = 3;
                        cells[i] = PLATFORM;
                    }
                    // the ground also in the overlay, the layer a map with a stage image draws over it
                    if (cells[i] != 0) {
                        over[i] = base[i];
                    }
                }
            }
            // Layer order in the file is base, overlay, then cell types.
            o.write(base);
            o.write(over);
            o.write(cells);
        });
    }

    static byte[] mapBin() throws IOException {
        // tile set: sheet list {0}, its module list, tableA (sheet, module), tableB (tableA entry, transform)
        byte[] tiles = bytes(o -> {
            // One sheet (id 0) and eight modules 0-7, then eight (sheet 0, module m) pairs and
            // eight (entry m, transform 0) pairs, so tile id t ends up at module t, untransformed.
            o.writeByte(1);
            o.writeShort(0);
            o.writeShort(8);
            for (int m = 0; m < 8; m++) {
                o.writeShort(m);
            }
            o.writeByte(8);
            for (int m = 0; m < 8; m++) {
                o.writeByte(0);
                o.writeByte(m);
            }
            o.writeByte(8);
            for (int m = 0; m < 8; m++) {
                o.writeByte(m);
                o.writeByte(0);
            }
        });
        return bytes(o -> {
            o.writeByte(0);
            o.writeInt(0);
            // Five maps: 0 and 1 share one blob, 2 adds the platform, 3 is the town with only its
            // last row solid (groundRow 23), and 4 uses the stone tiles.
            byte[] start = map(0, 1, 2, 20, false);
            table(o, new byte[][]{start, start, map(0, 1, 2, 20, true), map(4, 5, 5, 23, false), map(0, 6, 7, 20, false)});
            // The same one-record tile set table is written twice.
            table(o, new byte[][]{tiles});
            table(o, new byte[][]{tiles});
            // The sheet list has no count byte; records writes only its offsets, so eight sheets
            // give nine offsets.
            byte[][] blobs = new byte[SHEETS.length][];
            for (int s = 0; s < SHEETS.length; s++) {
                // The lambda needs an effectively final copy of the loop index.
                final int id = s;
                blobs[s] = bytes(b -> sheetBlob(b, id));
            }
            records(o, blobs);
        });
    }

    // ---- animation.bin (Animations.loadBinary) ----

    /** Second short of a step: victim action, hit-stop, px per frame, bonus damage. */
    static int flags(int action, int stop, int delta, int bonus) {
        // Each field must stay below 16, or it spills into the next field, and writeShort keeps
        // only 16 bits. For example, FINISH = 2 | 3 << 4 | 3 << 8 | 2 << 12 = 9010, and HIT = 544.
        return action | stop << 4 | delta << 8 | bonus << 12;
    }

    /**
     * FINISH and HEAVY_HIT pack to the same value.
     */
    static final int HIT = flags(0, 2, 2, 0), FINISH = flags(2, 3, 3, 2), SPELL = flags(2, 2, 0, 5),
            MONSTER_HIT = flags(0, 2, 3, 0), HEAVY_HIT = flags(2, 3, 3, 2);

    /**
     * Gathers one animation set's tables in lists as frames and actions are added; to() then
     * writes them out in one fixed order.
     */
    static final class Anim {
        final int id;
        final List<Integer> seq = new ArrayList<>(), counts = new ArrayList<>(), attrIndex = new ArrayList<>(),
                attrs = new ArrayList<>(), boxIndex = new ArrayList<>(), entries = new ArrayList<>(), refs = new ArrayList<>();
        final short[] body, hit;
        int[] suit;

        Anim(int id, short[] body, short[] hit) {
            this.id = id;
            this.body = body;
            this.hit = hit;
            // Attribute record 0 is five zeros, so every action with a null attr points at index
            // 0. Each record is vx, vy, ax, ay and a trailing 0.
            attrs.addAll(List.of(0, 0, 0, 0, 0));
        }

        /** A frame of one module of sheet, drawn at x, y from the feet; returns its id. */
        int frame(int sheet, int module, int x, int y, int bodyBox, int hitBox) {
            // Each sheet-and-module pair becomes one ref, stored once. Two frames of the same
            // module, such as the hero's cast and spell, share a ref index but get separate frame
            // ids.
            int ref = sheet << 16 | module;
            if (!refs.contains(ref)) {
                refs.add(ref);
            }
            // Packs y into bits 0-8, x into bits 9-17 and the ref index above them. Negative
            // offsets are kept as 9-bit two's complement, so -16 becomes 496 and -48 becomes 464.
            entries.add(y & 511 | (x & 511) << 9 | refs.indexOf(ref) << 18);
            boxIndex.add(bodyBox);
            boxIndex.add(hitBox);
            // boxIndex holds two bytes per frame, so this is the number of frames so far minus
            // one, counting from 0.
            return boxIndex.size() / 2 - 1;
        }

        /** Steps as triples frame, duration, flags; attr {vx, vy, ax, ay} in px or null. */
        void action(int[] attr, int... steps) {
            // Stores the step count for each action. An action's number is its position in this
            // list, so actions must be added in id order.
            counts.add(steps.length / 3);
            for (int i = 0; i < steps.length; i += 3) {
                // Each step is two shorts: first frame | duration << 10, so frame 5 with duration
                // 2 gives 5 + 2048 = 2053, then its flags. Frame ids must stay below 1024.
                seq.add(steps[i] | steps[i + 1] << 10);
                seq.add(steps[i + 2]);
            }
            if (attr == null) {
                attrIndex.add(0);
            } else {
                // The new record's number is the count of five-value records so far. attr must
                // hold exactly four values, or later records shift.
                attrIndex.add(attrs.size() / 5);
                for (int v : attr) {
                    attrs.add(v);
                }
                attrs.add(0);
            }
        }

        void to(DataOutputStream o) throws IOException {
            o.writeShort(id);
            shorts(o, seq);
            shorts(o, counts);
            shorts(o, attrIndex);
            o.writeShort(attrs.size());
            for (int v : attrs) {
                o.writeByte(v);
            }
            o.writeShort(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                o.writeShort(1);
            }
            // Two box indices per frame: the body box, then the hit box.
            o.writeShort(boxIndex.size());
            for (int v : boxIndex) {
                o.writeByte(v);
            }
            // Frame entries, then the deduplicated sheet-module refs, each written as a short
            // count followed by ints.
            ints(o, entries);
            ints(o, refs);
            // Boxes are four shorts each, and a frame's bodyBox or hitBox picks the group at that
            // index, so hero body box 1 is -10, -26, 10, 0.
            shorts(o, box(body));
            shorts(o, box(hit));
            // Without a suit, two zero shorts are written. With a suit, the code writes 1 and 0,
            // then a count of 1 and the int suit[0], then the same for suit[1].
            if (suit == null) {
                o.writeShort(0);
                o.writeShort(0);
            } else {
                o.writeShort(1);
                o.writeShort(0);
                o.writeShort(1);
                o.writeInt(suit[0]);
                o.writeShort(1);
                o.writeInt(suit[1]);
            }
        }
    }

    static List<Integer> box(short[] b) {
        List<Integer> l = new ArrayList<>();
        for (short v : b) {
            l.add((int) v);
        }
        return l;
    }

    /**
     * A short count, then each value as a short; any bits above 16 are lost.
     */
    static void shorts(DataOutputStream o, List<Integer> l) throws IOException {
        o.writeShort(l.size());
        for (int v : l) {
            o.writeShort(v);
        }
    }

    static void ints(DataOutputStream o, List<Integer> l) throws IOException {
        o.writeShort(l.size());
        for (int v : l) {
            o.writeInt(v);
        }
    }

    /**
     * One all-zero box, so box index 0 always exists.
     */
    static final short[] NO_BOX = {0, 0, 0, 0};
    /**
     * Given as vx, vy, ax, ay: no starting speed, and ay 1 adds 1 px downwards each frame, since
     * negative vy such as the jump's -9 points up.
     */
    static final int[] GRAVITY = {0, 0, 0, 1};

    /** Hero (44 actions, TileGroups ids); modules from m of the hero sheet, suit 1 = hero_suit. */
    static Anim hero(int id, int m) {
        // Two body boxes, standing and then the shorter crouch box, and four hit boxes: empty,
        // attack, low attack and spell.
        Anim a = new Anim(id, new short[]{-10, -44, 10, 0, -10, -26, 10, 0},
                new short[]{0, 0, 0, 0, 4, -40, 40, -8, 4, -24, 40, 0, -8, -72, 120, 0});
        // Sheet ids 1 and 2, which are hero and hero_suit in SHEETS order.
        a.suit = new int[]{1, 2};
        // Every frame is offset -16, -48, so a 32x48 cell stands centred on the feet. Module m + k
        // is the k-th pose of the sheet row that starts at m.
        int stand = a.frame(1, m, -16, -48, 0, 0), walk1 = a.frame(1, m + 1, -16, -48, 0, 0),
                walk2 = a.frame(1, m + 2, -16, -48, 0, 0), jump = a.frame(1, m + 3, -16, -48, 0, 0),
                fall = a.frame(1, m + 4, -16, -48, 0, 0), crouch = a.frame(1, m + 5, -16, -48, 1, 0),
                wind = a.frame(1, m + 6, -16, -48, 0, 0), attack = a.frame(1, m + 7, -16, -48, 0, 1),
                low = a.frame(1, m + 8, -16, -48, 1, 2), hurt = a.frame(1, m + 9, -16, -48, 0, 0),
                dead = a.frame(1, m + 10, -16, -48, 0, 0), cast = a.frame(1, m + 11, -16, -48, 0, 0),
                spell = a.frame(1, m + 11, -16, -48, 0, 3);
        // Moves of 4 px and 2 px per frame, packed as 4 << 8 = 1024 and 2 << 8 = 512.
        int walkStep = flags(0, 0, 4, 0), crawlStep = flags(0, 0, 2, 0);
        a.action(null, hurt, 3, 0, hurt, 3, 0);                       // 0 hit
        a.action(null, hurt, 3, 0, hurt, 3, 0);                       // 1
        a.action(null, hurt, 3, 0, crouch, 3, 0);                     // 2 hit while crouching
        a.action(null, stand, 6, 0);                                  // 3 idle
        a.action(null, stand, 6, 0);                                  // 4
        a.action(null, walk1, 2, walkStep, walk2, 2, walkStep);       // 5 walk
        a.action(null, stand, 2, 0);                                  // 6 stop
        a.action(GRAVITY, jump, 2, 0);                                // 7
        a.action(new int[]{0, -9, 0, 1}, jump, 4, 0);                 // 8 jump
        a.action(new int[]{0, -8, 0, 1}, jump, 4, 0);                 // 9 second jump
        a.action(GRAVITY, fall, 4, 0);                                // 10 fall
        a.action(new int[]{5, -5, 0, 1}, jump, 4, 0);                 // 11 dash
        a.action(new int[]{5, -3, 0, 1}, crouch, 2, 0, jump, 2, 0);   // 12 roll
        a.action(null, crouch, 2, 0);                                 // 13 land
        a.action(GRAVITY, fall, 4, 0);                                // 14
        a.action(GRAVITY, fall, 4, 0);                                // 15
        a.action(null, crouch, 2, 0);                                 // 16 landing
        a.action(null, crouch, 5, 0);                                 // 17 hard landing
        // (i - 18) % 3 == 2 holds for 20, 23 and 26; those attack steps last 4 and carry FINISH,
        // while the rest last 3 with HIT.
        for (int i = 18; i <= 26; i++) {                              // 18-26 combos, each third a finisher
            a.action(null, wind, 2, 0, attack, (i - 18) % 3 == 2 ? 4 : 3, (i - 18) % 3 == 2 ? FINISH : HIT);
        }
        // The air attacks keep GRAVITY, so the hero goes on falling while swinging.
        for (int i = 27; i <= 29; i++) {                              // 27-29 attacks in the air
            a.action(GRAVITY, wind, 2, 0, attack, 3, HIT);
        }
        a.action(null, crouch, 6, 0);                                 // 30 crouch
        a.action(null, crouch, 2, crawlStep, crouch, 2, crawlStep);   // 31 crawl
        a.action(null, crouch, 2, 0, low, 3, HIT);                    // 32 low attack
        a.action(null, crouch, 2, 0, low, 3, HIT);                    // 33
        a.action(null, crouch, 6, 0);                                 // 34
        a.action(null, crouch, 1, 0);                                 // 35 crouch down
        a.action(null, crouch, 1, 0);                                 // 36 stand up
        a.action(null, stand, 6, 0);                                  // 37 talk
        a.action(null, walk1, 2, 0, walk2, 2, 0);                     // 38 town walk
        a.action(null, stand, 6, 0);                                  // 39 town stand
        a.action(null, hurt, 3, 0, dead, 4, 0, dead, 10, 0);          // 40 death
        // The middle step uses the spell frame, which has hit box 3, spanning x -8 to 120.
        a.action(null, cast, 3, 0, spell, 3, SPELL, cast, 3, 0);      // 41 spell 1
        a.action(null, cast, 3, 0, spell, 3, SPELL, cast, 3, 0);      // 42 spell 2
        a.action(null, stand, 4, 0);                                  // 43
        return a;
    }

    /** Monster: actions as Monster.stateArgs uses them. */
    static Anim monster() {
        // One body box, and a single attack hit box after the empty box 0.
        Anim a = new Anim(1, new short[]{-12, -40, 12, 0}, new short[]{0, 0, 0, 0, 4, -36, 36, -8});
        int stand = a.frame(3, 0, -16, -48, 0, 0), walk = a.frame(3, 1, -16, -48, 0, 0),
                wind = a.frame(3, 2, -16, -48, 0, 0), attack = a.frame(3, 3, -16, -48, 0, 1),
                hurt = a.frame(3, 4, -16, -48, 0, 0), down = a.frame(3, 5, -16, -48, 0, 0),
                dead = a.frame(3, 6, -16, -48, 0, 0);
        int walkStep = flags(0, 0, 2, 0), runStep = flags(0, 0, 3, 0);
        a.action(null, hurt, 3, 0, hurt, 3, 0);                       // 0 hit
        a.action(null, hurt, 3, 0, hurt, 3, 0);                       // 1
        a.action(null, hurt, 2, 0, down, 4, 0);                       // 2 knocked down
        for (int i = 3; i <= 5; i++) {
            a.action(null, stand, 6, 0);                              // 3-5 idle
        }
        a.action(null, walk, 3, walkStep, stand, 3, walkStep);        // 6 approach
        a.action(null, walk, 2, runStep, stand, 2, runStep);          // 7 pursue
        a.action(null, wind, 4, 0, attack, 3, MONSTER_HIT, stand, 3, 0); // 8-10 attacks
        a.action(null, wind, 3, 0, attack, 3, MONSTER_HIT, stand, 3, 0);
        // The third attack winds up for 6, then strikes for 4 with HEAVY_HIT.
        a.action(null, wind, 6, 0, attack, 4, HEAVY_HIT, stand, 4, 0);
        // The idle fillers 11-13, and 15-18 below, keep the stunned, get-up, lying and death
        // actions at their numbered positions.
        for (int i = 11; i <= 13; i++) {
            a.action(null, stand, 6, 0);
        }
        a.action(null, hurt, 8, 0);                                   // 14 stunned
        for (int i = 15; i <= 18; i++) {
            a.action(null, stand, 6, 0);
        }
        a.action(null, down, 3, 0, stand, 3, 0);                      // 19 get up
        a.action(null, down, 6, 0);                                   // 20 lying
        a.action(null, hurt, 3, 0, down, 4, 0, dead, 8, 0);           // 21 death
        return a;
    }

    static byte[] animationBin() throws IOException {
        // List order is file order. The ids are written inside each set, and here they run 0, 11,
        // 1, 2, 3, 7, 8, 10, 9.
        List<Anim> anims = new ArrayList<>();
        anims.add(hero(0, 0));
        // The second hero has id 11 and takes its modules from 12, the start of the hero sheet's
        // second row.
        anims.add(hero(11, 12));
        anims.add(monster());
        Anim npc = new Anim(2, new short[]{-10, -44, 10, 0}, NO_BOX);
        // One two-step action from creatures modules 7 and 8, the NPC's stand and cast poses.
        npc.action(null, npc.frame(3, 7, -16, -48, 0, 0), 8, 0, npc.frame(3, 8, -16, -48, 0, 0), 4, 0);
        anims.add(npc);
        // 3 objects: 0 item bag, 1 door, 2 coin, others the item icon of that id lying on the ground
        Anim objects = new Anim(3, new short[]{-8, -16, 8, 0, -16, -48, 16, 0, -6, -12, 6, 0}, NO_BOX);
        // Body boxes are 0 bag, 1 door and 2 coin. In the objects sheet, module 1 is the bag, 0
        // the door and 2 the coin.
        objects.action(null, objects.frame(4, 1, -16, -48, 0, 0), 6, 0);
        objects.action(null, objects.frame(4, 0, -16, -48, 1, 0), 6, 0);
        objects.action(null, objects.frame(4, 2, -16, -48, 2, 0), 6, 0);
        // Actions 3-31 show icon module i offset -8, -16, so the 16x16 icon rests on the position.
        for (int i = 3; i < 32; i++) {
            objects.action(null, objects.frame(7, i, -8, -16, 0, 0), 6, 0);
        }
        anims.add(objects);
        Anim digits = new Anim(7, NO_BOX, NO_BOX);                    // 7: d and d + 10 show digit d
        for (int i = 0; i < 20; i++) {
            // In the digits sheet, modules 0-9 are yellow digits and 10-19 red ones.
            digits.action(null, digits.frame(5, i, -6, -16, 0, 0), 12, 0);
        }
        anims.add(digits);
        Anim fx = new Anim(8, NO_BOX, NO_BOX);                        // 8: 0-3 spells, 4 level up, 5 ring
        for (int i = 0; i < 6; i++) {
            // Each of the six fx modules becomes one action that shows the same frame three times,
            // for a total duration of 9.
            int f = fx.frame(6, i, -24, -48, 0, 0);
            fx.action(null, f, 3, 0, f, 3, 0, f, 3, 0);
        }
        anims.add(fx);
        // 10: the hero's spell wave, 0-3 flying (a hit box), 4 its burst on a hit
        Anim wave = new Anim(10, NO_BOX, new short[]{0, 0, 0, 0, -16, -40, 16, -8});
        for (int i = 0; i < 4; i++) {
            // The flying frames use hit box 1; the burst is built below from fx module 5, the
            // ring.
            wave.action(null, wave.frame(6, i, -24, -48, 0, 1), 3, 0);
        }
        int ring = wave.frame(6, 5, -24, -48, 0, 0);
        wave.action(null, ring, 3, 0, ring, 3, 0);
        anims.add(wave);
        Anim ui = new Anim(9, NO_BOX, NO_BOX);                        // 9: item icons; 9, 10 the heroes
        for (int i = 0; i < 32; i++) {
            // Icon actions 0-31, except that 9 and 10 take modules 0 and 12 of the hero sheet, the
            // first pose of each hero row, offset -16, -24 to centre the 32x48 cell.
            ui.action(null, i == 9 || i == 10 ? ui.frame(1, i == 9 ? 0 : 12, -16, -24, 0, 0)
                    : ui.frame(7, i, -8, -8, 0, 0), 6, 0);
        }
        anims.add(ui);
        return bytes(o -> {
            o.writeShort(anims.size());
            for (Anim a : anims) {
                a.to(o);
            }
            // After the sets come a short count and, for each sheet in SHEETS order, its id and
            // its blob.
            o.writeShort(SHEETS.length);
            for (int s = 0; s < SHEETS.length; s++) {
                o.writeShort(s);
                sheetBlob(o, s);
            }
        });
    }

    // ---- quest.bin (SpriteInfo.loadAll), help_about.bin (HelpText), 1.mid ----

    static byte[] questBin() throws IOException {
        return bytes(o -> {
            // One quest, then two zero bytes, then four UTF strings.
            o.writeShort(1);
            o.writeByte(0);
            o.writeByte(0);
            o.writeUTF("清除怪物");
            o.writeUTF("观星道上有怪物出没，消灭一只怪物后回来找我。");
            o.writeUTF("任务已接受！去消灭怪物吧。");
            o.writeUTF("干得好！这是你的报酬。");
            // Each group writes 1 and its first short. Groups 0 and 1 then add a zero byte before
            // the second short, so they take 6 bytes while groups 2 and 3 take 5.
            int[][] groups = {{14, 200}, {35, 30}, {0, 2}, {1, 1}};
            for (int g = 0; g < 4; g++) {
                o.writeByte(1);
                o.writeShort(groups[g][0]);
                if (g < 2) {
                    o.writeByte(0);
                }
                o.writeShort(groups[g][1]);
            }
        });
    }

    static byte[] helpBin() throws IOException {
        return bytes(o -> {
            o.writeInt(1);
            // Lines are split by '|'. writeUTF allows at most 65535 encoded bytes per string, and
            // each Chinese character takes three.
            o.writeUTF("【操作说明】|左/右或4/6：行走|上或2：跳跃，空中再按一次：二段跳|下或8：蹲下；站在平台上蹲下后再按下："
                    + "跳下平台|1/3：向左/向右冲刺|5或确定：攻击，连按打出连击；靠近人物按5：对话|9/7：施放技能一/二，消耗魔法|"
                    + "*：使用红药水|#：使用蓝药水|0：打开/关闭大地图|左软键：任务日志|右软键：游戏菜单|返回键：退出游戏");
            o.writeInt(1);
            o.writeUTF("【关于】|横版动作角色扮演游戏的移植版本。|画面中的图形均为占位图形。|版本：1.0|【画面】|"
                    + "游戏画面为240x320，居中显示。|两侧为触摸按键：方向键、5键、|左右软键和1、7、*、3、9、#、0键。|"
                    + "按下的按键会变色。|【存档】|在存档点存档后，|可从主菜单“继续游戏”读取。|【声音】|可在“设置”中打开或关闭音乐。");
        });
    }

    static byte[] midi() throws IOException {
        byte[] track = bytes(o -> {
            // Delta time 0, then a program change on channel 0 to program 0.
            o.write(new byte[]{0, (byte) 0xC0, 0});
            // MIDI note numbers, where 60 is middle C: the six notes climb C, E, G, C and come
            // back down.
            int[] notes = {60, 64, 67, 72, 67, 64};
            for (int n : notes) {
                // Each note is a note-on at velocity 90 after delta 0, then a note-off after delta
                // 0x60 = 96 ticks. 96 is below 128, so it fits in one variable-length byte.
                o.write(new byte[]{0, (byte) 0x90, (byte) n, 90, 0x60, (byte) 0x80, (byte) n, 0});
            }
            // The end-of-track meta event, which every track must end with.
            o.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        });
        return bytes(o -> {
            // Header chunk: length 6, format 0, one track and 96 ticks per quarter note, so each
            // note lasts one quarter.
            o.writeBytes("MThd");
            o.writeInt(6);
            o.writeShort(0);
            o.writeShort(1);
            o.writeShort(96);
            o.writeBytes("MTrk");
            // The chunk length is taken from the built track, so the note list can change without
            // editing the header.
            o.writeInt(track.length);
            o.write(track);
        });
    }

    // ---- images ----

    interface Draw {
        void on(Canvas c, Paint p);
    }

    static void png(String name, int w, int h, Draw d) throws IOException {
        // A new ARGB_8888 bitmap is fully transparent, so any area a drawer leaves empty stays
        // clear in the PNG.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        d.on(new Canvas(b), p);
        try (OutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Paint color(Paint p, int rgb) {
        // Forces full alpha and FILL on the shared Paint, so a caller that needs a stroke must set
        // it after its last color call.
        p.setColor(0xFF000000 | rgb);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    static void text(Canvas c, Paint p, String s, float cx, float baseline, float size, int rgb) {
        p.setAntiAlias(true);
        p.setTextSize(size);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(s, cx, baseline, color(p, rgb));
    }

    static void poly(Canvas c, Paint p, int dx, int dy, float... xy) {
        Path path = new Path();
        // xy holds x, y pairs shifted by dx, dy. It needs an even count of at least two values,
        // and the path closes back to the first point.
        path.moveTo(dx + xy[0], dy + xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(dx + xy[i], dy + xy[i + 1]);
        }
        path.close();
        c.drawPath(path, p);
    }

    static int mix(int a, int b, float t) {
        int r = 0;
        // Blends each of the three 8-bit channels and drops alpha. For example, in mix(0xE0609A,
        // 0xFFFFFF, .2f) the red channel is 224 * 0.8 + 255 * 0.2 = 230.2, cut to 230 (0xE6).
        for (int s = 0; s < 24; s += 8) {
            r |= (int) (((a >> s) & 255) * (1 - t) + ((b >> s) & 255) * t) << s;
        }
        return r;
    }

    /** Poses of a figure into cells 0, 1, ...: one shape each, facing right, state told by colour. */
    static void figure(Canvas c, Paint p, int base, int... poses) {
        // Shape k is a closed outline inside a 32x48 cell, with x across and y down from the top.
        float[][] shapes = {
                {10, 6, 22, 6, 22, 10, 27, 14, 22, 18, 22, 48, 10, 48},            // stand
                {10, 6, 22, 6, 22, 10, 27, 14, 22, 18, 27, 48, 5, 48},             // walk
                {10, 6, 22, 6, 22, 10, 27, 14, 22, 18, 24, 48, 14, 48, 8, 48},     // walk
                {10, 0, 22, 0, 22, 4, 27, 8, 22, 12, 26, 34, 16, 40, 6, 34},       // jump
                {10, 4, 22, 4, 22, 8, 27, 12, 22, 16, 24, 44, 8, 44},              // fall
                {8, 22, 22, 22, 22, 26, 27, 30, 22, 34, 26, 48, 6, 48},            // crouch
                {10, 6, 22, 6, 22, 10, 27, 14, 22, 18, 22, 48, 10, 48, 10, 22, 2, 16}, // wind-up
                {10, 6, 22, 6, 22, 18, 32, 20, 32, 24, 22, 26, 22, 48, 10, 48},    // attack
                {8, 22, 22, 22, 22, 32, 32, 34, 32, 38, 22, 40, 26, 48, 6, 48},    // low attack
                {6, 8, 18, 6, 20, 18, 22, 48, 10, 48},                             // hurt
                {0, 40, 26, 40, 32, 44, 26, 48, 0, 48},                            // dead
                {8, 0, 12, 6, 20, 6, 24, 0, 22, 18, 22, 48, 10, 48, 10, 18}};      // cast
        // tint[k] colours shapes[k]; the hurt and dead poses take a fixed red and grey whatever
        // the base colour.
        int[] tint = {base, mix(base, 0xFFFFFF, .2f), mix(base, 0xFFFFFF, .2f), mix(base, 0xFFFFFF, .4f),
                mix(base, 0x00FFFF, .3f), mix(base, 0x000000, .3f), mix(base, 0xFF8000, .3f), mix(base, 0xFF8000, .6f),
                mix(base, 0xFF8000, .6f), 0xE02020, 0x808080, mix(base, 0x9040FF, .6f)};
        for (int k = 0; k < poses.length; k++) {
            // The k-th listed pose lands in cell k at x = 32 k, so the order of the list sets the
            // module numbers.
            poly(c, color(p, tint[poses[k]]), k * 32, 0, shapes[poses[k]]);
        }
    }

    static void heroSheet(String name, int a, int b) throws IOException {
        // 12 poses of 32 px make 384 px across, and two 48 px rows make 96 px high, with base
        // colour a above and b below.
        png(name, 384, 96, (c, p) -> {
            figure(c, p, a, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
            c.translate(0, 48);
            figure(c, p, b, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        });
    }

    static void images() throws IOException {
        // sheets
        png("tiles", 128, 16, (c, p) -> {
            // One 16 px tile per id 0-7, with colours listed in tile id order.
            int[] fill = {0x8EC8F0, 0x8B5A2B, 0x8B5A2B, 0x8EC8F0, 0xE8D8B8, 0xA08060, 0x4A4A5A, 0x4A4A5A};
            for (int t = 0; t < 8; t++) {
                c.drawRect(t * 16, 0, t * 16 + 16, 16, color(p, fill[t]));
            }
            // Top strips on tiles 1, 3 and 6 (grass, plank, stone top), drawn over their fills.
            c.drawRect(16, 0, 32, 5, color(p, 0x3FA34D));
            c.drawRect(48, 0, 64, 6, color(p, 0xD2B48C));
            c.drawRect(96, 0, 112, 5, color(p, 0x8A8FA8));
        });
        heroSheet("hero", 0xE0609A, 0x3C78D8);
        heroSheet("hero_suit", 0xC08040, 0x808890);
        // 288 px is 9 cells of 32. The monster poses fill cells 0-4 and the down and dead
        // rectangles fill 5 and 6; the shift by 224 = 7 x 32 then puts the NPC poses in cells 7
        // and 8.
        png("creatures", 288, 48, (c, p) -> {
            figure(c, p, 0x3FA34D, 0, 1, 6, 7, 9);                  // monster: stand, walk, wind-up, attack, hurt
            c.drawRect(160, 30, 192, 48, color(p, 0x2E7A3A));      // 5 down
            c.drawRect(192, 40, 224, 48, color(p, 0x707070));      // 6 dead
            c.translate(224, 0);
            figure(c, p, 0xE0B040, 0, 11);                         // 7, 8 NPC
        });
        png("objects", 96, 48, (c, p) -> {
            // Cell 0 holds the door, cell 1 the bag and cell 2 the coin.
            c.drawRoundRect(new RectF(4, 0, 28, 48), 10, 10, color(p, 0x8B5A2B));   // door
            c.drawOval(new RectF(40, 30, 56, 48), color(p, 0xC8A060));               // bag
            c.drawOval(new RectF(74, 36, 86, 48), color(p, 0xFFD700));               // coin
        });
        png("digits", 240, 16, (c, p) -> {
            for (int i = 0; i < 20; i++) {
                // 20 cells of 12 px, each showing i % 10: cells 0-9 in yellow and 10-19 in red.
                text(c, p, String.valueOf(i % 10), i * 12 + 6, 14, 16, i < 10 ? 0xFFE040 : 0xFF4040);
            }
        });
        png("fx", 288, 48, (c, p) -> {
            // Modules 0-3 are the coloured circles, 4 the star at x 192 and 5 the ring centred at
            // x 264.
            int[] col = {0xFF8020, 0x40E0FF, 0xB050FF, 0x50E070};
            for (int i = 0; i < 4; i++) {
                c.drawCircle(i * 48 + 24, 24, 20, color(p, col[i]));
            }
            poly(c, color(p, 0xFFF040), 192, 0, 24, 2, 30, 18, 46, 18, 33, 28, 38, 46, 24, 35, 10, 46, 15, 28, 2, 18, 18, 18);
            // Stroke is set on the Paint directly, because color() would switch it back to FILL.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(6);
            p.setColor(0xFFFFFFFF);
            c.drawCircle(264, 24, 18, p);
        });
        png("icons", 256, 32, (c, p) -> {
            for (int i = 0; i < 32; i++) {
                // 16 icons per row, so icon 18 sits at x 32, y 16.
                int x = i % 16 * 16, y = i / 16 * 16;
                switch (i) {
                    case 11: poly(c, color(p, 0xD0D0E0), x, y, 12, 1, 15, 1, 15, 4, 5, 14, 2, 11); break;   // weapon
                    case 12: poly(c, color(p, 0xA0522D), x, y, 2, 2, 14, 2, 14, 8, 8, 15, 2, 8); break;     // armour
                    case 13: c.drawCircle(x + 8, y + 8, 6, color(p, 0xFFC020)); break;                       // accessory
                    case 14: c.drawOval(new RectF(x + 3, y + 4, x + 13, y + 15), color(p, 0xE02020)); break; // HP potion
                    case 15: c.drawOval(new RectF(x + 3, y + 4, x + 13, y + 15), color(p, 0x2050E0)); break; // MP potion
                    case 16: c.drawRect(x + 2, y + 4, x + 14, y + 12, color(p, 0xF8F8F0)); break;           // scroll
                    case 17: c.drawRect(x + 3, y + 3, x + 13, y + 13, color(p, 0x9A8060)); break;           // material
                    case 18: poly(c, color(p, 0x30E0E0), x, y, 8, 1, 15, 8, 8, 15, 1, 8); break;            // gem
                    case 19: poly(c, color(p, 0xFFE000), x, y, 6, 1, 10, 1, 10, 6, 15, 6, 15, 10, 10, 10, 10, 15, 6, 15, 6, 10, 1, 10, 1, 6, 6, 6); break; // revive
                    case 20: poly(c, color(p, 0xA040F0), x, y, 8, 0, 10, 6, 16, 6, 11, 10, 13, 16, 8, 12, 3, 16, 5, 10, 0, 6, 6, 6); break; // spell
                    // Any icon without a case is a grey dot.
                    default: c.drawCircle(x + 8, y + 8, 5, color(p, 0x909090));
                }
            }
        });
        // screens and words
        int[] logo = {0x204080, 0x802040, 0x206040};
        for (int i = 0; i < 3; i++) {
            final int col = logo[i];
            png("logo_" + (i + 1), 240, 320, (c, p) -> {
                c.drawColor(0xFF000000);
                c.drawCircle(120, 160, 60, color(p, col));
            });
        }
        png("fengmian", 240, 320, (c, p) -> {
            c.drawColor(0xFF1A2A48);
            poly(c, color(p, 0x3A5A80), 0, 0, 0, 320, 0, 200, 80, 110, 150, 180, 200, 140, 240, 170, 240, 320);
        });
        png("MMchar", 84, 161, (c, p) -> {
            // Seven rows of 23 px give 161 px high, and four characters of 21 px give 84 px wide;
            // the empty item leaves its row blank.
            String[] items = {"开始游戏", "继续游戏", "", "设置", "帮助", "关于", "退出"};
            for (int r = 0; r < items.length; r++) {
                for (int k = 0; k < items[r].length(); k++) {
                    text(c, p, items[r].substring(k, k + 1), k * 21 + 10.5f, r * 23 + 19, 19, 0xFFE8A0);
                }
            }
        });
        png("MMChar_bar", 240, 33, (c, p) -> c.drawRect(0, 0, 240, 33, color(p, 0x304060)));
        png("needSound", 200, 40, (c, p) -> text(c, p, "是否开启声音？", 100, 28, 20, 0xFFFFFF));
        png("yes", 40, 24, (c, p) -> text(c, p, "是", 20, 19, 18, 0x80FF80));
        png("no", 40, 24, (c, p) -> text(c, p, "否", 20, 19, 18, 0xFF8080));
        png("pause", 120, 40, (c, p) -> text(c, p, "游戏暂停", 60, 28, 24, 0xFFFFFF));
        png("s_1", 16, 10, (c, p) -> poly(c, color(p, 0xFFFFFF), 0, 0, 8, 0, 16, 10, 0, 10));
        png("s_2", 16, 10, (c, p) -> poly(c, color(p, 0xFFFFFF), 0, 0, 0, 0, 16, 0, 8, 10));
        png("s_s", 240, 4, (c, p) -> c.drawRect(0, 0, 240, 4, color(p, 0x8090B0)));
        png("yun", 40, 16, (c, p) -> c.drawOval(new RectF(0, 0, 40, 16), color(p, 0xE0E8F0)));
        png("loading_1", 200, 20, (c, p) -> {
            c.drawRect(0, 0, 200, 20, color(p, 0x203050));
            c.drawRect(8, 4, 191, 14, color(p, 0x40C0FF));
        });
        // drawColor fills the whole bitmap with half-transparent black.
        png("tishi", 240, 16, (c, p) -> c.drawColor(0x80000000));
        png("xiaojiantou", 10, 8, (c, p) -> poly(c, color(p, 0xFFFFFF), 0, 0, 0, 0, 10, 0, 5, 8));
        png("smallnum", 112, 9, (c, p) -> {
            // 16 glyphs of 7 px fill the 112 px width.
            String glyphs = "0123456789:-/+*#";
            for (int i = 0; i < 16; i++) {
                text(c, p, glyphs.substring(i, i + 1), i * 7 + 3.5f, 8, 10, 0xFFFFFF);
            }
        });
        png("goldnum", 80, 10, (c, p) -> {
            for (int i = 0; i < 10; i++) {
                text(c, p, String.valueOf(i), i * 8 + 4, 9, 11, 0xFFD700);
            }
        });
        png("gold", 18, 14, (c, p) -> c.drawOval(new RectF(0, 0, 18, 14), color(p, 0xFFD700)));
        png("hp", 111, 8, (c, p) -> c.drawColor(0xFFE02020));
        png("mp", 89, 7, (c, p) -> c.drawColor(0xFF2060E0));
        png("exp", 89, 7, (c, p) -> c.drawColor(0xFF30C040));
        png("ui", 164, 49, (c, p) -> {
            // Half-pixel coordinates put the 1 px strokes on pixel centres. STROKE is set directly
            // here, not through color().
            p.setStyle(Paint.Style.STROKE);
            p.setColor(0xFFD0A040);
            c.drawRect(0.5f, 0.5f, 47.5f, 47.5f, p);
            c.drawRect(50.5f, 2.5f, 162.5f, 11.5f, p);
            c.drawRect(50.5f, 16.5f, 140.5f, 24.5f, p);
            c.drawRect(50.5f, 27.5f, 140.5f, 35.5f, p);
        });
        png("rolewomen", 48, 48, (c, p) -> c.drawCircle(24, 24, 18, color(p, 0xE0609A)));
        png("roleman", 48, 48, (c, p) -> c.drawCircle(24, 24, 18, color(p, 0x3C78D8)));
        png("firefly", 24, 13, (c, p) -> {
            c.drawCircle(6, 6.5f, 3, color(p, 0xD0FF60));
            c.drawCircle(18, 6.5f, 5, color(p, 0xD0FF60));
        });
        String[] stages = {"mocheng", "chengzheng", "zhaoze", "tushuguan"};
        // Each stage backdrop is a single flat colour, 464 px wide.
        int[] stageColor = {0x403850, 0x605040, 0x304830, 0x504030};
        for (int i = 0; i < 4; i++) {
            final int col = stageColor[i];
            png(stages[i], 464, 320, (c, p) -> c.drawColor(0xFF000000 | col));
        }
    }
}
