/*
 * Saves from the menu bar's system entry after the elder's talk and a short walk right, returns to
 * the main menu, and continues from its second entry. The continued game must put the hero at the
 * saved pixel, facing right, with task index 1, 150 money and the elder's goods 3 and 6 in a
 * rebuilt bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveTest {

    @Test
    public void aSavedGameContinuesWhereItWasWithItsTaskGoodsAndMoney() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        Play.toElder();
        Play.talk();
        Play.walk("RIGHT", 40);
        Role hero = canvas.player;
        int x = hero.posX;
        int y = hero.posY;
        Play.menuBar(4);
        Play.waitState(32);
        Phone.press("SELECT");
        assertTrue(Play.logged("保存成功"));
        Play.waitState(24);
        Phone.press("SELECT");
        Play.waitState(32);
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("SELECT");
        Play.waitState(6);
        // Leaving to the main menu drops the bag, so its return after continuing comes from the
        // save.
        assertNull(MainCanvas.inventory);
        Play.choose(canvas.menu, 1);
        Play.waitMap(1);
        hero = canvas.player;
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(Role.RIGHT, hero.direction);
        assertEquals(1, MainCanvas.taskIndex);
        assertEquals(150, Play.money());
        assertEquals(0, hero.items[1].goodsId);
        assertTrue(MainCanvas.inventory.hasItem(3));
        assertTrue(MainCanvas.inventory.hasItem(6));
        assertEquals("勇者的包裹", MainCanvas.inventory.title);
    }
}
