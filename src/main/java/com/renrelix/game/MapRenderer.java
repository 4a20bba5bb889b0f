/*
 * Renders a tile map through a 256x352 wraparound cache image that holds a 16x22-tile window
 * around the camera, and draws a minimap at one pixel per tile with actor markers. initialize
 * creates the cache. updateScroll compares the camera's tile window with the cached one and calls
 * renderRange only for columns and rows that came into view; drawMap then copies the cache to the
 * 240x320 screen in up to four pieces. When setStage sees flag 2 or 4, a stage image takes over:
 * the cache scrolls proportionally and drawTiles paints overlay tiles straight to the screen.
 * setupView must run before the minimap methods, since it builds mapBuffer.
 */
package com.renrelix.game;

import app.ui.Graphics;
import app.ui.Image;

public class MapRenderer {
    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    public static TileMap level;
    public static int screenWidth, screenHeight;
    public static Image mapImage;
    public static Graphics mapGraphics;
    /**
     * Tile columns and rows the cache currently holds; updateScroll compares them with the new
     * camera window to find what to draw.
     */
    public static int cachedStartX, cachedEndX;
    public static int cachedStartY, cachedEndY;
    public static boolean showMap;
    // Set on a scene change; the next updateScroll then redraws the whole tile cache.
    public static boolean dirty;
    /**
     * True while a stage image is in use: camera positions are scaled to the image size, and
     * overlay tiles are kept out of the cache.
     */
    public static boolean scaled;
    public static int scaledWidth, scaledHeight;
    public static Image loadedImage;
    public static short offsetY;
    public static short offsetX;
    public static short[] tileWidths;
    public static final short[] tileHeights;
    public static String[] imageNames;
    /**
     * Minimap image with one pixel per tile; setupView builds it and resetBuffer drops it.
     */
    private static Image mapBuffer = null;

    /**
     * Minimap window size in tiles, which is also its size in pixels, plus half of each; setupView
     * sets them.
     */
    public short viewTilesW = 0, viewTilesH = 0;
    public short viewHalfW = 0, viewHalfH = 0;
    private int drawOffsetX = 0, drawOffsetY = 0;
    /**
     * Top-left tile of the window from the last drawViewport; drawMarkers measures actor positions
     * from it.
     */
    private int viewStartX = 0, viewStartY = 0;
    /**
     * Actor ids queued for minimap markers; recentCount indexes the newest one and is -1 when the
     * queue is empty.
     */
    private int[] recentSprites;
    public int recentCount;
    /**
     * Horizontal pixel shift applied to the stage image in drawOverlay; its sign picks the side
     * where the second copy goes.
     */
    public static int scrollShift;
    public static byte LAYER_BASE = 0;
    public static byte LAYER_OVERLAY = 1;
    public static byte LAYER_OBJECT = 2;

    public MapRenderer(TileMap tileMap) {
        recentSprites = new int[30];
        recentCount = -1;
        level = tileMap;
    }

    /**
     * 256x352 is 16 columns by 22 rows of 16-pixel tiles, one column and two rows more than the
     * 240x320 view, so partly scrolled tiles still fit.
     */
    public static final void initialize() {
        screenWidth = 256;
        screenHeight = 352;
        mapImage = Image.createImage(screenWidth, screenHeight);
        mapGraphics = mapImage.getGraphics();
    }

    public static final void setStage(int id) {
        // Without flag 2 or 4 the map draws unscaled. Otherwise the image size is read from the
        // width/height pair at index 2*id of tileWidths.
        if (!GameCanvas.hasFlag((byte) 2) && !GameCanvas.hasFlag((byte) 4)) {
            scaled = false;
            loadedImage = null;
        } else {
            scaled = true;
            scaledWidth = tileWidths[id << 1];
            scaledHeight = tileWidths[1 + (id << 1)];
            loadStageImage(id);
            offsetY = tileHeights[id];
            // Centres the image horizontally; for example, a width of 29<<4 = 464 gives (240 -
            // 464) >> 1 = -112.
            offsetX = (short) (240 - scaledWidth >> 1);
        }
    }

