/*
 * Runs the game's loading and front-end screens as a state machine that tick steps once per call,
 * switching on the state GameView.peekState returns. The shared progress counter links the loaders
 * to the splash screen. A loader either moves it one step per tick or runs to the end in one
 * blocking call, repainting between steps so drawSplash can show it. A loader sets it above 100 to
 * signal that it has finished. Once progress passes 100, tick resets it to 0, drops the splash
 * images, and pops or pushes the next state. The steps build the main menu, load a save record,
 * start a new game, enter a battle, or set up intro and tutorial text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoader {
    /**
     * Most recent numbered image loaded by state 5; it is set to null before the next one is
     * loaded, so this field never holds two at once.
     */
    public static Image currentImage;
    /**
     * Number of the next image to load as "/<n>.png". Only tick changes it, and only upward, so
     * the numbered sequence runs through once.
     */
    public static int imageIndex = 0;
    /**
     * Shared step counter that drawSplash reads for its arc. Any value above 100 (the blocking
     * loaders set 110) means the current step is done, and tick then puts it back to 0.
     */
    public static int progress;
    /**
     * Counts splash frames so the loading text can be left out on one frame in four.
     */
    public static int frameCount;
    /**
     * Set when startup finds and loads a save record; loadLevel clears it partway through.
     */
    public static boolean loading = false;
    /**
     * Splash images that drawSplash creates on first use; each finishing step sets this to null so
     * they are loaded again for the next splash.
     */
    public static Image[] logoImages;

    public static void tick() {
        LevelLayout.clearKeys();

        switch (GameView.peekState(true)) {
            // Each visit loads one numbered image and pops back. On the visit that loads "/3.png",
            // imageIndex becomes 4, so the sequence ends on that call, as it also does when an
            // image fails to load.
            case 5:
                if (currentImage != null) {
                    currentImage = null;
                    // Drops the previous image and asks for a collection before the next image is
                    // decoded.
                    System.gc();
                }
                currentImage = GraphicsUtil.createImage(
                    new StringBuffer().append("/").append(imageIndex).append(".png").toString());
                imageIndex++;
                if (currentImage == null || imageIndex >= 4) {
                    logoImages = null;
                    System.gc();
                    GameView.instance.showMusicMenu();
                    progress = 0;
                    // Hands over to the music menu by pushing states 6 and 11; the early return
                    // skips the shared progress check at the end of tick.
                    GameView.pushStates((byte) 6, (byte) 11);
                    return;
                }
                GameView.resetActionTime();
                GameView.popState();
                progress = 0;
                break;

            case 18:
                loadLevel();
                // loadLevel runs to 110 within a single call, so this test passes on the same tick
                // and pushes state 1 instead of popping.
                if (progress <= 100) break;
                progress = 0;
                logoImages = null;
                System.gc();
                GameView.pushState((byte) 1);
                return;

            case 29:
                showLoadProgress();
                break;

            // Both startup states share handleStartup; unlike the shared exit below, finishing
            // here pushes state 1 rather than popping.
            case 14:
            case 30:
                handleStartup();
                if (progress <= 100) break;
                logoImages = null;
                System.gc();
                GameView.pushState((byte) 1);
                progress = 0;
                return;

            // Prepares the intro text for scrolling: it is wrapped to the screen width minus 10
            // and starts just below the bottom edge, moving 2 per step.
            case 16:
                MainCanvas.bossCounter = 0;
                MainCanvas.instance.dialogue = new ChatBox();
                MainCanvas.instance.dialogue.load(LevelLayout.introText);
                MainCanvas.instance.creditLines =
                    DataUtils.wrapText(LevelLayout.smallFont,
                        MainCanvas.instance.dialogue.getChat(LevelLayout.introText).text,
                        LevelLayout.screenWidth - 10);
                MainCanvas.instance.creditScrollY = LevelLayout.screenHeight;
                // The offset equals -(lines - 1) * fontHeight; for example, 5 wrapped lines with a
                // fontHeight of 12 give -48.
                MainCanvas.instance.creditOffset =
                    MainCanvas.instance.creditLines.length * -LevelLayout.fontHeight +
                    LevelLayout.fontHeight;
                MainCanvas.instance.creditSpeed = 2;
                progress = 0;
                logoImages = null;
                System.gc();
                GameView.popState();
                return;

            // Counts up by 10 per tick from 0. The eleventh tick raises it to 110, and the shared
            // check after the switch pops the state on that same tick.
            case 3:
                if (progress > 100) {
                    logoImages = null;
                    System.gc();
                    GameView.popState();
                    return;
                }
                progress += 10;
                break;

            case 9:
                loadMap();
                break;

            case 6:
                showMainMenu();
                break;

            case 10:
                showHelp();
                break;

            case 13:
                handleMenuChoice();
                break;

            // Releases any battle and dialogue still held, then builds a new dialogue for the
            // tutorial text.
            case 34:
                if (MainCanvas.instance.battle != null) {
                    MainCanvas.instance.battle.release();
                    MainCanvas.instance.battle = null;
                    GameView.instance.releaseScreens();
                }
                if (MainCanvas.instance.dialogue != null) {
                    MainCanvas.instance.dialogue.release();
                    MainCanvas.instance.dialogue = null;
                }
                MainCanvas.instance.dialogue = new ChatBox();
                MainCanvas.instance.dialogue.load(LevelLayout.tutorialText3);
                // Positions the box at the bottom of the screen, two font heights tall and as wide
                // as the screen, in white text.
                MainCanvas.instance.dialogue.show(LevelLayout.tutorialText3, 0,
                    LevelLayout.screenHeight - (LevelLayout.fontHeight << 1),
                    LevelLayout.screenWidth, 2, 0xFFFFFF);
                progress = 0;
                logoImages = null;
                System.gc();
                GameView.popState();
                return;
        }

        // Shared exit for the steps that only break: once a step has pushed progress past 100, the
        // state is popped.
        if (progress > 100) {
            progress = 0;
            logoImages = null;
            System.gc();
            GameView.popState();
        }
    }

    /**
     * Sets up a battle against GameView.encounterType in one blocking call. It stops the music,
     * creates the hero and the battle screen, and starts track 2 if music is on. After each step
     * it repaints and waits for the repaint so the splash shows progress while this thread is
     * busy.
     */
    private static void showLoadProgress() {
        if (MainCanvas.instance.musicPlayer != null) {
            MainCanvas.instance.musicPlayer.stop();
        }

        // Create the hero in his battle action, at (0,0) facing right
        MainCanvas.instance.player = new Role(LevelLayout.codeZero, 0, 0, 3, LevelLayout.battleAction);

        // Each repaint followed by serviceRepaints pushes the pending paint through before loading
        // goes on, so drawSplash sees the new value.
        progress = 20;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        // Create battle screen
        MainCanvas.instance.battle =
            new BattleScreen(MainCanvas.instance.player, GameView.encounterType);
        progress = 30;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        if (MainCanvas.instance.musicOn) {
            if (MainCanvas.instance.musicPlayer == null) {
                MainCanvas.instance.musicPlayer = new MidiPlayer();
            }
            MainCanvas.instance.musicPlayer.play(2);
        }

        progress = 40;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        progress = 50;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try {
            Thread.sleep(80L);
        } catch (Exception e) {
        }

        progress = 60;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try {
            Thread.sleep(80L);
        } catch (Exception e) {
        }

        // From 60 this runs four times (70, 80, 90, 100), adding about 320 ms of sleep so the arc
        // can be seen filling.
        while (progress < 100) {
            progress += 10;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        // Setting 110 tells tick that the step is complete.
        progress = 110;
    }

    /**
     * Reads the save record back in a fixed order: map id, direction, tile x and y, and pixel x
     * and y as ints; a count-prefixed int array of hero values; the task index; three equipment
     * type codes; a UTF bag name; and then one item id per bag slot.
     */
    public static void loadSaveData() {
        // Load save record data
        byte[] saveData = RecordStoreUtil.loadRecord("DragonValor");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(saveData);
        DataInputStream dataStream = new DataInputStream(byteStream);

        // A failed read jumps to the empty catch. Fields assigned before the failure keep their
        // new values, and later ones keep their old values.
        try {
            GameView.savedMapId = dataStream.readInt();
            GameView.savedDirection = dataStream.readInt();
            GameView.savedTileX = dataStream.readInt();
            GameView.savedTileY = dataStream.readInt();
            GameView.savedPosX = dataStream.readInt();
            GameView.savedPosY = dataStream.readInt();

            // The hero values are length-prefixed; for example, a stored count of 3 means three
            // more ints follow.
            int count = dataStream.readInt();
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = dataStream.readInt();
            }
            MainCanvas.heroValues = values;

            MainCanvas.taskIndex = dataStream.readInt();

            // Read the 3 equipment slots
            GoodsInfo[] equipment = new GoodsInfo[3];
            for (int i = 0; i < 3; i++) {
                int typeCode = dataStream.readInt();
                // A negative type code marks an empty equipment slot.
                if (typeCode >= 0) {
                    equipment[i] = new GoodsInfo(typeCode);
                } else {
                    equipment[i] = null;
                }
            }
            MainCanvas.equipment = equipment;

            // Read the bag
            int itemCount = MainCanvas.bagSize;
            String shopName = dataStream.readUTF();
            MainCanvas.inventory =
                new ItemShop(shopName, itemCount,
                    new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));
            for (int i = 0; i < itemCount; i++) {
                int itemId = dataStream.readInt();
                // Negative ids mark empty bag slots and are skipped, so the item order here
                // follows the filled slots.
                if (itemId >= 0) {
                    MainCanvas.inventory.addItem(itemId);
                }
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * At progress 0 it picks the path: with a save record it loads it and pushes states 18 and 4;
     * without one it pushes 9 and 4 to start a new game. Progress stays 0 on those returns, so
     * tick does not pop. Values 10, 20 and 40 jump to 20, 40 and 50; any other value climbs by 10,
     * so from 50 it takes six more ticks to pass 100.
     */
    private static void handleStartup() {
        switch (progress) {
            case 0:
                if (RecordStoreUtil.hasRecords("DragonValor")) {
                    loading = true;
                    // Sets the tutorial step to 100, the same threshold loadMap checks (>= 100)
                    // before activating the task.
                    LevelLayout.tutorialStep = 100;
                    MainCanvas.bossCounter = 0;
                    loadSaveData();
                    MainCanvas.talkerId = -1;

                    // Builds the saved task and a dialogue loaded with its start and hint chats,
                    // so loadLevel later finds both present and keeps them.
                    TaskInfo task = new TaskInfo(MainCanvas.taskIndex);
                    MainCanvas.instance.task = task;
                    ChatBox dialogue = new ChatBox();
                    dialogue.load(task.startChat);
                    dialogue.load(task.hintChat);
                    MainCanvas.instance.task = task;
                    MainCanvas.instance.dialogue = dialogue;
                    MainCanvas.menuBar = new Cursor();
                    GameView.pushStates((byte) 18, (byte) 4);
                    return;
                }
                GameView.pushStates((byte) 9, (byte) 4);
                return;
            case 10:
                progress = 20;
                return;
            case 20:
                progress = 40;
                return;
            case 40:
                progress = 50;
                return;
            default:
                progress += 10;
                return;
        }
    }

    /**
     * Builds the help box from "/help.txt" at full-screen size, then walks progress from 10 to 100
     * with repaints and sleeps (nine steps), ending at 110.
     */
    private static void showHelp() {
        MainCanvas.instance.helpBox =
            new PagedTextBox("帮助", "/help.txt",
                new Rect(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight));
        progress = 10;

        while (progress < 100) {
            progress += 10;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    /**
     * Loads the saved map in one blocking call. It releases any battle, unloads graphics, places
     * the hero, loads the NPCs, restarts track 1 if music is on, and fills in any missing task,
     * dialogue or menu bar. Progress goes from 20 to 110 with a repaint after each step.
     */
    private static void loadLevel() {
        if (MainCanvas.instance.battle != null) {
            MainCanvas.instance.battle.release();
            MainCanvas.instance.battle = null;
            GameView.instance.releaseScreens();
        }

        // Done after the battle is released so its graphics can be unloaded along with the rest.
        GraphicsUtil.unloadAll();

        if (MainCanvas.instance.musicPlayer != null) {
            MainCanvas.instance.musicPlayer.stop();
        }

        // Load level map
        TileMap mapView =
            new TileMap(
                new StringBuffer().append("/maps/").append(GameView.savedMapId).toString(),
                GameView.savedMapId);
        MainCanvas.instance.mapView = mapView;

        progress = 20;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        // Indoor maps always turn riding off.
        if (GameView.isIndoorMap(mapView.mapId)) {
            MainCanvas.riding = false;
        }

        Role player;
        // A respawn places the hero at the map's spawn trigger with the LevelLayout.codeNone code.
        // Otherwise the hero gets the saved pixel position and direction with codeZero, and the
        // view is centred on the saved tile.
        if (GameView.respawn) {
            GameView.respawn = false;
            mapView = MainCanvas.instance.mapView;

            // Find the spawn: the first trigger of type 2
            int triggerIdx = mapView.triggerLayer.indexOfType(0, (byte) 2);
            int tileX = 0, tileY = 0, direction = 0;

            if (triggerIdx >= 0) {
                tileX = mapView.triggerLayer.widths[triggerIdx];
                tileY = mapView.triggerLayer.tops[triggerIdx];
                direction = mapView.triggerLayer.types[triggerIdx];
            }

            // The pixel position is the tile index times the tile size; for example, tile x 3 with
            // a tileWidth of 16 gives x 48.
            player = new Role(LevelLayout.codeNone,
                tileX * mapView.tileWidth, tileY * mapView.tileHeight, direction);
            player.map = mapView;
            MainCanvas.instance.player = player;
            mapView.centerOn(tileY, tileX);
        } else {
            player = new Role(LevelLayout.codeZero,
                GameView.savedPosX, GameView.savedPosY, GameView.savedDirection);
            player.map = mapView;
            MainCanvas.instance.player = player;
            mapView.centerOn(GameView.savedTileY, GameView.savedTileX);
        }

        progress = 40;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        MainCanvas.instance.mapView.loadNpcs();
        progress = 50;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        loading = false;

        if (MainCanvas.instance.musicOn) {
            if (MainCanvas.instance.musicPlayer == null) {
                MainCanvas.instance.musicPlayer = new MidiPlayer();
            }
            MainCanvas.instance.musicPlayer.play(1);
        }

        progress = 60;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        // The task and dialogue are only created if absent, so those set up from a save in
        // handleStartup are kept.
        if (MainCanvas.instance.task == null) {
            MainCanvas.instance.task = new TaskInfo(MainCanvas.taskIndex);
        }
        if (MainCanvas.instance.dialogue == null) {
            MainCanvas.instance.dialogue = new ChatBox();
            MainCanvas.instance.dialogue.load(MainCanvas.instance.task.startChat);
            MainCanvas.instance.dialogue.load(MainCanvas.instance.task.hintChat);
        }

        // The task is made active here on every path through loadLevel.
        MainCanvas.instance.task.active = true;
        if (MainCanvas.menuBar == null) {
            MainCanvas.menuBar = new Cursor();
        }

        progress = 70;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        // Only outdoor maps get a StatusBar, set to the current map id.
        if (!GameView.isIndoorMap(MainCanvas.instance.mapView.mapId)) {
            MainCanvas.instance.worldMap = new StatusBar();
            MainCanvas.instance.worldMap.setLevel(MainCanvas.instance.mapView.mapId);
        }

        progress = 80;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        while (progress < 100) {
            progress += 10;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    /**
     * Starts a new game in one blocking call. It picks the intro map when the tutorial step is 1
     * and the town map otherwise, replaces the map, task, dialogue, player and bag, and puts the
     * hero on the spawn trigger. Progress moves from 10 to 110 with a repaint after each step.
     */
    private static void loadMap() {
        TileMap mapView = null;
        TaskInfo task = null;
        ChatBox dialogue = null;
        Role player = null;

        if (MainCanvas.instance.musicPlayer != null) {
            MainCanvas.instance.musicPlayer.stop();
        }

        if (LevelLayout.tutorialStep == 1) {
            mapView =
                new TileMap(
                    new StringBuffer().append("/maps/").append(LevelLayout.introMap).toString(),
                    LevelLayout.introMap);
        } else {
            mapView =
                new TileMap(
                    new StringBuffer().append("/maps/").append(LevelLayout.townMap).toString(),
                    LevelLayout.townMap);
        }

        // The new map is built before the old one is released, so for a moment both are held in
        // memory.
        while (MainCanvas.instance.mapView != null) {
            MainCanvas.instance.mapView.release();
            MainCanvas.instance.mapView = null;
            System.gc();
        }
        MainCanvas.instance.mapView = mapView;
        progress = 10;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        while (MainCanvas.instance.task != null) {
            MainCanvas.instance.task = null;
            System.gc();
        }

        // A new game always starts at task 0. The task is only made active once the tutorial step
        // has reached 100.
        MainCanvas.taskIndex = 0;
        MainCanvas.talkerId = -1;
        task = new TaskInfo(MainCanvas.taskIndex);
        if (LevelLayout.tutorialStep >= 100) {
            task.active = true;
        }
        MainCanvas.instance.task = task;

        while (MainCanvas.instance.dialogue != null) {
            MainCanvas.instance.dialogue.release();
            MainCanvas.instance.dialogue = null;
            System.gc();
        }
        dialogue = new ChatBox();
        dialogue.load(task.startChat);
        dialogue.load(task.hintChat);
        MainCanvas.instance.dialogue = dialogue;

        progress = 20;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        while (MainCanvas.instance.player != null) {
            MainCanvas.instance.player.release();
            MainCanvas.instance.player = null;
            System.gc();
        }

        mapView = MainCanvas.instance.mapView;
        // The spawn is the first trigger of type 2; without one, the hero starts at tile (0, 0)
        // facing direction 0.
        int triggerIdx = mapView.triggerLayer.indexOfType(0, (byte) 2);
        int tileX = 0, tileY = 0, direction = 0;

        if (triggerIdx >= 0) {
            tileX = mapView.triggerLayer.widths[triggerIdx];
            tileY = mapView.triggerLayer.tops[triggerIdx];
            direction = mapView.triggerLayer.types[triggerIdx];
        }

        player = new Role(LevelLayout.codeNone,
            tileX * mapView.tileWidth, tileY * mapView.tileHeight, direction);
        player.map = mapView;
        MainCanvas.instance.player = player;
        mapView.centerOn(tileY, tileX);

        progress = 30;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        while (MainCanvas.inventory != null) {
            MainCanvas.inventory.release();
            MainCanvas.inventory = null;
            System.gc();
        }

        // The bag's title is the hero's stat name with a fixed suffix appended; its size is
        // MainCanvas.bagSize and it is inset 10 pixels from each screen edge.
        MainCanvas.inventory =
            new ItemShop(
                new StringBuffer().append(MainCanvas.instance.player.stats.getName((byte) 0)).append("的包裹").toString(),
                MainCanvas.bagSize,
                new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));

        progress = 40;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        MainCanvas.menuBar = new Cursor();

        progress = 50;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        MainCanvas.instance.mapView.loadNpcs();
        progress = 60;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        if (MainCanvas.instance.musicOn) {
            if (MainCanvas.instance.musicPlayer == null) {
                MainCanvas.instance.musicPlayer = new MidiPlayer();
            }
            MainCanvas.instance.musicPlayer.play(1);
        }

        progress = 70;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        // Moves the tutorial from step 1 to step 2 once the intro map is loaded, so a later new
        // game loads the town map.
        if (LevelLayout.tutorialStep == 1) {
            LevelLayout.tutorialStep = 2;
        }

        progress = 80;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        while (progress < 100) {
            progress += 10;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    /**
     * Reads the type of the highlighted menu entry, releases the menu, and pushes the states for
     * that choice. The types match those given in showMainMenu: 0 goes to 16, 1 to startup (14), 2
     * to help (10), 4 to 3, and 5 to the music menu with 6 and 11. Any other type only resets
     * progress.
     */
    private static void handleMenuChoice() {
        Menu menu = MainCanvas.instance.menu;
        // The choice must be read before release, because the menu reference is dropped right
        // after.
        byte choice = menu.types[menu.cursor];
        menu.release();
        MainCanvas.instance.menu = null;
        System.gc();

        switch (choice) {
            case 0:
                GameView.pushStates((byte) 16, (byte) 4);
                break;
            case 1:
                GameView.pushStates((byte) 14, (byte) 4);
                break;
            case 2:
                GameView.pushStates((byte) 10, (byte) 4);
                break;
            // State 3 only counts progress past 100 and then pops.
            case 4:
                GameView.pushStates((byte) 3, (byte) 4);
                progress = 0;
                return;
            case 5:
                GameView.instance.showMusicMenu();
                GameView.pushStates((byte) 6, (byte) 11);
                return;
        }

        progress = 0;
    }

    /**
     * Builds the main menu one step per tick: it creates the menu at progress 0 and adds one entry
     * at each of 10 through 50. From 60 the default branch adds 10 per tick, so the tick that goes
     * from 100 to 110 triggers the pop in tick.
     */
    private static void showMainMenu() {
        Menu menu = MainCanvas.instance.menu;

        switch (progress) {
            case 0:
                menu = new Menu();
                menu.setAlignment(Graphics.HCENTER | Graphics.VCENTER);
                MainCanvas.instance.menu = menu;
                progress = 10;
                return;
            case 10:
                menu.addItem("新的游戏", (byte) 0);
                progress = 20;
                return;
            case 20:
                menu.addItem("旧的回忆", (byte) 1);
                progress = 30;
                return;
            case 30:
                menu.addItem("游戏帮助", (byte) 2);
                progress = 40;
                return;
            case 40:
                menu.addItem("游戏设置", (byte) 5);
                progress = 50;
                return;
            case 50:
                menu.addItem("退出游戏", (byte) 4);
                progress = 60;
                return;
            default:
                progress += 10;
                return;
        }
    }

    /**
     * Draws the loading splash for every state except 5, 7, 17 and 36. It shows a black screen, a
     * dark red disc the size of the logo, the logo itself, a dark grey sector whose sweep depends
     * on progress, the logo again, and the loading text at the bottom.
     */
    public static void drawSplash(Graphics g) {
        switch (GameView.peekState(true)) {
            case 5:
            case 7:
            case 17:
            case 36:
                return;
            default:
                // The images are loaded on first draw after tick has cleared them; if either
                // fails, only the black background is drawn.
                if (logoImages == null) {
                    logoImages = new Image[2];
                    logoImages[0] = GraphicsUtil.createImage("/loadtext.png");
                    logoImages[1] = GraphicsUtil.createImage("/logo2.png");
                }

                g.setColor(0); // Black background
                g.fillRect(0, 0, LevelLayout.screenWidth, LevelLayout.screenHeight);

                if (logoImages != null && logoImages[0] != null && logoImages[1] != null) {
                    // Draw background circle
                    g.setColor(0xCC0000); // Dark red color
                    // The disc's bounding box is the logo's size centred on the screen; for
                    // example, a 60-by-40 logo on a 240-by-320 screen starts at (90, 140).
                    g.fillArc(
                        LevelLayout.halfScreenWidth - (logoImages[1].getWidth() >> 1),
                        LevelLayout.halfScreenHeight - (logoImages[1].getHeight() >> 1),
                        logoImages[1].getWidth(),
                        logoImages[1].getHeight(),
                        0, 360);

                    // Draw main logo
                    g.drawImage(logoImages[1], LevelLayout.halfScreenWidth,
                        LevelLayout.halfScreenHeight, Graphics.HCENTER | Graphics.VCENTER);

                    // Draw progress arc
                    g.setColor(0x333333); // Dark gray
                    // The sector starts at -40 degrees, and its sweep is 360 minus
                    // MathUtil.scaleDiv of progress, so its size follows the progress value.
                    g.fillArc(
                        LevelLayout.halfScreenWidth - (logoImages[1].getWidth() >> 1),
                        LevelLayout.halfScreenHeight - (logoImages[1].getHeight() >> 1),
                        logoImages[1].getWidth(),
                        logoImages[1].getHeight(),
                        -40,
                        360 - MathUtil.scaleDiv(progress, 100, 360, 100));

                    // The logo is drawn again so it sits on top of the grey sector.
                    g.drawImage(logoImages[1], LevelLayout.halfScreenWidth,
                        LevelLayout.halfScreenHeight, Graphics.HCENTER | Graphics.VCENTER);

                    // Animate the "Loading" text
                    if (frameCount++ > 2) {
                        frameCount = 0;
                        return; // Skip text every fourth frame
                    }
                    g.drawImage(logoImages[0], LevelLayout.halfScreenWidth,
                        LevelLayout.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
        }
    }
}
