package com.renrelix.game;

import app.core.PlatformBridge;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation set read from /bin/animation.bin, in the arrays AnimatedSprite reads. The file
 * is: short count, then per set short id and the arrays below (each a short length, then its
 * items), then short sheet count and per sheet short sheet id and its FrameRenderer blob.
 * actionOffsets and frameModuleStarts are not stored: they are the running sums of
 * actionFrameCounts (two shorts per step) and frameModuleCounts.
 */
public class Animations {
    /**
     * The one sheet pool (GameData.effects), indexed by sheet id.
     */
    public static FrameRenderer[] suitGroups = GameData.effects;

    /**
     * Sets that stay loaded from map to map: the two heroes, damage digits, hero effects and the
     * menu sprites, which sprites living across maps hold on to.
     */
    private static final int[] residentIds = {0, 11, 7, 8};

    /**
     * The map whose animation ids were last chosen, and those ids that are not resident.
     */
    private static int lastMapId = -1;
    private static int[] lastMapIds = new int[0];

    public short[] sequenceData;
    public short[] actionOffsets;
    public short[] actionFrameCounts;
    public short[] actionAttributeIndices;
    public byte[] actionAttributes;
    public short[] frameModuleStarts;
    public short[] frameModuleCounts;
    public byte[] frameBoxIndices;
    public int[] moduleEntries;
    public int[] moduleRefs;
    public short[] bodyBoxes;
    public short[] hitBoxes;
    public int suitPartCount;
    public short[] defaultSuit;
    public int[] baseSuits;
    public int[][] altSuits;
    public int[] activeSuits;

    public final FrameRenderer getRenderer(int sheetId) {
        return suitGroups[sheetId];
    }

    /**
     * A copy of the default suit words, for a sprite to change.
     */
    public final short[] buildOverrides() {
        short[] suit = new short[suitPartCount];
        System.arraycopy(defaultSuit, 0, suit, 0, suitPartCount);
        return suit;
    }

    /**
     * Drops the images of the sheets this set draws from; they are read again when drawn.
     */
    public final void release() {
        boolean[] used = new boolean[suitGroups.length];
        markSheets(used);
        for (int i = 0; i < used.length; i++) {
            if (used[i] && suitGroups[i] != null) {
                suitGroups[i].release();
            }
        }
    }

    private void markSheets(boolean[] used) {
        for (int i = 0; i < moduleRefs.length; i++) {
            used[moduleRefs[i] >> 16 & 0xFFFF] = true;
        }
        for (int j = 0; j < suitPartCount; j++) {
            used[baseSuits[j]] = true;
            for (int k = 0; k < altSuits[j].length; k++) {
                used[altSuits[j][k]] = true;
            }
        }
    }

    /**
     * Makes sure the listed sheets have their images.
     */
    public static final void load(int[] sheetIds) {
        for (int i = 0; i < sheetIds.length; i++) {
            if (suitGroups[sheetIds[i]] != null) {
                suitGroups[sheetIds[i]].prepare(true);
            }
        }
    }

    /**
     * Drops the images of the sheets that neither a loaded animation set nor the tile map uses.
     * The sheets themselves stay, so a later draw reads the image again.
     */
    public static final void releaseImages(FrameRenderer[] sheets) {
        boolean[] used = new boolean[sheets.length];
        for (int i = 0; i < GameData.animations.length; i++) {
            if (GameData.animations[i] != null) {
                GameData.animations[i].markSheets(used);
            }
        }
        for (int i = 0; i < sheets.length; i++) {
            if (TileMap.loadedMask != null && (TileMap.loadedMask[i / 64] & 1L << (i % 64)) != 0L) {
                used[i] = true;
            }
            if (!used[i] && sheets[i] != null) {
                sheets[i].release();
            }
        }
    }

