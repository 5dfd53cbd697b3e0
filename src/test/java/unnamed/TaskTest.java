/*
 * Follows the first two tasks. The elder, the first goal, shows a marker above his trigger region.
 * Talking to him advances the task index, hands over goods 3 and 6 and 50 money, and starts the
 * next task's chat. The menu bar's task entry shows that task's hint chat, and talking to the
 * guard completes it, taking goods 6 and 20 money and giving goods 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TaskTest {

    @Test
    public void theGoalNpcsCompleteTheTasksForGoodsAndMoneyAndTheNextTaskFollows() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        ItemShop bag = MainCanvas.inventory;
        assertEquals(0, MainCanvas.taskIndex);
        assertEquals(10, canvas.task.goalId);
        TileMap town = canvas.mapView;
        Rect elder = town.triggerLayer.regions[town.triggerLayer.npcIndexes[0]];
        assertEquals(10, town.triggerLayer.tops[town.triggerLayer.npcIndexes[0]]);
        // The marker is read 4 pixels above the elder's region, turned from map to screen
        // coordinates by subtracting the scroll.
        assertEquals(0xFFDC00, Phone.pixel(elder.x - town.scrollX, elder.y - town.scrollY - 4));
        Play.toElder();
        Phone.press("SELECT");
        Play.waitState(22);
        assertEquals(1, MainCanvas.taskIndex);
        assertTrue(bag.hasItem(3));
        assertTrue(bag.hasItem(6));
        assertEquals(150, Play.money());
        assertTrue(Play.logged("获得金钱50"));
        assertEquals(canvas.task.startChat, canvas.dialogue.currentChatId);
        Play.talk();
        assertTrue(canvas.task.active);
        Play.menuBar(3);
        Play.waitState(26);
        assertEquals(canvas.dialogue.getChat(canvas.task.hintChat).text, canvas.hintBox.text);
        Phone.press("SOFT1");
        Phone.press("SOFT2");
        Play.waitMap(1);
        Play.toGuard();
        Phone.press("SELECT");
        Play.waitState(22);
        assertEquals(2, MainCanvas.taskIndex);
        assertFalse(bag.hasItem(6));
        assertTrue(bag.hasItem(4));
        assertEquals(130, Play.money());
        assertTrue(Play.logged("扣除金钱-20"));
    }
}
