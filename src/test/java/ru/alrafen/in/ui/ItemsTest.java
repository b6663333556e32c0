/*
 * Checks the shop's browsing screens in MainActivity under Robolectric. Each test opens a shop by
 * SID from StandInServer and moves through it by tapping list rows, bar buttons and views the way
 * a user would. It then checks the texts under fl_main, the loaded ItemsResponse and the basket.
 * Every action that loads is followed by Screens.awaitLoaded, so the next check sees its result.
 * The assertions name the shops and goods the server holds. The basket and the chosen list view
 * carry over when the same test reopens a shop with open.
 */
package ru.alrafen.in.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.adapters.Items2TileAdapter;
import ru.alrafen.in.adapters.ItemsAdapter;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.RangeSeekBar;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's items: catalog tree, list and tiles, paging, search, the item card with its gallery
 * and variants, and the filter screens.
 */
@RunWith(AppTestRunner.class)
public class ItemsTest {

    private static MainActivity open(String sid) throws Exception {
        // The server is started on every open, and several tests call open more than once to
        // reopen a shop.
        StandInServer.start();
        // The SID extra picks the shop whose catalogs, items and saved basket are loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("SID", sid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        return activity;
    }

    private static List<String> texts(MainActivity activity) {
        // Only the fragment area fl_main is read, so views outside it, such as the basket count,
        // are checked separately by id.
        return Screens.texts(activity.findViewById(R.id.fl_main));
    }

