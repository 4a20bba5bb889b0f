/*
 * Holds one shared tile map: a base and an overlay tile layer, a per-cell attribute grid
 * (cellData), and the sprite ids, reference lists and index tables of two pattern groups. loadMap
 * reads all of this from one packed resource in a single forward pass. It also keeps a static
 * bitmask of which entries of GameData.effects are loaded, releasing sheets the new map no longer
 * uses and reading newly used ones from the same stream. After loading, getCell, setCell and
 * setTiles read and edit the grids, and clear drops them.
 */
package com.renrelix.game;

import app.core.PlatformBridge;
import java.io.DataInputStream;

public class TileMap {
    // Bit mask of the sprite resources currently loaded
    public static long[] loadedMask;
    
    // Collections to store 格子数据
    public byte[] overlayLayer;
    public byte spriteCount;
    public short[] spriteIds;
    public short[][] spriteRefs;
    public byte[] indexTableA;
    public byte[] indexTableB;
    
    // Overlay layer data
    public byte overlaySpriteCount;
    public short[] overlaySpriteIds;
    public short[][] overlaySpriteRefs;
    public byte[] indexTableC;
    public byte[] indexTableD;
    
    /**
     * Holds bits 4 to 7 of the last in-range cell that getCell read. Reads outside the grid leave
     * it unchanged.
     */
    public static int lastFlags;
    
    public static FrameRenderer[] sprites;
    
    public int formatVersion = 2;
    
