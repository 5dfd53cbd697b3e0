/*
 * Waits from launch for the music question, checks that none of the three checksum checks reports
 * a mismatch, and reads both of its labels. Answering leads to the main menu, whose five labels
 * are compared in order and whose cursor wraps from the top to the last entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartUpTest {

    @Test
    public void theLogoAndSplashLeadToTheMusicQuestionThenTheMainMenu() {
        Play.waitState(11);
        assertFalse(GameView.checksumMismatch0() || GameView.checksumMismatch1() || GameView.checksumMismatch2());
        Menu music = Play.canvas().musicMenu;
        assertEquals("音乐 开", music.labels[0]);
        assertEquals("音乐 关", music.labels[1]);
        Phone.press("SELECT");
        Play.waitState(6);
        Menu menu = Play.canvas().menu;
        assertEquals(5, menu.count);
        String[] entries = {"新的游戏", "旧的回忆", "游戏帮助", "游戏设置", "退出游戏"};
        for (int i = 0; i < 5; i++) {
            assertEquals(entries[i], menu.labels[i]);
        }
        Phone.press("DOWN");
        assertEquals(1, menu.cursor);
        Phone.press("UP");
        Phone.press("UP");
        assertEquals(4, menu.cursor);
    }
}
