/*
 * Talks to the guard and checks that his three-line chat shows two lines at a time: one SELECT
 * scrolls it by two and a second closes it. The merchant then speaks chat 12 and, after his shop
 * is closed, chat 13 on the next talk, so an NPC moves on to its next chat.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TalkTest {

    @Test
    public void anNpcSpeaksUnderItsNameTwoLinesAtATimeAndTheNextChatOnTheNextTalk() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        Play.toElder();
        Play.toGuard();
        Phone.press("SELECT");
        Play.waitState(23);
        ChatBox box = canvas.dialogue;
        assertEquals("卫兵", MainCanvas.speakerName);
        assertEquals(16, box.currentChatId);
        assertEquals(2, box.visibleLines);
        assertEquals(3, box.lineCount);
        assertEquals(0, box.scrollOffset);
        Phone.press("SELECT");
        assertEquals(2, box.scrollOffset);
        assertEquals(23, Play.state());
        Phone.press("SELECT");
        Play.waitMap(1);
        Play.toMerchant();
        Play.talk();
        assertEquals("商人", MainCanvas.speakerName);
        assertEquals(12, box.currentChatId);
        Play.waitState(27);
        Phone.press("SOFT2");
        Play.waitMap(1);
        Play.talk();
        assertEquals(13, box.currentChatId);
    }
}
