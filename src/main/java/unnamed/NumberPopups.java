/*
 * Shows short-lived floating numbers built from blocks of filled squares. Up to slotCount popups
 * live in parallel arrays indexed by slot, and a null slotDigits entry marks a slot as free. spawn
 * and addSlot fill a free slot. paint draws each live slot, then either frees it once its lifetime
 * has passed or moves it one step. Each glyph is a 4-by-7 cell grid read from digitPatterns
 * through hasCell, and a sign glyph is drawn ahead of the digits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Floating number popups drawn with block digits
 */
public final class NumberPopups {
    /**
     * The arrays below are sized from this value when they are initialised, so it must keep its
     * place above them.
     */
    public int slotCount = 5;
    public int[][] slotDigits = new int[slotCount][];
    public int[] slotX = new int[slotCount];
    public int[] slotY = new int[slotCount];
    public int[] slotSize = new int[slotCount];
    public int[] slotColor = new int[slotCount];
    /**
     * When true, a sign glyph is drawn before the digits; addSlot always sets it to true.
     */
    public boolean[] slotGrid = new boolean[slotCount];
    /**
     * True for zero and positive values, which get the plus glyph; false for negative values.
     */
    public boolean[] slotPlus = new boolean[slotCount];
    /**
     * Bit codes read by moveSlot: 16 up, 32 down, 4 left, 8 right, with diagonals as sums such as
     * 20 for up-left.
     */
    public int[] slotDirection = new int[slotCount];
    public int[] slotSpeed = new int[slotCount];
    /**
     * A slot expires once GameView.timeNow() minus its start time reaches this lifetime.
     */
    public long[] slotLifetime = new long[slotCount];
    public long[] slotStartTime = new long[slotCount];

    // Digit patterns (7 rows x 4 columns for each digit)
    private static int[][] digitPatterns = new int[][] {
        // 0
        new int[]{0x1111, 0x1001, 0x1001, 0x1001, 0x1001, 0x1001, 0x1111},
        // 1
        new int[]{0x0100, 0x0100, 0x0100, 0x0100, 0x0100, 0x0100, 0x0100},
        // 2
        new int[]{0x1111, 0x0001, 0x0001, 0x1111, 0x1000, 0x1000, 0x1111},
        // 3
        new int[]{0x1111, 0x0001, 0x0001, 0x1111, 0x0001, 0x0001, 0x1111},
        // 4
        new int[]{0x1001, 0x1001, 0x1001, 0x1111, 0x0001, 0x0001, 0x0001},
        // 5
        new int[]{0x1111, 0x1000, 0x1000, 0x1111, 0x0001, 0x0001, 0x1111},
        // 6
        new int[]{0x1111, 0x1000, 0x1000, 0x1111, 0x1001, 0x1001, 0x1111},
        // 7
        new int[]{0x1111, 0x0001, 0x0001, 0x0001, 0x0001, 0x0001, 0x0001},
        // 8
        new int[]{0x1111, 0x1001, 0x1001, 0x1111, 0x1001, 0x1001, 0x1111},
        // 9
        new int[]{0x1111, 0x1001, 0x1001, 0x1111, 0x0001, 0x0001, 0x0001},
        // minus (-)
        new int[]{0x0000, 0x0000, 0x0000, 0x1111, 0x0000, 0x0000, 0x0000},
        // plus (+)
        new int[]{0x0000, 0x0010, 0x0010, 0x1111, 0x0010, 0x0010, 0x0000}
    };

    /**
     * Returns the lowest free index, or -1 when all slots are busy.
     */
    private int findFreeSlot() {
        for (int i = 0; i < slotCount; i++) {
            if (slotDigits[i] == null) return i;
        }
        return -1;
    }

    /**
     * Only the digit arrays are cleared; the other fields keep stale values until addSlot
     * overwrites them.
     */
    public final void clearAll() {
        for (int i = 0; i < slotCount; i++) {
            slotDigits[i] = null;
        }
    }

    /**
     * Each popup moves 1 pixel per paint call in a random direction and lasts 1000 units of
     * GameView.timeNow(). It returns the slot, or -1 when every slot is in use.
     */
    public final int spawn(int value, int x, int y, int size, int color) {
        int dir = randomDirection();
        return addSlot(value, x, y, size, color, dir, 1, 1000);
    }

    /**
     * Results 1 to 7 map to the direction codes shown; any other result moves straight up (16).
     */
    private static int randomDirection() {
        switch (MathUtil.randomBelow(9)) {
            case 1: return 20;  // DIR_UP | DIR_LEFT
            case 2: return 24;  // DIR_UP | DIR_RIGHT
            case 3: return 4;   // DIR_LEFT
            case 4: return 8;   // DIR_RIGHT
            case 5: return 32;  // DIR_DOWN
            case 6: return 36;  // DIR_DOWN | DIR_LEFT
            case 7: return 40;  // DIR_DOWN | DIR_RIGHT
            default: return 16;
        }
    }

