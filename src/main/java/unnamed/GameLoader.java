package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoader {
    public static Image currentImage;
    public static int imageIndex = 0;
    public static int progress;
    public static int frameCount;
    public static boolean loading = false;
    public static Image[] logoImages;

    public static void tick() {
        Flags.clearKeys();

        switch (Rules.pollState(true)) {
            case 5:
                if (currentImage != null) {
                    currentImage = null;
                    System.gc();
                }
                currentImage = GraphicsUtil.loadImage(
                    new StringBuffer().append("/").append(imageIndex).append(".png").toString());
                imageIndex++;
                if (currentImage == null || imageIndex >= 4) {
                    logoImages = null;
                    System.gc();
                    Rules.instance.release();
                    progress = 0;
                    Rules.changeState((byte) 6, (byte) 11);
                    return;
                }
                Rules.prepare();
                Rules.applyState();
                progress = 0;
                break;

            case 18:
                loadLevel();
                if (progress <= 100) break;
                progress = 0;
                logoImages = null;
                System.gc();
                Rules.changeState((byte) 1);
                return;

            case 29:
                showLoadProgress();
                break;

            case 14:
            case 30:
                handleStartup();
                if (progress <= 100) break;
                logoImages = null;
                System.gc();
                Rules.changeState((byte) 1);
                progress = 0;
                return;

            case 16:
                GameWorld.state = 0;
                GameWorld.instance.dialogue = new ChatBox();
                GameWorld.instance.dialogue.load(Flags.bottomBarY);
                GameWorld.instance.creditLines =
                    DataUtils.wrapText(Flags.smallFont,
                        GameWorld.instance.dialogue.getChat(Flags.bottomBarY).text,
                        Flags.screenWidth - 10);
                GameWorld.instance.creditScrollY = Flags.screenHeight;
                GameWorld.instance.creditOffset =
                    GameWorld.instance.creditLines.length * -Flags.fontHeight +
                    Flags.fontHeight;
                GameWorld.instance.pendingCount = 2;
                progress = 0;
                logoImages = null;
                System.gc();
                Rules.applyState();
                return;

            case 3:
                if (progress > 100) {
                    logoImages = null;
                    System.gc();
                    Rules.applyState();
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

            case 34:
                if (GameWorld.instance.tutorial != null) {
                    GameWorld.instance.tutorial.release();
                    GameWorld.instance.tutorial = null;
                    Rules.instance.reset();
                }
                if (GameWorld.instance.dialogue != null) {
                    GameWorld.instance.dialogue.release();
                    GameWorld.instance.dialogue = null;
                }
                GameWorld.instance.dialogue = new ChatBox();
                GameWorld.instance.dialogue.load(Flags.codeMenu);
                GameWorld.instance.dialogue.show(Flags.codeMenu, 0,
                    Flags.screenHeight - (Flags.fontHeight << 1),
                    Flags.screenWidth, 2, 0xFFFFFF);
                progress = 0;
                logoImages = null;
                System.gc();
                Rules.applyState();
                return;
        }

        if (progress > 100) {
            progress = 0;
            logoImages = null;
            System.gc();
            Rules.applyState();
        }
    }

    private static void showLoadProgress() {
        if (GameWorld.instance.music != null) {
            GameWorld.instance.music.stop();
        }

        // Create a default Role at (0,0) with direction 3
        GameWorld.instance.player = new Role(Flags.codeZero, 0, 0, 3, Flags.defaultTab);

        progress = 20;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        // Create battle screen
        GameWorld.instance.tutorial =
            new BattleScreen(GameWorld.instance.player, Rules.turnFlag);
        progress = 30;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (GameWorld.instance.paused) {
            if (GameWorld.instance.music == null) {
                GameWorld.instance.music = new MidiPlayer();
            }
            GameWorld.instance.music.play(2);
        }

        progress = 40;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        progress = 50;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();
        try {
            Thread.sleep(80L);
        } catch (Exception e) {
        }

        progress = 60;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();
        try {
            Thread.sleep(80L);
        } catch (Exception e) {
        }

        while (progress < 100) {
            progress += 10;
            GameWorld.instance.repaint();
            GameWorld.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    public static void loadSaveData() {
        // Load save record data
        byte[] saveData = RecordStoreUtil.loadRecord("DragonValor");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(saveData);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            Rules.mapId = dataStream.readInt();
            Rules.direction = dataStream.readInt();
            Rules.tileX = dataStream.readInt();
            Rules.tileY = dataStream.readInt();
            Rules.pixelX = dataStream.readInt();
            Rules.pixelY = dataStream.readInt();

            int tempCount = dataStream.readInt();
            int[] tempIds = new int[tempCount];
            for (int i = 0; i < tempCount; i++) {
                tempIds[i] = dataStream.readInt();
            }
            GameWorld.tempIds = tempIds;

            GameWorld.mode = dataStream.readInt();

            // Read 3 GoodsInfo items
            GoodsInfo[] goods = new GoodsInfo[3];
            for (int i = 0; i < 3; i++) {
                int typeCode = dataStream.readInt();
                if (typeCode >= 0) {
                    goods[i] = new GoodsInfo(typeCode);
                } else {
                    goods[i] = null;
                }
            }
            GameWorld.goods = goods;

            // Read item shop
            int itemCount = GameWorld.fontSize;
            String shopName = dataStream.readUTF();
            GameWorld.currentPanel =
                new ItemShop(shopName, itemCount,
                    new Rect(10, 10, Flags.screenWidth - 20, Flags.screenHeight - 20));
            for (int i = 0; i < itemCount; i++) {
                int itemId = dataStream.readInt();
                if (itemId >= 0) {
                    GameWorld.currentPanel.addItem(itemId);
                }
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
        }
    }

    private static void handleStartup() {
        switch (progress) {
            case 0:
                if (RecordStoreUtil.hasRecords("DragonValor")) {
                    loading = true;
                    Flags.counter = 100;
                    GameWorld.state = 0;
                    loadSaveData();
                    GameWorld.mapSelect = -1;

                    TaskInfo task = new TaskInfo(GameWorld.mode);
                    GameWorld.instance.task = task;
                    ChatBox dialogue = new ChatBox();
                    dialogue.load(task.priority);
                    dialogue.load(task.reward);
                    GameWorld.instance.task = task;
                    GameWorld.instance.dialogue = dialogue;
                    GameWorld.cursor = new Cursor();
                    Rules.changeState((byte) 18, (byte) 4);
                    return;
                }
                Rules.changeState((byte) 9, (byte) 4);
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

    private static void showHelp() {
        GameWorld.instance.helpBox =
            new PagedTextBox("帮助", "/help.txt",
                new Rect(0, 0, Flags.screenWidth, Flags.screenHeight));
        progress = 10;

        while (progress < 100) {
            progress += 10;
            GameWorld.instance.repaint();
            GameWorld.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    private static void loadLevel() {
        if (GameWorld.instance.tutorial != null) {
            GameWorld.instance.tutorial.release();
            GameWorld.instance.tutorial = null;
            Rules.instance.reset();
        }

        GraphicsUtil.clearCache();

        if (GameWorld.instance.music != null) {
            GameWorld.instance.music.stop();
        }

        // Load level map
        TileMap mapView =
            new TileMap(
                new StringBuffer().append("/maps/").append(Rules.mapId).toString(),
                Rules.mapId);
        GameWorld.instance.mapView = mapView;

        progress = 20;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (Rules.isReady(mapView.level)) {
            GameWorld.loading = false;
        }

        Role player;
        if (Rules.soundOn) {
            Rules.soundOn = false;
            mapView = GameWorld.instance.mapView;

            // Find trigger with type code 2
            int triggerIdx = mapView.triggerLayer.indexOfType(0, (byte) 2);
            int tileX = 0, tileY = 0, direction = 0;

            if (triggerIdx >= 0) {
                tileX = mapView.triggerLayer.tileXs[triggerIdx];
                tileY = mapView.triggerLayer.tileYs[triggerIdx];
                direction = (byte) mapView.triggerLayer.types[triggerIdx];
            }

            player = new Role(Flags.codeNone,
                tileX * mapView.tileWidth, tileY * mapView.tileHeight, direction);
            player.map = mapView;
            GameWorld.instance.player = player;
            mapView.setPosition(tileY, tileX);
        } else {
            player = new Role(Flags.codeZero,
                Rules.pixelX, Rules.pixelY, Rules.direction);
            player.map = mapView;
            GameWorld.instance.player = player;
            mapView.setPosition(Rules.tileY, Rules.tileX);
        }

        progress = 40;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        GameWorld.instance.mapView.loadSprites();
        progress = 50;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        loading = false;

        if (GameWorld.instance.paused) {
            if (GameWorld.instance.music == null) {
                GameWorld.instance.music = new MidiPlayer();
            }
            GameWorld.instance.music.play(1);
        }

        progress = 60;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (GameWorld.instance.task == null) {
            GameWorld.instance.task = new TaskInfo(GameWorld.mode);
        }
        if (GameWorld.instance.dialogue == null) {
            GameWorld.instance.dialogue = new ChatBox();
            GameWorld.instance.dialogue.load(GameWorld.instance.task.priority);
            GameWorld.instance.dialogue.load(GameWorld.instance.task.reward);
        }

        GameWorld.instance.task.active = true;
        if (GameWorld.cursor == null) {
            GameWorld.cursor = new Cursor();
        }

        progress = 70;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (!Rules.isReady(GameWorld.instance.mapView.level)) {
            GameWorld.instance.endScreen = new StatusBar();
            GameWorld.instance.endScreen.setLevel(GameWorld.instance.mapView.level);
        }

        progress = 80;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        while (progress < 100) {
            progress += 10;
            GameWorld.instance.repaint();
            GameWorld.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    private static void loadMap() {
        TileMap mapView = null;
        TaskInfo task = null;
        ChatBox dialogue = null;
        Role player = null;

        if (GameWorld.instance.music != null) {
            GameWorld.instance.music.stop();
        }

        if (Flags.counter == 1) {
            mapView =
                new TileMap(
                    new StringBuffer().append("/maps/").append(Flags.slotCount).toString(),
                    Flags.slotCount);
        } else {
            mapView =
                new TileMap(
                    new StringBuffer().append("/maps/").append(Flags.mapId).toString(),
                    Flags.mapId);
        }

        while (GameWorld.instance.mapView != null) {
            GameWorld.instance.mapView.release();
            GameWorld.instance.mapView = null;
            System.gc();
        }
        GameWorld.instance.mapView = mapView;
        progress = 10;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        while (GameWorld.instance.task != null) {
            GameWorld.instance.task = null;
            System.gc();
        }

        GameWorld.mode = 0;
        GameWorld.mapSelect = -1;
        task = new TaskInfo(GameWorld.mode);
        if (Flags.counter >= 100) {
            task.active = true;
        }
        GameWorld.instance.task = task;

        while (GameWorld.instance.dialogue != null) {
            GameWorld.instance.dialogue.release();
            GameWorld.instance.dialogue = null;
            System.gc();
        }
        dialogue = new ChatBox();
        dialogue.load(task.priority);
        dialogue.load(task.reward);
        GameWorld.instance.dialogue = dialogue;

        progress = 20;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        while (GameWorld.instance.player != null) {
            GameWorld.instance.player.release();
            GameWorld.instance.player = null;
            System.gc();
        }

        mapView = GameWorld.instance.mapView;
        int triggerIdx = mapView.triggerLayer.indexOfType(0, (byte) 2);
        int tileX = 0, tileY = 0, direction = 0;

        if (triggerIdx >= 0) {
            tileX = mapView.triggerLayer.tileXs[triggerIdx];
            tileY = mapView.triggerLayer.tileYs[triggerIdx];
            direction = (byte) mapView.triggerLayer.types[triggerIdx];
        }

        player = new Role(Flags.codeNone,
            tileX * mapView.tileWidth, tileY * mapView.tileHeight, direction);
        player.map = mapView;
        GameWorld.instance.player = player;
        mapView.setPosition(tileY, tileX);

        progress = 30;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        while (GameWorld.currentPanel != null) {
            GameWorld.currentPanel.release();
            GameWorld.currentPanel = null;
            System.gc();
        }

        GameWorld.currentPanel =
            new ItemShop(
                new StringBuffer().append(GameWorld.instance.player.roleData.getName((byte) 0)).append("的包裹").toString(),
                GameWorld.fontSize,
                new Rect(10, 10, Flags.screenWidth - 20, Flags.screenHeight - 20));

        progress = 40;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        GameWorld.cursor = new Cursor();

        progress = 50;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        GameWorld.instance.mapView.loadSprites();
        progress = 60;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (GameWorld.instance.paused) {
            if (GameWorld.instance.music == null) {
                GameWorld.instance.music = new MidiPlayer();
            }
            GameWorld.instance.music.play(1);
        }

        progress = 70;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        if (Flags.counter == 1) {
            Flags.counter = 2;
        }

        progress = 80;
        GameWorld.instance.repaint();
        GameWorld.instance.serviceRepaints();

        while (progress < 100) {
            progress += 10;
            GameWorld.instance.repaint();
            GameWorld.instance.serviceRepaints();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }

        progress = 110;
    }

    private static void handleMenuChoice() {
        Menu menu = GameWorld.instance.menu;
        byte choice = menu.entryTypes[menu.selectedIndex];
        menu.release();
        GameWorld.instance.menu = null;
        System.gc();

        switch (choice) {
            case 0:
                Rules.changeState((byte) 16, (byte) 4);
                break;
            case 1:
                Rules.changeState((byte) 14, (byte) 4);
                break;
            case 2:
                Rules.changeState((byte) 10, (byte) 4);
                break;
            case 4:
                Rules.changeState((byte) 3, (byte) 4);
                progress = 0;
                return;
            case 5:
                Rules.instance.release();
                Rules.changeState((byte) 6, (byte) 11);
                return;
        }

        progress = 0;
    }

    private static void showMainMenu() {
        Menu menu = GameWorld.instance.menu;

        switch (progress) {
            case 0:
                menu = new Menu();
                menu.setMode(3);
                GameWorld.instance.menu = menu;
                progress = 10;
                return;
            case 10:
                menu.addEntry("新的游戏", (byte) 0);
                progress = 20;
                return;
            case 20:
                menu.addEntry("旧的回忆", (byte) 1);
                progress = 30;
                return;
            case 30:
                menu.addEntry("游戏帮助", (byte) 2);
                progress = 40;
                return;
            case 40:
                menu.addEntry("游戏设置", (byte) 5);
                progress = 50;
                return;
            case 50:
                menu.addEntry("退出游戏", (byte) 4);
                progress = 60;
                return;
            default:
                progress += 10;
                return;
        }
    }

    public static void drawSplash(Graphics g) {
        switch (Rules.pollState(true)) {
            case 5:
            case 7:
            case 17:
            case 36:
                return;
            default:
                if (logoImages == null) {
                    logoImages = new Image[2];
                    logoImages[0] = GraphicsUtil.loadImage("/loadtext.png");
                    logoImages[1] = GraphicsUtil.loadImage("/logo2.png");
                }

                g.setColor(0); // Black background
                g.fillRect(0, 0, Flags.screenWidth, Flags.screenHeight);

                if (logoImages != null && logoImages[0] != null && logoImages[1] != null) {
                    // Draw background circle
                    g.setColor(0xCC0000); // Dark red color
                    g.fillArc(
                        Flags.halfScreenWidth - (logoImages[1].getWidth() >> 1),
                        Flags.halfScreenHeight - (logoImages[1].getHeight() >> 1),
                        logoImages[1].getWidth(),
                        logoImages[1].getHeight(),
                        0, 360);

                    // Draw main logo
                    g.drawImage(logoImages[1], Flags.halfScreenWidth,
                        Flags.halfScreenHeight, 3); // HCENTER|VCENTER

                    // Draw progress arc
                    g.setColor(0x333333); // Dark gray
                    g.fillArc(
                        Flags.halfScreenWidth - (logoImages[1].getWidth() >> 1),
                        Flags.halfScreenHeight - (logoImages[1].getHeight() >> 1),
                        logoImages[1].getWidth(),
                        logoImages[1].getHeight(),
                        -40,
                        360 - MathUtil.scaleDiv(progress, 100, 360, 100));

                    g.drawImage(logoImages[1], Flags.halfScreenWidth,
                        Flags.halfScreenHeight, 3);

                    // Animate the "Loading" text
                    if (frameCount++ > 2) {
                        frameCount = 0;
                        return; // Skip text every fourth frame
                    }
                    g.drawImage(logoImages[0], Flags.halfScreenWidth,
                        Flags.screenHeight, 33); // HCENTER|BOTTOM
                }
                break;
        }
    }
}
