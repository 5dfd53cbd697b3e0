/*
 * A list of sprite placements read from a stream, stored as parallel arrays: sprite id, frame
 * index, two more bytes, x and y. Construction reads the entries, loads each referenced sprite,
 * then computes a bounding rectangle from the frame sizes. dispose() unloads once per entry,
 * matching those loads one to one. Three draw methods differ in culling and shifting: draw()
 * shifts by an offset without culling, drawClipped() culls against a view and draws relative to
 * it, and drawClippedAt() culls against a separate rectangle but shifts by the given offset.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSet {
   public byte[] spriteIds;
   public byte[] frameIndexes;
   public byte[] flags;
   public byte[] extras;
   public short[] xs;
   public short[] ys;
   public Rect bounds;
   public int count;

   public SpriteSet(DataInputStream stream) {

      this.readSprites(stream);
      this.acquireSprites();
      this.computeBounds();
   }

   public SpriteSet(DataInputStream stream, int fromId, int toId) {

      this.readSpritesReplaced(stream, fromId, toId);
      this.acquireSprites();
      this.computeBounds();
   }

   /**
    * Culling compares world positions with the view rectangle, and the drawn position subtracts
    * the view origin. A sprite at (300,40) with the view at (240,0) is drawn at (60,40).
    */
   public final void drawClipped(Graphics graphics, int viewX, int viewY, int viewWidth, int viewHeight) {

      Rect frame = null;

      for(int index = 0; index < this.count; ++index) {
         frame = GraphicsUtil.getFrameRect(this.spriteIds[index], this.frameIndexes[index]);
         if(MathUtil.rectsOverlap(viewX, viewY, viewWidth, viewHeight, this.xs[index], this.ys[index], frame.width, frame.height)) {
            GraphicsUtil.drawAnchored(graphics, this.spriteIds[index], this.frameIndexes[index], this.xs[index] - viewX, this.ys[index] - viewY, frame.width, frame.height, 0);
         }
      }

   }

   public final void draw(Graphics graphics, int offsetX, int offsetY) {

      Rect frame = null;

      for(int index = 0; index < this.count; ++index) {
         frame = GraphicsUtil.getFrameRect(this.spriteIds[index], this.frameIndexes[index]);
         GraphicsUtil.drawAnchored(graphics, this.spriteIds[index], this.frameIndexes[index], this.xs[index] + offsetX, this.ys[index] + offsetY, frame.width, frame.height, 0);
      }

   }

   /**
    * The cull rectangle is independent of the offset, so a sprite is drawn only if its world
    * position overlaps the clip. It is then placed at its position minus the offset.
    */
   public final void drawClippedAt(Graphics graphics, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight) {

      Rect frame = null;

      for(int index = 0; index < this.count; ++index) {
         frame = GraphicsUtil.getFrameRect(this.spriteIds[index], this.frameIndexes[index]);
         if(MathUtil.rectsOverlap(clipX, clipY, clipWidth, clipHeight, this.xs[index], this.ys[index], frame.width, frame.height)) {
            GraphicsUtil.drawAnchored(graphics, this.spriteIds[index], this.frameIndexes[index], this.xs[index] - offsetX, this.ys[index] - offsetY, frame.width, frame.height, 0);
         }
      }

   }

   /**
    * Loads once per entry, so a sprite used by several entries is loaded several times;
    * releaseSprites unloads the same number of times.
    */
   private void acquireSprites() {

      for(int index = 0; index < this.count; ++index) {
         GraphicsUtil.load(this.spriteIds[index]);
      }

   }

   private void releaseSprites() {

      for(int index = 0; index < this.count; ++index) {
         GraphicsUtil.unload(this.spriteIds[index]);
      }

   }

   /**
    * Example: entries at (10,5) with a 16x16 frame and at (40,0) with an 8x24 frame. The first
    * gives (10,5,26,21), where the last two values are edges. The second moves y to 0 and the
    * edges to 48 and 24. Subtracting the origin gives (10,0,38,24). With no entries the result is
    * a zero rectangle.
    */
   private void computeBounds() {

      this.bounds = null;
      Rect frame = null;

      for(int index = 0; index < this.count; ++index) {
         frame = GraphicsUtil.getFrameRect(this.spriteIds[index], this.frameIndexes[index]);
         if(this.bounds == null) {
            this.bounds = new Rect(this.xs[index], this.ys[index], this.xs[index] + frame.width, this.ys[index] + frame.height);
         } else {
            if(this.xs[index] < this.bounds.x) {
               this.bounds.x = this.xs[index];
            }

            if(this.ys[index] < this.bounds.y) {
               this.bounds.y = this.ys[index];
            }

            // width and height hold the right and bottom edges until the loop ends
            int edge;
            if((edge = this.xs[index] + frame.width) > this.bounds.width) {
               this.bounds.width = edge;
            }

            if((edge = this.ys[index] + frame.height) > this.bounds.height) {
               this.bounds.height = edge;
            }
         }
      }

      if(this.bounds == null) {
         this.bounds = new Rect();
      } else {
         this.bounds.width -= this.bounds.x;
         this.bounds.height -= this.bounds.y;
      }
   }

   public final void dispose() {

      this.releaseSprites();
      this.spriteIds = null;
      this.frameIndexes = null;
      this.flags = null;
      this.extras = null;
      this.xs = null;
      this.ys = null;
      this.bounds = null;
   }

   /**
    * Each entry is 8 bytes: id, frame, flags, extras, one skipped byte, then x and y as shorts.
    * Byte fields are signed, so ids above 127 read as negative. After a read error, the remaining
    * entries stay zero.
    */
   private void readSprites(DataInputStream stream) {

      try {
         this.count = stream.readShort();
         this.spriteIds = new byte[this.count];
         this.frameIndexes = new byte[this.count];
         this.flags = new byte[this.count];
         this.extras = new byte[this.count];
         this.xs = new short[this.count];
         this.ys = new short[this.count];

         for(int index = 0; index < this.count; ++index) {
            this.spriteIds[index] = stream.readByte();
            this.frameIndexes[index] = stream.readByte();
            this.flags[index] = stream.readByte();
            this.extras[index] = stream.readByte();
            stream.readByte();
            this.xs[index] = stream.readShort();
            this.ys[index] = stream.readShort();
         }
      } catch (Exception e) {
         ;
      }

   }

   private void readSpritesReplaced(DataInputStream stream, int fromId, int toId) {

      try {
         this.count = stream.readShort();
         this.spriteIds = new byte[this.count];
         this.frameIndexes = new byte[this.count];
         this.flags = new byte[this.count];
         this.extras = new byte[this.count];
         this.xs = new short[this.count];
         this.ys = new short[this.count];

         for(int index = 0; index < this.count; ++index) {
            this.spriteIds[index] = stream.readByte();
            // Every entry whose signed id equals fromId gets toId cast to a byte. The swap happens
            // before acquireSprites, so the replacement sprite is the one that gets loaded.
            if(this.spriteIds[index] == fromId) {
               this.spriteIds[index] = (byte)toId;
            }

            this.frameIndexes[index] = stream.readByte();
            this.flags[index] = stream.readByte();
            this.extras[index] = stream.readByte();
            stream.readByte();
            this.xs[index] = stream.readShort();
            this.ys[index] = stream.readShort();
         }
      } catch (Exception e) {
         ;
      }

   }
}
