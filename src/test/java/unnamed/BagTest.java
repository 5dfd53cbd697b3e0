/*
 * Plays from the main menu into the town, talks to the elder and the merchant to fill the bag,
 * then opens the bag screen (state 28) and drives it with the phone keys. Potions, gear swaps and
 * a refused item are each checked against the hero's stats and the bag slots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BagTest {

    @Test
    public void potionsHealToTheMaximumGearIsWornAndAnUnmetRequirementIsRefused() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        ItemShop bag = MainCanvas.inventory;
        Role hero = canvas.player;
        Play.toElder();
        Play.talk();
        Play.toMerchant();
        Play.talk();
        Phone.press("SOFT1");
        Phone.press("SOFT2");
        Play.talk();
        Phone.press("SOFT1");
        Phone.press("SOFT2");
        Play.talk();
        Phone.press("SOFT2");
        Play.talk();
        Phone.press("SOFT2");
        Play.talk();
        Phone.press("RIGHT");
        Phone.press("SOFT1");
        Phone.press("SOFT2");
        // The merchant chat leaves these goods ids in the first five bag slots, in this order.
        Play.waitMap(1);
        int[] goods = {3, 6, 2, 3, 5};
        for (int i = 0; i < goods.length; i++) {
            assertEquals(goods[i], bag.slots[i].goodsId);
        }
        Play.menuBar(1);
        Play.waitState(28);
        // Stat 2 starts at 30, so the first potion's 50 points lead to 80 and the second's would
        // overshoot to 130 and is capped at 100.
        hero.stats.setValue((byte) 2, 30);
        Phone.press("SOFT1");
        assertEquals(80, hero.stats.getValue((byte) 2));
        assertNull(bag.slots[0]);
        // Three steps right from slot 0 reach slot 3, which holds the second goods 3.
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("SOFT1");
        assertEquals(100, hero.stats.getValue((byte) 2));
        int defense = hero.getStat((byte) 9);
        // Slot 2 holds goods 2. Wearing it moves the hero's previous item, goods 0, into that bag
        // slot.
        Phone.press("LEFT");
        Phone.press("SOFT1");
        assertEquals(2, hero.items[1].goodsId);
        assertEquals(0, bag.slots[2].goodsId);
        assertTrue(hero.getStat((byte) 9) > defense);
        // From here each press on slot 2 swaps the two items again, so the stats taken after this
        // press must come back after two more.
        Phone.press("SOFT1");
        int[] worn = {hero.stats.getValue((byte) 6), hero.stats.getValue((byte) 9), hero.stats.getValue((byte) 3)};
        Phone.press("SOFT1");
        assertEquals(worn[2] + 10, hero.stats.getValue((byte) 3));
        Phone.press("SOFT1");
        assertEquals(worn[0], hero.stats.getValue((byte) 6));
        assertEquals(worn[1], hero.stats.getValue((byte) 9));
        assertEquals(worn[2], hero.stats.getValue((byte) 3));
        // Slot 4 holds goods 5, which asks for a level the new hero lacks, so it must stay in the
        // bag.
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("SOFT1");
        assertTrue(Play.logged("等级不够!"));
        assertNull(hero.items[0]);
        assertEquals(5, bag.slots[4].goodsId);
    }
}
