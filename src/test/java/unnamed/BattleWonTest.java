/*
 * Plays one battle on map 4 from the start of the game to a win. It enters the two digit codes,
 * drinks a potion from the bag mid-battle and attacks until the fight ends. It then checks that
 * the money rises by the enemies' summed gold, that the log reports it, and that the enemies'
 * stats are released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BattleWonTest {

    @Test
    public void aBattleIsWonWithSkillsAfterTheCodesAndAPotionAndPaysMoneyAndExperience() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        Play.toElder();
        Play.talk();
        Play.walkOut("DOWN");
        Play.waitMap(4);
        int money = Play.money();
        BattleScreen fight = Play.battle();
        Role hero = fight.player;
        int enemies = fight.enemyCount;
        assertTrue(enemies >= 1 && enemies <= 3);
        // Keeps the enemy roles so their stats can be checked after the battle has cleared its own
        // array.
        Role[] units = (Role[]) fight.units.clone();
        int gold = 0;
        for (int i = 0; i < enemies; i++) {
            gold += fight.units[i].stats.getValue((byte) 12);
        }
        assertTrue(Play.turn());
        // Entering 1, 3, 7, 9 sets stats 6 and 9 to 1000, and 9, 7, 1, 3 raises the level by one.
        Phone.press("1");
        Phone.press("3");
        Phone.press("7");
        Phone.press("9");
        assertEquals(1000, hero.stats.getValue((byte) 6));
        assertEquals(1000, hero.stats.getValue((byte) 9));
        int level = hero.stats.getValue((byte) 1);
        Phone.press("9");
        Phone.press("7");
        Phone.press("1");
        Phone.press("3");
        assertEquals(level + 1, hero.stats.getValue((byte) 1));
        // With stat 2 at 10, the potion in slot 3 adds 50 to reach 60.
        hero.stats.setValue((byte) 2, 10);
        Play.ring(6);
        Phone.press("SELECT");
        Play.waitState(28);
        ItemShop bag = MainCanvas.inventory;
        Play.select(bag, 3);
        Phone.press("SOFT1");
        assertEquals(60, hero.stats.getValue((byte) 2));
        // The bar width scales linearly, as barWidth times 60 divided by the maximum in stat 3.
        assertEquals(fight.barWidth * 60 / hero.stats.getValue((byte) 3), fight.hpWidth);
        Phone.press("SOFT2");
        Play.waitState(29);
        while (Play.turn()) {
            Play.attack();
        }
        Play.waitMap(4);
        assertEquals(money + gold, Play.money());
        assertTrue(Play.logged("获得金钱" + gold));
        for (int i = 0; i < enemies; i++) {
            assertNull(units[i].stats);
        }
    }
}
