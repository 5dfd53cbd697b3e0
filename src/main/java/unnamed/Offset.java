package unnamed;

public final class Offset {
   public int x;
   public int y;

   /**
    * Fields stay public and mutable, so callers may change coordinates afterward.
    */
   public static final Offset create(int x, int y) {

      Offset offset = new Offset();
      offset.x = x;
      offset.y = y;
      return offset;
   }
}
