/*
 * Walks out of the town to map 4 and drops stat 2 to 1, so the enemies' hits lose the battle. It
 * then checks that the hero wakes on the town map at row and column 12, with stat 2 refilled to
 * stat 3, and that battle digits are still held on the canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BattleLostTest {

    @Test
    public void enemiesHitBackAndADefeatWakesTheHeroHealedAtTheTownsStart() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        Play.walkOut("DOWN");
        Play.waitMap(4);
        BattleScreen fight = Play.battle();
        Role hero = fight.player;
        hero.stats.setValue((byte) 2, 1);
        while (Play.turn()) {
            Play.attack();
        }
        Play.waitMap(LevelLayout.townMap);
        assertEquals(12, Play.row());
        assertEquals(12, Play.col());
        assertEquals(canvas.player.stats.getValue((byte) 3), canvas.player.stats.getValue((byte) 2));
        // Counts the non-null digit rows that are left to show.
        int[][] numbers = canvas.effects.slotDigits;
        int shown = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                shown++;
            }
        }
        assertNotNull(numbers);
        assertEquals(true, shown > 0);
    }
}
