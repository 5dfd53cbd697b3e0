/*
 * Checks battle rules one at a time on a hero built directly, without playing. Each test drives a
 * BattleScreen one key and one update at a time through key, and lastLine reads the newest line of
 * the canvas log. These cover critical hits, levelling, skill requirements, escaping and the
 * rewards of a victory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BattleRulesTest {

    private final Graphics screen = Image.createImage(176, 220).getGraphics();

    /** The hero as the battle loads him, after the tutorial. */
    private static Role hero() {
        Play.idle();
        // Step 100 is past the tutorial, so the canvas takes keys and the battle plays normally.
        LevelLayout.tutorialStep = 100;
        MainCanvas.heroValues = null;
        MainCanvas.equipment = null;
        // Leaves state 4 on top with 29 under it, as peekState shows elsewhere: pushStates puts
        // its second argument on top.
        GameView.pushStates((byte) 29, (byte) 4);
        MainCanvas.instance.player = new Role(0, 0, 0, 3, LevelLayout.battleAction);
        return MainCanvas.instance.player;
    }

    /**
     * Clears every key before pressing, so only this code is seen by the single update that
     * follows.
     */
    private static void key(int code, BattleScreen fight) {
        LevelLayout.clearKeys();
        LevelLayout.pressKey(code);
        fight.update();
    }

    private static String lastLine() {
        MainCanvas canvas = MainCanvas.instance;
        // The log holds three lines in a ring. The entry two after logHead, modulo 3, is the one
        // just before it, which is the newest.
        return canvas.logLines[(canvas.logHead + 2) % 3];
    }

    @Test
    public void aCriticalHitDoublesTheAttackAndDefenceTakesItsShare() {
        Role hero = hero();
        Role slime = new Role(19, 0, 0, 0);
        // Stat 7 at 1000 makes every hit critical. The damage of 22 or 23 is about twice the
        // normal 10 or 11, with a one-point random spread.
        hero.stats.setValue((byte) 7, 1000);
        for (int i = 0; i < 20; i++) {
            int damage = hero.calcAttack(slime);
            assertTrue(hero.critical);
            assertTrue(damage == 22 || damage == 23);
        }
        hero.stats.setValue((byte) 7, 0);
        for (int i = 0; i < 20; i++) {
            int damage = hero.calcAttack(slime);
            assertFalse(hero.critical);
            assertTrue(damage == 10 || damage == 11);
        }
        // A defence of 1000 against the hero's attack keeps every hit between 0 and 3.
        slime.stats.setValue((byte) 9, 1000);
        for (int i = 0; i < 20; i++) {
            int damage = hero.calcAttack(slime);
            assertTrue(damage >= 0 && damage <= 3);
        }
    }

    @Test
    public void experienceRaisesALevelThatGrowsAndRefillsAndADefeatRefillsToo() {
        Role hero = hero();
        VarTable stats = hero.stats;
        // 19 points of stat 14 are not enough. 25 are, and the 20 spent leave 5, with the next
        // threshold in stat 15 rising to 40.
        stats.setValue((byte) 14, 19);
        assertFalse(hero.levelUp());
        stats.setValue((byte) 14, 25);
        stats.setValue((byte) 2, 10);
        assertTrue(hero.levelUp());
        assertEquals(2, stats.getValue((byte) 1));
        assertEquals(5, stats.getValue((byte) 14));
        assertEquals(40, stats.getValue((byte) 15));
        assertEquals(120, stats.getValue((byte) 3));
        assertEquals(120, stats.getValue((byte) 2));
        // The new level adds 2 and 2 to a defence of 5.
        assertEquals(5 + 2 + 2, stats.getValue((byte) 9));
        stats.setValue((byte) 2, 0);
        stats.setValue((byte) 4, 0);
        // applyCopies refills stat 2 from stat 3 and stat 4 from stat 5, as after a defeat.
        stats.applyCopies();
        assertEquals(120, stats.getValue((byte) 2));
        assertEquals(stats.getValue((byte) 5), stats.getValue((byte) 4));
    }

    @Test
    public void eachSkillAsksForItsLevelAndManaBeforeATargetIsChosen() {
        Role hero = hero();
        // Starts in state 8, the command choice. Fire opens the skill list in state 13, a second
        // fire moves to target choice in state 9, and -7 goes back.
        BattleScreen fight = new BattleScreen(hero, -1);
        fight.state = 8;
        key(-5, fight);
        assertEquals(13, fight.state);
        fight.paint(screen);
        key(-5, fight);
        assertEquals(9, fight.state);
        key(-7, fight);
        assertEquals(8, fight.state);
        key(-3, fight);
        fight.paint(screen);
        key(-5, fight);
        assertEquals(8, fight.state);
        // The skill reached here asks for level 5, so the state stays at 8 and only the log
        // changes.
        assertEquals("需要等级5", lastLine());
        hero.stats.setValue((byte) 1, 20);
        // With level 20 the level check passes, but 9 of stat 4 is one short of this skill's 10.
        // Raising it to 10 lets the choice go through to state 9.
        hero.stats.setValue((byte) 4, 9);
        key(-3, fight);
        fight.paint(screen);
        key(-3, fight);
        fight.paint(screen);
        key(-5, fight);
        assertEquals(8, fight.state);
        assertEquals("法力不够", lastLine());
        hero.stats.setValue((byte) 4, 10);
        key(-5, fight);
        assertEquals(9, fight.state);
    }

    @Test
    public void escapingSucceedsAboutHalfTheTime() {
        BattleScreen fight = new BattleScreen(hero(), -1);
        fight.state = 8;
        key(-4, fight);
        fight.paint(screen);
        // Key -4 moves to escape, which the overlay shows as frame 4.
        assertEquals(4, fight.overlay.frames[0]);
        int escaped = 0;
        // Each try resets the command state and the stack. A success leaves state 4 on top, while
        // a failure goes back to state 1.
        for (int i = 0; i < 60; i++) {
            fight.state = 8;
            GameView.pushStates((byte) 29, (byte) 29);
            key(-5, fight);
            if (GameView.peekState(false) == 4) {
                escaped++;
                assertEquals("逃跑成功!", lastLine());
            } else {
                assertEquals(1, fight.state);
                assertEquals("逃跑失败!", lastLine());
            }
        }
        // For a 50% chance over 60 tries the mean is 30 with a spread of about 3.9. The 15 to 45
        // window is almost four spreads wide, so a fair coin hardly ever fails it.
        assertTrue(escaped > 15 && escaped < 45);
    }

    /** Skill 3, which strikes every enemy, with the hero strong enough to end the battle. */
    private int win(Role hero) {
        // An attack of 10000 makes one strike kill every enemy. The enemies' stat 12 is summed
        // first, because release clears them afterwards.
        hero.stats.setValue((byte) 6, 10000);
        BattleScreen fight = new BattleScreen(hero, -1);
        int gold = 0;
        for (int i = 0; i < fight.enemyCount; i++) {
            gold += fight.units[i].stats.getValue((byte) 12);
        }
        fight.state = 8;
        // Fire, one step with -4, then fire twice picks skill 3 and confirms it, which puts the
        // battle into state 5.
        key(-5, fight);
        fight.paint(screen);
        key(-4, fight);
        fight.paint(screen);
        key(-5, fight);
        key(-5, fight);
        assertEquals(5, fight.state);
        GameView.pushStates((byte) 29, (byte) 29);
        fight.paint(screen);
        for (int j = 0; j < fight.effectDY.length; j++) {
            assertEquals(1, fight.effectDY[j]);
        }
        // Paints until state 29 leaves the top of the stack, and fails after 100 frames if the
        // battle never ends.
        for (int frame = 0; GameView.peekState(false) == 29; frame++) {
            assertTrue(frame < 100);
            fight.paint(screen);
        }
        assertEquals(18, GameView.peekState(true));
        fight.release();
        return gold;
    }

    @Test
    public void aVictoryPaysTheEnemiesGoldAndDropsTaskGoodsOnlyOnTheirMap() {
        Role hero = hero();
        // Level 20 with the skill's stat 4 refilled before each battle keeps skill 3 usable. Task
        // 2 and task index 11 make the enemies able to drop goods 30.
        hero.stats.setValue((byte) 1, 20);
        MainCanvas.instance.task = new TaskInfo(2);
        MainCanvas.inventory = new ItemShop("包", 24, new Rect(10, 10, 156, 200));
        GameView.encounterType = -1;
        MainCanvas.taskIndex = 11;
        GameView.savedMapId = 4;
        int money = hero.stats.getValue((byte) 12);
        int gold = win(hero);
        assertEquals(money + gold, hero.stats.getValue((byte) 12));
        // Forty wins on map 4 never drop goods 30. On map 5 it must appear within forty more.
        for (int battle = 0; battle < 40; battle++) {
            hero.stats.setValue((byte) 4, 30);
            win(hero);
        }
        assertFalse(MainCanvas.inventory.hasItem(30));
        GameView.savedMapId = 5;
        for (int battle = 0; !MainCanvas.inventory.hasItem(30); battle++) {
            assertTrue(battle < 40);
            hero.stats.setValue((byte) 4, 30);
            win(hero);
        }
    }
}
