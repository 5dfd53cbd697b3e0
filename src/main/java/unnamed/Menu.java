/*
 * A vertical list of up to 13 text or image items with a wrapping cursor, placed on screen by an
 * anchor alignment. addItem adds text items and keeps totalHeight and the widest text width
 * current, then reapplies the alignment. Items with a null label are drawn as frames from imageIds
 * and frameNums. paint can clear the screen, highlights the cursor row with a gradient, draws each
 * item, and can add a border plus four corner pieces from image 59. The constructor loads that
 * image and release unloads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu {

    public int count;
    public String[] labels;
    public byte[] types;
    public int[] imageIds;
    public int[] frameNums;
    public int[] selImageIds;
    public int[] selFrameNums;
    /**
     * When true for the cursor row, an image item shows its selImageIds/selFrameNums frame and no
     * gradient is drawn.
     */
    public boolean[] selected;
    public int cursor;
    public int spacing = 4;
    public int totalHeight;
    public int maxWidth;
    /**
     * Set by setAlignment: itemX is the left edge, centre or right edge according to the
     * alignment, and itemY is the top of the first item.
     */
    public int itemX;
    public int itemY;
    public int margin = 5;
    public int alignment;
    public int textColor = 0x1b4bc4;
    public boolean drawBackground = true;

    public Menu() {
        labels = new String[13];
        types = new byte[13];
        frameNums = new int[13];
        imageIds = new int[13];
        selImageIds = new int[13];
        selFrameNums = new int[13];
        selected = new boolean[13];
        count = 0;
        cursor = 0;
        GraphicsUtil.load(59);
    }

    /**
     * Vertical centring uses totalHeight, so it has to be recomputed as items are added, which
     * addItem does. Any other value falls back to top-left. Example: three items with a 12-pixel
     * font and spacing 4 give totalHeight 48, so if halfScreenHeight is 160 the VCENTER cases give
     * itemY 136.
     */
    public final void setAlignment(int align) {
        alignment = align;
        switch (alignment) {
            case Graphics.VCENTER | Graphics.HCENTER:
                itemX = LevelLayout.halfScreenWidth;
                itemY = LevelLayout.halfScreenHeight - (totalHeight >> 1);
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                itemX = margin;
                itemY = LevelLayout.halfScreenHeight - (totalHeight >> 1);
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                itemX = LevelLayout.screenWidth - margin;
                itemY = LevelLayout.halfScreenHeight - (totalHeight >> 1);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                itemX = LevelLayout.halfScreenWidth;
                itemY = margin;
                break;
            case Graphics.TOP | Graphics.LEFT:
                itemX = margin;
                itemY = margin;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                itemX = LevelLayout.screenWidth - margin;
                itemY = margin;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                itemX = LevelLayout.halfScreenWidth;
                itemY = (LevelLayout.screenHeight - totalHeight) - margin;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                itemX = margin;
                itemY = (LevelLayout.screenHeight - totalHeight) - margin;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                itemX = LevelLayout.screenWidth - margin;
                itemY = (LevelLayout.screenHeight - totalHeight) - margin;
                break;
            default:
                itemX = margin;
                itemY = margin;
                alignment = Graphics.LEFT | Graphics.TOP;
                break;
        }
    }

    public final boolean addItem(String text, byte type) {
        if (count >= 13) {
            return false;
        }
        types[count] = type;
        labels[count] = text;
        selected[count] = false;
        count++;
        // totalHeight uses LevelLayout.fontHeight, while paint advances rows by smallFont's height
        // plus spacing, so centring is exact only when the two heights agree.
        totalHeight += LevelLayout.fontHeight + spacing;
        int width = LevelLayout.smallFont.stringWidth(text);
        if (width > maxWidth) {
            maxWidth = width;
        }
        setAlignment(alignment);
        return true;
    }

    /**
     * From 0 the cursor wraps to the last item; with no items it becomes -1.
     */
    public final void moveUp() {
        cursor--;
        if (cursor < 0) {
            cursor = count - 1;
        }
    }

    public final void moveDown() {
        cursor++;
        if (cursor >= count) {
            cursor = 0;
        }
    }

    public static void sendSelect() {
        GameView.pushStates((byte) 13, (byte) 4);
    }

    /**
     * Only image items, those with a null label, hold image references. Each releases its normal
     * image, and its selected image too when selected[i] is set; image 59 from the constructor is
     * released last.
     */
    public final void release() {
        int i = 0;
        while (i < count) {
            if (labels[i] == null) {
                if (this.selected[i]) {
                    GraphicsUtil.unload(this.selImageIds[i]);
                }
                GraphicsUtil.unload(this.imageIds[i]);
            }
            i++;
        }
        labels = null;
        types = null;
        imageIds = null;
        frameNums = null;
        selImageIds = null;
        selFrameNums = null;
        GraphicsUtil.unload(59);
    }

    public final void paint(Graphics g) {
        if (drawBackground) {
            GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0, true);
        } else {
            // Without a background the clip is still reset to the full screen, because earlier
            // drawFrame calls leave it narrowed.
            g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
        }
        int x = itemX;
        int y = itemY;
        int anchor = Graphics.LEFT | Graphics.TOP;
        g.setFont(LevelLayout.smallFont);
        // Moves x to the left edge of the widest item, which is where gradients and image items
        // are drawn. Text is still drawn at itemX with the matching anchor, so each line aligns on
        // its own. Top-left and any unlisted value keep x at itemX.
        switch (alignment) {
            case Graphics.VCENTER | Graphics.HCENTER:
                anchor = Graphics.HCENTER | Graphics.TOP;
                x -= maxWidth >> 1;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                anchor = Graphics.LEFT | Graphics.TOP;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                anchor = Graphics.RIGHT | Graphics.TOP;
                x -= maxWidth;
                break;
            case Graphics.TOP | Graphics.HCENTER:
                anchor = Graphics.HCENTER | Graphics.TOP;
                x -= maxWidth >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                anchor = Graphics.RIGHT | Graphics.TOP;
                x -= maxWidth;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                anchor = Graphics.HCENTER | Graphics.TOP;
                x -= maxWidth >> 1;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                anchor = Graphics.LEFT | Graphics.TOP;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                anchor = Graphics.RIGHT | Graphics.TOP;
                x -= maxWidth;
                break;
        }
        for (int i = 0; i < count; i++) {
            // The gradient spans maxWidth and the row's height: the frame height for image rows
            // and the font height for text rows.
            if (this.cursor == i && !this.selected[i]) {
                g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
                if (labels[i] == null) {
                    Rect frameRect = GraphicsUtil.getFrameRect(this.imageIds[i], this.frameNums[i]);
                    GraphicsUtil.drawGradient(g, x, y, maxWidth, frameRect.height, 16773120, 16711680);
                } else {
                    GraphicsUtil.drawGradient(g, x, y, maxWidth, LevelLayout.smallFont.getHeight(), 16773120, 16711680);
                }
            }
            if (labels[i] == null) {
                if (this.selected[i] && this.cursor == i) {
                    GraphicsUtil.drawFrame(g, this.selImageIds[i], this.selFrameNums[i], x, y, 0);
                } else {
                    GraphicsUtil.drawFrame(g, this.imageIds[i], this.frameNums[i], x, y, 0);
                }
                // Image rows advance by the unselected frame's height plus spacing, even when the
                // selected frame was drawn.
                y += GraphicsUtil.getFrameRect(this.imageIds[i], this.frameNums[i]).height + this.spacing;
            } else {
                g.setColor(textColor);
                g.drawString(labels[i], itemX, y, anchor);
                y += LevelLayout.smallFont.getHeight() + this.spacing;
            }
        }
        // The border and corners are drawn last so they sit over the items, and the clip is left
        // at the last corner's rectangle.
        if (drawBackground) {
            GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 16776960, false);
            GraphicsUtil.drawFrame(g, 59, 0, 0, 0, 0);
            GraphicsUtil.drawFrame(g, 59, 1, LevelLayout.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
            GraphicsUtil.drawFrame(g, 59, 2, 0, LevelLayout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            GraphicsUtil.drawFrame(g, 59, 3, LevelLayout.screenWidth, LevelLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
