/*
 * Opens help from the main menu, pages through the help text with the arrows, and returns to the
 * five-item menu with the left soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class HelpTest {

    @Test
    public void helpPagesThroughTheHelpTextAndOkReturnsToTheMenu() {
        Play.choose(Play.mainMenu(), 2);
        Play.waitState(10);
        PagedTextBox help = Play.canvas().helpBox;
        assertEquals("帮助", help.title);
        assertTrue(help.pageCount > 1);
        assertTrue(help.text.startsWith("【"));
        Phone.press("DOWN");
        assertEquals(1, help.pageIndex);
        Phone.press("UP");
        // From page 1, the first UP goes to page 0 and the second wraps to the last page.
        Phone.press("UP");
        assertEquals(help.pageCount - 1, help.pageIndex);
        Phone.press("SOFT1");
        Play.waitState(6);
        assertEquals(5, Play.canvas().menu.count);
    }
}
