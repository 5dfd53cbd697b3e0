/*
 * Pauses the emulated MIDlet while music plays on the town map and checks that the music player is
 * released. It then resumes and checks that the game returns to the map state it left, with its
 * interrupted flag cleared and the same canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PauseTest {

    @Test
    public void pausingStopsTheMusicAndResumingReturnsToTheMapRedrawn() throws Exception {
        Play.musicOn();
        Play.town();
        int map = Play.state();
        Phone.pause();
        Play.waitState(2);
        assertNull(Play.canvas().musicPlayer.player);
        Phone.resume();
        Play.waitState(map);
        Phone.sleep(300);
        assertFalse(GameView.interrupted);
        assertEquals(Play.canvas(), MainCanvas.instance);
    }
}
