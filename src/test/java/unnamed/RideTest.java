/*
 * Checks riding through the menu bar's third entry. With no horse it changes nothing. Once the
 * guard's talk has given goods 4 and the bag has put it in the hero's third item slot, riding
 * reloads the town with the ride action. Another toggle reloads the hero on foot, and a house map
 * refuses the ride without reloading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class RideTest {

    @Test
    public void aHorseInItsSlotRidesFasterOutdoorsButNotIndoorsOrWithoutIt() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        TileMap town = canvas.mapView;
        Play.menuBar(2);
        Phone.sleep(300);
        assertEquals(24, Play.state());
        assertSame(town, canvas.mapView);
        Phone.press("SOFT2");
        Play.waitMap(1);
        Play.toElder();
        Play.talk();
        Play.toGuard();
        Play.talk();
        Play.menuBar(1);
        Play.waitState(28);
        ItemShop bag = MainCanvas.inventory;
        Play.select(bag, 4);
        Phone.press("SOFT1");
        assertEquals(4, canvas.player.items[2].goodsId);
        Phone.press("SOFT2");
        Phone.press("SOFT2");
        Play.menuBar(2);
        Play.waitReload(town);
        town = canvas.mapView;
        Role rider = canvas.player;
        assertEquals(LevelLayout.rideAction, rider.actionId);
        int x = rider.posX;
        // Single taps are repeated until the rider first moves; that tap must move him exactly 8
        // pixels.
        while (rider.posX == x) {
            Phone.hold("RIGHT");
            Phone.release("RIGHT");
        }
        assertEquals(x + 8, rider.posX);
        Play.menuBar(2);
        Play.waitReload(town);
        assertEquals(LevelLayout.codeZero, canvas.player.actionId);
        town = canvas.mapView;
        Play.menuBar(2);
        Play.waitReload(town);
        // The third toggle mounts again, so the house reached from x 20*16 = 320 is entered
        // riding, yet map 7 must show the hero on foot.
        Play.stepTo("RIGHT", 20 * 16);
        Play.walkOut("UP");
        Play.waitMap(7);
        assertEquals(LevelLayout.codeZero, canvas.player.actionId);
        TileMap house = canvas.mapView;
        Play.menuBar(2);
        Phone.sleep(300);
        assertEquals(24, Play.state());
        assertSame(house, canvas.mapView);
        assertTrue(!MainCanvas.riding);
    }
}
