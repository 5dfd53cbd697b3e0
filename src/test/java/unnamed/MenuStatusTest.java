/*
 * Opens the map's menu bar with SOFT2 and checks that it settles flush with the screen's bottom
 * edge and that its selection wraps. It then opens the first entry, reads the hero's status, and
 * closes back to the town map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MenuStatusTest {

    @Test
    public void theMenuBarSlidesUpChoosesAndShowsTheHerosStatus() {
        Play.mainMenu();
        Play.town();
        Phone.press("SOFT2");
        Play.waitState(24);
        Cursor bar = MainCanvas.menuBar;
        Phone.sleep(400);
        assertEquals(2, bar.state);
        assertEquals(LevelLayout.screenHeight - bar.icon.height, bar.posY);
        Phone.press("RIGHT");
        assertEquals(1, bar.selected);
        Phone.press("LEFT");
        Phone.press("LEFT");
        // Starting from 1, LEFT gives 0 and then wraps to 4, the last of the bar's five entries.
        assertEquals(4, bar.selected);
        Phone.press("RIGHT");
        Phone.press("SELECT");
        Play.waitState(25);
        assertEquals("状态", Play.canvas().statusBox.title);
        assertEquals("名字:勇者|金钱:100|等级:1|生命:100/100|法力:30/30|经验:0/20|攻击:12|防御:5|", Play.canvas().statusBox.text);
        Phone.press("SOFT1");
        Play.waitState(24);
        Phone.press("SOFT2");
        Play.waitMap(1);
        assertEquals(0, bar.state);
    }
}
