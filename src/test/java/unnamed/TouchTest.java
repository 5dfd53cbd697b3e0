/*
 * Touches act as keys by screen region. Low and high centre taps move the main menu's cursor, and
 * the centre confirms. Holds at the left, right and lower right set key bits 4, 8 and 64, which
 * all clear on lift. A lower left tap skips the credits as SOFT1 does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TouchTest {

    private static void tap(int x, int y) {
        Phone.touch(x, y);
        Phone.sleep(200);
        Phone.lift(x, y);
    }

    private static int held(int x, int y) {
        Phone.touch(x, y);
        Phone.sleep(100);
        int keys = LevelLayout.pressedKeys;
        Phone.lift(x, y);
        return keys;
    }

    @Test
    public void theScreensThirdsActAsArrowsFireAndTheSoftKeys() {
        Menu menu = Play.mainMenu();
        tap(88, 200);
        assertEquals(1, menu.cursor);
        tap(88, 30);
        assertEquals(0, menu.cursor);
        tap(88, 110);
        Play.waitState(16);
        assertEquals(4, held(20, 110));
        assertEquals(8, held(150, 110));
        assertEquals(64, held(150, 200));
        assertEquals(0, LevelLayout.pressedKeys);
        tap(20, 200);
        Play.waitState(22);
    }
}
