/*
 * The MIDlet entry point. The first start hands control to a new GameView thread, and each later
 * start shows the canvas again. showCanvas builds the shared GraphicsUtil and RoleTable once per
 * process, guarded by the static instance. It creates the MainCanvas on first use and pops the
 * state that pauseApp pushed.
 */
package ZalteMex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.GraphicsUtil;
import unnamed.LevelLayout;
import unnamed.MainCanvas;
import unnamed.RoleTable;

public class GameLet extends MIDlet {

    public static GameLet instance;
    public LevelLayout data;
    public MainCanvas canvas;
    /**
     * Static, so it counts starts for the whole process; only the very first startApp creates the
     * GameView thread.
     */
    public static int startCount = 0;

    public void startApp() {
        if (startCount == 0) {
            new GameView(this, 0, 0).startThread();
            startCount++;
        } else {
            showCanvas();
        }
    }

    public void pauseApp() {
        GameView.pushState((byte) 2);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void loadData() {
        data = new LevelLayout("/phone.stp");
    }

    public void showCanvas() {
        if (instance == null) {
            instance = this;
            new GraphicsUtil();
            new RoleTable("/Roles//setup");
        }
        if (canvas == null) {
            // The canvas gets whatever data holds at this moment, which is null unless loadData
            // (through initData) ran first.
            canvas = new MainCanvas(data);
        }
        Display.getDisplay(this).setCurrent(canvas);
        // Undoes the pushState((byte) 2) from pauseApp, but only when peekState reports 2, so
        // other states are left in place.
        if (GameView.peekState(false) == 2) {
            GameView.popState();
        }
    }

    public void initData() {
        loadData();
    }

    public void resume() {
        showCanvas();
    }
}
