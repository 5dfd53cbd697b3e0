/*
 * Slides a selection icon between a lowered position, where half of its height shows, and a raised
 * position at topY, where the player can cycle through itemCount entries. State 1 rises and state
 * 3 lowers. paint() moves the icon speed pixels per call and then switches to state 2 or state 0
 * when the icon arrives. Frame 5 of the cursor sprite is drawn as the base, and the frame matching
 * the selected index is drawn on top at that frame's own offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor {
   public Rect icon;
   public int posX;
   public int posY;
   public int state;
   public int topY;
   public int speed = 2;
   public int itemCount = 5;
   public int selected;

   public Cursor() {

      GraphicsUtil.load(LevelLayout.cursorSprite);
      this.icon = GraphicsUtil.getFrameRect(LevelLayout.cursorSprite, 5);
      this.posX = 0;
      this.posY = LevelLayout.screenHeight - (this.icon.height >> 1);
      this.state = 0;
      this.topY = LevelLayout.screenHeight - this.icon.height;
      this.selected = 0;
   }

   public final void release() {

      this.icon = null;
      GraphicsUtil.unload(LevelLayout.cursorSprite);
   }

   /**
    * Both 0 and 1 snap the icon to the lowered position, so a rise always starts from the bottom.
    * State 3 keeps the current posY, and unknown states change only the state field.
    */
   public final void setState(byte state) {

      this.state = state;
      switch(state) {
      case 0:
      case 1:
         this.posY = LevelLayout.screenHeight - (this.icon.height >> 1);
         return;
      case 2:
         this.posY = this.topY;
         return;
      default:
      }
   }

   /**
    * Works only while raised and wraps at both ends; with 5 items, moving backward from 0 gives 4.
    */
   public final void moveSelection(boolean backward) {

      if(this.state != 2) {
         return;
      } else {
         if(backward) {
            --this.selected;
            if(this.selected < 0) {
               this.selected = this.itemCount - 1;
            }
         } else {
            ++this.selected;
            if(this.selected >= this.itemCount) {
               this.selected = 0;
            }
         }

      }
   }

   public final void paint(Graphics graphics) {

      Offset offset = null;
      switch(this.state) {
      case 1:
         // The movement is tied to paint calls, and setState(2) snaps any overshoot back to
         // exactly topY.
         this.posY -= this.speed;
         if(this.posY <= this.topY) {
            this.setState((byte)2);
         }
         break;
      case 3:
         this.posY += this.speed;
         if(this.posY >= LevelLayout.screenHeight - (this.icon.height >> 1)) {
            this.setState((byte)0);
         }
      }

      GraphicsUtil.drawFrame(graphics, LevelLayout.cursorSprite, 5, this.posX, this.posY, 0);
      offset = GraphicsUtil.getFrameInfo(LevelLayout.cursorSprite, this.selected);
      GraphicsUtil.drawFrame(graphics, LevelLayout.cursorSprite, this.selected, offset.x, this.posY + offset.y, 0);
   }
}
