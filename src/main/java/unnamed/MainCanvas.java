/*
 * Draws whichever game state GameView.peekState reports and turns key and touch input into
 * LevelLayout key events. paint switches on that state number to draw the map, menus, text boxes,
 * shops, battle or dialogue, then overlays the short message log fed by addLogLine.
 * GameView.interrupted acts as a one-paint full-repaint request: the cases that cache their
 * drawing reset their rendered or needsRedraw flags when it is set, and paint clears it at the
 * end. Touch presses are hit-tested against LevelLayout.panels and replayed through keyPressed and
 * keyReleased, so the tutorial input lock applies to them as well.
 */
package unnamed;

import ZalteMex.GameLet;

import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends CanvasPlus {
	public static MainCanvas instance;
	public static int[] heroValues;
	public static GoodsInfo[] equipment;
	public static int taskIndex = 0;
	public static int bossCounter = 0;
	public static boolean riding = false;
	public static int talkerId = 0;
	public static String speakerName;
	public static int bagSize = 24;
	public static ItemShop inventory;
	public MidiPlayer musicPlayer;
	public boolean musicOn = false;
	public static Cursor menuBar;
	public ItemShop shop = null;
	public static String okLabel = "\u786e\u5b9a";
	public static boolean messageDone = false;
	public static long lastTime = 0L;
	public LevelLayout screen;
	public TileMap mapView;
	public Menu menu;
	public Menu musicMenu;
	public Menu systemMenu;
	public PagedTextBox helpBox;
	public PagedTextBox statusBox;
	public PagedTextBox hintBox;
	public PagedTextBox tipBox;
	public Role player;
	public TaskInfo task;
	public ChatBox dialogue;
	public BattleScreen battle;
	public StatusBar worldMap;
	public NumberPopups effects = new NumberPopups();
	public String[] creditLines;
	public int creditScrollY;
	public int creditOffset;
	public int creditSpeed;
	public String[] logLines;
	public int[] logTimes;
	public int logHead;
	public int foreColor = 0xFFFFFF;
	public int backColor = 0x000000;
	public boolean messageExpired = false;
	public int animFrame = 0;
	public Image[] arrowImages = new Image[2];
	public static int activeSlot = -1;

	/**
	 * instance is assigned before GameView is built because it is the object handed to GameView.
	 * Full-screen mode is turned on only when LevelLayout.spacing is positive and margin is zero.
	 */
	public MainCanvas(LevelLayout screen) {
		instance = this;
		this.screen = screen;
		if (LevelLayout.spacing > 0 && LevelLayout.margin == 0) {
			super.setFullScreenMode(true);
		}
		taskIndex = 0;
		new GameView(GameLet.instance, instance);
	}

	/**
	 * Keeps the last three lines in a ring. Each call overwrites the slot at logHead, restarts its
	 * timer and advances the head, so a fourth line replaces the first.
	 */
	public final void addLogLine(String line) {
		if (logLines == null) {
			logLines = new String[3];
			logTimes = new int[3];
			logHead = 0;
		}
		logTimes[logHead] = 0;
		if (logLines[logHead] != null) {
			logLines[logHead] = null;
		}
		logLines[logHead] = line;
		logHead++;
		if (logHead >= 3)
			logHead = 0;
	}

	/**
	 * Each call ages every slot by 80, and a line shows while its age is below 1500, which is 19
	 * paints (ages 0 to 1440). Visible lines stack from the top in slot order, not in order of
	 * arrival. messageExpired is set on every call while any stored line has reached 1500.
	 */
	private void drawLog(Graphics g) {
		if (logLines == null)
			return;
		g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
		g.setFont(LevelLayout.smallFont);
		int y = 0;
		for (int i = 0; i < 3; i++) {
			if (logLines[i] != null && logTimes[i] < 1500) {
				g.setColor(backColor);
				g.fillRect(0, y, LevelLayout.screenWidth, LevelLayout.fontHeight);
				g.setColor(foreColor);
				g.drawString(logLines[i], LevelLayout.halfScreenWidth, y, Graphics.TOP|Graphics.HCENTER);
				y += LevelLayout.fontHeight;
			}
			logTimes[i] += 80;
			if (logLines[i] != null && logTimes[i] >= 1500) {
				messageExpired = true;
			}
		}
	}

	/**
	 * The images load on the first call. The first image marks a goal that canFinish accepts now,
	 * and the second one that is not yet finishable. The arrow is anchored bottom-centre at the
	 * region's x and top y, shifted into screen space by the map scroll, and animFrame toggling
	 * between 0 and 1 makes it bob by one pixel per paint.
	 */
	private void drawArrow(Graphics g, Rect arrow) {
		if (arrowImages[0] == null) {
			arrowImages[0] = GraphicsUtil.createImage("/t1.png");
			arrowImages[1] = GraphicsUtil.createImage("/t2.png");
		}
		g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
		if (task.canFinish(player, task.goalId))
			g.drawImage(arrowImages[0], arrow.x - mapView.scrollX, arrow.y - mapView.scrollY + animFrame, Graphics.BOTTOM|Graphics.HCENTER);
		else
			g.drawImage(arrowImages[1], arrow.x - mapView.scrollX, arrow.y - mapView.scrollY + animFrame, Graphics.BOTTOM|Graphics.HCENTER);
		animFrame++;
		if (animFrame > 1)
			animFrame = 0;
	}

	public final void paint(Graphics g) {
		Rect arrowRect = null;
		boolean arrowOnTop = true;
		int state = GameView.peekState(false);
		switch (state) {
			case 1:
			case 9:
				if (mapView == null)
					break;
				// Finds the trigger region whose tops entry equals the task goal, so task must be
				// set whenever the trigger layer lists NPCs.
				if (player != null && mapView.triggerLayer.npcIndexes != null) {
					for (int i = 0; i < mapView.triggerLayer.npcIndexes.length; i++) {
						if (task.goalId == mapView.triggerLayer.tops[mapView.triggerLayer.npcIndexes[i]]) {
							arrowRect = mapView.triggerLayer.regions[mapView.triggerLayer.npcIndexes[i]];
							// When the player stands above the region's bottom edge, the arrow is
							// drawn after the player and front layer instead of right after the
							// map.
							if (player.posY < arrowRect.y + arrowRect.height)
								arrowOnTop = false;
							break;
						}
					}
				} else
					arrowRect = null;
				mapView.paint(g);
				if (arrowOnTop && arrowRect != null)
					this.drawArrow(g, arrowRect);
				if (player == null)
					break;
				player.draw(g, mapView.scrollX, mapView.scrollY);
				Rect playerBounds = player.sprite.getBounds();
				// drawFrontLayer gets a one-pixel row just below posY across the sprite's width,
				// and runs after the player so that layer lands over the sprite.
				mapView.drawFrontLayer(g, player.posX + playerBounds.x, player.posY + 1, playerBounds.width, 1);
				if (!arrowOnTop && arrowRect != null)
					this.drawArrow(g, arrowRect);
				mapView.drawHint(g);
				menuBar.paint(g);
				break;
			case 4:
				GameLoader.drawSplash(g);
				break;
			case 5:
			case 37:
				GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0xFFFFFF, true);
				g.drawImage(GameLoader.currentImage, LevelLayout.halfScreenWidth, LevelLayout.halfScreenHeight, Graphics.VCENTER|Graphics.HCENTER);
				break;
			case 6:
				if (this.menu != null)
					this.menu.paint(g);
				break;
			case 10:
				if (this.helpBox != null) {
					// interrupted forces the cached box to draw in full again.
					if (GameView.interrupted) {
						this.helpBox.rendered = false;
					}
					this.helpBox.render(g);
					g.setFont(LevelLayout.smallFont);
					g.setColor(0xFFFFFF);
					g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
					// keyMode 0 puts the label in the left corner, and any other value puts it in
					// the right.
					if (LevelLayout.keyMode == 0)
						g.drawString(okLabel, 20, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
					else
						g.drawString(okLabel, LevelLayout.screenWidth - 20, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				}
				break;
			case 11:
				if (this.musicMenu == null)
					break;
				this.musicMenu.paint(g);
				break;
			case 16:
				GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0, true);
				g.setColor(0xFFFFFF);
				g.setFont(LevelLayout.smallFont);
				// Credits are offset by creditScrollY, and the black bar drawn afterwards covers
				// the bottom font line for the skip label.
				for (int i = 0; i < this.creditLines.length; i++) {
					g.drawString(this.creditLines[i], 5, this.creditScrollY + i * LevelLayout.fontHeight, 0);
				}
				GraphicsUtil.drawBox(g, 0, LevelLayout.screenHeight - LevelLayout.fontHeight, LevelLayout.screenWidth, LevelLayout.fontHeight, 0, true);
				g.setColor(0xFFFFFF);
				if (LevelLayout.keyMode == 0)
					g.drawString("跳过", 0, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
				else
					g.drawString("跳过", LevelLayout.screenWidth, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				break;
			case 22:
			case 23:
				if (GameView.interrupted) {
					if (this.mapView == null)
						break;
					this.mapView.paint(g);
					this.dialogue.paint(g);
					break;
				} else {
					if (this.dialogue == null)
						break;
					this.dialogue.paint(g);
					break;
				}
			// Draws the map and player as in state 1 but without the goal arrow, and here the hint
			// is drawn after the menu bar.
			case 24:
				if (this.mapView == null)
					break;
				this.mapView.paint(g);
				if (this.player == null)
					break;
				this.player.draw(g, this.mapView.scrollX, this.mapView.scrollY);
				Rect pauseBounds = this.player.sprite.getBounds();
				this.mapView.drawFrontLayer(g, this.player.posX + pauseBounds.x, this.player.posY + 1, pauseBounds.width, 1);
				if (menuBar == null)
					break;
				menuBar.paint(g);
				this.mapView.drawHint(g);
				break;
			case 25:
				if (this.statusBox != null) {
					if (GameView.interrupted) {
						this.statusBox.rendered = false;
					}
					this.statusBox.render(g);
				}
				break;
			case 26:
				if (this.hintBox != null) {
					if (GameView.interrupted) {
						this.hintBox.rendered = false;
					}
					this.hintBox.render(g);
				}
				break;
			case 27:
				if (this.shop != null) {
					// After an interruption the map beneath is repainted and the shop is forced to
					// redraw in full. Otherwise it redraws fully only while messageExpired is set,
					// which this case leaves as it is.
					if (GameView.interrupted) {
						this.mapView.paint(g);
						this.shop.needsRedraw = true;
						this.shop.paintShop(g);
						break;
					} else {
						if (messageExpired)
							this.shop.needsRedraw = true;
						this.shop.paintShop(g);
					}
				}
				break;
			case 28:
				if (this.inventory == null)
					break;
				// The inventory draws over the map, or over the battle when there is no map. An
				// expired log line forces one full redraw and clears messageExpired.
				if (GameView.interrupted) {
					if (this.mapView != null)
						this.mapView.paint(g);
					else
						this.battle.paint(g);
					this.inventory.needsRedraw = true;
				} else if (messageExpired) {
					this.inventory.needsRedraw = true;
					messageExpired = false;
				}
				this.inventory.paintShop(g);
				break;
			case 29:
				if (this.battle == null)
					break;
				this.battle.paint(g);
				this.effects.paint(g);
				break;
			case 30:
			case 31:
				if (this.tipBox != null) {
					if (GameView.interrupted) {
						this.tipBox.rendered = false;
					}
					this.tipBox.render(g);
					g.setColor(0xFFFFFF);
					g.setClip(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);
					if (LevelLayout.keyMode == 0)
						g.drawString(okLabel, 0, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
					else
						g.drawString(okLabel, LevelLayout.screenWidth, LevelLayout.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				}
				break;
			case 32:
				if (this.systemMenu == null)
					break;
				this.systemMenu.paint(g);
				break;
			case 34:
				GraphicsUtil.drawBox(g, 0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight, 0, true);
				if (this.dialogue == null)
					break;
				this.dialogue.paint(g);
				break;
			case 35:
				if (this.worldMap == null)
					break;
				this.worldMap.paint(g);
		}
		// Clearing the flag here makes interrupted last exactly one paint. The log is drawn after
		// the switch so it sits above every state.
		if (GameView.interrupted)
			GameView.interrupted = false;
		drawLog(g);
	}

	public final void keyPressed(int key) {
		// Keys are dropped while tutorialStep is 3 to 20 or 24 to 29.
		if (LevelLayout.tutorialStep > 2 && LevelLayout.tutorialStep < 21)
			return;
		if (LevelLayout.tutorialStep > 23 && LevelLayout.tutorialStep < 30)
			return;
		LevelLayout.pressKey(key);
	}

	public final void keyReleased(int key) {
		if (LevelLayout.tutorialStep > 2 && LevelLayout.tutorialStep < 21)
			return;
		if (LevelLayout.tutorialStep > 23 && LevelLayout.tutorialStep < 30)
			return;
		LevelLayout.releaseKey(key);
	}

	// maps the touched on-screen slot to the matching key code
	public final void pointerPressed(int x, int y) {
		// Only one touch is tracked, so a press while a slot is held is ignored. The first panel
		// containing the point wins, and a touch outside every panel leaves activeSlot at -1 and
		// sends nothing.
		if (activeSlot != -1)
			return;
		for (int i = 0; i < LevelLayout.panelsTotal; i++) {
			if (MathUtil.pointInRect(x, y, LevelLayout.panels[i])) {
				activeSlot = i;
				break;
			}
		}
		switch (activeSlot) {
			case 0:
				this.keyPressed(LevelLayout.keySoftLeft);
				break;
			case 1:
				this.keyPressed(LevelLayout.keySoftRight);
				break;
			case 2:
				this.keyPressed(LevelLayout.keyUp);
				break;
			case 3:
				this.keyPressed(LevelLayout.keyLeft);
				break;
			case 4:
				this.keyPressed(LevelLayout.keyFire);
				break;
			case 5:
				this.keyPressed(LevelLayout.keyRight);
				break;
			case 6:
				this.keyPressed(LevelLayout.keyDown);
		}
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
		// Releases the key of the slot recorded on press, wherever the finger leaves the screen,
		// then frees the slot for the next touch.
		if (activeSlot == -1)
			return;
		switch (activeSlot) {
			case 0:
				this.keyReleased(LevelLayout.keySoftLeft);
				break;
			case 1:
				this.keyReleased(LevelLayout.keySoftRight);
				break;
			case 2:
				this.keyReleased(LevelLayout.keyUp);
				break;
			case 3:
				this.keyReleased(LevelLayout.keyLeft);
				break;
			case 4:
				this.keyReleased(LevelLayout.keyFire);
				break;
			case 5:
				this.keyReleased(LevelLayout.keyRight);
				break;
			case 6:
				this.keyReleased(LevelLayout.keyDown);
		}
		activeSlot = -1;
	}

}
