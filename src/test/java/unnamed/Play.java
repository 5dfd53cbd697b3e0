package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What a player does with the phone's keys, watched through the running game's own state. */
final class Play {

    static MainCanvas canvas() {
        return MainCanvas.instance;
    }

    static int state() {
        return GameView.peekState(false);
    }

    static void waitState(int state) {
        // Every wait gives up after 30 s and names the state it got stuck on, so a stuck game
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + state() + " instead of " + state);
            }
            Phone.sleep(20);
        }
    }

    /** The music question after the splash, answered "off": the main menu with its five entries. */
    static Menu mainMenu() {
        waitState(11);
        Phone.press("SELECT");
        waitState(6);
        return canvas().menu;
    }

    /** 游戏设置 from the main menu, answered 音乐 开, back on the main menu. */
    static void musicOn() {
        choose(mainMenu(), 3);
        waitState(11);
        Phone.press("UP");
        Phone.press("SELECT");
        waitState(6);
    }

    static void choose(Menu menu, int entry) {
        // Only DOWN is pressed, so entry must be a valid index of this menu or the loop never
        // ends. Main-menu entries are 1 旧的回忆, 3 游戏设置, 4 退出游戏.
        while (menu.cursor != entry) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
    }

    /** The game started, then quit from its main menu: its tables stay loaded and no game loop runs beside the rule tests. */
    static void idle() {
        // Quits only while the game still runs, so a second call does nothing.
        if (Phone.running()) {
            choose(mainMenu(), 4);
            // running() turns false once the emulator's current MIDlet is no longer the game.
            while (Phone.running()) {
                Phone.sleep(20);
            }
        }
    }

    static boolean onMap(int mapId) {
        int state = state();
        MainCanvas canvas = canvas();
        // States 1 and 9 both count as on a map. The null checks keep a map that is still loading
        // from passing.
        return (state == 1 || state == 9) && canvas.mapView != null && canvas.mapView.mapId == mapId && canvas.player != null;
    }

    static void waitMap(int mapId) {
        long end = System.currentTimeMillis() + 30000;
        while (!onMap(mapId)) {
            if (System.currentTimeMillis() > end) {
                fail("state " + state() + " instead of map " + mapId);
            }
            Phone.sleep(20);
        }
    }

    /** Waits for the map to load again in place of the one given. */
    static void waitReload(TileMap before) {
        // This first wait can pass at once on the old map. The identity loop then waits for a new
        // TileMap object, and the second wait waits for that new map to be ready with its player.
        waitMap(before.mapId);
        while (canvas().mapView == before) {
            Phone.sleep(20);
        }
        waitMap(before.mapId);
    }

    /** 旧的回忆 from the main menu, with no save: the first task's words, the lost battle, then the town. */
    static void town() {
        choose(canvas().menu, 1);
        waitState(22);
        while (state() == 22) {
            Phone.press("SELECT");
        }
        waitState(29);
        // SELECT until tutorialStep reaches 23, after which state 34 follows.
        while (LevelLayout.tutorialStep != 23) {
            Phone.press("SELECT");
        }
        waitState(34);
        while (state() == 34) {
            Phone.press("SELECT");
        }
        waitMap(LevelLayout.townMap);
        assertTrue(canvas().task.active);
    }

    /** The menu soft key on a map, then left/right to an entry of 状态 物品 骑马 任务 系统, and OK. */
    static void menuBar(int entry) {
        // SOFT2 is pressed only once a map state (1 or 9) shows.
        while (state() != 1 && state() != 9) {
            Phone.sleep(20);
        }
        Phone.press("SOFT2");
        waitState(24);
        Cursor bar = MainCanvas.menuBar;
        // Waits for bar state 2, which MenuStatusTest checks once the slide has ended, before
        // moving the selection.
        while (bar.state != 2) {
            Phone.sleep(20);
        }
        // Only RIGHT is pressed. It wraps from 4 to 0, so entries 0..4 are reached within five
        // presses; any other value loops forever.
        while (bar.selected != entry) {
            Phone.press("RIGHT");
        }
        Phone.press("SELECT");
    }

    /** Holds a direction until the hero stops: at a wall, or once he has gone the given pixels. */
    static void walk(String direction, int pixels) {
        Role hero = canvas().player;
        int startX = hero.posX;
        int startY = hero.posY;
        int lastX = startX;
        int lastY = startY;
        int still = 0;
        Phone.hold(direction);
        // still counts consecutive 40 ms polls without movement; 12 of them (about 480 ms) are
        // taken as a wall. The distance is |dx|+|dy| from the start, so the hero may overshoot by
        // one poll's movement.
        while (still < 12 && Math.abs(hero.posX - startX) + Math.abs(hero.posY - startY) < pixels) {
            Phone.sleep(40);
            if (hero.posX == lastX && hero.posY == lastY) {
                still++;
            } else {
                still = 0;
            }
            lastX = hero.posX;
            lastY = hero.posY;
        }
        Phone.release(direction);
    }

    /** Taps a direction, one step at a time, until the hero stands at the pixel (x for LEFT/RIGHT, y for UP/DOWN). */
    static void stepTo(String direction, int pixel) {
        Role hero = canvas().player;
        boolean across = direction.equals("LEFT") || direction.equals("RIGHT");
        // A hold released straight away makes one step per tap (RideTest sees 8 pixels on
        // horseback). The target must lie on the step grid of that axis, or it is passed and this
        // fails after 201 taps.
        for (int tap = 0; (across ? hero.posX : hero.posY) != pixel; tap++) {
            if (tap > 200) {
                fail("the hero stays at " + hero.posX + "," + hero.posY);
            }
            Phone.hold(direction);
            Phone.release(direction);
        }
    }

    /** From the town's start: up to the village elder (role 10), facing him. */
    static void toElder() {
        // 1000 pixels just means "until blocked". WalkTest shows UP stopping at y 9 * 16.
        walk("UP", 1000);
    }

    /** From in front of the elder: west to the guard (role 12), facing him. */
    static void toGuard() {
        // 8 * 16 = 128 pixels: column 8 with 16-pixel tiles.
        stepTo("LEFT", 8 * 16);
        Phone.press("UP");
    }

    /** To the merchant (role 11), facing him: along his row, or round to his east side. */
    static void toMerchant() {
        // 12 * 16 = 192 is row 12, the town's start row (NewGameTest). Off that row, go right to
        // the wall, then down to it.
        if (canvas().player.posY != 12 * 16) {
            walk("RIGHT", 1000);
            stepTo("DOWN", 12 * 16);
        }
        // East of x 256 (column 16) walk left, otherwise right, until the merchant blocks the way.
        walk(canvas().player.posX > 16 * 16 ? "LEFT" : "RIGHT", 1000);
    }

    /** Talks to the one the hero faces and reads the words out to the end; a shop stays open. */
    static void talk() {
        Phone.press("SELECT");
        // States 22 and 23 both show words. The loop stops when the words end, so a shop (state
        // 27) that opens afterwards stays open.
        while (state() == 22 || state() == 23) {
            Phone.press("SELECT");
        }
    }

    /** Walks into an exit until the next map starts loading. */
    static void walkOut(String direction) {
        Phone.hold(direction);
        // State 4 marks the next map loading. There is no time limit on this wait.
        while (state() != 4) {
            Phone.sleep(10);
        }
        Phone.release(direction);
    }

    /** Walks up and down on an encounter map until a battle starts. */
    static BattleScreen battle() {
        // A battle may show first as state 4 or directly as 29. Gives up after 41 alternating
        // 64-pixel walks.
        for (int trip = 0; state() != 4 && state() != 29; trip++) {
            if (trip > 40) {
                fail("no battle");
            }
            walk(trip % 2 == 0 ? "DOWN" : "UP", 64);
        }
        waitState(29);
        return canvas().battle;
    }

    /** Waits for the hero's time bar to run out and the command ring to open; false once the battle is over. */
    static boolean turn() {
        BattleScreen fight = canvas().battle;
        // Leaving state 29 also ends the wait, which is how the false return is reached.
        while (state() == 29 && fight.state != 8) {
            Phone.sleep(20);
        }
        return state() == 29;
    }

    /** Moves the bag's or a shop's cursor right to the first of the given goods. */
    static void select(ItemShop panel, int goodsId) {
        // Empty slots are passed over. Fails after slotCount + 1 presses without finding the
        // goods.
        for (int i = 0; panel.getSlot(panel.selectedIndex) == null || panel.getSlot(panel.selectedIndex).goodsId != goodsId; i++) {
            if (i > panel.slotCount) {
                fail("no goods " + goodsId + " in " + panel.title);
            }
            Phone.press("RIGHT");
        }
    }

    /** Turns the command ring until the entry (2 status, 4 escape, 6 items, 8 skills) is on top. */
    static void ring(int entry) {
        Hud ring = canvas().battle.overlay;
        // frames[0] holds the entry on top. Any value other than 2, 4, 6 or 8 turns the ring
        // forever.
        while (ring.frames[0] != entry) {
            Phone.press("LEFT");
        }
    }

    /** The first skill on the first enemy still standing. */
    static void attack() {
        ring(8);
        Phone.press("SELECT");
        Phone.press("SELECT");
        Phone.press("SELECT");
    }

    static boolean logged(String line) {
        String[] lines = canvas().logLines;
        // A null log counts as no line logged.
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (line.equals(lines[i])) {
                return true;
            }
        }
        return false;
    }

    static int money() {
        return canvas().player.stats.getValue((byte) 12);
    }

    static int row() {
        // Integer division gives the tile: y 192 with 16-pixel tiles is row 12.
        return canvas().player.posY / canvas().mapView.tileHeight;
    }

    static int col() {
        return canvas().player.posX / canvas().mapView.tileWidth;
    }
}