    /** Taps the row of a list that shows this text. */
    private static void tapRow(MainActivity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of being taken from the screen, so
            // rows outside the visible part of the list are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains(text)) {
                // rows with their own listener take the tap themselves
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                Screens.awaitLoaded();
                return;
            }
        }
        // The failure message lists the screen's texts, so it shows what was there instead of the
        // expected row.
        throw new AssertionError(text + " not in " + texts(activity));
    }

    private static List<String> itemNames(MainActivity activity) {
        List<String> names = new ArrayList<String>();
        // The names come from the loaded response rather than from the views, so items in rows
        // that were never built count as well.
        for (ItemsResponse.Item item : activity.getItemsResponse().getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static void back(MainActivity activity) {
        // Pops the current screen the way the system back button does. Waiting afterwards lets any
        // reload this starts finish.
        activity.onBackPressed();
        Screens.awaitLoaded();
    }

    /** Opens the filter of the green tea catalog. */
    private static MainActivity greenTeaFilter() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Чай");
        tapRow(activity, R.id.lv_catalogs, "Зелёный чай");
        // barClick is called with the filter view, just as the action bar passes its tapped view.
        activity.barClick(activity.findViewById(R.id.iv_filter));
        Screens.awaitLoaded();
        return activity;
    }

    @Test
    public void catalogTreeLeadsToItemsAsListOrTiles() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Чай");
        List<String> texts = texts(activity);
        // Tapping the top catalog replaces the list with its subcatalogs.
        assertTrue(texts.toString(), texts.contains("Зелёный чай") && texts.contains("Чёрный чай"));

        tapRow(activity, R.id.lv_catalogs, "Зелёный чай");
        texts = texts(activity);
        // the discount price is the one shown
        assertTrue(texts.toString(), texts.contains("Зелёный чай с жасмином") && texts.contains("350 руб."));
        assertTrue(texts.toString(), texts.contains("Зелёный чай с мятой") && texts.contains("380 руб."));
        assertFalse(texts.toString(), texts.contains("420 руб."));

        activity.findViewById(R.id.tv_tiles).performClick();
        ListView list = (ListView) activity.findViewById(R.id.lv_items);
        // Tapping tv_tiles swaps the adapter on the same lv_items ListView instead of showing
        // another list.
        assertTrue(list.getAdapter() instanceof Items2TileAdapter);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.texts(row).contains("Зелёный чай с мятой"));
        // the second tile of the row opens its card
        ((ViewGroup) row.findViewById(R.id.row_item)).getChildAt(1).findViewById(R.id.itemLinearLayout).performClick();
        Screens.awaitLoaded();
        // The item card is recognised by the item's name together with its add-to-basket button.
        assertTrue(texts(activity).toString(), texts(activity).contains("Зелёный чай с мятой") && texts(activity).contains("В корзину"));
    }

    @Test
    public void plusOnARowFillsTheBasketOfThisShopOnly() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Сладости");
        ListView list = (ListView) activity.findViewById(R.id.lv_items);
        View plus = list.getAdapter().getView(0, null, list).findViewById(R.id.toBasketImageView);
        // Two clicks on the same row's basket button add the same item twice, giving a count of 2.
        plus.performClick();
        plus.performClick();
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_basket_count)).getText().toString());

        // kept for the next visit of this shop, not shown in another one
        activity = open("733a5eyd");
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_basket_count)).getText().toString());
        activity = open("b2k9m4qe");
        // A shop whose basket is empty hides the count view instead of showing 0.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_basket_count).getVisibility());
    }

    @Test
    public void nextPageIsLoadedBehindTheFirst() throws Exception {
        MainActivity activity = open("733a5eyd");
        // the tea catalog holds three items; a first page of one leaves a loader row
        activity.showItemsFragment("101", "1");
        Screens.awaitLoaded();
        ListView list = (ListView) activity.findViewById(R.id.lv_items);
        // Building the last row, the loader row, requests the next page, just as scrolling to it
        // would.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Screens.awaitLoaded();
        assertEquals(3, activity.getItemsResponse().getItems().length);
        // A set of names the same size as the list shows that no page was appended twice.
        assertEquals(3, new java.util.HashSet<String>(itemNames(activity)).size());
        // Once all three items are in, the adapter shows only the items and no loader row.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_items)).getAdapter().getCount());

        // tiles have their own loader cell; the items screen keeps the chosen view
        activity = open("733a5eyd");
        activity.showItemsFragment("104", "10");
        Screens.awaitLoaded();
        // Tiles are chosen in catalog 104. Leaving it and opening catalog 101 then checks that the
        // tile choice is kept for another catalog.
        activity.findViewById(R.id.tv_tiles).performClick();
        activity.onBackPressed();
        activity.showItemsFragment("101", "1");
        Screens.awaitLoaded();
        assertTrue(((ListView) activity.findViewById(R.id.lv_items)).getAdapter() instanceof Items2TileAdapter);
        // With tiles and a page size of 1, all three items still end up loaded, with no repeats.
        assertEquals(3, itemNames(activity).size());
        assertEquals(3, new java.util.HashSet<String>(itemNames(activity)).size());
    }

    @Test
    public void searchFromTheShopHomeListsMatchingItems() throws Exception {
        MainActivity activity = open("733a5eyd");
        ((android.widget.EditText) activity.findViewById(R.id.et_search)).setText("мят");
        // iv_search runs a search with the term typed in et_search.
        activity.findViewById(R.id.iv_search).performClick();
        Screens.awaitLoaded();
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Зелёный чай с мятой"));
        // Only the items whose names contain the term are listed.
        assertFalse(texts.toString(), texts.contains("Зелёный чай с жасмином"));

        // a term nothing matches shows the empty text
        ((android.widget.EditText) activity.findViewById(R.id.et_search)).setText("кофе в зёрнах");
        activity.findViewById(R.id.iv_search).performClick();
        Screens.awaitLoaded();
        // A search with no results shows tv_empty and drops the earlier results.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertFalse(texts(activity).contains("Зелёный чай с мятой"));

        // a shop opened with a search term shows its results at once
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("SID", "b2k9m4qe").putExtra("TERM", "рулетка");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Рулетка 5 м") && texts(activity).contains("360 руб."));
    }

    @Test
    public void itemCardAddsToBasketAndOpensTheGallery() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Чай");
        tapRow(activity, R.id.lv_catalogs, "Зелёный чай");
        tapRow(activity, R.id.lv_items, "Зелёный чай с жасмином");
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Листовой чай, 100 г.") && texts.contains("В корзину"));

        activity.findViewById(R.id.tv_to_basket).performClick();
        activity.findViewById(R.id.tv_to_basket).performClick();
        // Both clicks land on the same basket entry, found by the item's id.
        assertEquals(2, activity.getBasketData().getGoodItemById("1001").getCount());
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_basket_count)).getText().toString());

        // Tapping the card's picture opens the gallery of the item's photos.
        activity.findViewById(R.id.iv_buy_image).performClick();
        Screens.awaitLoaded();
        assertEquals(2, ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
    }

    @Test
    public void recycledRowOfAnItemWithoutThumbnailShowsNoPicture() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Сладости");
        // Two items are built here. The first has only a thumbnail URL and the second only a
        // full-size URL with no thumbnail.
        ItemsResponse.Item[] items = new Gson().fromJson("[{id:'1004',name:'Пастила яблочная',price:'180',allow_order:1,"
                + "photos:[{thumbnail_url:'http://images.example/photos/item1004_1_thumb.png'}]},"
                + "{id:'1005',name:'Мёд цветочный',price:'540',allow_order:1,photos:[{url:'http://images.example/photos/item1005_1.png'}]}]",
                ItemsResponse.Item[].class);
        ListView list = (ListView) activity.findViewById(R.id.lv_items);
        // A separate adapter over just these two items lets the test recycle one row between them
        // by hand.
        ItemsAdapter adapter = new ItemsAdapter(activity, R.layout.items_item, items);
        View row = adapter.getView(0, null, list);
        ImageView image = (ImageView) row.findViewById(R.id.iv_good);
        // the first picture has loaded: the view is no longer centred on the spinner
        for (int i = 0; i < 100 && image.getScaleType() == ImageView.ScaleType.CENTER; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The old row is passed back as convertView for the item without a thumbnail, so the first
        // item's picture must not remain on it.
        adapter.getView(1, row, list);
        // The recycled row holds a ColorDrawable placeholder instead of the earlier picture.
        assertTrue(image.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void catalogTheServerRefusesShowsItsMessage() throws Exception {
        MainActivity activity = open("733a5eyd");
        // The server refuses catalog 999 with an error message.
        activity.showItemsFragment("999", "10");
        Screens.awaitLoaded();
        assertEquals("Каталог не найден", ShadowToast.getTextOfLatestToast());
        // The refusal is shown as a toast, and the list stays empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_items)).getCount());
    }

    @Test
    public void itemThatCannotBeOrderedStaysOutOfTheBasket() throws Exception {
        MainActivity activity = open("733a5eyd");
        tapRow(activity, R.id.lv_catalogs, "Сладости");
        ListView list = (ListView) activity.findViewById(R.id.lv_items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains("Мёд цветочный")) {
                // The basket button is clicked on every row that shows the honey. The check below
                // expects the refusal dialog.
                row.findViewById(R.id.toBasketImageView).performClick();
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's message is the app's item_dont_available string.
        assertEquals(activity.getString(R.string.item_dont_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused item gets no basket entry at all.
        assertFalse(activity.getBasketData().exists("1005"));
    }

    @Test
    public void variantIsChosenFromTheParamList() throws Exception {
        MainActivity activity = open("733a5eyd");
        // a merged item the server does not know, so the card keeps it as given
        String json = "{id:'9001',name:'Чай в ассортименте',price:'300',allow_order:1,merge:true,photos:[],params:[],"
                + "mergeItems:[{id:'9002',name:'Чай 100 г',price:'300',allow_order:1,photos:[],params:[{param:'Вес',value:'100 г'}]},"
                + "{id:'9003',name:'Чай 200 г',price:'550',allow_order:1,photos:[],params:[{param:'Вес',value:'200 г'}]}]}";
        ItemsResponse.Item item = new Gson().fromJson(json, ItemsResponse.Item.class);
        // The item object is passed in directly with the catalog id 101, so the card shows this
        // JSON and no item loaded from the server.
        activity.showBuyFragment("9001", item, "101", false);
        Screens.awaitLoaded();
        List<String> texts = texts(activity);
        // Until another variant is chosen, the card shows the first variant's param value and
        // price.
        assertTrue(texts.toString(), texts.contains("Вес") && texts.contains("100 г") && texts.contains("300 руб."));
        // variants go to the basket only in shops where they are payable
        assertFalse(texts.toString(), texts.contains("В корзину"));

        ((ViewGroup) activity.findViewById(R.id.ll_merge_params)).getChildAt(0).performClick();
        Screens.awaitLoaded();
        tapRow(activity, R.id.lv_params, "200 г");
        texts = texts(activity);
        // Choosing "200 г" switches the card to that variant's name and its price of 550.
        assertTrue(texts.toString(), texts.contains("Чай 200 г") && texts.contains("550 руб."));
    }

    @Test
    public void priceRangeNarrowsTheItems() throws Exception {
        MainActivity activity = greenTeaFilter();
        // The price row shows the catalog's range from the lowest to the highest price, 350 and
        // 380.
        assertTrue(texts(activity).toString(), texts(activity).contains("350-380руб."));
        activity.findViewById(R.id.priceLinearLayout).performClick();
        Screens.awaitLoaded();
        // the upper thumb dragged to the middle of the bar
        RangeSeekBar bar = (RangeSeekBar) ((LinearLayout) activity.findViewById(R.id.priceSeekBarLinearLayout)).getChildAt(0);
        // The touch is put on the bar's vertical middle. It presses at the right edge, where the
        // upper thumb starts, and releases at half the width.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // The first back leaves the price screen. The second leaves the filter, which applies it
        // to the list.
        back(activity);
        back(activity);
        // Only the cheaper item is left under the lowered upper bound.
        assertEquals(java.util.Arrays.asList("Зелёный чай с жасмином"), itemNames(activity));
    }

    @Test
    public void paramValueAndSortApplyAndResetRestoresAll() throws Exception {
        MainActivity activity = greenTeaFilter();
        // "Упаковка": every value starts checked; unchecking bags leaves tins
        LinearLayout params = (LinearLayout) activity.findViewById(R.id.itemsLinearLayout);
        // Child 1 of itemsLinearLayout is the second param row, and its itemLinearLayout opens the
        // list of that param's values.
        params.getChildAt(1).findViewById(R.id.itemLinearLayout).performClick();
        Screens.awaitLoaded();
        LinearLayout values = (LinearLayout) activity.findViewById(R.id.customItemsLinearLayout);
        for (int i = 0; i < values.getChildCount(); i++) {
            // Only the values whose texts contain "пакет" are clicked, which unchecks them.
            if (Screens.texts(values.getChildAt(i)).contains("пакет")) {
                values.getChildAt(i).findViewById(R.id.itemLinearLayout).performClick();
            }
        }
        back(activity);
        // Back on the filter, the param row now shows only the value that is still checked.
        assertTrue(texts(activity).toString(), texts(activity).contains("банка"));
        back(activity);
        // Leaving the filter applies it, and only the item that is not in a bag remains.
        assertEquals(java.util.Arrays.asList("Зелёный чай с мятой"), itemNames(activity));

        // reset, then by price, highest first
        activity.barClick(activity.findViewById(R.id.iv_filter));
        Screens.awaitLoaded();
        // setDefaultTextView checks every value again and clears the price range before the sort
        // is chosen.
        activity.findViewById(R.id.setDefaultTextView).performClick();
        activity.findViewById(R.id.sortLinearLayout).performClick();
        Screens.awaitLoaded();
        // The order asserted below, 380 before 350, shows that ll_price_sort_2 sorts by price from
        // highest to lowest.
        activity.findViewById(R.id.ll_price_sort_2).performClick();
        back(activity);
        // iv_yes confirms the filter and reloads the items with the reset values and the new sort.
        activity.barClick(activity.findViewById(R.id.iv_yes));
        Screens.awaitLoaded();
        assertEquals(java.util.Arrays.asList("Зелёный чай с мятой", "Зелёный чай с жасмином"), itemNames(activity));
    }

    @Test
    public void filterOfOneCatalogIsNotCarriedIntoAnother() throws Exception {
        MainActivity activity = greenTeaFilter();
        LinearLayout params = (LinearLayout) activity.findViewById(R.id.itemsLinearLayout);
        params.getChildAt(1).findViewById(R.id.itemLinearLayout).performClick();
        Screens.awaitLoaded();
        ((LinearLayout) activity.findViewById(R.id.customItemsLinearLayout)).getChildAt(1).findViewById(R.id.itemLinearLayout).performClick();
        back(activity);
        back(activity);
        assertEquals(1, activity.getItemsResponse().getItems().length);

        // ll_home goes back to the shop's catalog list.
        activity.barClick(activity.findViewById(R.id.ll_home));
        Screens.awaitLoaded();
        tapRow(activity, R.id.lv_catalogs, "Сладости");
        // Both sweets are listed, so the tea catalog's unchecked value was not applied to this
        // catalog.
        assertEquals(java.util.Arrays.asList("Пастила яблочная", "Мёд цветочный"), itemNames(activity));
        // the weights of this catalog, all checked
        activity.barClick(activity.findViewById(R.id.iv_filter));
        Screens.awaitLoaded();
        ((LinearLayout) activity.findViewById(R.id.itemsLinearLayout)).getChildAt(0).findViewById(R.id.itemLinearLayout).performClick();
        Screens.awaitLoaded();
        List<String> texts = texts(activity);
        // The values shown belong to this catalog, and all of them start out checked.
        assertTrue(texts.toString(), texts.contains("150 г") && texts.contains("500 г"));
    }
}
