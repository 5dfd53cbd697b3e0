/*
 * Walks the hero into the town's walls along a fixed route, checking where each wall stops him in
 * 16-pixel tiles and that the view scrolls with him. He then leaves by the south exit to map 4,
 * arriving at row 2 facing down, and returns north to row 21 of the town, both at column 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class WalkTest {

    @Test
    public void theHeroIsStoppedByWallsPassesTheCorridorAndTakesTheExitsBothWays() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        TileMap town = canvas.mapView;
        assertEquals("小镇", town.mapName);
        Role hero = canvas.player;
        int viewY = town.scrollY;
        Play.walk("UP", 1000);
        assertEquals(9 * 16, hero.posY);
        assertEquals(Role.UP, hero.direction);
        assertTrue(town.scrollY < viewY);
        Play.walk("LEFT", 1000);
        assertEquals(16, hero.posX);
        Play.walk("RIGHT", 96);
        Play.walk("DOWN", 1000);
        assertEquals(15 * 16, hero.posY);
        Play.walk("RIGHT", 1000);
        assertEquals(22 * 16, hero.posX);
        Play.walk("UP", 48);
        Play.walk("LEFT", 1000);
        assertEquals(17 * 16, hero.posX);
        Play.walk("DOWN", 1000);
        assertEquals(22 * 16, hero.posY);
        Play.walk("LEFT", 5 * 16);
        Play.walkOut("DOWN");
        Play.waitMap(4);
        TileMap wild = canvas.mapView;
        assertEquals("野外", wild.mapName);
        Phone.sleep(200);
        // The map's hint timer has started counting but is still below 3000.
        assertTrue(wild.hintTimer > 0 && wild.hintTimer < 3000);
        assertEquals(2, Play.row());
        assertEquals(11, Play.col());
        assertEquals(Role.DOWN, canvas.player.direction);
        Play.walkOut("UP");
        Play.waitMap(1);
        assertEquals(21, Play.row());
        assertEquals(11, Play.col());
    }
}
