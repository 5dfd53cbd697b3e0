/*
 * Checks key handling, text utilities and the state stack on an idle game. Keys are pressed and
 * released through the static key table and checked by group or by bit mask. Text is read from
 * byte streams, split and wrapped to a pixel width.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class InputRulesTest {

    @Test
    public void arrowsAndDigitsFallIntoTheirDirectionGroups() {
        Play.idle();
        // Each arrow code and its digit, 2, 8, 4 and 6, lands in the same single group, and
        // releasing it leaves no key held.
        int[][] keys = {{-1, '2'}, {-2, '8'}, {-3, '4'}, {-4, '6'}};
        int[] groups = {0, 1, 2, 4};
        for (int g = 0; g < 4; g++) {
            for (int k = 0; k < 2; k++) {
                LevelLayout.clearKeys();
                assertEquals(0, LevelLayout.pressKey(keys[g][k]));
                for (int other = 0; other < 4; other++) {
                    assertEquals(other == g, LevelLayout.checkKeyGroup(groups[other], false));
                }
                LevelLayout.releaseKey(keys[g][k]);
                assertFalse(LevelLayout.anyKeyPressed());
            }
        }
        // An unmapped key returns 1 and is not held.
        assertEquals(1, LevelLayout.pressKey('z'));
        assertFalse(LevelLayout.anyKeyPressed());
        // Star and hash release with 0, and afterwards no key is held.
        LevelLayout.pressKey('*');
        LevelLayout.pressKey('#');
        assertEquals(0, LevelLayout.releaseKey('*'));
        assertEquals(0, LevelLayout.releaseKey('#'));
        assertFalse(LevelLayout.anyKeyPressed());
    }

    @Test
    public void okIsFireFiveOrTheSoftKeyOfTheModeAndACheckedKeyClearsAll() {
        Play.idle();
        // Fire, 5 and -6 each count as group 8. Checking with true clears every held key, the
        // arrow pressed alongside as well.
        int[] ok = {-5, '5', -6};
        for (int i = 0; i < ok.length; i++) {
            LevelLayout.clearKeys();
            LevelLayout.pressKey(ok[i]);
            LevelLayout.pressKey(-1);
            assertTrue(LevelLayout.checkKeyGroup(8, true));
            assertFalse(LevelLayout.anyKeyPressed());
        }
        LevelLayout.pressKey(-7);
        // -7 counts as group 8 only in key mode 1. In mode 0 it still sets bit 64, and a mask that
        // adds the unpressed bit 16 fails.
        assertFalse(LevelLayout.checkKeyGroup(8, false));
        LevelLayout.keyMode = 1;
        assertTrue(LevelLayout.checkKeyGroup(8, false));
        LevelLayout.keyMode = 0;
        assertTrue(LevelLayout.checkKey(64, false));
        assertFalse(LevelLayout.checkKey(64 | 16, false));
    }

    @Test
    public void theCanvasIgnoresKeysWhileThePrologueAndTutorialPlayThemselves() {
        Play.idle();
        // While the tutorial step is one of these, keyPressed drops the key. At the open steps it
        // holds bit 1 until keyReleased.
        int[] locked = {3, 20, 24, 29};
        for (int i = 0; i < locked.length; i++) {
            LevelLayout.clearKeys();
            LevelLayout.tutorialStep = locked[i];
            MainCanvas.instance.keyPressed(-1);
            assertFalse(LevelLayout.anyKeyPressed());
        }
        int[] open = {2, 21, 23, 30, 100};
        for (int i = 0; i < open.length; i++) {
            LevelLayout.tutorialStep = open[i];
            MainCanvas.instance.keyPressed(-1);
            assertTrue(LevelLayout.checkKey(1, false));
            MainCanvas.instance.keyReleased(-1);
            assertFalse(LevelLayout.anyKeyPressed());
        }
    }

    @Test
    public void stringsSplitAndWrapAsTheDataFilesNeed() throws Exception {
        Play.idle();
        // Each string is a byte length followed by two bytes per char, so 4 gives "OK". The two
        // bytes after it are passed over before "x" is read.
        byte[] bytes = {4, 'O', 0, 'K', 0, (byte) 0xFF, 9, 2, 'x', 0};
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        assertEquals("OK", DataUtils.readString(in));
        assertEquals("x", DataUtils.readString(in));
        // The empty field between the two bars is kept.
        assertArrayEquals(new String[] {"a", "b", "", "c"}, DataUtils.split("a|b||c", '|'));
        Font font = LevelLayout.smallFont;
        assertArrayEquals(new String[] {"ab", "cd"}, DataUtils.wrapText(font, "ab|cd", 1000));
        // 17 chars wrapped at the width of 3 give five full lines and one line of 2, six in all,
        // with no char lost.
        String text = "一二三四五六七八九十一二三四五六七";
        String[] lines = DataUtils.wrapText(font, text, font.stringWidth("一二三"));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("一二三"));
            joined.append(lines[i]);
        }
        assertEquals(6, lines.length);
        assertEquals(text, joined.toString());
        assertEquals('【', DataUtils.readTextResource("/help.txt").charAt(0));
    }

    @Test
    public void theStateStackKeepsOneStateBackAndThePauseKeepsTwo() {
        Play.idle();
        // pushStates puts its second argument on top, so 11 is on top of 6 and a pop goes back to
        // 6.
        GameView.pushStates((byte) 6, (byte) 11);
        assertEquals(11, GameView.peekState(false));
        assertEquals(6, GameView.peekState(true));
        GameView.popState();
        assertEquals(6, GameView.peekState(false));
        GameView.pushState((byte) 10);
        // Pushing state 2 marks the game as interrupted and keeps both 10 and 6 below it, so a pop
        // leaves 10 on top with 6 still under it.
        GameView.pushState((byte) 2);
        assertTrue(GameView.interrupted);
        assertEquals(10, GameView.peekState(true));
        GameView.popState();
        assertEquals(10, GameView.peekState(false));
        assertEquals(6, GameView.peekState(true));
    }
}
