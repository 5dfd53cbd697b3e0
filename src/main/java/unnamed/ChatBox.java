/*
 * Loads chat texts from resources named "/Chats/<id>" into a Hashtable keyed by Integer. show()
 * picks one, wraps its text to the box width with the small font and stores the layout. paint()
 * then draws a full-width box with visibleLines lines starting at scrollOffset, plus a name label
 * above it when MainCanvas.speakerName is set. advanceScroll() pages forward and reports when the
 * text has run out. Sprite 59 is loaded in the constructor and unloaded in release(); its frames 0
 * to 3 are the corners. load() must run for an id before show() uses it, and show() before
 * paint().
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ChatBox {
   public Hashtable chats;
   /**
    * Starts at -1 so the first show() with any other id takes the layout branch.
    */
   public int currentChatId = -1;
   public ChatMessage chat;
   public String[] lines;
   public int textX;
   public int baseY;
   public int textWidth;
   public int visibleLines;
   public int scrollOffset;
   public int color;
   public int lineCount;

   public ChatBox() {

      GraphicsUtil.load(59);
      this.chats = new Hashtable();
      this.lines = null;
      this.chat = null;
   }

   public final void release() {

      GraphicsUtil.unload(59);
      this.chats.clear();
      this.chats = null;
      this.lines = null;
      this.chat = null;
   }

   public final void load(int chatId) {

      String path = new StringBuffer("/Chats/").append(chatId).toString();
      DataInputStream stream = DataUtils.openStream(path);

      try {
         // A missing or unreadable resource ends up in the empty catch and leaves no entry for the
         // id; closeStream still runs afterwards.
         this.chats.put(new Integer(chatId), new ChatMessage(DataUtils.readString(stream)));
      } catch (Exception e) {
         ;
      }
      DataUtils.closeStream(stream);

   }

   public final void unload(int chatId) {

      this.chats.remove(new Integer(chatId));
   }

   public final ChatMessage getChat(int chatId) {

      return (ChatMessage)this.chats.get(new Integer(chatId));
   }

   /**
    * Showing the chat that is already current only rewinds to the first page. The new position,
    * width, line count and color arguments are ignored in that case, and the earlier wrapping is
    * kept.
    */
   public final void show(int chatId, int left, int top, int boxWidth, int visibleLines, int textColor) {

      if(this.currentChatId == chatId) {
         this.scrollOffset = 0;
      } else {
         this.currentChatId = chatId;
         // If load() was never called for this id, chat is null and reading chat.text below throws
         // a NullPointerException.
         this.chat = this.getChat(chatId);
         Rect corner = GraphicsUtil.getFrameRect(59, 0);
         this.textX = left + corner.width;
         this.baseY = top;
         // Leaves room for one corner frame on each side; for example, a 176-pixel box with
         // 6-pixel corners gives 164 pixels for text.
         this.textWidth = boxWidth - (corner.width << 1);
         this.visibleLines = visibleLines;
         this.color = textColor;
         this.scrollOffset = 0;
         this.lines = DataUtils.wrapText(LevelLayout.smallFont, this.chat.text, this.textWidth);
         this.lineCount = this.lines.length;
      }
   }

   /**
    * Pages by whole boxfuls. With 3 visible lines and 7 wrapped lines, successive calls give
    * offsets 3 (false), 6 (false) and 9 (true).
    */
   public final boolean advanceScroll() {

      this.scrollOffset += this.visibleLines;
      return this.scrollOffset >= this.lineCount;
   }

   public final void paint(Graphics graphics) {

      graphics.setFont(LevelLayout.smallFont);
      graphics.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
      // The name label sits directly above the text box and is fontHeight + 2 high. Its width is
      // the name's pixel width plus two corner widths.
      if(MainCanvas.speakerName != null) {
         Rect corner = GraphicsUtil.getFrameRect(59, 0);
         int labelWidth = LevelLayout.smallFont.stringWidth(MainCanvas.speakerName) + (corner.width << 1);
         GraphicsUtil.drawBox(graphics, 0, this.baseY - LevelLayout.fontHeight - 2, labelWidth, LevelLayout.fontHeight + 2, 0, true);
         GraphicsUtil.drawBox(graphics, 0, this.baseY - LevelLayout.fontHeight - 2, labelWidth, LevelLayout.fontHeight + 2, 16776960, false);
         GraphicsUtil.drawFrame(graphics, 59, 0, 0, this.baseY - LevelLayout.fontHeight - 2, 0);
         GraphicsUtil.drawFrame(graphics, 59, 1, labelWidth, this.baseY - LevelLayout.fontHeight - 2, Graphics.RIGHT | Graphics.TOP);
         GraphicsUtil.drawFrame(graphics, 59, 2, 0, this.baseY - 2, Graphics.LEFT | Graphics.BOTTOM);
         GraphicsUtil.drawFrame(graphics, 59, 3, labelWidth, this.baseY - 2, Graphics.RIGHT | Graphics.BOTTOM);
         graphics.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
         graphics.setColor(16776960);
         graphics.drawString(MainCanvas.speakerName, this.textX, this.baseY - LevelLayout.fontHeight - 1, 0);
      }

      // The text box spans the full screen width and starts 2 pixels above baseY. Its bottom
      // corners are anchored to the screen's bottom edge rather than to the box's computed height.
      GraphicsUtil.drawBox(graphics, 0, this.baseY - 2, LevelLayout.screenWidth, this.visibleLines * LevelLayout.fontHeight + 2, 0, true);
      graphics.setColor(16776960);
      graphics.drawRect(0, this.baseY - 2, LevelLayout.screenWidth, this.visibleLines * LevelLayout.fontHeight + 2);
      GraphicsUtil.drawFrame(graphics, 59, 0, 0, this.baseY - 2, 0);
      GraphicsUtil.drawFrame(graphics, 59, 1, LevelLayout.screenWidth, this.baseY - 2, Graphics.RIGHT | Graphics.TOP);
      GraphicsUtil.drawFrame(graphics, 59, 2, 0, LevelLayout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      GraphicsUtil.drawFrame(graphics, 59, 3, LevelLayout.screenWidth, LevelLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
      graphics.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
      graphics.setColor(this.color);
      int lineY = this.baseY;

      for(int line = 0; line < this.visibleLines; ++line) {
         // On the last page, rows past the end of the wrapped text are left blank, but lineY still
         // advances for them.
         if(line + this.scrollOffset < this.lineCount) {
            graphics.drawString(this.lines[line + this.scrollOffset], this.textX, lineY - 1, 0);
         }

         lineY += LevelLayout.fontHeight;
      }

   }
}
