package com.renrelix.game;

import app.ui.Graphics;
import app.ui.Image;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One sheet: an image cut into equal cells. Module i is cell i, counted row by row. The blob in
 * map.bin and animation.bin is: UTF image name (loaded as /bin/name.png), short cell width,
 * short cell height.
 */
public class FrameRenderer {
    private String imageName;
    private short cellWidth;
    private short cellHeight;
    private Image image;
    /**
     * The sheet whose image draws this sheet's modules: itself, or the suit sheet that applyPart
     * put in its place. Suit sheets share the cell layout of their base.
     */
    private FrameRenderer source = this;

    public static final FrameRenderer load(DataInputStream in) throws IOException {
        FrameRenderer sheet = new FrameRenderer();
        sheet.imageName = in.readUTF();
        sheet.cellWidth = in.readShort();
        sheet.cellHeight = in.readShort();
        return sheet;
    }

    /**
     * With load true the image is read now, if it is not there yet.
     */
    public final void prepare(boolean load) {
        if (load && image == null) {
            image = Utils.loadImage(imageName);
        }
    }

    /**
     * Drops the image; the name stays, so prepare or the next draw reads it again.
     */
    public final void release() {
        image = null;
    }

    public final int getModuleWidth(int module) {
        return cellWidth;
    }

    public final int getModuleHeight(int module) {
        return cellHeight;
    }

    /**
     * Makes base draw its modules from this sheet's image (the part is the whole sheet). With base
     * == this the base's own image is back.
     */
    public final void applyPart(FrameRenderer base, int part) {
        base.source = this;
    }

    public final void drawModule(Graphics g, int module, int x, int y, int anchor, int transform) {
        FrameRenderer src = source;
        src.prepare(true);
        int columns = src.image.getWidth() / cellWidth;
        Storage.getInstance().drawRotated(g, src.image, module % columns * cellWidth, module / columns * cellHeight,
                cellWidth, cellHeight, x, y, anchor, transform);
    }

    /**
     * Tiles: frame is the module.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        drawModule(g, frame, x, y, anchor, transform);
    }
}
