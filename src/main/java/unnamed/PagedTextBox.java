/*
 * A framed box that wraps a text into small-font lines and shows one page at a time, with a title
 * and an "n/m" page counter. render draws only while rendered is false, so callers clear that flag
 * to force a repaint, as prevPage and nextPage do. Each constructor loads frame resource 59, and
 * clear unloads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedTextBox {
	public String title;
	public Rect bounds;
	public String text;
	public String[] lines;
	public Rect textArea;
	public int linesPerPage;
	public int pageIndex;
	public int pageCount;
	public boolean rendered = false;
	public boolean showFrame = true;
	public int textColor = 0xFFFFFF;
	public int padding = 5;

	public PagedTextBox(String title, String path, Rect bounds) {
		this.title = title;
		this.bounds = bounds;
		this.text = DataUtils.readTextResource(path);
		// The text area is inset by padding on every side, starts one font line lower to make room
		// for the title, and loses two font lines of height for the title and counter. E.g. bounds
		// 200x150, padding 5 and font height 12 give a 190x116 area. With a small font 12 high
		// that holds 9 lines per page, so 20 lines make 3 pages.
		textArea = new Rect(bounds.x + this.padding, bounds.y + this.padding + LevelLayout.fontHeight, bounds.width - (this.padding << 1), bounds.height - (this.padding << 1) - (LevelLayout.fontHeight << 1));
		lines = DataUtils.wrapText(LevelLayout.smallFont, this.text, textArea.width);
		pageIndex = 0;
		// bounds must leave room for at least one small-font line, or linesPerPage is 0 and the
		// division below throws ArithmeticException.
		linesPerPage = textArea.height / LevelLayout.smallFont.getHeight();
		pageCount = lines.length / linesPerPage;
		if (lines.length % linesPerPage != 0)
			pageCount++;
		rendered = false;
		GraphicsUtil.load(59);
	}

	/**
	 * Lays out the same way but takes the text directly. The padding argument affects only this
	 * layout and leaves the padding field unchanged.
	 */
	public PagedTextBox(String title, String text, Rect bounds, int padding) {
		this.title = title;
		this.bounds = bounds;
		this.text = text;
		textArea = new Rect(bounds.x + padding, bounds.y + padding + LevelLayout.fontHeight, bounds.width - (padding << 1), bounds.height - (padding << 1) - (LevelLayout.fontHeight << 1));
		lines = DataUtils.wrapText(LevelLayout.smallFont, this.text, textArea.width);
		pageIndex = 0;
		linesPerPage = textArea.height / LevelLayout.smallFont.getHeight();
		pageCount = lines.length / linesPerPage;
		if (lines.length % linesPerPage != 0)
			pageCount++;
		rendered = false;
		GraphicsUtil.load(59);
	}

	public final void clear() {
		text = null;
		lines = null;
		bounds = null;
		title = null;
		textArea = null;
		GraphicsUtil.unload(59);
	}

	public final void render(Graphics g) {
		if (rendered == false) {
			if (showFrame) {
				GraphicsUtil.drawBox(g, bounds.x, bounds.y, bounds.width, bounds.height, 0, true);
			}
			g.setFont(LevelLayout.smallFont);
			g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
			GraphicsUtil.drawBoxRect(g, bounds, 0xFFFF00, false);
			// corner pieces
			GraphicsUtil.drawFrame(g, 59, 0, bounds.x, bounds.y, 0);
			GraphicsUtil.drawFrame(g, 59, 1, bounds.x + bounds.width, bounds.y, Graphics.TOP|Graphics.RIGHT);
			GraphicsUtil.drawFrame(g, 59, 2, bounds.x, bounds.y + bounds.height, Graphics.BOTTOM|Graphics.LEFT);
			GraphicsUtil.drawFrame(g, 59, 3, bounds.x + bounds.width, bounds.y + bounds.height, Graphics.BOTTOM|Graphics.RIGHT);
			g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
			g.setColor(textColor);
			if (title != null)
				g.drawString(title, LevelLayout.halfScreenWidth, bounds.y, Graphics.TOP|Graphics.HCENTER);
			for (int i = 0; i < linesPerPage && (i + linesPerPage * pageIndex) < lines.length; i++) {
				g.drawString(lines[i + linesPerPage * pageIndex], textArea.x, textArea.y + i * LevelLayout.smallFont.getHeight(), 0);
			}
			g.drawString(new StringBuffer(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), LevelLayout.halfScreenWidth, textArea.y + textArea.height, Graphics.TOP|Graphics.HCENTER);
			rendered = true;
		}
	}

	/**
	 * Page moves wrap around: going back from the first page shows the last, and going forward
	 * from the last shows the first.
	 */
	public final void prevPage() {
		rendered = false;
		pageIndex--;
		if (pageIndex < 0)
			pageIndex = pageCount - 1;
	}

	public final void nextPage() {
		rendered = false;
		pageIndex++;
		if (pageIndex >= pageCount)
			pageIndex = 0;
	}
}