    /**
     * The animation ids a map loads: every set but the hero that is not played (skipHero, -1 for
     * none), as the sets are few and small. The ids that are not resident are kept for loadedIds.
     */
    public static final int[] loadAnimIds(int mapId, int skipHero) {
        int[] ids = new int[GameData.animationCount];
        int[] mapIds = new int[GameData.animationCount];
        int count = 0;
        int mapCount = 0;
        for (int id = 0; id < GameData.animationCount; id++) {
            if (id != skipHero) {
                ids[count++] = id;
                if (!isResident(id)) {
                    mapIds[mapCount++] = id;
                }
            }
        }
        lastMapId = mapId;
        lastMapIds = trim(mapIds, mapCount);
        return trim(ids, count);
    }

    private static int[] trim(int[] ids, int count) {
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    private static boolean isResident(int id) {
        for (int i = 0; i < residentIds.length; i++) {
            if (residentIds[i] == id) {
                return true;
            }
        }
        return id == SpriteAssets.selectorId || id == SpriteAssets.cursorId;
    }

    /**
     * The ids that were loaded for mapId alone (none if mapId was not the last map loaded).
     */
    public static final int[] loadedIds(int mapId) {
        return mapId == lastMapId ? lastMapIds : new int[0];
    }

    /**
     * Releases the listed animation sets and empties their slots.
     */
    public static final void loadFrames(int[] ids, Animations[] anims, FrameRenderer[] sheets) {
        for (int i = 0; i < ids.length; i++) {
            if (anims[ids[i]] != null) {
                anims[ids[i]].release();
                anims[ids[i]] = null;
            }
        }
    }

    /**
     * Reads the listed sets whose slots are empty, and the sheets they draw from whose slots are
     * empty.
     */
    public static final void loadBinary(String path, int[] ids, Animations[] anims, FrameRenderer[] sheets) {
        boolean[] wanted = new boolean[anims.length];
        boolean[] used = new boolean[sheets.length];
        try {
            DataInputStream in = new DataInputStream(PlatformBridge.openResource("".getClass(), path));
            for (int i = 0; i < ids.length; i++) {
                wanted[ids[i]] = anims[ids[i]] == null;
            }
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int id = in.readShort();
                Animations anim = read(in);
                if (wanted[id]) {
                    anims[id] = anim;
                    anim.markSheets(used);
                }
            }
            count = in.readShort();
            for (int i = 0; i < count; i++) {
                int sheetId = in.readShort();
                FrameRenderer sheet = FrameRenderer.load(in);
                if (used[sheetId] && sheets[sheetId] == null) {
                    sheets[sheetId] = sheet;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Animations read(DataInputStream in) throws IOException {
        Animations a = new Animations();
        a.sequenceData = Utils.readShortArray(in);
        a.actionFrameCounts = Utils.readShortArray(in);
        a.actionAttributeIndices = Utils.readShortArray(in);
        a.actionAttributes = readBytes(in);
        a.frameModuleCounts = Utils.readShortArray(in);
        a.frameBoxIndices = readBytes(in);
        a.moduleEntries = readInts(in);
        a.moduleRefs = readInts(in);
        a.bodyBoxes = Utils.readShortArray(in);
        a.hitBoxes = Utils.readShortArray(in);
        a.defaultSuit = Utils.readShortArray(in);
        a.baseSuits = readInts(in);
        a.suitPartCount = a.defaultSuit.length;
        a.activeSuits = new int[a.suitPartCount];
        a.altSuits = new int[a.suitPartCount][];
        for (int j = 0; j < a.suitPartCount; j++) {
            a.altSuits[j] = readInts(in);
        }
        a.actionOffsets = new short[a.actionFrameCounts.length];
        for (int i = 1; i < a.actionOffsets.length; i++) {
            a.actionOffsets[i] = (short) (a.actionOffsets[i - 1] + (a.actionFrameCounts[i - 1] << 1));
        }
        a.frameModuleStarts = new short[a.frameModuleCounts.length];
        for (int i = 1; i < a.frameModuleStarts.length; i++) {
            a.frameModuleStarts[i] = (short) (a.frameModuleStarts[i - 1] + a.frameModuleCounts[i - 1]);
        }
        return a;
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] result = new byte[in.readShort()];
        in.readFully(result);
        return result;
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] result = new int[in.readShort()];
        for (int i = 0; i < result.length; i++) {
            result[i] = in.readInt();
        }
        return result;
    }
}
