/*
 * A fixed-size table holding an optional Rect and Offset for each slot. Size 0 leaves both arrays
 * null. The getters return null for an out-of-range slot, an unset slot, or after clear(). The
 * setters do no checks: they need a slot inside the size and arrays that are still allocated.
 */
package unnamed;

public final class SlotTable {
   private Rect[] rects;
   private Offset[] offsets;
   private int size;

   public SlotTable(int size) {

      this.size = size;
      if(size == 0) {
         this.rects = null;
         this.offsets = null;
      } else {
         this.rects = new Rect[size];
         this.offsets = new Offset[size];
      }

   }

   public final void clear() {

      int index;
      if(this.rects != null) {
         for(index = 0; index < this.rects.length; ++index) {
            this.rects[index] = null;
         }
      }

      // size is kept, so after clear() the getters pass their range check and return null through
      // the array test.
      this.rects = null;
      if(this.offsets != null) {
         for(index = 0; index < this.offsets.length; ++index) {
            this.offsets[index] = null;
         }
      }

      this.offsets = null;
   }

   public final void setRect(int slot, int x, int y, int width, int height) {

      if(this.rects[slot] != null) {
         this.rects[slot] = null;
      }

      this.rects[slot] = new Rect(x, y, width, height);
   }

   public final void setOffset(int slot, int x, int y) {

      if(this.offsets[slot] != null) {
         this.offsets[slot] = null;
      }

      this.offsets[slot] = Offset.create(x, y);
   }

   public final Rect getRect(int slot) {

      if(slot >= 0 && slot < this.size) {
         // The range check is against size, which equals the array length while the arrays exist.
         return this.rects == null?null:this.rects[slot];
      } else {
         return null;
      }
   }

   public final Offset getOffset(int slot) {

      if(slot >= 0 && slot < this.size) {
         return this.offsets == null?null:this.offsets[slot];
      } else {
         return null;
      }
   }
}
