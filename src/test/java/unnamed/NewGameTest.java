/*
 * Plays a new game from the main menu's first entry. The credits scroll upward until SOFT1 skips
 * them, the prologue's chat runs on the intro map, and the tutorial battle steps through three
 * texts before the hero lands in the town with its task active. Each loop presses SELECT only
 * while the game stays in the same state or tutorial step, so it stops as soon as the game moves
 * on.
 */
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
        // The scroll offset falls over time, so the credits move up the screen.
        assertTrue(canvas.creditScrollY < top);
        Phone.press("SOFT1");
        Play.waitState(22);
        assertEquals(LevelLayout.introMap, canvas.mapView.mapId);
        assertEquals(canvas.task.startChat, canvas.dialogue.currentChatId);
        while (Play.state() == 22) {
            Phone.press("SELECT");
        }
        Role hero = canvas.player;
        int startY = hero.posY;
        Play.waitState(29);
        assertTrue(hero.posY > startY);
        assertEquals(LevelLayout.tutorialText1, canvas.dialogue.currentChatId);
        while (LevelLayout.tutorialStep == 21) {
            Phone.press("SELECT");
        }
        assertEquals(LevelLayout.tutorialText2, canvas.dialogue.currentChatId);
        Phone.press("SELECT");
        Play.waitState(34);
        assertEquals(LevelLayout.tutorialText3, canvas.dialogue.currentChatId);
        while (Play.state() == 34) {
            Phone.press("SELECT");
        }
        Play.waitMap(LevelLayout.townMap);
        assertEquals(100, LevelLayout.tutorialStep);
        assertTrue(canvas.task.active);
        assertEquals(12, Play.row());
        assertEquals(12, Play.col());
    }
}
