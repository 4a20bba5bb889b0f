/*
 * Constant table of tile-id groups, looked up by group number. Groups vary in length, two of them
 * are empty, and the first two hold -1 entries, so callers must handle empty groups and -1 ids.
 */
package com.renrelix.game;

public interface TileGroups {
  // Groups of tile ids
  public static final int[][] groups = new int[][]{
        new int[]{3, -1},
        new int[]{-1},
        new int[]{5, 6},
        new int[]{0x12, 0x13, 0x14, 0x1B, 0x15, 0x16, 0x17, 0x1C, 0x18, 0x19, 0x1A, 0x1D},
        new int[]{0x28},
        new int[]{0x00},
        new int[]{7, 8, 0x0A, 0x0B, 0x0D, 0x0C, 9, 0x0E, 0x0F, 0x00},
        
        new int[0],
        new int[0],
        
        new int[]{0x1E, 0x24, 0x23, 0x1F, 0x02, 0x20},
        new int[]{0x10, 0x11},
        new int[]{0x25, 0x26},
        new int[]{0x29},
        new int[]{0x2A},
        new int[]{0x25},
        new int[]{0x2B},
        new int[]{0x27},
      };
}