    public static final void drawOverlay(Graphics graphics) {
        if ((GameCanvas.hasFlag((byte) 2) || GameCanvas.hasFlag((byte) 4)) && loadedImage != null && showMap) {
            graphics.setClip(0, 0, 240, 320);
            int scrollY = 0;
            // With flag 4 set, the image ignores the camera's vertical position.
            if (!GameCanvas.hasFlag((byte) 4)) {
                scrollY = Camera.curY;
            }
            graphics.drawImage(loadedImage, offsetX + scrollShift, offsetY - scrollY, 36);
            // The second copy sits one image width away, on the side opposite the shift, and
            // covers the strip the first copy leaves bare; for example, scrollShift 30 places it
            // at offsetX + 30 - width.
            int offsetSign = (scrollShift < 0) ? -1 : 1;
            graphics.drawImage(loadedImage, offsetX + scrollShift - offsetSign * loadedImage.getWidth(), (offsetY - scrollY), 36);
        }
    }

    /**
     * Draws a 16x21-tile block straight to the screen, offset by the camera's sub-tile shift.
     * drawMap calls it only in scaled mode, so only the overlay branch ever draws.
     */
    private void drawTiles(Graphics graphics, int startCol, int startRow, int shiftX, int shiftY) {
        int endRow = startRow + 20;
        int endCol = startCol + 15;
        for (int row = startRow; row <= endRow; row++) {
            // Rows above the map are skipped. The first row past the bottom ends the whole loop,
            // since every later row is further out, while a column past the right edge ends only
            // the current row.
            if (row < 0) continue;
            if (row >= level.rows) return;
            for (int col = startCol; col <= endCol; col++) {
                if (col < 0) continue;
                if (col >= level.columns) break;
                int drawX = (col - startCol) * TileMap.tileWidth - shiftX;
                int drawY = (row - startRow) * TileMap.tileHeight - shiftY;
                int baseIndex = level.baseLayer[row * level.columns + col];
                // Cells are masked to 0..255 unless they hold -1, the empty marker.
                if (baseIndex != -1) baseIndex &= 255;
                if (!scaled && baseIndex > -1) {
                    // Two lookups: the cell's pair in indexTableB gives an entry and a draw
                    // argument, and that entry's pair in indexTableA gives the sprite sheet and
                    // the frame.
                    byte spriteA = level.indexTableB[baseIndex << 1];
                    byte spriteB = level.indexTableB[(baseIndex << 1) + 1];
                    int idxA = spriteA << 1;
                    byte frameA = level.indexTableA[idxA];
                    byte frameB = level.indexTableA[idxA + 1];
                    TileMap.sprites[frameA].drawFrame(graphics, frameB, drawX, drawY, 20, spriteB);
                }
                int overlayIndex = level.overlayLayer[row * level.columns + col];
                if (overlayIndex != -1) overlayIndex &= 255;
                if (overlayIndex > -1) {
                    int spriteX = level.indexTableD[overlayIndex << 1] & 255;
                    byte spriteY = level.indexTableD[(overlayIndex << 1) + 1];
                    int idxC = spriteX << 1;
                    byte frameSheet = level.indexTableC[idxC];
                    int paletteId = level.indexTableC[idxC + 1] & 255;
                    TileMap.sprites[frameSheet].drawFrame(graphics, paletteId, drawX, drawY, 20, spriteY);
                }
            }
        }
    }

