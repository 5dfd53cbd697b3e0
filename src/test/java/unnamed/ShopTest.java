/*
 * Talks to the merchant repeatedly, and each talk opens his next shop in turn. From 100 money, the
 * breastplate costs 40 and the general store's first goods cost 10. The horse is refused for lack
 * of money, and selling the breastplate back returns 20. The weapon shop then refuses a purchase
 * once the bag is full.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ShopTest {

    @Test
    public void theMerchantsShopsSellForMoneyAndHisSaleBuysTheBagsGoods() {
        Play.mainMenu();
        Play.town();
        MainCanvas canvas = Play.canvas();
        ItemShop bag = MainCanvas.inventory;
        Play.toMerchant();
        Play.talk();
        Play.waitState(27);
        ItemShop shop = canvas.shop;
        assertEquals("胸甲店", shop.title);
        assertEquals(2, shop.slots[0].goodsId);
        Phone.press("SOFT1");
        assertEquals(60, Play.money());
        assertTrue(bag.hasItem(2));
        Phone.press("SOFT2");
        Play.talk();
        assertEquals("杂货店", canvas.shop.title);
        Phone.press("SOFT1");
        assertEquals(50, Play.money());
        Phone.press("SOFT2");
        Play.talk();
        assertEquals("马店", canvas.shop.title);
        Phone.press("SOFT1");
        assertTrue(Play.logged("金钱不够!"));
        assertEquals(50, Play.money());
        assertFalse(bag.hasItem(4));
        Phone.press("SOFT2");
        Play.talk();
        Play.waitState(28);
        // The fourth talk opens the bag itself in action mode 2 for selling, with its first slot
        // holding the bought breastplate.
        assertEquals(2, bag.actionMode);
        assertEquals(2, bag.slots[0].goodsId);
        Phone.press("SOFT1");
        assertEquals(70, Play.money());
        assertFalse(bag.hasItem(2));
        Phone.press("SOFT2");
        Play.talk();
        shop = canvas.shop;
        assertEquals("武器店", shop.title);
        assertEquals(1, shop.slots[0].goodsId);
        assertEquals(5, shop.slots[1].goodsId);
        // Fills the bag directly with goods 3 until its used count reaches the bag size, so the
        // next purchase finds no free slot.
        while (bag.usedCount < MainCanvas.bagSize) {
            bag.addItem(3);
        }
        Phone.press("SOFT1");
        assertTrue(Play.logged("包位不够!"));
        assertEquals(70, Play.money());
    }
}