    public static final TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }
    
    /**
     * Retrieves the cell value at the specified location
     */
    public final int getCell(int x, int y) {
        // Outside the grid this returns 15 when a map is loaded and 0 when cellData is null.
        if (x < 0 || x >= columns || y < 0 || y >= rows) {
            return (cellData == null) ? 0 : 0xf;
        } else {
            // The flags keep bits 4 to 7 and the returned value keeps bits 0 to 6. A stored -122
            // (0x86) therefore sets lastFlags to 0x80 and returns 6.
            lastFlags = cellData[y * columns + x] & 0xf0;
            return (cellData[y * columns + x] & 0x7f);
        }
    }
    
    public final void loadMap(int index, String location) {
        try {
            // This is the same array object as GameData.effects, so sheets loaded or released here
            // are seen through that field too.
            sprites = GameData.effects;
            if (loadedMask == null) {
                loadedMask = new long[SpriteCatalog.count / 64 + 1];
            }
            long[] usedMask = new long[loadedMask.length];
            long[] releaseMask = new long[loadedMask.length];
            long[] loadMask = new long[loadedMask.length];
            
            DataInputStream dataIn = new DataInputStream(PlatformBridge.openResource("".getClass(), location));
            
            // The header starts with a byte count N followed by N+1 ints. They are read here to
            // move the stream past them.
            int[] groupAddresses = new int[dataIn.readByte() + 1];
            for (int i = 0; i < groupAddresses.length; i++) {
                groupAddresses[i] = dataIn.readInt();
            }
            
            int offsetCount = dataIn.readByte();
            // The map-record table has offsetCount+1 ints. Record index starts offsets[index]
            // bytes after the table, and the last entry marks the end of all records.
            int[] offsets = new int[offsetCount + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataIn.readInt();
            }
            
            // skipBytes moves forward from the current position, which is right after the table.
            dataIn.skipBytes(offsets[index]);
            
            // The sizes are stored as shorts but masked to the range 0 to 255.
            columns = (dataIn.readShort() & 255);
            rows = (dataIn.readShort() & 255);
            tileWidth = dataIn.readByte();
            tileHeight = dataIn.readByte();
            // The pixel size is cells times tile size, so 20 columns of 16-pixel tiles give a
            // width of 320.
            width = (short) (columns * tileWidth);
            height = (short) (rows * tileHeight);
            
            // These two bytes choose which base pattern group and which overlay pattern group are
            // read further on.
            byte basePattern = dataIn.readByte();
            byte overlayPattern = dataIn.readByte();
            
            baseLayer = new byte[columns * rows];
            dataIn.readFully(baseLayer);
            overlayLayer = new byte[columns * rows];
            dataIn.readFully(overlayLayer);
            cellData = new byte[columns * rows];
            dataIn.readFully(cellData);
            
            // The raw codes must be converted here, before getCell or any other reader uses
            // cellData.
            convertCells();
            
            // This skips to the end of all records. It relies on record index ending exactly at
            // offsets[index+1].
            dataIn.skipBytes(offsets[offsetCount] - offsets[index + 1]);
            
            // The pattern groups use the same scheme as the records: a count, count+1 offsets,
            // then the group data.
            int patternGroupCount = (dataIn.readByte() & 255);
            int[] groupOffsets = new int[patternGroupCount + 1];
            for (int i = 0; i < groupOffsets.length; i++) {
                groupOffsets[i] = dataIn.readInt();
            }
            
            dataIn.skipBytes(groupOffsets[basePattern]);
            spriteCount = dataIn.readByte();
            spriteIds = new short[spriteCount];
            spriteRefs = new short[spriteCount][];
            
            // Every sprite id sets its bit in usedMask. An id of 64*loadedMask.length or more
            // overflows the array and aborts the load.
            for (int i = 0; i < spriteCount; i++) {
                spriteIds[i] = dataIn.readShort();
                int id = spriteIds[i];
                usedMask[id / 64] |= 1L << (id % 64);
            }
            
            // Each sprite then has a short count followed by that many short references. A
            // negative count throws.
            for (int i = 0; i < spriteCount; i++) {
                short count = dataIn.readShort();
                spriteRefs[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    spriteRefs[i][j] = dataIn.readShort();
                }
            }
            
            // The stored byte is half the table length, so 10 means 20 bytes.
            int layerLength = (dataIn.readByte() & 255) << 1;
            indexTableA = new byte[layerLength];
            dataIn.readFully(indexTableA);
            
            layerLength = (dataIn.readByte() & 255) << 1;
            indexTableB = new byte[layerLength];
            dataIn.readFully(indexTableB);
            
            dataIn.skipBytes(groupOffsets[patternGroupCount] - groupOffsets[basePattern + 1]);
            
            // The overlay groups follow the same layout as the base groups, and the offsets array
            // is reused for them.
            offsetCount = (dataIn.readByte() & 255);
            offsets = new int[offsetCount + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataIn.readInt();
            }
            
            dataIn.skipBytes(offsets[overlayPattern]);
            overlaySpriteCount = dataIn.readByte();
            overlaySpriteIds = new short[overlaySpriteCount];
            overlaySpriteRefs = new short[overlaySpriteCount][];
            
            for (int i = 0; i < overlaySpriteCount; i++) {
                overlaySpriteIds[i] = dataIn.readShort();
                int id = overlaySpriteIds[i];
                usedMask[id / 64] |= 1L << (id % 64);
            }
            
            for (int i = 0; i < overlaySpriteCount; i++) {
                short count = dataIn.readShort();
                overlaySpriteRefs[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    overlaySpriteRefs[i][j] = dataIn.readShort();
                }
            }
            
            layerLength = (dataIn.readByte() & 255) << 1;
            indexTableC = new byte[layerLength];
            dataIn.readFully(indexTableC);
            
            layerLength = (dataIn.readByte() & 255) << 1;
            indexTableD = new byte[layerLength];
            dataIn.readFully(indexTableD);
            
            dataIn.skipBytes(offsets[offsetCount] - offsets[overlayPattern + 1]);
            
            // The sheet table holds count+1 offsets, so sheet i takes
            // sheetOffsets[i+1]-sheetOffsets[i] bytes, with the sheets stored in id order.
            int[] sheetOffsets = new int[SpriteCatalog.count + 1];
            for (int i = 0; i < sheetOffsets.length; i++) {
                sheetOffsets[i] = dataIn.readInt();
            }
            
            // releaseMask: sheets no longer needed, loadMask: sheets newly needed
            for (int i = 0; i < loadedMask.length; i++) {
                // Take loaded 0110 and used 0011. The xor is 0101, so release is 0100 and load is
                // 0001. loadedMask becomes 0111 and then 0011, which ends equal to usedMask.
                releaseMask[i] = (loadedMask[i] ^ usedMask[i]) & loadedMask[i];
                loadMask[i] = (loadedMask[i] ^ usedMask[i]) & usedMask[i];
                loadedMask[i] |= loadMask[i];
                loadedMask[i] &= (releaseMask[i] ^ 0xffffffffffffffffL);
            }
            
            // All releases finish before any new sheet is read. Released entries stay in the array
            // without being set to null.
            for (int i = 0; i < SpriteCatalog.count; i++) {
                if ((releaseMask[i / 64] & 1L << (i % 64)) != 0L) {
                    sprites[i].release();
                }
            }
            
            // Each sheet is either parsed or skipped by its size, which keeps the stream aligned.
            // This relies on FrameRenderer.load consuming exactly one sheet.
            for (int i = 0; i < SpriteCatalog.count; i++) {
                if ((loadMask[i / 64] & 1L << (i % 64)) != 0L) {
                    sprites[i] = FrameRenderer.load(dataIn);
                    // A sheet loaded before the canvas has finished its setup is not prepared
                    // here.
                    if (GameCanvas.initDone) {
                        sprites[i].prepare(true);
                    }
                } else {
                    dataIn.skipBytes(sheetOffsets[i + 1] - sheetOffsets[i]);
                }
            }
            
            dataIn.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    public final void clear(boolean releaseSheets) {
        MapRenderer.resetBuffer();
        columns = 0;
        rows = 0;
        baseLayer = null;
        overlayLayer = null;
        cellData = null;
        spriteIds = null;
        indexTableA = null;
        indexTableB = null;
        spriteCount = 0;
        overlaySpriteIds = null;
        indexTableC = null;
        indexTableD = null;
        overlaySpriteCount = 0;
        // Only when asked are the sheets released and their entries set to null.
        if (releaseSheets) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] != null) {
                    sprites[i].release();
                    sprites[i] = null;
                }
            }
        }
        System.gc();
    }
    
    /**
     * Fills or clears a rectangle of cellData given in pixel coordinates
     */
    public final void setTiles(short[] r, int value, boolean cellPattern) {
        // region is the same array as r, so the caller's array is overwritten with cell
        // coordinates. The division is always by 16, whatever tileWidth is. For example, {40, 18,
        // 72, 50} becomes {2, 1, 4, 3}, which fills columns 2 and 3 (the x end is exclusive) on
        // rows 1 to 3 (the y end is inclusive).
        short[] region = r;
        r[0] = (short) (r[0] / 16);
        region[2] = (short) (region[2] / 16);
        region[1] = (short) (region[1] / 16);
        region[3] = (short) (region[3] / 16);
        int rowPos = columns * region[1] + region[0];
        int y = region[1];
        
        while (y <= region[3]) {
            int x = region[0];
            int pos = rowPos;
            
            while (x < region[2]) {
                // When cellPattern is true the value, cut down to a byte, is written. Otherwise 0
                // is written.
                if (cellPattern) {
                    cellData[pos] = (byte) value;
                } else {
                    cellData[pos] = 0;
                }
                ++pos;
                ++x;
            }
            ++y;
            rowPos += columns;
        }
    }
    
    public final boolean setCell(int layer, int cellX, int cellY, int value) {
        // Layer 0 is the base layer, 1 the overlay and 2 cellData. For any other layer the current
        // value counts as 0, so a value of 0 returns false and any other value returns true
        // without writing anything.
        int tileIndex = cellY * columns + cellX;
        int tileValue = 0;
        
        if (layer == 2) {
            tileValue = cellData[tileIndex];
        } else if (layer == 0) {
            tileValue = baseLayer[tileIndex];
        } else if (layer == 1) {
            tileValue = overlayLayer[tileIndex];
        }
        
        // Stored bytes are sign-extended before the compare, so values above 127 never match and
        // are always written and reported as changed.
        if (tileValue == value) {
            return false;
        } else {
            if (layer == 2) {
                cellData[tileIndex] = (byte) value;
            } else if (layer == 0) {
                baseLayer[tileIndex] = (byte) value;
            } else if (layer == 1) {
                overlayLayer[tileIndex] = (byte) value;
            }
            return true;
        }
    }
    
    /**
     * Remaps the raw cell codes of cellData to their internal values
     */
    public final void convertCells() {
        // The first chain gives codes 20 to 22 their high bit, so 20 becomes -122 (0x86), which
        // getCell reads as 6 with flags 0x80. The second chain then works on the result. It maps
        // 17, 18 and 19 to 0x89, 0x88 and 0x8C, swaps 10 and 12, and maps 15 to 1 and 14 to 17.
        // Because it is an else-if chain, a swapped cell is not changed again, and codes not
        // listed stay as they are.
        int i = 0;
        
        while (i < cellData.length) {
            if (cellData[i] == 6) {
                cellData[i] = (byte) 6;
            } else if (cellData[i] == 5) {
                cellData[i] = (byte) 5;
            } else if (cellData[i] == 4) {
                cellData[i] = (byte) 4;
            } else if (cellData[i] == 20) {
                cellData[i] = (byte) -122;
            } else if (cellData[i] == 21) {
                cellData[i] = (byte) -123;
            } else if (cellData[i] == 22) {
                cellData[i] = (byte) -124;
            }
            
            if (cellData[i] == 9) {
                cellData[i] = (byte) 9;
            } else if (cellData[i] == 8) {
                cellData[i] = (byte) 8;
            } else if (cellData[i] == 17) {
                cellData[i] = (byte) -119;
            } else if (cellData[i] == 18) {
                cellData[i] = (byte) -120;
            } else if (cellData[i] == 10) {
                cellData[i] = (byte) 12;
            } else if (cellData[i] == 19) {
                cellData[i] = (byte) -116;
            } else if (cellData[i] == 0) {
                cellData[i] = (byte) 0;
            } else if (cellData[i] == 12) {
                cellData[i] = (byte) 10;
            } else if (cellData[i] == 15) {
                cellData[i] = (byte) 1;
            } else if (cellData[i] == 7) {
                cellData[i] = (byte) 7;
            } else if (cellData[i] == 14) {
                cellData[i] = (byte) 17;
            } else if (cellData[i] == 13) {
                cellData[i] = (byte) 13;
            }
            
            ++i;
        }
    }
    
    // Current tile width and height
    public static byte tileWidth;
    public static byte tileHeight;
    /**
     * These stay between 0 and 255 after loadMap, and clear sets them to 0.
     */
    public int columns;
    public int rows;
    
    // 格子数据存储
    public byte[] baseLayer;
    public byte[] cellData;
    
    // Map dimension
    public int width;
    public int height;
    
    /**
     * This is created on the first getInstance call. The constructor is private, so getInstance is
     * the only way to obtain a map.
     */
    private static TileMap instance;
    
    private TileMap() {
    }
}
