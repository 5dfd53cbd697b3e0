/*
 * Draws a four-slot selector from image 64, arranged as a diamond around a point 40 pixels above
 * the screen centre. Each slot draws its states value as a background frame, and a slot whose
 * state is 1 shows the next frame of its icon. startRotation queues a one-slot shift of the icon
 * frames. The next draw shows one pass at the arrow positions, then finishRotation completes the
 * shift and highlights slot 0 again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hud {

    public int[] xs;
    public int[] ys;
    public int[] states;
    public int[] arrowX;
    public int[] arrowY;
    public int[] frames;
    public boolean animating;
    public boolean reversed;

    public Hud() {
        xs = new int[4];
        ys = new int[4];
        states = new int[4];
        arrowX = new int[4];
        arrowY = new int[4];
        frames = new int[4];
        animating = false;
        reversed = false;

        GraphicsUtil.load(64);
        // Top slot at the centre point, right and left slots 40 out and 26 lower, bottom slot 40
        // lower. If halfScreenWidth is 120 and halfScreenHeight is 160, the top slot is at
        // (120,120).
        xs[0] = LevelLayout.halfScreenWidth;
        ys[0] = LevelLayout.halfScreenHeight - 40;
        xs[1] = xs[0] + 40;
        ys[1] = ys[0] + 26;
        xs[2] = xs[0];
        ys[2] = ys[0] + 40;
        xs[3] = xs[0] - 40;
        ys[3] = ys[0] + 26;
        // Each arrow point is offset 20 horizontally and 13 vertically from its slot, toward the
        // inside of the diamond.
        arrowX[0] = xs[0] + 20;
        arrowY[0] = ys[0] + 13;
        arrowX[1] = xs[1] - 20;
        arrowY[1] = ys[1] + 13;
        arrowX[2] = xs[2] - 20;
        arrowY[2] = ys[2] - 13;
        arrowX[3] = xs[3] + 20;
        arrowY[3] = ys[3] - 13;
        // setFrames leaves animating true, so it is reset just below to stop the first draw from
        // rotating.
        setFrames(false, true);
        states[0] = 1;
        animating = false;
    }

    /**
     * Releases the reference to image 64 taken in the constructor. draw must not run afterward
     * because the position arrays are nulled.
     */
    public final void release() {
        GraphicsUtil.unload(64);
        xs = null;
        ys = null;
        states = null;
    }

    /**
     * Ignored while a rotation is pending. A reverse rotation shifts frames down right away, so
     * slot 0 takes slot 1's frame; a forward one waits for finishRotation. Clearing states[0]
     * leaves no slot highlighted during the intermediate draw.
     */
    public final void startRotation(boolean reverse) {
        if (animating) {
            return;
        }
        reversed = reverse;
        animating = true;

        int last = 0;
        if (reverse) {
            last = frames[3];
            frames[3] = frames[0];
            frames[0] = frames[1];
            frames[1] = frames[2];
            frames[2] = last;
        }
        states[0] = 0;
    }

    private void finishRotation() {
        int last = 0;
        // A forward rotation moves each frame up one slot, and slot 0 takes slot 3's frame.
        if (!reversed) {
            last = frames[3];
            frames[3] = frames[2];
            frames[2] = frames[1];
            frames[1] = frames[0];
            frames[0] = last;
        }
        states[0] = 1;
    }

    /**
     * Unarranged sets use consecutive even frames from 2 or from 10, giving {2,4,6,8} or
     * {10,12,14,16}. Arranged sets use fixed orders and set reversed, so the rotation this
     * triggers skips the forward shift. Even numbers leave room for the +1 highlighted variant.
     */
    public final void setFrames(boolean skills, boolean arranged) {
        int offset = 0;
        if (!arranged) {
            offset = skills ? 10 : 2;
            for (int i = 0; i < 4; i++) {
                frames[i] = offset + ((i << 1));
            }
        } else {
            if (skills) {
                frames[0] = 10;
                frames[1] = 12;
                frames[2] = 14;
                frames[3] = 16;
            } else {
                frames[0] = 8;
                frames[1] = 6;
                frames[2] = 2;
                frames[3] = 4;
            }
            reversed = true;
        }
        animating = true;
    }

    /**
     * While animating, a single paint is drawn at the arrow positions and the pending rotation is
     * then finished, so each rotation lasts exactly one draw.
     */
    public final void draw(Graphics g) {
        int i2 = 0;
        if (animating) {
            // intermediate frame drawn at the arrow positions, then the rotation completes
            for (int i3 = 0; i3 < 4; i3++) {
                GraphicsUtil.drawFrame(g, 64, states[i3], arrowX[i3], arrowY[i3], Graphics.HCENTER | Graphics.VCENTER);
                if (states[i3] == 1) {
                    GraphicsUtil.drawFrame(g, 64, frames[i3] + 1, arrowX[i3], arrowY[i3], Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    GraphicsUtil.drawFrame(g, 64, frames[i3], arrowX[i3], arrowY[i3], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (animating) {
                finishRotation();
                animating = false;
                return;
            }
            return;
        }
        while (i2 < 4) {
            GraphicsUtil.drawFrame(g, 64, states[i2], xs[i2], ys[i2], Graphics.HCENTER | Graphics.VCENTER);
            if (states[i2] == 1) {
                GraphicsUtil.drawFrame(g, 64, frames[i2] + 1, xs[i2], ys[i2], Graphics.HCENTER | Graphics.VCENTER);
            } else {
                GraphicsUtil.drawFrame(g, 64, frames[i2], xs[i2], ys[i2], Graphics.HCENTER | Graphics.VCENTER);
            }
            i2++;
        }
    }
}