    /**
     * Each column is one hex nibble of the row value, with column 0 the highest. For example, a
     * row of 0x1001 fills columns 0 and 3. Columns past 3 are always empty.
     */
    private static boolean hasCell(int digitIdx, int row, int col) {
        if (col > 3) return false;
        int bits = 0;
        int pattern = digitPatterns[digitIdx][row];
        switch (col) {
            case 0: bits = pattern & 0xF000; break;
            case 1: bits = pattern & 0x0F00; break;
            case 2: bits = pattern & 0x00F0; break;
            case 3: bits = pattern & 0x000F; break;
        }
        return bits != 0;
    }

    /**
     * Fills the first free slot with the value's digits, sign, position, size, colour, motion and
     * start time; if no slot is free it returns -1 and the value is dropped.
     */
    private int addSlot(int value, int x, int y, int size, int color,
                        int direction, int speed, int lifetime) {
        int slot = findFreeSlot();
        if (slot < 0) return -1;

        if (value < 0) {
            slotPlus[slot] = false;
        } else {
            slotPlus[slot] = true;
        }

        slotGrid[slot] = true;
        // The sign is stored apart in slotPlus, so only the magnitude is split into digits.
        slotDigits[slot] = toDigits(MathUtil.abs(value));
        slotSize[slot] = size;
        slotDirection[slot] = direction;
        slotX[slot] = x;
        slotY[slot] = y;
        slotColor[slot] = color;
        slotSpeed[slot] = speed;
        slotLifetime[slot] = lifetime;
        slotStartTime[slot] = GameView.timeNow();

        return slot;
    }

    /**
     * Splits the decimal text of the number into its digits; for example, 305 gives {3, 0, 5}.
     */
    private static int[] toDigits(int number) {
        String s = new StringBuffer().append(number).toString();
        int[] digits = new int[s.length()];
        for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            digits[i] = Integer.parseInt(c);
        }
        return digits;
    }

    /**
     * A glyph takes 4 cells plus one cell of gap, so a size of 2 gives a step of 10 pixels.
     */
    private int getSlotWidth(int slot) {
        return slotSize[slot] * 5;
    }

    /**
     * Moves the slot by its speed along the axes its direction code names. An unlisted code leaves
     * it where it is.
     */
    private void moveSlot(int slot) {
        switch (slotDirection[slot]) {
            case 16: // DIR_UP
                slotY[slot] -= slotSpeed[slot];
                break;
            case 32: // DIR_DOWN
                slotY[slot] += slotSpeed[slot];
                break;
            case 4: // DIR_LEFT
                slotX[slot] -= slotSpeed[slot];
                break;
            case 8: // DIR_RIGHT
                slotX[slot] += slotSpeed[slot];
                break;
            case 20: // DIR_UP | DIR_LEFT
                slotX[slot] -= slotSpeed[slot];
                slotY[slot] -= slotSpeed[slot];
                break;
            case 36: // DIR_DOWN | DIR_LEFT
                slotX[slot] -= slotSpeed[slot];
                slotY[slot] += slotSpeed[slot];
                break;
            case 24: // DIR_UP | DIR_RIGHT
                slotX[slot] += slotSpeed[slot];
                slotY[slot] -= slotSpeed[slot];
                break;
            case 40: // DIR_DOWN | DIR_RIGHT
                slotX[slot] += slotSpeed[slot];
                slotY[slot] += slotSpeed[slot];
                break;
        }
    }

    /**
     * Draws every live slot in its colour with the clip reset to the full screen. It then frees
     * the slot if its lifetime is over, or else moves it, so motion happens once per paint call.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);

        for (int i = 0; i < slotCount; i++) {
            if (slotDigits[i] == null) continue;

            g.setColor(slotColor[i]);
            int digitWidth = getSlotWidth(i);

            if (slotGrid[i]) {
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 7; row++) {
                        // Pattern rows 11 and 10 hold the plus and minus glyphs, so the sign is
                        // looked up like a digit.
                        int pattern = slotPlus[i] ? 11 : 10;  // plus : minus
                        if (hasCell(pattern, row, col)) {
                            g.fillRect(
                                slotX[i] + col * slotSize[i],
                                slotY[i] + row * slotSize[i],
                                slotSize[i],
                                slotSize[i]);
                        }
                    }
                }
            }

            // Digits start one glyph step to the right of the sign. With size 2, digit index 1
            // starts at x + 10 + 10 = x + 20.
            for (int d = 0; d < slotDigits[i].length; d++) {
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 7; row++) {
                        if (hasCell(slotDigits[i][d], row, col)) {
                            g.fillRect(
                                slotX[i] + col * slotSize[i] + digitWidth + d * digitWidth,
                                slotY[i] + row * slotSize[i],
                                slotSize[i],
                                slotSize[i]);
                        }
                    }
                }
            }

            // A slot is freed only here, on the first paint after its lifetime has passed.
            if (GameView.timeNow() - slotStartTime[i] >= slotLifetime[i]) {
                slotDigits[i] = null;
            } else {
                moveSlot(i);
            }
        }
    }
}
