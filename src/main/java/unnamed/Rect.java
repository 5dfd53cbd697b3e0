/*
 * A mutable rectangle given by its top-left corner and size, with helpers to duplicate one and
 * intersect two.
 */
package unnamed;

public final class Rect {
   public int x;
   public int y;
   public int width;
   public int height;

   public Rect() {

      this.height = 0;
      this.width = 0;
      this.y = 0;
      this.x = 0;
   }

   public Rect(int x, int y, int width, int height) {

      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public static final Rect copy(Rect source) {

      return new Rect(source.x, source.y, source.width, source.height);
   }

   /**
    * Returns null when MathUtil.rectsOverlap reports no overlap, and otherwise the shared area.
    * For example, (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
    */
   public static final Rect intersect(Rect first, Rect second) {

      Rect result = null;
      if(MathUtil.rectsOverlap(first.x, first.y, first.width, first.height, second.x, second.y, second.width, second.height)) {
         int left = MathUtil.max(first.x, second.x);
         int top = MathUtil.max(first.y, second.y);
         int width = MathUtil.min(first.x + first.width, second.x + second.width) - left;
         int height = MathUtil.min(first.y + first.height, second.y + second.height) - top;
         result = new Rect(left, top, width, height);
      }

      return result;
   }
}
