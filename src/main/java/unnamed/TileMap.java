/*
 * Loads a tile map and its layers from a resource stream and shows it through an off-screen image
 * one tile larger than the screen in each direction, used as a ring buffer. readMapData fills the
 * tile arrays and five layer objects. The constructors then size the buffer, and renderView draws
 * the whole buffer from a chosen top-left tile. startScroll sets a target and a per-axis velocity,
 * and each paint calls updateScroll, which moves one step per axis through scrollBy. scrollBy
 * draws only the tile row or column entering the view and moves bufferX/bufferY instead of copying
 * pixels. paint draws the buffer four times so its wrapped parts line up, then draws the three
 * sprite layers on top.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  // tile data
  public Role[] npcs;
  public String mapPath;
  public String mapName;
  public int mapPixelWidth;
  public int mapId;
  public int mapPixelHeight;
  /**
   * One entry per tile in row-major order (index row * tileCols + col). Each entry is also passed
   * as an image id to GraphicsUtil. A tile with a negative id keeps flag, attribute and blocked
   * values of 0.
   */
  public byte[] tileIds;
  public byte[] tileFlags;
  public byte[] tileAttrs;
  public byte[] tileBlocked;
  public SpriteSet layerBack;
  public SpriteSet layerMid;
  public SpriteSet layerFront;
  public RectList objectLayer;
  public RegionTable triggerLayer;
  // layout (columns, rows, screen position, cached sizes, view grid)
  public int tileCols;
  public int tileRows;
  public int scrollX;
  public int scrollY;
  /**
   * Map tile whose image sits at bufferX/bufferY in viewImage, the top-left of the buffered area.
   */
  public int viewCol;
  public int viewRow;
  public int viewPixelX;
  public int viewPixelY;
  /**
   * The screen size rounded up to whole tiles, plus one extra tile.
   */
  public int bufferWidth;
  public int bufferHeight;
  public int tileWidth;
  public int tileHeight;
  public int viewTileCols;
  public int viewTileRows;
  public Image viewImage;
  public Graphics viewGraphics;
  /**
   * Pixel position inside viewImage of the top-left buffered tile. It moves in whole-tile steps
   * and wraps around the buffer size.
   */
  public int bufferX;
  public int bufferY;
  /**
   * Sub-tile shift applied when drawing the buffer. It stays between -tileWidth (or -tileHeight)
   * and 0 while a scroll is in progress.
   */
  public int pixelOffsetX;
  public int pixelOffsetY;
  // scrolling state (camera velocity, smooth-scroll target, hint timer)
  public int scrollStep = 8;
  /**
   * Holds the first value given to setScrollStep, and -1 until then.
   */
  public int lastScrollDir = -1;
  /**
   * drawHint lowers this by 80 on each call and stops drawing once it is 0 or less.
   */
  public int hintTimer = 3000;
  public int scrollVelX = 0;
  public int scrollVelY = 0;
  /**
   * World-pixel scroll position, the screen's top-left, that updateScroll moves toward.
   */
  public int targetX;
  public int targetY;
  public boolean scrolling;

  /**
   * Reads the whole map and sizes the buffer, but builds no viewImage. renderView, reached through
   * centerOn, creates it.
   */
  public TileMap(String path, int id) { // full map load from file
    mapPath = path;
    mapId = id;
    DataInputStream in = DataUtils.openStream(path);
    readMapData(in);
    DataUtils.closeStream(in);

    // Rounds up to whole tiles. A 210-pixel screen with 16-pixel tiles gives 14 rows, a 224-pixel
    // buffer with one extra tile, and viewTileRows 15.
    int r = LevelLayout.screenHeight / tileHeight;
    if (LevelLayout.screenHeight % tileHeight != 0) {
      r++;
    }
    int c = LevelLayout.screenWidth / tileWidth;
    if (LevelLayout.screenWidth % tileWidth != 0) {
      c++;
    }

    viewPixelX = c * tileWidth;
    viewPixelY = r * tileHeight;
    bufferWidth = viewPixelX + tileWidth;
    bufferHeight = viewPixelY + tileHeight;

    viewTileCols = bufferWidth / tileWidth;
    viewTileRows = bufferHeight / tileHeight;
  }

  public TileMap() { // default constructor
    initMap();
  }

  /**
   * Stores the first value it sees. A later call repeating that value leaves scrollStep unchanged.
   * Values below 0 or above tileWidth are ignored. Values above half a tile are cut to half, and
   * smaller values rise to the next divisor of tileWidth. With tileWidth 16, 10 becomes 8, and 5
   * becomes 8 because 6 and 7 do not divide 16.
   */
  private void setScrollStep(int stepValue) {
    if (lastScrollDir == -1) {
      lastScrollDir = stepValue;
    } else {
      if (stepValue == lastScrollDir) {
        return;
      }
    }
    if (stepValue < 0 || stepValue > tileWidth) {
      return;
    }

    if (stepValue > tileWidth >> 1) {
      stepValue = tileWidth >> 1;
    } else {
      if (tileWidth % stepValue != 0) {
        while (tileWidth % ++stepValue != 0);
      }
    }

    scrollStep = stepValue;
    // The result is never left below 1 pixel per step.
    if (scrollStep <= 0) {
      scrollStep = 1;
    }
  }

  /**
   * The map id is the first short of /maps/init, and the path becomes "/maps/" followed by that
   * id. If the read throws, mapId and mapPath keep their previous values.
   */
  private void initMap() {
    DataInputStream in = DataUtils.openStream("/maps/init");
    try {
      mapId = in.readShort();
      mapPath = new StringBuffer("/maps/").append(mapId).toString();
    } catch (Exception ex) {
    }

    DataUtils.closeStream(in);
    in = DataUtils.openStream(mapPath);

    readMapData(in);

    DataUtils.closeStream(in);

    int rows = LevelLayout.screenHeight / tileHeight;
    if (LevelLayout.screenHeight % tileHeight != 0) {
      rows++;
    }

    int cols = LevelLayout.screenWidth / tileWidth;
    if (LevelLayout.screenWidth % tileWidth != 0) {
      cols++;
    }

    viewPixelX = cols * tileWidth;
    viewPixelY = rows * tileHeight;
    bufferWidth = viewPixelX + tileWidth;
    bufferHeight = viewPixelY + tileHeight;

    viewTileCols = bufferWidth / tileWidth;
    viewTileRows = bufferHeight / tileHeight;
    // center the view on the first type-2 region, if there is one
    int spawn = triggerLayer.indexOfType(0, (byte) 2);
    if (spawn < 0) { // none found: keep the current view cell
      scrollX = viewCol * tileWidth;
      scrollY = viewRow * tileHeight;
      pixelOffsetX = 0;
      pixelOffsetY = 0;
      return;
    }
    int spawnCol = triggerLayer.regions[spawn].x / tileWidth;
    int spawnRow = triggerLayer.regions[spawn].y / tileHeight;

    // Backs the start cell up by half the view, so the region's tile lands in the middle. Negative
    // results clamp to 0, and renderView clamps the far edge. With spawnCol 3 and viewTileCols 12:
    // 3 - 5 = -2, which becomes 0.
    int leftCol = spawnCol - (viewTileCols - 1 >> 1);
    int topRow = spawnRow - (viewTileRows - 1 >> 1);
    if (leftCol < 0) {
      leftCol = 0;
    }
    if (topRow < 0) {
      topRow = 0;
    }

    renderView(topRow, leftCol);
  }

  /**
   * Replaces npcs with one Role per entry of npcIndexes. Each role id comes from tops at that
   * index. Nothing happens when the trigger layer or its index list is null.
   */
  public final void loadNpcs() {
    if (triggerLayer == null) {
      return;
    }
    if (triggerLayer.npcIndexes == null) {
      return;
    }
    int cnt = triggerLayer.npcIndexes.length;
    npcs = new Role[cnt];
    for (int i = 0; i < cnt; i++) {
      short roleId = triggerLayer.tops[triggerLayer.npcIndexes[i]];
      npcs[i] = new Role(roleId, 0, 0, 1);
    }
  }

    // --- rendering ---
  private void loadTileImages() { // pre-load tile images used by this map
    for (int i = 0; i < tileIds.length; i++) {
      GraphicsUtil.load(tileIds[i]);
    }
  }

  private void releaseTileImages() { // drop tile images when leaving the map
    for (int i = 0; i < tileIds.length; i++) {
      GraphicsUtil.unload(tileIds[i]);
    }
  }

  /**
   * Computes the top-left cell the same way initMap does and rebuilds the buffer. It then asks
   * startScroll for the pixel of the tile in the middle of that view; startScroll ignores the
   * request while a scroll is running.
   */
  public final void centerOn(int r, int c) { // jump camera to a tile
    int topRow = r - (viewTileRows - 1 >> 1);
    int leftCol = c - (viewTileCols - 1 >> 1);
    if (topRow < 0) {
      topRow = 0;
    }
    if (leftCol < 0) {
      leftCol = 0;
    }
    renderView(topRow, leftCol);
    startScroll((leftCol + (viewTileCols - 1 >> 1)) * tileWidth, (topRow + (viewTileRows - 1 >> 1)) * tileHeight, scrollStep);
  }

  /**
   * Allocates a new buffer image on every call. The start cell is pulled back so the view ends at
   * the map's edge. With tileCols 40 and viewTileCols 12, a start column of 35 gives 35 + 11 = 46
   * > 40, so it becomes 28. Offsets and buffer origin reset to 0 before all rows are drawn.
   */
  private void renderView(int startRow, int startCol) { // build the visible tile buffer
    viewImage = Image.createImage(bufferWidth, bufferHeight);
    viewGraphics = viewImage.getGraphics();
    loadTileImages();

    viewCol = startCol;
    viewRow = startRow;
    pixelOffsetX = 0;
    pixelOffsetY = 0;

    if (viewCol + viewTileCols - 1 > tileCols) {
      viewCol = tileCols - viewTileCols;
      if (viewCol < 0) {
        viewCol = 0;
      }
    }
    if (viewRow + viewTileRows - 1 > tileRows) {
      viewRow = tileRows - viewTileRows;
      if (viewRow < 0) {
        viewRow = 0;
      }
    }

    scrollX = viewCol * tileWidth;
    scrollY = viewRow * tileHeight;
    bufferX = 0;
    bufferY = 0;

    for (int i = 0; i < viewTileRows; i++) {
      drawTileRow(bufferX, bufferY + i * tileHeight, viewRow + i, viewCol, viewTileCols);
    }
  }

  public final void release() {
    // Tile images are released before tileIds is cleared, because releaseTileImages reads tileIds.
    // Every layer object must be non-null when this runs.
    releaseTileImages();
    tileIds = null;
    tileFlags = null;
    tileAttrs = null;
    tileBlocked = null;
    layerBack.dispose();
    layerBack = null;
    layerMid.dispose();
    layerMid = null;
    layerFront.dispose();
    layerFront = null;
    objectLayer.clear();
    objectLayer = null;
    triggerLayer.dispose();
    triggerLayer = null;
    viewImage = null;
    viewGraphics = null;
    if (npcs != null) {
      for (int i = 0; i < npcs.length; i++) {
        npcs[i].release();
        npcs[i] = null;
      }
    }
    npcs = null;
  }

  private void drawTileRow(int x, int y, int row, int firstCol, int colCount) {
    // draw one tile row into the view buffer, wrapping the buffer's right edge
    if (row >= tileRows) {
      return;
    }
    // Trims the run so it ends at the map's last column.
    if (firstCol + colCount > tileCols) {
      colCount = tileCols - firstCol;
    }

    int idx = row * tileCols + firstCol;
    int curX = x;

    for (int i = 0; i < colCount; i++) {
      // When a tile would start past the buffer's right edge it continues at x 0. With bufferWidth
      // 208 and x 192, the first tile goes to 192 and the next to 0.
      if (curX >= bufferWidth) {
        curX = 0;
      }
      GraphicsUtil.drawAnchored(viewGraphics, tileIds[idx], tileFlags[idx], curX, y, tileWidth, tileHeight, 0);
      idx++;
      curX += tileWidth;
    }
  }

  private void drawTileColumn(int x, int y, int col, int firstRow, int rowCount) { // draw one tile column into the view buffer
    if (col >= tileCols) {
      return;
    }
    if (firstRow + rowCount > tileRows) {
      rowCount = tileRows - firstRow;
    }

    int idx = firstRow * tileCols + col;
    int curY = y;

    for (int i = 0; i < rowCount; i++) {
      // Wraps to the top of the buffer in the same way drawTileRow wraps to the left.
      if (curY >= bufferHeight) {
        curY = 0;
      }
      GraphicsUtil.drawAnchored(viewGraphics, tileIds[idx], tileFlags[idx], x, curY, tileWidth, tileHeight, 0);
      // Steps one full map row down in the same column.
      idx += tileCols;
      curY += tileHeight;
    }
  }

    // --- queries ---
  public final boolean isBlockedAt(int worldX, int worldY) {
    // World pixels map to a tile by integer division.
    return isBlockedTile(worldY / tileHeight, worldX / tileWidth);
  }

  private boolean isBlockedTile(int row, int col) {
    int idx = row * tileCols + col;
    // An index past the end of the array counts as blocked, for example a row at or beyond
    // tileRows. Tiles with a negative id have tileBlocked 0 and are passable.
    if (idx >= tileBlocked.length) {
      return true;
    }
    if (tileBlocked[idx] > 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns true on the first object rectangle that rectsOverlap reports, so touching edges count
   * as a hit.
   */
  public final boolean collidesWithRectList(int x, int y, int w, int h) {
    int count = objectLayer.count;
    for (int i = 0; i < count; i++) {
      if (MathUtil.rectsOverlap(x, y, w, h, objectLayer.rects[i].x, objectLayer.rects[i].y, objectLayer.rects[i].width, objectLayer.rects[i].height)) {
        return true;
      }
    }
    return false;
  }

    // --- scroll ---
  private void updateScroll() { // per-frame smooth scroll step
    boolean horizontalDone = true;
    boolean verticalDone = true;

    if (scrollVelX != 0) {
      setScrollStep(MathUtil.abs(scrollVelX));
      if (scrollVelX < 0) {
        if (scrollBy((byte) 3)) {
          horizontalDone = false;
          if (scrollX <= targetX) {
            horizontalDone = true;
            scrollVelX = 0;
          }
        } else {
          horizontalDone = true;
          scrollVelX = 0;
        }
      } else {
        if (scrollBy((byte) 4)) {
          horizontalDone = false;
          if (scrollX >= targetX) {
            horizontalDone = true;
            scrollVelX = 0;
          }
        } else {
          horizontalDone = true;
          scrollVelX = 0;
        }
      }
    }

    if (scrollVelY != 0) {
      setScrollStep(MathUtil.abs(scrollVelY));
      if (scrollVelY < 0) {
        if (scrollBy((byte) 1)) {
          verticalDone = false;
          if (scrollY <= targetY) {
            verticalDone = true;
            scrollVelY = 0;
          }
        } else {
          verticalDone = true;
          scrollVelY = 0;
        }
      } else {
        if (scrollBy((byte) 2)) {
          verticalDone = false;
          if (scrollY >= targetY) {
            verticalDone = true;
            scrollVelY = 0;
          }
        } else {
          verticalDone = true;
          scrollVelY = 0;
        }
      }
    }

    if (horizontalDone && verticalDone) {
      scrolling = false;
    }
    if (scrollVelX == 0 && scrollVelY == 0) {
      scrolling = false;
    }
  }

  /**
   * Does nothing while a scroll is running. The world target becomes a screen top-left by
   * subtracting half the screen. With target 400 and halfW 88, targetX is 312. From scrollX 300
   * with step 8, the gap of 12 is at least one step, so the velocity becomes +8. An axis already
   * within one step gets velocity 0.
   */
  public final void startScroll(int targetWorldX, int targetWorldY, int speed) { // smoothly scroll to a world position
    if (scrolling) {
      return;
    }
    int halfW = LevelLayout.halfScreenWidth;
    int halfH = LevelLayout.halfScreenHeight;
    setScrollStep(speed);
    int step = scrollStep;

    targetX = targetWorldX - halfW;
    targetY = targetWorldY - halfH;

    if (MathUtil.abs(scrollX - targetX) < step) {
      scrollVelX = 0;
    } else {
      if (targetX < scrollX) {
        scrollVelX = -step;
      } else {
        scrollVelX = step;
      }
    }

    if (MathUtil.abs(scrollY - targetY) < step) {
      scrollVelY = 0;
    } else {
      if (targetY < scrollY) {
        scrollVelY = -step;
      } else {
        scrollVelY = step;
      }
    }

    scrolling = true;
  }

  /**
   * Returns false only when the view is at the map edge in that direction with no partial offset
   * left to finish. Otherwise it moves scrollX or scrollY by one step and returns true.
   */
  private boolean scrollBy(byte direction) { // incrementally redraw the view on the moving edge
    switch (direction) {
      case 1: // up: scroll view toward lower rows
        {
          // At row 0 only an offset that is already negative can still be run back to 0.
          if (viewRow - 1 < 0) {
            if (pixelOffsetY < 0) {
              pixelOffsetY += scrollStep;
              scrollY -= scrollStep;
              return true;
            }
            return false;
          }
          scrollY -= scrollStep;
          if (pixelOffsetY != 0) {
            pixelOffsetY += scrollStep;
          } else {
            // Moves the buffer origin up one slot, wrapping to the bottom slot, and draws the new
            // top row there. The offset starts at -tileHeight + scrollStep, so the new row appears
            // by one step.
            bufferY -= tileHeight;
            if (bufferY < 0) {
              bufferY = bufferHeight - tileHeight;
            }
            viewRow--;
            drawTileRow(bufferX, bufferY, viewRow, viewCol, viewTileCols);
            pixelOffsetY = -tileHeight + scrollStep;
          }
        }
        break;
      case 2: // down: scroll view toward higher rows
        {
          if (viewRow + viewTileRows - 1 >= tileRows) {
            return false;
          }
          scrollY += scrollStep;
          // The first step of each tile draws row viewRow + viewTileRows - 1 into the slot above
          // bufferY, wrapping to the bottom slot. Later steps only add to the offset until it
          // reaches a full tile, and then the origin and viewRow advance.
          if (pixelOffsetY == 0) {
            if (bufferY - tileHeight >= 0) {
              drawTileRow(bufferX, bufferY - tileHeight, viewRow + viewTileRows - 1, viewCol, viewTileCols);
            } else {
              drawTileRow(bufferX, bufferHeight - tileHeight, viewRow + viewTileRows - 1, viewCol, viewTileCols);
            }
            pixelOffsetY = -scrollStep;
          } else {
            pixelOffsetY -= scrollStep;
            if (pixelOffsetY <= -tileHeight) {
              pixelOffsetY = 0;
              bufferY += tileHeight;
              viewRow++;
              if (bufferY > bufferHeight) {
                bufferY = tileHeight;
              }
            }
          }
        }
        break;
      case 3: // left: scroll view toward lower columns
        {
          // Same as the upward case, but for columns.
          if (viewCol - 1 < 0) {
            if (pixelOffsetX < 0) {
              pixelOffsetX += scrollStep;
              scrollX -= scrollStep;
              return true;
            }
            return false;
          }
          scrollX -= scrollStep;
          if (pixelOffsetX != 0) {
            pixelOffsetX += scrollStep;
          } else {
            bufferX -= tileWidth;
            if (bufferX < 0) {
              bufferX = bufferWidth - tileWidth;
            }
            viewCol--;
            drawTileColumn(bufferX, bufferY, viewCol, viewRow, viewTileRows);
            pixelOffsetX = -tileWidth + scrollStep;
          }
        }
        break;
      case 4: // right: scroll view toward higher columns
        {
          // Same as the downward case, for columns at the right edge.
          if (viewCol + viewTileCols - 1 >= tileCols) {
            return false;
          }
          scrollX += scrollStep;
          if (pixelOffsetX == 0) {
            if (bufferX - tileWidth >= 0) {
              drawTileColumn(bufferX - tileWidth, bufferY, viewCol + viewTileCols - 1, viewRow, viewTileRows);
            } else {
              drawTileColumn(bufferWidth - tileWidth, bufferY, viewCol + viewTileCols - 1, viewRow, viewTileRows);
            }
            pixelOffsetX = -scrollStep;
          } else {
            pixelOffsetX -= scrollStep;
            if (pixelOffsetX <= -tileWidth) {
              pixelOffsetX = 0;
              bufferX += tileWidth;
              viewCol++;
              if (bufferX > bufferWidth) {
                bufferX = tileWidth;
              }
            }
          }
        }
        break;
    }
    return true;
  }

  // --- paint ---
  public final void paint(Graphics g) { // draw the tile buffer and the three sprite layers
    Object obj = null;
    // Returns before both scrolling and drawing when GameView.checksumMismatch1() is true.
    if (GameView.checksumMismatch1()) {
      return;
    }

    // The scroll advances once per paint call, so scroll speed follows the paint rate.
    updateScroll();

    GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0, true);
    g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);

    // Places buffer pixel bufferX at screen x pixelOffsetX. The next three copies, shifted by bw
    // and bh, show the wrapped parts of the buffer to the right, below and diagonally. With
    // bufferX 32 and bufferWidth 208, the first copy starts at -32 and the second at 176, which
    // shows buffer columns 0 to 31 after column 207.
    g.drawImage(viewImage, pixelOffsetX - bufferX, pixelOffsetY - bufferY, 0);

    int bw = bufferWidth - bufferX;
    int bh = bufferHeight - bufferY;
    g.drawImage(viewImage, pixelOffsetX + bw, pixelOffsetY - bufferY, 0);
    g.drawImage(viewImage, pixelOffsetX - bufferX, pixelOffsetY + bh, 0);
    g.drawImage(viewImage, pixelOffsetX + bw, pixelOffsetY + bh, 0);

    // Draws the layers back, middle, then front over the tiles, all at the current world scroll.
    layerBack.drawClipped(g, scrollX, scrollY, bufferWidth, bufferHeight);
    layerMid.drawClipped(g, scrollX, scrollY, bufferWidth, bufferHeight);
    layerFront.drawClipped(g, scrollX, scrollY, bufferWidth, bufferHeight);
  }

  public final void drawHint(Graphics g) {
    if (hintTimer <= 0) {
      return;
    }
    g.setFont(LevelLayout.largeFont);
    g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
    g.setColor(0);
    // The name is drawn in black, then in white one pixel up and to the right. From 3000, at 80
    // per call, the hint shows on 38 calls.
    g.drawString(mapName, LevelLayout.halfScreenWidth, LevelLayout.halfScreenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    g.setColor(16777215);
    g.drawString(mapName, LevelLayout.halfScreenWidth + 1, LevelLayout.halfScreenHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);

    hintTimer -= 80;
  }

  public final void drawFrontLayer(Graphics g, int wx, int wy, int w, int h) {
    // Redraws only the part of the front layer inside the given window, at the current scroll.
    layerFront.drawClippedAt(g, scrollX, scrollY, wx, wy, w, h);
  }

  private void readMapData(DataInputStream in) {
    try {
      // The stream starts with four bytes that are read and skipped.
      in.readByte();
      in.readByte();
      in.readByte();
      in.readByte();
      mapName = DataUtils.readString(in);
      mapPixelWidth = in.readShort();
      mapPixelHeight = in.readShort();
      tileWidth = in.readShort();
      tileHeight = in.readShort();
      // Integer division drops partial tiles. A 500 x 300 map with 16-pixel tiles has 31 columns
      // and 18 rows.
      tileRows = mapPixelHeight / tileHeight;
      tileCols = mapPixelWidth / tileWidth;
      int total = tileRows * tileCols;
      tileIds = new byte[total];
      tileFlags = new byte[total];
      tileAttrs = new byte[total];
      tileBlocked = new byte[total];

      for (int i = 0; i < total; i++) {
        tileIds[i] = in.readByte();
        // A negative tile id has no further bytes in the stream, so the next byte belongs to the
        // following tile.
        if (tileIds[i] >= 0) {
          tileFlags[i] = in.readByte();
          tileAttrs[i] = in.readByte();
          tileBlocked[i] = in.readByte();
        }
      }

      // The layers must be read in this exact stream order. If any read throws, the exception is
      // caught and fields not yet read keep their previous values.
      layerBack = new SpriteSet(in);
      layerMid = new SpriteSet(in);
      layerFront = new SpriteSet(in);
      objectLayer = new RectList(in);
      triggerLayer = new RegionTable(in);
    } catch (Exception ex) {
    }
  }
}
