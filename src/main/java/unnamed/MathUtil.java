/*
 * Static integer helpers: bounded random numbers from one shared Random, min, max and abs, a
 * scaled division that tolerates a zero divisor, and rectangle and point hit tests whose edges
 * count as inside. SIN_TABLE is a 91-entry short table filled once when the class loads.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
  private static final Random RANDOM = new Random();
  /**
   * The entries rise without ever decreasing, from 0 at index 0 to 256 at index 90.
   */
  public static short[] SIN_TABLE = new short[91];

  static {
    SIN_TABLE[0] = 0;
    SIN_TABLE[1] = 4;
    SIN_TABLE[2] = 8;
    SIN_TABLE[3] = 13;
    SIN_TABLE[4] = 17;
    SIN_TABLE[5] = 22;
    SIN_TABLE[6] = 26;
    SIN_TABLE[7] = 31;
    SIN_TABLE[8] = 35;
    SIN_TABLE[9] = 40;
    SIN_TABLE[10] = 44;
    SIN_TABLE[11] = 48;
    SIN_TABLE[12] = 53;
    SIN_TABLE[13] = 57;
    SIN_TABLE[14] = 61;
    SIN_TABLE[15] = 66;
    SIN_TABLE[16] = 70;
    SIN_TABLE[17] = 74;
    SIN_TABLE[18] = 79;
    SIN_TABLE[19] = 83;
    SIN_TABLE[20] = 87;
    SIN_TABLE[21] = 91;
    SIN_TABLE[22] = 95;
    SIN_TABLE[23] = 100;
    SIN_TABLE[24] = 104;
    SIN_TABLE[25] = 108;
    SIN_TABLE[26] = 112;
    SIN_TABLE[27] = 116;
    SIN_TABLE[28] = 120;
    SIN_TABLE[29] = 124;
    SIN_TABLE[30] = 127;
    SIN_TABLE[31] = 131;
    SIN_TABLE[32] = 135;
    SIN_TABLE[33] = 139;
    SIN_TABLE[34] = 143;
    SIN_TABLE[35] = 146;
    SIN_TABLE[36] = 150;
    SIN_TABLE[37] = 154;
    SIN_TABLE[38] = 157;
    SIN_TABLE[39] = 161;
    SIN_TABLE[40] = 164;
    SIN_TABLE[41] = 167;
    SIN_TABLE[42] = 171;
    SIN_TABLE[43] = 174;
    SIN_TABLE[44] = 177;
    SIN_TABLE[45] = 181;
    SIN_TABLE[46] = 184;
    SIN_TABLE[47] = 187;
    SIN_TABLE[48] = 190;
    SIN_TABLE[49] = 193;
    SIN_TABLE[50] = 196;
    SIN_TABLE[51] = 198;
    SIN_TABLE[52] = 201;
    SIN_TABLE[53] = 204;
    SIN_TABLE[54] = 207;
    SIN_TABLE[55] = 209;
    SIN_TABLE[56] = 212;
    SIN_TABLE[57] = 214;
    SIN_TABLE[58] = 217;
    SIN_TABLE[59] = 219;
    SIN_TABLE[60] = 221;
    SIN_TABLE[61] = 223;
    SIN_TABLE[62] = 226;
    SIN_TABLE[63] = 228;
    SIN_TABLE[64] = 230;
    SIN_TABLE[65] = 232;
    SIN_TABLE[66] = 233;
    SIN_TABLE[67] = 235;
    SIN_TABLE[68] = 237;
    SIN_TABLE[69] = 238;
    SIN_TABLE[70] = 240;
    SIN_TABLE[71] = 242;
    SIN_TABLE[72] = 243;
    SIN_TABLE[73] = 244;
    SIN_TABLE[74] = 246;
    SIN_TABLE[75] = 247;
    SIN_TABLE[76] = 248;
    SIN_TABLE[77] = 249;
    SIN_TABLE[78] = 250;
    SIN_TABLE[79] = 251;
    SIN_TABLE[80] = 252;
    SIN_TABLE[81] = 252;
    SIN_TABLE[82] = 253;
    SIN_TABLE[83] = 254;
    SIN_TABLE[84] = 254;
    SIN_TABLE[85] = 255;
    SIN_TABLE[86] = 255;
    SIN_TABLE[87] = 255;
    SIN_TABLE[88] = 255;
    SIN_TABLE[89] = 255;
    SIN_TABLE[90] = 256;
  }

  public static final int scaleDiv(int val, int divisor, int mul, int scale) { // (val * mul) / divisor at fixed-point precision scale
    // A zero divisor returns 0 instead of throwing.
    if (divisor == 0) {
      return 0;
    }
    int res;
    // Multiplies by scale before dividing, then divides the result by scale again. With val 7,
    // divisor 2, mul 3 and scale 10: 3 * 7 * 10 / 2 = 105, and 105 / 10 = 10.
    res = mul * val * scale / divisor;
    return res / scale;
  }

  private static int nextRandom() { // signed random int
    return RANDOM.nextInt();
  }

  /**
   * upper must be positive, because % by 0 throws.
   */
  public static final int randomBelow(int upper) { // random int in [0, upper)
    return abs(nextRandom()) % upper;
  }

  public static final int randomRange(int min, int max) { // random int in [min, max]
    // An empty or reversed range returns min. The range 3 to 5 calls randomBelow(3) and adds 3,
    // giving 3, 4 or 5.
    if (max <= min) {
      return min;
    }
    return randomBelow(max - min + 1) + min;
  }

  public static final int max(int a, int b) {
    if (a > b) {
      return a;
    }
    return b;
  }

  public static final int min(int a, int b) {
    if (a > b) {
      return b;
    }
    return a;
  }

  public static final int abs(int v) { // absolute value
    if (v >= 0) {
      return v;
    }
    return -v;
  }

  /**
   * All four tests are strict, so rectangles that only share an edge count as overlapping.
   * (0,0,10,10) and (10,0,5,5) return true.
   */
  public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    if (x1 + w1 < x2) {
      return false;
    }
    if (x1 > x2 + w2) {
      return false;
    }
    if (y1 + h1 < y2) {
      return false;
    }
    if (y1 > y2 + h2) {
      return false;
    }
    return true;
  }

  /**
   * Accepts px from r.x - 1 through r.x + r.width, and the same span for py. For r.x 10 and width
   * 20, px 9 through 30 pass.
   */
  public static final boolean pointInRect(int px, int py, Rect r) { // point hit test against a rect
    if (px + 1 < r.x) {
      return false;
    }
    if (px > r.x + r.width) {
      return false;
    }
    if (py + 1 < r.y) {
      return false;
    }
    if (py > r.y + r.height) {
      return false;
    }
    return true;
  }
}
