package unnamed;

import java.awt.image.BufferedImage;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.log.StdOutAppender;

/**
 * The phone the tests hold: MicroEmulator's headless launcher running ZalteMex.GameLet,
 * with its own buttons, touch screen and pause/resume. It knows nothing of the game.
 */
public final class Phone {

    private static MIDlet midlet;

    public static void start() {
        // Keeps the emulator's console log quiet but still prints the stack trace of anything the
        // game's MIDlet thread throws, so a crash shows in the test output.
        StdOutAppender.enabled = false;
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if ("MIDletThread throws".equals(event.getMessage())) {
                    event.getThrowable().printStackTrace();
                }
            }
        });
        Headless.main(new String[] {"--quiet", "ZalteMex.GameLet"});
        // The MIDlet that is current right after launch is the game. running() compares against
        // this one.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Whether the phone still runs the game: a MIDlet that ends gives way to the phone's launcher. */
    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public static ClassLoader loader() {
        return midlet.getClass().getClassLoader();
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(String name) {
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) o).getName().equals(name)) {
                return (J2SEButton) o;
            }
        }
        // An unknown button name fails at once with the name, instead of sending nothing.
        throw new IllegalArgumentException(name);
    }

    /** Holds a button down: UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2 0..9 ASTERISK POUND. */
    public static void hold(String name) {
        input().buttonPressed(button(name), '\0');
    }

    public static void release(String name) {
        input().buttonReleased(button(name), '\0');
        // 120 ms after a release covers more than one 80 ms frame, so the game sees the key go up
        // before the next press.
        sleep(120);
    }

    /** A press long enough for the game's 80 ms frame to see it. */
    public static void press(String name) {
        hold(name);
        // 200 ms spans at least two 80 ms frames.
        sleep(200);
        release(name);
    }

    public static void touch(int x, int y) {
        input().pointerPressed(x, y);
    }

    public static void lift(int x, int y) {
        input().pointerReleased(x, y);
        sleep(120);
    }

    /** The colour the phone's screen shows at a point. */
    public static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // Masking drops the alpha byte, so results compare with plain 0xRRGGBB values such as
        // 0xFFDC00.
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    public static void pause() {
        // Calls the MIDlet's own pauseApp and startApp directly, the way the platform would.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    public static void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
