/*
 * Reads a short count followed by that many rectangles of four shorts each (x, y, width, height).
 * After a read error, count keeps the value read and the unread entries stay null. clear() drops
 * the array but leaves count unchanged.
 */
package unnamed;

import java.io.DataInputStream;

public final class RectList {
   public int count;
   public Rect[] rects;

   public RectList(DataInputStream stream) {

      this.readRects(stream);
   }

   public final void clear() {

      this.rects = null;
   }

   private void readRects(DataInputStream stream) {

      try {
         this.count = stream.readShort();
         this.rects = new Rect[this.count];

         for(int index = 0; index < this.count; ++index) {
            this.rects[index] = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         }
      } catch (Exception e) {
         ;
      }

   }
}
