/*
 * Paints a full-screen panel: a black background, panel frame 8 centred, badge frame 0 placed by
 * the panel frame chosen by the level, and the map name centred at the top in white. setLevel()
 * must run before paint() because paint() reads iconBounds and the offsets. The constructor loads
 * both sprites and release() unloads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusBar {
   public int level;
   public int offsetX;
   public int offsetY;
   public Rect iconBounds;

   public StatusBar() {

      GraphicsUtil.load(LevelLayout.badgeSprite);
      GraphicsUtil.load(LevelLayout.panelSprite);
   }

   public final void setLevel(int level) {

      // Level 10 uses frame 7; every other value is used directly as the panel frame index.
      if(level == 10) {
         this.level = 7;
      } else {
         this.level = level;
      }

      this.iconBounds = GraphicsUtil.getFrameRect(LevelLayout.panelSprite, this.level);
      Rect panel = GraphicsUtil.getFrameRect(LevelLayout.panelSprite, 8);
      // Subtraction binds tighter than the shift, so this is (screenWidth - panel.width) / 2; for
      // example, 240 and 200 give 20.
      this.offsetX = LevelLayout.screenWidth - panel.width >> 1;
      this.offsetY = LevelLayout.screenHeight - panel.height >> 1;
   }

   public final void release() {

      GraphicsUtil.unload(LevelLayout.badgeSprite);
      GraphicsUtil.unload(LevelLayout.panelSprite);
      this.iconBounds = null;
   }

   public final void paint(Graphics graphics) {

      GraphicsUtil.drawBox(graphics, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0, true);
      GraphicsUtil.drawFrame(graphics, LevelLayout.panelSprite, 8, this.offsetX, this.offsetY, 0);
      // The chosen level frame's x and y serve as the badge position inside the panel, not as a
      // drawn image.
      GraphicsUtil.drawFrame(graphics, LevelLayout.badgeSprite, 0, this.offsetX + this.iconBounds.x, this.offsetY + this.iconBounds.y, 0);
      graphics.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
      graphics.setColor(16777215);
      graphics.setFont(LevelLayout.smallFont);
      graphics.drawString(MainCanvas.instance.mapView.mapName, LevelLayout.halfScreenWidth, 0, Graphics.HCENTER | Graphics.TOP);
   }
}
