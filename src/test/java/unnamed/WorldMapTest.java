/*
 * The world map is unset in the town. After map 4 loads, the 0 key opens it at level 4 with its
 * icon at the x of panel sprite frame 4, and pressing 5 returns to the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class WorldMapTest {

    @Test
    public void zeroShowsWhereTheHeroIsOnceAnOutdoorMapHasLoadedAndAnyKeyReturns() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        assertNull(canvas.worldMap);
        Play.walkOut("DOWN");
        Play.waitMap(4);
        Phone.press("0");
        Play.waitState(35);
        assertEquals(4, canvas.worldMap.level);
        assertEquals(GraphicsUtil.getFrameRect(LevelLayout.panelSprite, 4).x, canvas.worldMap.iconBounds.x);
        Phone.press("5");
        Play.waitMap(4);
    }
}
