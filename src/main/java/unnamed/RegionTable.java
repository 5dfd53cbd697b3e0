/*
 * Loads a table of named regions, each with a rectangle, a type byte and four more shorts kept in
 * parallel arrays. It then precomputes the indexes of the type-1 and type-3 regions. The collision
 * methods test a caller's rectangle against one region's rectangle. indexOfType lets a caller walk
 * matches from any start index.
 */
package unnamed;

import java.io.DataInputStream;

public final class RegionTable {
   public int count;
   public String[] names;
   public Rect[] regions;
   public byte[] types;
   public short[] lefts;
   public short[] tops;
   public short[] widths;
   public short[] heights;
   public int[] exitIndexes;
   public int[] npcIndexes;

   public RegionTable(DataInputStream stream) {

      this.readRegions(stream);
      // indexesOfType returns null rather than an empty array when no region has the type, so both
      // index fields may be null.
      this.exitIndexes = this.indexesOfType(0, (byte)1);
      this.indexesOfType(0, (byte)2);
      this.npcIndexes = this.indexesOfType(0, (byte)3);
   }

   /**
    * Returns the first index at or after start whose type matches, or -1 if there is none. Calling
    * again with the result plus one walks through all matches.
    */
   public final int indexOfType(int start, byte type) {

      for(int index = start; index < this.count; ++index) {
         if(this.types[index] == type) {
            return index;
         }
      }

      return -1;
   }

   private int countOfType(int start, byte type) {

      int found = 0;

      for(int index = start; index < this.count; ++index) {
         if(this.types[index] == type) {
            ++found;
         }
      }

      return found;
   }

   /**
    * Counts first so the array has exactly one slot per match, then fills it in a second pass in
    * ascending index order.
    */
   private int[] indexesOfType(int start, byte type) {

      int[] result = null;
      int found;
      if((found = this.countOfType(start, type)) <= 0) {
         return null;
      } else {
         result = new int[found];
         int next = 0;

         for(int index = start; index < this.count; ++index) {
            if(this.types[index] == type) {
               result[next++] = index;
            }
         }

         return result;
      }
   }

   /**
    * The region index is not range-checked, so an index outside 0 to count-1 throws.
    */
   public final boolean collidesWithRegion(int region, int x, int y, int width, int height) {

      return MathUtil.rectsOverlap(this.regions[region].x, this.regions[region].y, this.regions[region].width, this.regions[region].height, x, y, width, height);
   }

   public final boolean collidesWithRect(int region, Rect rect) {

      return MathUtil.rectsOverlap(this.regions[region].x, this.regions[region].y, this.regions[region].width, this.regions[region].height, rect.x, rect.y, rect.width, rect.height);
   }

   public final void dispose() {

      this.names = null;
      this.regions = null;
      this.lefts = null;
      this.tops = null;
      this.widths = null;
      this.heights = null;
      this.exitIndexes = null;
      this.npcIndexes = null;
   }

   /**
    * Each record is a string name, four shorts for the rectangle, a type byte, and four more
    * shorts. After a read error, entries that were not reached keep null or zero.
    */
   private void readRegions(DataInputStream stream) {

      try {
         this.count = stream.readShort();
         this.names = new String[this.count];
         this.regions = new Rect[this.count];
         this.types = new byte[this.count];
         this.lefts = new short[this.count];
         this.tops = new short[this.count];
         this.widths = new short[this.count];
         this.heights = new short[this.count];

         for(int index = 0; index < this.count; ++index) {
            this.names[index] = DataUtils.readString(stream);
            this.regions[index] = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
            this.types[index] = stream.readByte();
            this.lefts[index] = stream.readShort();
            this.tops[index] = stream.readShort();
            this.widths[index] = stream.readShort();
            this.heights[index] = stream.readShort();
         }
      } catch (Exception e) {
         ;
      }

   }
}
