/*
 * Reads one frame record: a name string that is discarded, the bounds rectangle, a second
 * rectangle read only to advance the stream, and then a SpriteSet. The three-argument constructor
 * passes an id substitution on to the SpriteSet. A read error leaves later fields null. dispose()
 * calls sprites.dispose(), so it needs sprites to be set.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteFrame {
   public Rect bounds;
   public SpriteSet sprites;

   public SpriteFrame(DataInputStream stream) {

      try {
         DataUtils.readString(stream);
         this.bounds = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         this.sprites = new SpriteSet(stream);
      } catch (Exception e) {
         ;
      }

   }

   public SpriteFrame(DataInputStream stream, int fromId, int toId) {

      try {
         DataUtils.readString(stream);
         this.bounds = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         this.sprites = new SpriteSet(stream, fromId, toId);
      } catch (Exception e) {
         ;
      }

   }

   public final void dispose() {

      this.bounds = null;
      this.sprites.dispose();
      this.sprites = null;
   }
}
