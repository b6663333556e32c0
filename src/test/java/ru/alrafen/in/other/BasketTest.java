/*
 * Builds MainActivity for one shop with a CART_ITEMS extra and checks how the basket merges
 * repeated items, counts them and prices them, then that BasketActivity shows the same totals. The
 * second test saves a basket by hand, opens the shop with a new cart, and confirms a fresh visit
 * reads the cart instead of the old basket.
 */
package ru.alrafen.in.other;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The basket's counts and totals, as a repeated order fills it (MainActivity's CART_ITEMS).
 */
@RunWith(AppTestRunner.class)
public class BasketTest {

    private static final String SID = "b2k9m4qe";

    // 2002 costs 420 with a discount price of 360, 2001 costs 650
    private static ItemsResponse.Item item(String id, String price, String discountPrice) {
        // The JSON is built by hand so Gson fills the item's fields, leaving discount_price out
        // when it is null.
        String json = "{\"id\":\"" + id + "\",\"name\":\"Товар " + id + "\",\"price\":\"" + price + "\""
                + (discountPrice == null ? "" : ",\"discount_price\":\"" + discountPrice + "\"") + "}";
        return new Gson().fromJson(json, ItemsResponse.Item.class);
    }

    private static Intent shopIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("SID", SID);
        return intent;
    }

    @Test
    public void repeatedCartMergesLinesAndCountsDiscountPrice() throws Exception {
        StandInServer.start();
        Intent intent = shopIntent();
        // Two equal 2002 items and one 2001: two lines with counts 2 and 1.
        intent.putExtra("CART_ITEMS", new ItemsResponse.Item[]{
                item("2002", "420", "360"), item("2002", "420", "360"), item("2001", "650", null)});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();

        // A, A, B: two lines, A counted twice
        BasketData basket = main.getBasketData();
        assertEquals(2, basket.getGoodItems().size());
        assertEquals(2, basket.getGoodItemById("2002").getCount());
        assertEquals(1, basket.getGoodItemById("2001").getCount());
        // The total count comes back as a string.
        assertEquals("3", basket.getTotalCount());
        // The discount price counts, not the full price: 2 * 360 + 650 = 1370.
        assertEquals(2 * 360 + 650, basket.getTotalPriceFloat(), 0.001);

        // the shop's answer opens the basket, which shows the saved cart's count and total
        Intent basketIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), basketIntent.getComponent().getClassName());
        BasketActivity basketActivity = Robolectric.buildActivity(BasketActivity.class, basketIntent).setup().get();
        Screens.awaitLoaded();
        List<String> texts = Screens.texts(basketActivity.getWindow().getDecorView());
        // "1370 руб." is the total from above with its currency suffix, and "3" is the item count.
        assertTrue(texts.toString(), texts.contains("1370 руб."));
        assertTrue(texts.toString(), texts.contains("3"));
    }

    @Test
    public void cartReplacesSavedBasketAndReopenedShopKeepsIt() throws Exception {
        StandInServer.start();
        MainActivity first = Robolectric.buildActivity(MainActivity.class, shopIntent()).setup().get();
        Screens.awaitLoaded();
        // GoodItem is an inner class, so it is made through the basket instance. Here that is 4 of
        // item 2003 at 280.
        first.getBasketData().getGoodItems().add(first.getBasketData().new GoodItem("2003", item("2003", "280", null), 4));
        // Saved so that a later visit would find this basket if nothing replaced it.
        first.saveBasketToPreferences();

        Intent intent = shopIntent();
        intent.putExtra("CART_ITEMS", new ItemsResponse.Item[]{item("2001", "650", null)});
        // Only what this activity saves matters; the instance itself is not inspected.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Screens.awaitLoaded();

        // a later visit of the shop reads the cart that replaced the old basket
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shopIntent()).setup().get();
        Screens.awaitLoaded();
        assertEquals("1", again.getBasketData().getTotalCount());
        // Count 1 and 650.0 show that the cart replaced the basket. Adding to it would have given
        // 5 items and 4 * 280 + 650 = 1770.0.
        assertEquals("650.0", again.getBasketData().getTotalPrice());
    }
}
