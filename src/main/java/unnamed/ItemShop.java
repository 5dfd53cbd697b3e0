/*
 * Keeps a fixed number of goods slots and paints them as a paged grid panel with a scrollbar, plus
 * a price line and a wrapped description for the selected slot. The constructor sizes the slot
 * array and sets the action label. The first addItem measures that item's icon frame and derives
 * the grid layout, so moveSelection and paintShop assume at least one item has been added.
 * paintShop draws only while needsRedraw is set and clears it afterwards. init and moveSelection
 * are the calls here that set needsRedraw. release unloads the panel images and the icon of every
 * occupied slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemShop {
  // slot data
  public int slotCount;
  /**
   * Count of non-null slots. addItem raises it and removeSlot lowers it, so it stays equal to the
   * number of occupied entries in slots.
   */
  public int usedCount;
  public GoodsInfo[] slots;
  // panel geometry & style
  public Rect bounds;
  /**
   * Values 0, 1 and 2 pick the action label in setMode. In paintShop, 1 shows the buy price and
   * any other value shows the sell price.
   */
  public byte actionMode;
  public int selectedColor = 0xffff;
  public int scrollbarColor = 0xcccccc;
  public int scrollbarWidth = 4;
  /**
   * Pixel height of the scrollbar thumb for one page, computed in updateLayout.
   */
  public int thumbHeight;
  // layout & selection
  public int itemWidth;
  public int itemHeight;
  public int rowCount;
  public int colCount;
  /**
   * Page that holds selectedIndex. Each page covers colCount * rowCount slots.
   */
  public int page;
  public int selectedIndex;
  /**
   * Bottom baseline of the first description line, two font heights above the panel's bottom edge.
   */
  public int textY;
  public int listHeight;
  public int listWidth;
  public boolean needsRedraw;
  public String title;
  public String actionText;

  public ItemShop(String panelTitle, int capacity, Rect area) {
    bounds = area;
    title = panelTitle;
    // init reads bounds to place textY, so bounds must be assigned first.
    init(capacity);
    setMode((byte) 0);
  }

  private void init(int capacity) {
    // Images 66 and 59 supply the cell corners and the panel corners drawn in paintShop; release
    // unloads the same two ids.
    GraphicsUtil.load(66);
    GraphicsUtil.load(59);

    slotCount = capacity;
    if (slots != null) {
      slots = null;
    }
    slots = new GoodsInfo[capacity];
    usedCount = 0;
    needsRedraw = true;

    textY = bounds.y + bounds.height - (LevelLayout.fontHeight << 1);
  }

  public final void release() {
    GraphicsUtil.unload(66);
    GraphicsUtil.unload(59);

    for (int i = 0; i < slotCount; i++) {
      removeSlot(i);
    }

    title = null;
    slots = null;
  }

  /**
   * Fills the lowest free slot and returns its index, or -1 when every slot is taken. Only the
   * item added while itemWidth is still 0 sets the layout, so all icons are laid out at that first
   * item's frame size.
   */
  public final int addItem(int goodsType) {
    for (int i = 0; i < slotCount; i++) {
      if (slots[i] == null) {
        slots[i] = new GoodsInfo(goodsType);
        usedCount++;
        GraphicsUtil.load(slots[i].iconImage);

        if (itemWidth == 0) {
          updateLayout(slots[i]);
        }
        return i;
      }
    }
    return -1;
  }

  /**
   * Each grid cell is the icon frame plus a 6-pixel gap. For example, listWidth 172 and itemWidth
   * 24 give 172 / 30 = 5 columns; a result of 0 is raised to 1.
   */
  private void updateLayout(GoodsInfo item) {
    Rect size = GraphicsUtil.getFrameRect(item.iconImage, item.iconFrame);
    itemWidth = size.width;
    itemHeight = size.height;

    listWidth = bounds.width - scrollbarWidth;
    // Six font heights plus 12 pixels of the panel are kept out of the list area.
    listHeight = bounds.height - (LevelLayout.fontHeight * 6 + 12);

    colCount = listWidth / (itemWidth + 6);
    if (colCount <= 0) {
      colCount = 1;
    }

    rowCount = listHeight / (itemHeight + 6);
    if (rowCount <= 0) {
      rowCount = 1;
    }

    // Shrinks the list to whole rows without the trailing gap: 4 rows of 24-pixel icons give 4 *
    // 30 - 6 = 114.
    listHeight = rowCount * (itemHeight + 6) - 6;
    page = 0;
    selectedIndex = 0;

    // Page count is slotCount / colCount / rowCount + 1. With 40 slots, 5 columns and 4 rows that
    // is 3 pages, so the thumb is 114 / 3 = 38 pixels tall.
    thumbHeight = slotCount / colCount / rowCount + 1;
    thumbHeight = listHeight / thumbHeight;
  }

  /**
   * Mode values other than 0, 1 and 2 are stored but leave actionText unchanged.
   */
  public final void setMode(byte mode) {
    actionMode = mode;
    switch (actionMode) {
      case 0:
        actionText = "\u4f7f\u7528";
        break;
      case 1:
        actionText = "\u8d2d\u4e70";
        break;
      case 2:
        actionText = "\u51fa\u552e";
        break;
    }
  }

  /**
   * Either all types are added or none: when there are more types than free slots, it returns -1
   * and adds nothing. A null array returns 0. Duplicate types each take their own slot.
   */
  public final int addItems(int[] goodsTypes) {
    if (goodsTypes == null) {
      return 0;
    }
    if (goodsTypes.length > slotCount - usedCount) {
      return -1;
    }

    for (int i = 0; i < goodsTypes.length; i++) {
      addItem(goodsTypes[i]);
    }

    return goodsTypes.length;
  }

  /**
   * Out-of-range and empty indexes are ignored, so release can call this for every index.
   */
  public final void removeSlot(int index) {
    if (index < 0 || index >= slotCount) {
      return;
    }
    if (slots[index] == null) {
      return;
    }

    GraphicsUtil.unload(slots[index].iconImage);
    slots[index].release();
    slots[index] = null;
    usedCount--;
  }

  /**
   * Removes only the first matching slot, the one with the lowest index.
   */
  public final void removeItemById(int goodsType) {
    for (int i = 0; i < slotCount; i++) {
      if (slots[i] != null && slots[i].goodsId == goodsType) {
        removeSlot(i);
        return;
      }
    }
  }

  public final GoodsInfo getSlot(int index) {
    if (index < 0 || index >= slotCount) {
      return null;
    }
    return slots[index];
  }

  public final boolean hasItem(int goodsType) {
    for (int i = 0; i < slotCount; i++) {
      if (slots[i] != null && slots[i].goodsId == goodsType) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null or empty array counts as satisfied and returns true.
   */
  public final boolean hasAllItems(int[] goodsTypes) {
    if (goodsTypes == null) {
      return true;
    }

    int len = goodsTypes.length;
    for (int i = 0; i < len; i++) {
      if (!hasItem(goodsTypes[i])) {
        return false;
      }
    }

    return true;
  }

  /**
   * Directions are 0 up, 1 down, 2 left and 3 right, stepping by colCount or 1 in slot order. The
   * bounds check against slotCount, so the selection can rest on an empty slot. A move out of
   * range returns without a redraw. With 5 columns, index 7 moves up to 2, while index 3 cannot
   * move up.
   */
  public final void moveSelection(byte direction) {
    if (usedCount == 0) {
      return;
    }

    switch (direction) {
      case 0:
        if (selectedIndex >= colCount) {
          selectedIndex -= colCount;
        } else {
          return;
        }
        break;
      case 1:
        if (selectedIndex + colCount < slotCount) {
          selectedIndex += colCount;
        } else {
          return;
        }
        break;
      case 2:
        if (selectedIndex > 0) {
          selectedIndex--;
        } else {
          return;
        }
        break;
      case 3:
        if (selectedIndex < slotCount - 1) {
          selectedIndex++;
        } else {
          return;
        }
        break;
    }

    // Index 23 with 5 columns and 4 rows gives page 23 / 5 / 4 = 1.
    page = selectedIndex / colCount / rowCount;
    needsRedraw = true;
  }

  // --- paint panel ---
  public final void paintShop(Graphics g) {
    if (!needsRedraw) {
      return;
    }

    // Centres the grid inside listWidth by halving the leftover space. The shift applies to the
    // whole difference: (172 - 5 * 30) >> 1 = 11.
    int startX = bounds.x + (listWidth - (itemWidth + 6) * colCount >> 1);
    int startY = bounds.y + (LevelLayout.fontHeight << 1) + 6;
    int textStartY = bounds.y + bounds.height - LevelLayout.fontHeight * 4;
    // Text width is the panel width minus the same left margin on both sides.
    int textWidth = bounds.width - ((startX - bounds.x) << 1);

    g.setFont(LevelLayout.smallFont);
    g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);

    g.setColor(3355494);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.setColor(16777215);
    g.drawString(title, LevelLayout.halfScreenWidth, bounds.y, Graphics.HCENTER | Graphics.TOP);
    g.setColor(16776960);
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    GraphicsUtil.drawFrame(g, 59, 0, bounds.x, bounds.y, 0);
    GraphicsUtil.drawFrame(g, 59, 1, bounds.x + bounds.width, bounds.y, Graphics.RIGHT | Graphics.TOP);
    GraphicsUtil.drawFrame(g, 59, 2, bounds.x, bounds.y + bounds.height, Graphics.LEFT | Graphics.BOTTOM);
    GraphicsUtil.drawFrame(g, 59, 3, bounds.x + bounds.width, bounds.y + bounds.height, Graphics.RIGHT | Graphics.BOTTOM);

    g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
    g.setColor(16777215);
    // Shows stat 12 of the player as its name from RoleTable, a colon and the value.
    int goldAmount = MainCanvas.instance.player.stats.getValue((byte) 12);
    String goldText = new StringBuffer(String.valueOf(RoleTable.statNames[RoleTable.indexOfStat((byte) 12)])).append(":").append(goldAmount).toString();
    g.drawString(goldText, startX, bounds.y + LevelLayout.fontHeight, 0);

    Rect btnSize = GraphicsUtil.getFrameRect(59, 0);
    // keyMode 0 puts actionText at the bottom left and the other fixed label at the bottom right.
    // Any other keyMode swaps them.
    if (LevelLayout.keyMode == 0) {
      g.drawString(actionText, bounds.x + btnSize.width, bounds.y + bounds.height, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("\u8fd4\u56de", bounds.width + bounds.x - btnSize.width, bounds.height + bounds.y, Graphics.RIGHT | Graphics.BOTTOM);
    } else {
      g.drawString("\u8fd4\u56de", bounds.x + btnSize.width, bounds.y + bounds.height, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(actionText, bounds.width + bounds.x - btnSize.width, bounds.height + bounds.y, Graphics.RIGHT | Graphics.BOTTOM);
    }

    if (usedCount > 0) {
      int index = 0;
      int col = 0;
      int row = 0;
      int curX = startX;
      int curY = startY;

      g.setColor(16777215);
      // The track spans the whole listHeight, and the thumb is offset by page * thumbHeight.
      g.fillRect(bounds.x + listWidth, curY, scrollbarWidth, listHeight);
      g.setColor(scrollbarColor);
      g.fillRect(bounds.x + listWidth, curY + page * thumbHeight, scrollbarWidth, thumbHeight);

      // Starts at the first slot of the current page. Every cell frame is drawn, and an icon is
      // drawn only for occupied slots.
      for (index = page * colCount * rowCount; index < slotCount; index++) {
        g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
        GraphicsUtil.drawFrame(g, 66, 0, curX, curY, 0);
        GraphicsUtil.drawFrame(g, 66, 1, curX + itemWidth, curY, Graphics.RIGHT | Graphics.TOP);
        GraphicsUtil.drawFrame(g, 66, 2, curX, curY + itemHeight, Graphics.LEFT | Graphics.BOTTOM);
        GraphicsUtil.drawFrame(g, 66, 3, curX + itemWidth, curY + itemHeight, Graphics.RIGHT | Graphics.BOTTOM);

        if (slots[index] != null) {
          GraphicsUtil.drawAnchored(g, slots[index].iconImage, slots[index].iconFrame, curX, curY, itemWidth, itemHeight, 0);
        }

        // The selected cell gets a rounded outline. When that slot is occupied, its price line is
        // drawn, and its first description is wrapped to textWidth and drawn line by line downward
        // from textY.
        if (index == selectedIndex) {
          g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
          g.setColor(selectedColor);
          g.drawRoundRect(curX, curY, itemWidth, itemHeight, 4, 4);
          int n;
          String[] descLines;
          String priceText;
          if (slots[index] != null) {
            g.setColor(16777215);
            if (actionMode == 1) {
              priceText = new StringBuffer("\u8d2d\u4e70\u4ef7\u683c:").append(slots[index].price).toString();
            } else {
              priceText = new StringBuffer("\u51fa\u552e\u4ef7\u683c:").append(slots[index].sellPrice).toString();
            }
            g.drawString(priceText, startX, textStartY, 0);

            descLines = DataUtils.wrapText(LevelLayout.smallFont, slots[index].descriptions[0], textWidth);
            for (n = 0; n < descLines.length; n++) {
              g.drawString(descLines[n], startX, textY + n * LevelLayout.fontHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
          }
        }

        // After the last cell of the last row on the page the loop breaks, so only one page is
        // drawn.
        col++;
        if (col >= colCount) {
          col = 0;
          row++;
          if (row >= rowCount) {
            break;
          }
          curX = startX;
          curY += 6 + itemHeight;
        } else {
          curX += 6 + itemWidth;
        }
      }
    }

    needsRedraw = false;
  }
}
