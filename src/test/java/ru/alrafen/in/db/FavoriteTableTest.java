/*
 * Opens MainActivity for a shop given by SID and seeds the FAVORITE table with rows for that shop
 * and for another. It then shows the favourites tab and checks that only the opened shop's rows
 * were replaced by the server's data, with the item file written and the title on screen.
 */
package ru.alrafen.in.db;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FAVORITE table, one set of rows per shop, as the shop's favourites tab refreshes it.
 */
@RunWith(AppTestRunner.class)
public class FavoriteTableTest {

    private static FavoriteItem row(long id, int shopId, String title, String price) {
        FavoriteItem item = new FavoriteItem();
        item.setId(id);
        item.setShop_id(shopId);
        item.setTitle(title);
        item.setPrice(price);
        return item;
    }

    @Test
    public void favouritesTabRefreshesOnlyThisShopsRows() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("SID", "b2k9m4qe");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        // Shop id "2" confirms which shop the SID opened; the seeded rows below use 2 as their
        // shop id.
        assertEquals("2", main.getShopId());

        FavoriteDBFacade db = new FavoriteDBFacade();
        // Rows left by the load are removed so that only the seeded rows are present.
        db.deleteRecords("SHOP_ID = ?", new String[]{"2"});
        // a stale row of this shop, one the server no longer has, and a row of another shop
        db.insertObject(row(2002, 2, "Старое название", "1"));
        db.insertObject(row(2999, 2, "Снятый товар", "5"));
        // The same id 2002 under shop 902 means a refresh keyed only by id would touch it, which
        // the checks on shop 902 would catch.
        db.insertObject(row(2002, 902, "Товар другого магазина", "7"));

        main.showFavoriteFragment(null);
        Screens.awaitLoaded();

        // this shop's rows are rewritten from the server: name and discount price
        List<FavoriteItem> rows = db.getRecords("SHOP_ID = ?", new String[]{"2"});
        // One row: 2999 is gone and 2002 is rewritten.
        assertEquals(1, rows.size());
        assertEquals(Long.valueOf(2002), rows.get(0).getId());
        assertEquals("Рулетка 5 м", rows.get(0).getTitle());
        assertEquals("360", rows.get(0).getPrice());
        // with the item's file, which a tap on the favourite opens
        assertTrue(main.readFromFile("item_2_2002.json").contains("Рулетка 5 м"));
        // the other shop's row is left as it was
        List<FavoriteItem> other = db.getRecords("SHOP_ID = ?", new String[]{"902"});
        // Exactly one row for shop 902, still with its seeded title.
        assertEquals(1, other.size());
        assertEquals("Товар другого магазина", other.get(0).getTitle());

        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Рулетка 5 м"));
    }
}
