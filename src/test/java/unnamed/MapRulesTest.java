/*
 * Loads the town map file and checks its tiles, trigger regions and layers, along with collision
 * at walls, map edges and region borders. It also checks how the hero steps on the map, that
 * painting survives a missing hero or bag, and that animations loop or play once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MapRulesTest {

    @Test
    public void theTownFileReadsIntoItsTilesLayersAndTriggers() {
        Play.idle();
        TileMap town = new TileMap("/maps/1", 1);
        assertEquals("小镇", town.mapName);
        assertEquals(24, town.tileCols);
        assertEquals(24, town.tileRows);
        RegionTable triggers = town.triggerLayer;
        // Exactly one trigger has type 2, the spawn, and the search from the next index finds
        // none.
        int spawn = triggers.indexOfType(0, (byte) 2);
        assertEquals(12, triggers.tops[spawn]);
        assertEquals(12, triggers.widths[spawn]);
        assertEquals(-1, triggers.indexOfType(spawn + 1, (byte) 2));
        int[] exits = triggers.exitIndexes;
        assertEquals(2, exits.length);
        // The two exits' left columns are 4 and 7 in either order, so only their sum is checked.
        // The three talkers' tops are checked the same way.
        assertEquals(4 + 7, triggers.lefts[exits[0]] + triggers.lefts[exits[1]]);
        int[] talkers = triggers.npcIndexes;
        assertEquals(3, talkers.length);
        assertEquals(10 + 11 + 12, triggers.tops[talkers[0]] + triggers.tops[talkers[1]] + triggers.tops[talkers[2]]);
        assertEquals(3, town.layerMid.count);
        assertEquals(1, town.objectLayer.count);
    }

    @Test
    public void wallsNpcsAndTheFenceBlockWhileTriggersTouchInclusively() {
        Play.idle();
        TileMap town = new TileMap("/maps/1", 1);
        // Tiles are 16 pixels. Pixel (5,5) sits on a wall tile, the last pixel of tile (12,8) is
        // blocked, and y = 384 is one row past the 24-tile map.
        assertTrue(town.isBlockedAt(5, 5));
        assertFalse(town.isBlockedAt(12 * 16, 12 * 16));
        assertTrue(town.isBlockedAt(12 * 16 + 15, 8 * 16 + 15));
        assertTrue(town.isBlockedAt(5, 24 * 16));
        Rect fence = town.objectLayer.rects[0];
        // Touching counts: a box starting exactly at the fence's right edge collides, and one
        // pixel further does not.
        assertTrue(town.collidesWithRectList(fence.x + fence.width, fence.y, 4, 4));
        assertFalse(town.collidesWithRectList(fence.x + fence.width + 1, fence.y, 4, 4));
        RegionTable triggers = town.triggerLayer;
        int exit = triggers.exitIndexes[0];
        Rect door = triggers.regions[exit];
        // A 12-high box starting 12 above the door ends exactly on it and touches, while 13 above
        // leaves a one-pixel gap.
        assertTrue(triggers.collidesWithRegion(exit, door.x, door.y - 12, 12, 12));
        assertFalse(triggers.collidesWithRegion(exit, door.x, door.y - 13, 12, 12));
        assertTrue(triggers.collidesWithRect(exit, new Rect(door.x + door.width, door.y, 1, 1)));
    }

    @Test
    public void theHeroStepsByHisSpeedTurnsAtWallsAndStaysOnTheMap() {
        Play.idle();
        TileMap town = new TileMap("/maps/1", 1);
        MainCanvas.heroValues = null;
        MainCanvas.equipment = null;
        Role hero = new Role(0, 12 * 16, 12 * 16, Role.LEFT);
        hero.map = town;
        // Each step moves 4 pixels. The hero faces the new direction even when the step is
        // blocked.
        assertTrue(hero.move(Role.RIGHT));
        assertEquals(12 * 16 + 4, hero.posX);
        assertEquals(Role.RIGHT, hero.direction);
        hero.posX = 12 * 16;
        hero.posY = 9 * 16;
        assertFalse(hero.move(Role.UP));
        assertEquals(9 * 16, hero.posY);
        assertEquals(Role.UP, hero.direction);
        hero.posX = 16;
        // At x = 16 the left column is blocked, and at y = 0 moving up leaves the map.
        assertFalse(hero.move(Role.LEFT));
        assertEquals(16, hero.posX);
        hero.posX = 20 * 16;
        hero.posY = 0;
        assertFalse(hero.move(Role.UP));
        assertTrue(hero.move(Role.DOWN));
        // An invalid direction is refused and keeps the last facing.
        assertFalse(hero.move((byte) -1));
        assertEquals(Role.DOWN, hero.direction);
    }

    @Test
    public void theMapWaitsForItsHeroAndTheBagStateForItsBagBeforeTheyArePainted() {
        Play.idle();
        MainCanvas canvas = MainCanvas.instance;
        Graphics g = Image.createImage(176, 220).getGraphics();
        canvas.mapView = new TileMap("/maps/1", 1);
        canvas.mapView.centerOn(12, 12);
        canvas.task = new TaskInfo(0);
        canvas.player = null;
        GameView.pushState((byte) 1);
        // Paints the map in state 1 with no hero, then the bag state with no bag. The test passes
        // if neither paint throws.
        canvas.paint(g);
        MainCanvas.inventory = null;
        canvas.messageExpired = true;
        GameView.pushState((byte) 28);
        canvas.paint(g);
    }

    @Test
    public void walkingLoopsWhileAnAttackPlaysOnceAndTheHeroHasHisCollisionBox() {
        Play.idle();
        Graphics g = Image.createImage(176, 220).getGraphics();
        ActionAnimator walking = new ActionAnimator(0);
        walking.setActionType((byte) 8);
        ActionAnimator fighting = new ActionAnimator(1);
        fighting.setActionType((byte) 25);
        // Twenty frames 80 ms apart run the attack's animation to its end, while the walk keeps
        // looping.
        for (int frame = 0; frame < 20; frame++) {
            walking.paint(g, 0, 0);
            fighting.paint(g, 0, 0);
            Phone.sleep(80);
        }
        assertFalse(walking.finished);
        assertTrue(fighting.finished);
        // Setting sequence 5 leaves the attack finished, and setting sequence 3 restarts it.
        fighting.setSequence(5);
        assertTrue(fighting.finished);
        fighting.setSequence(3);
        assertFalse(fighting.finished);
        // The collision box sits 2 pixels right of and below the drawing point and is 12 wide.
        Rect box = walking.translatedBounds(100, 50);
        assertEquals(102, box.x);
        assertEquals(52, box.y);
        assertEquals(12, box.width);
    }
}
