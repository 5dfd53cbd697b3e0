package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class NewGameTest {

    @Test
    public void theStoryThePrologueMapAndTheLostTutorialBattleEndInTheTown() {
        Play.choose(Play.mainMenu(), 0);
        Play.waitState(16);
        MainCanvas canvas = Play.canvas();
        int top = canvas.creditScrollY;
        Phone.sleep(300);
        assertTrue(canvas.creditScrollY < top);
        Phone.press("SOFT1");
        Play.waitState(22);
        assertEquals(LevelLayout.slotCount, canvas.mapView.mapId);
        assertEquals(canvas.task.priority, canvas.dialogue.currentChatId);
        while (Play.state() == 22) {
            Phone.press("SELECT");
        }
        Role hero = canvas.player;
        int startY = hero.posY;
        Play.waitState(29);
        assertTrue(hero.posY > startY);
        assertEquals(LevelLayout.codeLeftSoft, canvas.dialogue.currentChatId);
        while (LevelLayout.counter == 21) {
            Phone.press("SELECT");
        }
        assertEquals(LevelLayout.codeRightSoft, canvas.dialogue.currentChatId);
        Phone.press("SELECT");
        Play.waitState(34);
        assertEquals(LevelLayout.codeMenu, canvas.dialogue.currentChatId);
        while (Play.state() == 34) {
            Phone.press("SELECT");
        }
        Play.waitMap(LevelLayout.mapId);
        assertEquals(100, LevelLayout.counter);
        assertTrue(canvas.task.active);
        assertEquals(12, Play.row());
        assertEquals(12, Play.col());
    }
}
