/*
 * Checks the rules for goods and their data without playing. These cover bag slots, potions, gear
 * and requirements, task conditions, the stat table read from a byte stream, and the shop commands
 * inside chat text. Each test builds its own objects on an idle game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class GoodsRulesTest {

    private static Role hero() {
        Play.idle();
        // Clearing the saved hero values and equipment gives a hero with the starting stats and
        // gear.
        MainCanvas.heroValues = null;
        MainCanvas.equipment = null;
        return new Role(0, 0, 0, Role.DOWN);
    }

    private static ItemShop bag(int slots) {
        return new ItemShop("包", slots, new Rect(10, 10, 156, 200));
    }

    @Test
    public void theBagFillsItsFirstFreeSlotAndTakesAListOnlyIfAllFits() {
        Play.idle();
        ItemShop bag = bag(3);
        // addItem returns the slot it fills. After slot 0 is emptied, goods 4 takes slot 0 again,
        // not the next slot.
        assertEquals(0, bag.addItem(3));
        assertEquals(1, bag.addItem(2));
        bag.removeSlot(0);
        assertEquals(1, bag.usedCount);
        assertEquals(0, bag.addItem(4));
        // Only one slot is free, so the two-item list is refused whole and the used count stays at
        // 2.
        assertEquals(-1, bag.addItems(new int[] {1, 5}));
        assertEquals(2, bag.usedCount);
        assertEquals(0, bag.addItems(null));
        assertEquals(1, bag.addItems(new int[] {5}));
        // The bag is full, so a single item gets -1 as well.
        assertEquals(-1, bag.addItem(1));
        assertTrue(bag.hasAllItems(new int[] {2, 4}));
        assertFalse(bag.hasAllItems(new int[] {2, 3}));
        assertTrue(bag.hasAllItems(null));
        // Removing goods 2 leaves goods 4 and 5, so the used count drops from 3 to 2.
        bag.removeItemById(2);
        assertFalse(bag.hasItem(2));
        assertEquals(2, bag.usedCount);
    }

    @Test
    public void potionsHealByPointsOrByPercentAndNeverPastTheMaximum() {
        Role hero = hero();
        VarTable stats = hero.stats;
        GoodsInfo potion = new GoodsInfo(3);
        stats.setValue((byte) 2, 10);
        // Goods 3 adds 50 points: 10 becomes 60, then 60 becomes 100 at the cap, not 110.
        potion.applyEffects(hero);
        assertEquals(60, stats.getValue((byte) 2));
        potion.applyEffects(hero);
        assertEquals(100, stats.getValue((byte) 2));
        int hp = RoleTable.indexOfStat((byte) 2);
        int mp = RoleTable.indexOfStat((byte) 4);
        // Type 3 heals by percent of the maximum. 50 percent of 100 takes stat 2 from 10 to 60,
        // and 10 percent of the mana maximum gives 3.
        potion.attributeTypes[hp] = 3;
        potion.attributeTypes[mp] = 3;
        potion.attributeValues[mp] = 10;
        stats.setValue((byte) 2, 10);
        stats.setValue((byte) 4, 0);
        potion.applyEffects(hero);
        assertEquals(60, stats.getValue((byte) 2));
        assertEquals(3, stats.getValue((byte) 4));
    }

    @Test
    public void gearSwapsIntoItsSlotAddsItsBonusAndAsksForItsRequirement() {
        Role hero = hero();
        assertEquals(0, hero.items[1].goodsId);
        int attack = hero.getStat((byte) 6);
        GoodsInfo sword = new GoodsInfo(1);
        // Slot 0 starts empty, so the sword goes in, nothing comes back, and attack rises by 5.
        assertNull(hero.swapItem((byte) 0, sword));
        assertEquals(attack + 5, hero.getStat((byte) 6));
        GoodsInfo blade = new GoodsInfo(5);
        // The blade's unmet requirement is the index of stat 1 until stat 1 reaches 5. Then -1
        // means every requirement is met.
        assertEquals(RoleTable.indexOfStat((byte) 1), blade.findUnmetIndex(hero));
        hero.stats.setValue((byte) 1, 5);
        assertEquals(-1, blade.findUnmetIndex(hero));
        // The swap returns the sword it replaced, and the blade's bonus makes attack 15 over the
        // base.
        assertSame(sword, hero.swapItem((byte) 0, blade));
        assertEquals(attack + 15, hero.getStat((byte) 6));
    }

    @Test
    public void aTaskCompletesOnlyAtItsGoalWithTheLevelGoodsAndMoneyItAsks() {
        Role hero = hero();
        MainCanvas.inventory = bag(24);
        TaskInfo first = new TaskInfo(0);
        // Task 0 starts only at goal 0 and finishes at goal 10 or -1, never at goal 12.
        assertTrue(first.canStart(hero, 0));
        assertFalse(first.canStart(hero, 10));
        assertTrue(first.canFinish(hero, 10));
        assertTrue(first.canFinish(hero, -1));
        assertFalse(first.canFinish(hero, 12));
        TaskInfo letter = new TaskInfo(1);
        // Task 1 finishes at goal 12 only once goods 6 is in the bag and stat 12 is above 19.
        assertFalse(letter.canFinish(hero, 12));
        MainCanvas.inventory.addItem(6);
        assertTrue(letter.canFinish(hero, 12));
        hero.stats.setValue((byte) 12, 19);
        assertFalse(letter.canFinish(hero, 12));
        hero.stats.setValue((byte) 1, 98);
        assertFalse(new TaskInfo(2).canFinish(hero, -1));
    }

    /**
     * Writes one stat entry: a type byte, the byte length of the text (two per char), then each
     * char as its low byte followed by its high byte.
     */
    private static void entry(DataOutputStream out, int type, String text) throws Exception {
        out.writeByte(type);
        out.writeByte(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            out.writeByte(text.charAt(i) & 0xFF);
            out.writeByte(text.charAt(i) >> 8);
        }
    }

    @Test
    public void statEntriesAreNumbersGrowingPairsOrExpressionsReadLeftToRight() throws Exception {
        Play.idle();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A leading int 0 and an entry count of 16, one entry per stat code 0 to 15.
        out.writeInt(0);
        out.writeShort(16);
        int[] types = {1, 2, 0, 3, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        String[] values = {"怪", "1,1", "0", "2+3*4", "0", "NL*10-5", "12,3", "0", "0", "0", "0", "0", "0", "1", "0", "NL*20"};
        for (int code = 0; code < 16; code++) {
            entry(out, types[code], values[code]);
        }
        // Type 1 is a name, 2 a start,step pair, 0 a number and 3 an expression.
        VarTable table = new VarTable(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1, table.mode);
        assertEquals("怪", table.getName((byte) 0));
        // The expression is read left to right with no precedence: 2+3 gives 5, then times 4 gives
        // 20, not 14.
        assertEquals(20, table.getValue((byte) 3));
        // Stat 2 shows 20, copied from stat 3, although its own entry is 0.
        assertEquals(20, table.getValue((byte) 2));
        // NL takes the value of stat 1, whose pair starts at 1, so 1*10-5 gives 5 and 1*20 gives
        // 20.
        assertEquals(5, table.getValue((byte) 5));
        assertEquals(20, table.getValue((byte) 15));
        // Passing true advances each pair by its step. Stat 1 goes from 1 to 2, stat 6 goes from
        // 12 to 12+3 = 15, and stat 15 becomes NL*20 = 40.
        table.evaluateAll(table.values, true);
        assertEquals(2, table.getValue((byte) 1));
        assertEquals(15, table.getValue((byte) 6));
        assertEquals(40, table.getValue((byte) 15));
        // An unknown code returns -1.
        assertEquals(-1, table.addValue((byte) 99, 1));
        // Taking 1 from stat 12 at 0 is refused and returns the stat's index. Adding 7 returns -2
        // and leaves 7, not 6.
        assertEquals(RoleTable.indexOfStat((byte) 12), table.addValue((byte) 12, -1));
        assertEquals(-2, table.addValue((byte) 12, 7));
        assertEquals(7, table.getValue((byte) 12));
    }

    @Test
    public void chatsCarryTheirShopCommandAndItsGoodsAsARangeOrAList() {
        Play.idle();
        // Text after $ is the command and text after | is its goods. A comma gives mode 1, a list,
        // and a dash gives mode 0, a range.
        ChatMessage weapons = new ChatMessage("欢迎!$BW|1,5");
        assertEquals("欢迎!", weapons.text);
        // B sets bit 1, and the goods kind adds W 16, X 8, H 32 or M 64: 1+16 gives 17 and 1+8
        // gives 9.
        assertEquals(17, weapons.flags);
        assertEquals(1, weapons.mode);
        assertArrayEquals(new int[] {1, 5}, weapons.values);
        ChatMessage armour = new ChatMessage("甲$BX|2-4");
        assertEquals(9, armour.flags);
        assertEquals(0, armour.mode);
        assertArrayEquals(new int[] {2, 4}, armour.values);
        assertEquals(33, new ChatMessage("药$BH|3").flags);
        assertEquals(65, new ChatMessage("马$BM|4-4").flags);
        ChatMessage sale = new ChatMessage("卖$SA");
        // SA sets 2 and 4 with no goods, END sets 0x80, and a | without $ sets no flag.
        assertEquals(6, sale.flags);
        assertNull(sale.values);
        assertEquals(0x80, new ChatMessage("完$END").flags);
        assertEquals(0, new ChatMessage("你好|再见").flags);
    }
}
