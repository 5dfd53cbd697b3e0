/*
 * Quits from the in-game menu back to the main menu, which leaves no map. Quitting from the main
 * menu stops the MIDlet within five seconds.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ExitTest {

    @Test
    public void quittingTheGameReturnsToTheMenuAndQuittingTheMenuEndsTheMidlet() {
        Play.mainMenu();
        Play.town();
        Play.menuBar(4);
        Play.waitState(32);
        // Two steps down pick the third entry of the menu opened in state 32.
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("SELECT");
        Play.waitState(6);
        assertNull(Play.canvas().mapView);
        Play.choose(Play.canvas().menu, 4);
        Play.waitState(3);
        // Polls every 20 ms, because the MIDlet stops asynchronously after state 3.
        long end = System.currentTimeMillis() + 5000;
        while (Phone.running() && System.currentTimeMillis() < end) {
            Phone.sleep(20);
        }
        assertFalse(Phone.running());
    }
}
