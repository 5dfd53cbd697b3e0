/*
 * Turns music on from the main menu's settings and checks that the player runs on the town map. It
 * then uses the system entry's second item to reach the same music question and answers off, which
 * must release the player and clear the flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SettingsTest {

    @Test
    public void musicOnPlaysOnTheMapAndTheGameSettingTurnsItOff() {
        Play.musicOn();
        assertTrue(Play.canvas().musicOn);
        Play.town();
        assertEquals(Player.STARTED, Play.canvas().musicPlayer.player.getState());
        Play.menuBar(4);
        Play.waitState(32);
        Phone.press("DOWN");
        Phone.press("SELECT");
        Play.waitState(11);
        Phone.press("DOWN");
        Phone.press("SELECT");
        Play.waitState(1);
        assertTrue(!Play.canvas().musicOn);
        assertNull(Play.canvas().musicPlayer.player);
    }
}
