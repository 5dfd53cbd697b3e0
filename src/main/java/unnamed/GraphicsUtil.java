/*
 * Keeps a registry of numbered sprite sheets and draws clipped frames from them. The constructor
 * must run first, because it reads the index that sizes every static array the other methods
 * index. Each sheet is read lazily from "/images/<id>", with its frame table from "/images/<id>d".
 * Sheets are reference counted: load reads the files only for the first reference, and unload
 * drops the sheet and its table once the count reaches zero. A frame is drawn by clipping to the
 * frame's rectangle and offsetting the whole sheet so that rectangle lands on the target point.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    private int[] frameIds;
    public static Image[] images;
    /**
     * Per-image reference counts; a sheet stays cached while its count is above zero.
     */
    private static int[] refCounts;
    /**
     * Per-image frame tables, null until loadFrameSet builds them.
     */
    private static SlotTable[] frameSets;
    /**
     * Number of ids in the index; valid ids run from 0 to count-1.
     */
    private static int count;

    static {
        // transform lookup table; built but never stored
        int[] transforms = new int[8];
        transforms[1] = 16384;
        transforms[2] = 8192;
        transforms[3] = 180;
        transforms[4] = 8462;
        transforms[5] = 270;
        transforms[6] = 90;
        transforms[7] = 8282;
    }

    public GraphicsUtil() {
        loadIndex();
    }

    /**
     * Passes drawX and drawY as 0, so the anchored frame is placed at (x, y) and cut to the box x,
     * y, w, h.
     */
    public static void drawAnchored(Graphics g, int imageId, int frame, int x, int y, int w, int h, int anchor) {
        drawAnchoredClipped(g, imageId, frame, x, y, w, h, 0, 0, anchor);
    }

    /**
     * Places the frame at (x+drawX, y+drawY) after the anchor shift. It clips to the overlap of
     * that frame with the box x, y, width, height, and draws nothing when the two do not overlap.
     */
    private static void drawAnchoredClipped(Graphics g, int imageId, int frame, int x, int y, int width, int height, int drawX, int drawY, int anchor) {
        Image img;
        Rect bounds;
        if ((img = getImage(imageId)) == null) {
            return;
        }
        // A frame for which getRect gives null falls back to the whole sheet treated as a single
        // frame.
        if ((bounds = frameSets[imageId].getRect(frame)) == null) {
            bounds = new Rect(0, 0, img.getWidth(), img.getHeight());
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // anchor & 114 keeps the vertical bits VCENTER, TOP, BOTTOM and BASELINE; TOP needs no
        // shift. For example, a 20-pixel-high frame with VCENTER moves up by 10.
        switch (anchor & 114) {
            case Graphics.VCENTER:
                drawY -= bounds.height >> 1;
                break;
            case Graphics.BOTTOM:
            case Graphics.BASELINE:
                drawY -= bounds.height;
                break;
        }
        // anchor & 13 keeps HCENTER, LEFT and RIGHT; LEFT needs no shift.
        switch (anchor & 13) {
            case Graphics.HCENTER:
                drawX -= bounds.width >> 1;
                break;
            case Graphics.RIGHT:
                drawX -= bounds.width;
                break;
        }
        Rect intersection;
        if ((intersection = Rect.intersect(new Rect(x, y, width, height), new Rect(x + drawX, y + drawY, bounds.width, bounds.height))) == null) {
            return;
        }
        g.setClip(intersection.x, intersection.y, intersection.width, intersection.height);
        // Drawing the sheet at the target minus the frame origin puts the frame exactly inside the
        // clip. A frame at (32,0) drawn to (100,50) draws the sheet at (68,50).
        drawImageAt(g, img, x + drawX - bounds.x, y + drawY - bounds.y, 0);
    }

    /**
     * Uses the same anchoring as drawAnchoredClipped but clips only to the frame's own rectangle.
     * The clip is left set to that rectangle, so later drawing must reset it.
     */
    public static void drawFrame(Graphics g, int imageId, int frame, int x, int y, int anchor) {
        Image img;
        Rect bounds;
        if ((img = getImage(imageId)) == null) {
            return;
        }
        if ((bounds = frameSets[imageId].getRect(frame)) == null) {
            bounds = new Rect(0, 0, img.getWidth(), img.getHeight());
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        switch (anchor & 114) {
            case Graphics.VCENTER:
                y -= bounds.height >> 1;
                break;
            case Graphics.BOTTOM:
            case Graphics.BASELINE:
                y -= bounds.height;
                break;
        }
        switch (anchor & 13) {
            case Graphics.HCENTER:
                x -= bounds.width >> 1;
                break;
            case Graphics.RIGHT:
                x -= bounds.width;
                break;
        }
        g.setClip(x, y, bounds.width, bounds.height);
        drawImageAt(g, img, x - bounds.x, y - bounds.y, 0);
    }

    private static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Loads on demand through load, which also counts a reference; the id is not range-checked
     * here.
     */
    public static Rect getFrameRect(int imageId, int frame) {
        Rect rect;
        if (images[imageId] == null) {
            load(imageId);
        }
        if ((rect = frameSets[imageId].getRect(frame)) == null) {
            rect = new Rect(0, 0, images[imageId].getWidth(), images[imageId].getHeight());
        }
        return rect;
    }

    /**
     * Returns the offset pair read for the frame together with its rectangle. The sheet must
     * already be loaded so that its table exists.
     */
    public static Offset getFrameInfo(int imageId, int frameIndex) {
        return frameSets[imageId].getOffset(frameIndex);
    }

    private static Image getImage(int imageId) {
        if (isInvalid(imageId)) {
            return null;
        }
        // A missing sheet is loaded through load, which raises its reference count as well.
        if (images[imageId] == null) {
            load(imageId);
        }
        return images[imageId];
    }

    public static boolean load(int imageId) {
        if (isInvalid(imageId)) {
            return false;
        }
        // Only the first reference reads the files; later calls only increase the count.
        if (refCounts[imageId] == 0) {
            images[imageId] = loadFrameSet(imageId);
        }
        refCounts[imageId]++;
        return true;
    }

    public static Image createImage(String path) {
        Image img;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    public static boolean unload(int imageId) {
        if (isInvalid(imageId)) {
            return false;
        }
        refCounts[imageId]--;
        // Each unload undoes one load. At zero or below, the sheet and its frame table are dropped
        // and the count is pinned at 0, so extra unloads cannot leave it negative.
        if (refCounts[imageId] <= 0) {
            images[imageId] = null;
            refCounts[imageId] = 0;
            if (frameSets[imageId] != null) {
                frameSets[imageId].clear();
            }
            frameSets[imageId] = null;
            System.gc();
        }
        return true;
    }

    /**
     * Clears every slot whatever its count, so any earlier load calls no longer need matching
     * unloads.
     */
    public static void unloadAll() {
        int i = -1;
        while (++i < count) {
            if (refCounts[i] > 0) {
                if (frameSets[i] != null) {
                    frameSets[i].clear();
                }
            }
            refCounts[i] = 0;
            images[i] = null;
            frameSets[i] = null;
        }
        System.gc();
    }

    private static boolean isInvalid(int imageId) {
        if (imageId < 0 || imageId >= count) {
            return true;
        }
        return false;
    }

    private static Image loadFrameSet(int imageId) {
        String imagePath;
        String framePath;
        Image img;
        DataInputStream dis;

        // Both paths come from the numeric id, for example id 7 gives "/images/7" and
        // "/images/7d".
        imagePath = new StringBuffer("/images/").append(imageId).toString();
        framePath = new StringBuffer("/images/").append(imageId).append("d").toString();
        img = null;
        if ((dis = DataUtils.openStream(framePath)) == null) {
            return null;
        }
        try {
            img = Image.createImage(imagePath);
            short frameCount;
            int i = -1;
            // Frame file layout: a short frame count, then for each frame four shorts for setRect
            // and two for setOffset, in DataInputStream's big-endian order.
            frameCount = dis.readShort();
            frameSets[imageId] = new SlotTable(frameCount);
            while (++i < frameCount) {
                frameSets[imageId].setRect(i, dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                frameSets[imageId].setOffset(i, dis.readShort(), dis.readShort());
            }
            DataUtils.closeStream(dis);
            return img;
        } catch (Exception e) {
            return img;
        }
    }

    private void loadIndex() {
        DataInputStream dis = DataUtils.openStream("/images/images");
        try {
            int i = -1;
            // Index layout: a short count followed by count shorts. The count sizes all the
            // per-image arrays, so an early read failure leaves them unassigned.
            count = dis.readShort();
            frameIds = new int[count];
            images = new Image[count];
            refCounts = new int[count];
            frameSets = new SlotTable[count];
            while (++i < count) {
                frameIds[i] = dis.readShort();
            }
            DataUtils.closeStream(dis);
        } catch (Exception e) {
        }
    }

    /**
     * The outline uses width-1 and height-1 because drawRect covers one pixel more than its size.
     * The clip is left set to the box.
     */
    public static final void drawBox(Graphics g, int x, int y, int width, int height, int color, boolean fill) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        if (fill) {
            g.fillRect(x, y, width, height);
        } else {
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    public static final void drawBoxRect(Graphics g, Rect rect, int color, boolean fill) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        g.setColor(color);
        if (fill) {
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        } else {
            g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
    }

    /**
     * Each channel is interpolated linearly over height/2 bands. With height 40 and red going from
     * 0 to 255, band i gets 255*i/20, so the last band reaches 242 rather than 255. An odd height
     * leaves the bottom row unpainted, and the current clip is used as it is.
     */
    public static final void drawGradient(Graphics g, int x, int y, int width, int height, int topColor, int bottomColor) {
        int i = 0;
        int count = height / 2;
        int r1 = (topColor >> 16) & 255;
        int g1 = (topColor >> 8) & 255;
        int b1 = topColor & 255;
        int r2 = (bottomColor >> 16) & 255;
        int g2 = (bottomColor >> 8) & 255;
        int b2 = bottomColor & 255;
        // two-pixel bands blending from topColor towards bottomColor
        while (i < count) {
            g.setColor(r1 + ((r2 - r1) * i) / count, g1 + ((g2 - g1) * i) / count, b1 + ((b2 - b1) * i) / count);
            g.fillRect(x, y + (i << 1), width, 2);
            i++;
        }
    }
}