    /**
     * Clips to the destination rectangle and draws the whole cache shifted so that (srcX, srcY)
     * lands on (dstX, dstY).
     */
    public static final void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(mapImage, dstX - srcX, dstY - srcY, 20);
    }

    /**
     * Needs initialize first, because it clears the cache through mapGraphics; the minimap exists
     * again only after the next setupView.
     */
    public static final void resetBuffer() {
        mapBuffer = null;
        mapGraphics.setColor(0);
        mapGraphics.setClip(0, 0, screenWidth, screenHeight);
        mapGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void loadStageImage(int id) {
        loadedImage = Utils.loadImage(imageNames[id]);
    }

    /**
     * Builds the minimap from cellData with one ARGB pixel per cell, in row-major order with
     * level.columns cells per row. The listed cell types share one colour, type 17 gets another,
     * and every other type a third.
     */
    private static void buildCollisionMap() {
        int[] tiles = new int[level.columns * level.rows];
        for (int i = tiles.length - 1; i >= 0; i--) {
            switch (level.cellData[i]) {
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case -116:
                case -122:
                case -123:
                case -124:
                case -119:
                case -120:
                    tiles[i] = -1;
                    break;
                case 17:
                    tiles[i] = -256;
                    break;
                default:
                    tiles[i] = -2146223465;
            }
        }
        mapBuffer = Image.createRGBImage(tiles, level.columns, level.rows, true);
    }

    /**
     * Draws a tile rectangle into the cache after clamping it to the map. Each tile goes to
     * (16*col mod 256, 16*row mod 352), so a given tile always lands in the same cache slot; for
     * example, column 17 goes to x = 272 % 256 = 16 and overwrites column 1.
     */
    public final void renderRange(int startX, int startY, int endX, int endY) {
    	int tile=0;
        if (startX < 0) startX = 0;
        if (startY < 0) startY = 0;
        if (endX >= level.columns) endX = level.columns - 1;
        if (endY >= level.rows) endY = level.rows - 1;
        int destY = (16 * startY) % screenHeight;
        while (startY <= endY) {
            int destX = (16 * startX) % screenWidth;
            int col = startX;
            while (col <= endX) {
                // formatVersion sets how many layers are drawn for each tile.
                for (int layer = 0; layer < level.formatVersion; layer++) {
                    int idx = startY * level.columns + col;
                    if (layer == LAYER_BASE) {
                        tile = level.baseLayer[idx];
                        // Byte values below -1 are read as 0..255, and -1 stays as the empty
                        // marker.
                        if (tile < -1) tile &= 255;
                    } else if (layer == LAYER_OVERLAY) {
                        tile = level.overlayLayer[idx];
                        if (tile < -1) tile &= 255;
                    } else if (layer == LAYER_OBJECT) {
                        // Reads cell types for the object layer; these draw only when
                        // Assert.showTileMarkers is set.
                        tile = level.getCell(col, startY);
                    }
                    if (tile >= 0) {
                        if (layer == 0) {
                            int spriteA = level.indexTableB[tile << 1] & 255;
                            byte spriteB = level.indexTableB[(tile << 1) + 1];
                            int idxA = spriteA << 1;
                            byte sheetIdx = level.indexTableA[idxA];
                            int frameIdx = level.indexTableA[idxA + 1] & 255;
                            TileMap.sprites[sheetIdx].drawFrame(mapGraphics, frameIdx, destX, destY, 20, spriteB);
                        } else if (layer == 1) {
                            // In scaled mode overlay tiles stay out of the cache, and drawTiles
                            // paints them over the stage image instead.
                            if (!scaled) {
                                int spriteX = level.indexTableD[tile << 1] & 255;
                                byte spriteY = level.indexTableD[(tile << 1) + 1];
                                int idxC = spriteX << 1;
                                byte sheetIdx = level.indexTableC[idxC];
                                int frameIdx = level.indexTableC[idxC + 1] & 255;
                                TileMap.sprites[sheetIdx].drawFrame(mapGraphics, frameIdx, destX, destY, 20, spriteY);
                            }
                        } else if (layer == 2 && Assert.showTileMarkers) {
                            drawTileMarker(tile, destX, destY, startY);
                        }
                    } else if (layer == 0) {
                        mapGraphics.setColor(0);
                        mapGraphics.setClip(destX, destY, 16, 16);
                        mapGraphics.fillRect(destX, destY, 16, 16);
                    }
                }
                destX += 16;
                if (destX >= screenWidth) destX -= screenWidth;
                col++;
            }
            destY += 16;
            if (destY >= screenHeight) destY -= screenHeight;
            startY++;
        }
    }

    /**
     * Centres the minimap window on the camera's tile (camX >> 4) and clamps it inside the map.
     * When the map is smaller than the cap, setupView sized the window to the map, so the start
     * clamps to 0.
     */
    public final void drawViewport(int camX, int camY, Graphics graphics) {
        viewStartX = (camX >> 4) - viewHalfW;
        viewStartY = (camY >> 4) - viewHalfH;
        if (viewStartX < 0) viewStartX = 0;
        else if (viewStartX > level.columns - viewTilesW) viewStartX = level.columns - viewTilesW;
        if (viewStartY < 0) viewStartY = 0;
        else if (viewStartY > level.rows - viewTilesH) viewStartY = level.rows - viewTilesH;
        // Because one pixel is one tile, tile counts serve as pixel sizes; the clip is then reset
        // to the full screen for later drawing.
        graphics.drawRegion(mapBuffer, viewStartX, viewStartY, viewTilesW, viewTilesH, 0, drawOffsetX, drawOffsetY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Keeps the cache holding the camera's window of 16 columns and 22 rows, starting at the
     * camera's tile.
     */
    public final void updateScroll(int camX, int camY, boolean forceRedraw) {
        // While Assert.scrollLocked is set, nothing is drawn and the cached range does not change.
        if (Assert.scrollLocked) return;
        int cx = camX;
        int cy = camY;
        // In scaled mode the camera maps linearly onto the stage image, so when camX reaches
        // level.width - 240 the view reaches the image's right edge; with a 464-wide image, cx is
        // 224 at that point.
        if (scaled) {
            cx = (scaledWidth - 240) * camX / (level.width - 240);
            cy = (scaledHeight - 320) * camY / (level.height + 1 - 320);
        }
        int startC = cx / 16;
        int endC = startC + 15;
        int startR = cy / 16;
        int endR = startR + 20 + 1;
        // A forced or dirty redraw fills the whole window and records it as cached, so the two
        // checks below find nothing left to do.
        if (forceRedraw || dirty) {
            dirty = false;
            renderRange(startC, startR, endC, endR);
            cachedStartX = startC;
            cachedStartY = startR;
            cachedEndX = endC;
            cachedEndY = endR;
        }
        // Draws only the columns that came into view. Moving from cached 10..25 to 12..27 draws
        // 26..27, and moving back draws 10..11. A jump of 16 or more columns draws a wider span,
        // and the wrap lets the later columns overwrite the earlier ones.
        if (cachedStartX != startC || cachedEndX != endC) {
            int fromC, toC;
            if (cachedStartX < startC) {
                fromC = cachedEndX + 1;
                toC = endC;
            } else {
                fromC = startC;
                toC = cachedStartX - 1;
            }
            // Column refills already use the new row range, so after a diagonal move the row step
            // below needs only the new rows across the new columns.
            renderRange(fromC, startR, toC, endR);
            cachedStartX = startC;
            cachedEndX = endC;
        }
        if (cachedStartY != startR || cachedEndY != endR) {
            int fromR, toR;
            if (cachedStartY < startR) {
                fromR = cachedEndY + 1;
                toR = endR;
            } else {
                fromR = startR;
                toR = cachedStartY - 1;
            }
            renderRange(startC, fromR, endC, toR);
            cachedStartY = startR;
            cachedEndY = endR;
        }
    }

    /**
     * Copies the 240x320 view out of the wrapped cache. bufX and bufEndX are the view's left and
     * right edges in cache space, and the view wraps when the end is not past the start. For
     * example, camX 100 gives bufX 100 and bufEndX 340 % 256 = 84, so 156 pixels come from x
     * 100..255 and 84 from x 0..83, drawn at screen x 156.
     */
    public final void drawMap(Graphics graphics, int camX, int camY) {
        int bufX, bufEndX, bufY, bufEndY;
        if (scaled) {
            // Uses the same proportional mapping as updateScroll, so the copy matches what was
            // cached.
            int sx = (scaledWidth - 240) * camX / (level.width - 240);
            bufX = sx % screenWidth;
            bufEndX = (sx + 240) % screenWidth;
        } else {
            bufX = camX % screenWidth;
            bufEndX = (camX + 240) % screenWidth;
        }
        if (scaled) {
            // A scaled view past scaledHeight - 320 stays at that row. For 320-tall stage images
            // this is always row 0 with bufEndY 0, which takes a wrap branch whose lower piece has
            // zero height.
            if (camY >= scaledHeight - 320) {
                bufY = scaledHeight - 320;
                bufEndY = 0;
            } else {
                bufY = camY;
                bufEndY = (camY + 320) % screenHeight;
            }
        } else {
            bufY = camY % screenHeight;
            bufEndY = (camY + 320) % screenHeight;
        }
        // Four cases: no wrap, a vertical wrap only, a horizontal wrap only, or both; each piece
        // of the view comes from its own corner of the cache.
        if (showMap) {
            if (bufEndX > bufX) {
                if (bufEndY > bufY) {
                    drawRegion(graphics, bufX, bufY, 240, 320, 0, 0);
                } else {
                    drawRegion(graphics, bufX, bufY, 240, 320 - bufEndY, 0, 0);
                    drawRegion(graphics, bufX, 0, 240, bufEndY, 0, 320 - bufEndY);
                }
            } else if (bufEndY > bufY) {
                drawRegion(graphics, bufX, bufY, 240 - bufEndX, 320, 0, 0);
                drawRegion(graphics, 0, bufY, bufEndX, 320, 0 + 240 - bufEndX, 0);
            } else {
                drawRegion(graphics, bufX, bufY, 240 - bufEndX, 320 - bufEndY, 0, 0);
                drawRegion(graphics, bufX, 0, 240 - bufEndX, bufEndY, 0, 320 - bufEndY);
                drawRegion(graphics, 0, bufY, bufEndX, 320 - bufEndY, 0 + 240 - bufEndX, 0);
                drawRegion(graphics, 0, 0, bufEndX, bufEndY, 0 + 240 - bufEndX, 0 + 320 - bufEndY);
            }
        }
        // The stage image and the overlay tiles are drawn after the cache, so they cover it.
        drawOverlay(graphics);
        if (scaled && showMap) {
            // Overlay tiles follow the real camera, not the scaled one, split into a tile index
            // and a pixel shift; camX 100 gives column 6 with shift 4.
            short tileRow = (short) (camY / 16);
            short tileCol = (short) (camX / 16);
            byte shiftY = (byte) (camY % 16);
            byte shiftX = (byte) (camX % 16);
            drawTiles(graphics, tileCol, tileRow, shiftX, shiftY);
        }
    }

    /**
     * Queues the actor when its dialogIndex, later used as the marker colour, and its actorId are
     * both non-negative. At most 30 fit; further actors are dropped until drawMarkers empties the
     * queue.
     */
    public final void queueSprite(Actor act) {
        if (act.dialogIndex >= 0 && recentCount < recentSprites.length - 1 && act.actorId >= 0) {
            recentCount++;
            recentSprites[recentCount] = act.actorId;
        }
    }

    /**
     * Paints a 15x15 square into the cache in a colour chosen by cell type. Types 3 and 10 are
     * also labelled with idx, which renderRange passes as the tile row; unlisted types draw
     * nothing.
     */
    public final void drawTileMarker(int type, int posX, int posY, int idx) {
        mapGraphics.setClip(0, 0, screenWidth, screenHeight);
        switch (type) {
            case 1:
                mapGraphics.setColor(1193046);
                mapGraphics.fillRect(posX, posY, 15, 15);
                return;
            case 3:
                mapGraphics.setColor(255);
                mapGraphics.fillRect(posX, posY, 15, 15);
                mapGraphics.setColor(0);
                mapGraphics.drawString(String.valueOf(idx), posX, posY, 20);
                return;
            case 4:
            case 5:
            case 6:
                mapGraphics.setColor(291);
                mapGraphics.fillRect(posX, posY, 15, 15);
                return;
            case 8:
            case 9:
                mapGraphics.setColor(16715270);
                mapGraphics.fillRect(posX, posY, 15, 15);
                return;
            case 10:
                mapGraphics.setColor(65280);
                mapGraphics.fillRect(posX, posY, 15, 15);
                mapGraphics.setColor(0);
                mapGraphics.drawString(String.valueOf(idx), posX, posY, 20);
                return;
            case 12:
                mapGraphics.setColor(16776966);
                mapGraphics.fillRect(posX, posY, 15, 15);
                return;
            case 17:
                mapGraphics.setColor(255);
                mapGraphics.fillRect(posX, posY, 15, 15);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the whole minimap centred on (120, 160); a 100x60 map, for example, starts at (70,
     * 130). The hero's tile gets a 2x4 mark in its dialogIndex colour unless that is -1, then a
     * frame is drawn around the map.
     */
    public final void drawFullMap(Graphics graphics) {
        int originX = 120 - (level.columns >> 1);
        int originY = 160 - (level.rows >> 1);
        graphics.drawImage(mapBuffer, originX, originY, 20);
        if (GameCanvas.hero.dialogIndex != -1) {
            // Shifting by 8 and then by 4 turns a position into a tile index, which is one minimap
            // pixel.
            int posX = GameCanvas.hero.posX >> 8 >> 4;
            int posY = GameCanvas.hero.posY >> 8 >> 4;
            graphics.setColor(GameCanvas.hero.dialogIndex);
            graphics.fillRect(posX + originX, posY + originY - 3, 2, 4);
        }
        graphics.setColor(4081246);
        graphics.drawRect(originX, originY, level.columns, level.rows);
    }

    /**
     * Must run after level is set. The window is capped at 60x40 tiles; at full width, drawOffsetX
     * = 202 - 30 = 172 places the window at x 172..231, and drawOffsetY = 20 - 20 = 0.
     */
    public final void setupView() {
        buildCollisionMap();
        viewTilesH = (short) (40 > level.rows ? level.rows : 40);
        viewTilesW = (short) (60 > level.columns ? level.columns : 60);
        viewHalfW = (short) (viewTilesW >> 1);
        viewHalfH = (short) (viewTilesH >> 1);
        drawOffsetX = 202 - (viewTilesW >> 1);
        drawOffsetY = 20 - (viewTilesH >> 1);
    }

    /**
     * Empties the queue from newest to oldest and leaves recentCount at -1. Positions are measured
     * from the window of the last drawViewport, so call this after it; actors outside the window
     * are dropped without a mark.
     */
    public final void drawMarkers(Graphics graphics) {
        while (recentCount >= 0) {
            int slotIdx = recentSprites[recentCount];
            // Queued ids are slot numbers, mapped through actorSlots to an index into actors.
            int actorIndex = GameCanvas.actorSlots[slotIdx];
            Actor act = GameCanvas.actors[actorIndex];
            int relX = (act.posX >> 8 >> 4) - viewStartX;
            int relY = (act.posY >> 8 >> 4) - viewStartY;
            if (relX < viewTilesW && relX > 0 && relY < viewTilesH && relY > 0) {
                graphics.setColor(act.dialogIndex);
                graphics.fillRect(drawOffsetX + relX, drawOffsetY + relY - 2, 1, 3);
                recentCount--;
            } else {
                recentCount--;
            }
        }
    }

    static {
        // width/height pairs of the stage images
        tileWidths = new short[]{29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4,
                29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4, 29 << 4, 20 << 4};
        // Read by stage id as offsetY, the image's vertical draw position; stage 3 uses 14<<4 =
        // 224 where the others use 320.
        tileHeights = new short[]{20 << 4, 20 << 4, 20 << 4, 14 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4,
                20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4, 20 << 4};
        // Image names passed to Utils.loadImage by stage id. All three tables cover 22 stages, so
        // setStage ids run from 0 to 21.
        imageNames = new String[]{"mocheng", "mocheng", "mocheng", "chengzheng", "zhaoze", "zhaoze", "tushuguan", "tushuguan", "mocheng", "mocheng", "mocheng", "mocheng", "tushuguan", "tushuguan", "tushuguan", "tushuguan", "zhaoze", "zhaoze", "zhaoze", "zhaoze", "zhaoze", "mocheng"};
    }
}
