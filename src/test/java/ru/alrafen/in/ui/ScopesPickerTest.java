/*
 * Navigates the two shop pickers under Robolectric. tapRow finds a grid or list row by its shown
 * text and clicks it as a user would. The test then follows either the fragments swapped inside
 * the picker or the MainActivity intent it starts, whose SID extra ties the picked shop to its
 * screen. One test breaks a page load by stopping StandInServer, then cycles the activity through
 * pause, stop, restart and resume, and checks that the shop list is filled again.
 */
package ru.alrafen.in.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ru.alrafen.in.ui.fragments.NewCatalogsFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two pickers: the city grid (ScopesActivity) and the scope tree (AgregateScopesActivity),
 * each leading to the shops of a scope and from there into a shop.
 */
@RunWith(AppTestRunner.class)
public class ScopesPickerTest {

    private static List<String> texts(Activity activity) {
        // Reads the whole window, so whichever fragment the picker currently shows is searched.
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /**
     * Works for both GridView and ListView because both are AbsListView. Rows are built through
     * the adapter with a null convertView, so items off screen can be found. The first match is
     * clicked with the adapter's item id, loads are awaited, and no match throws AssertionError
     * listing the screen's texts.
     */
    private static void tapRow(Activity activity, int listId, String text) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // contains on the list compares whole strings, so the text must equal one view's text
            // exactly, not just a part of it.
            if (Screens.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Screens.awaitLoaded();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(activity));
    }

    @Test
    public void cityGridLeadsToAShopInCityModeAndBack() throws Exception {
        ScopesActivity scopes = Screens.open(ScopesActivity.class);
        assertTrue(texts(scopes).toString(), texts(scopes).contains("Все магазины"));
        // The grid's "Все магазины" entry replaces the grid with the shops of every scope in the
        // same activity.
        tapRow(scopes, R.id.scopesGridView, "Все магазины");
        List<String> texts = texts(scopes);
        assertTrue(texts.toString(), texts.contains("Лавка чая и сладостей") && texts.contains("Садовый уголок"));

        tapRow(scopes, R.id.catalogsListView, "Садовый уголок");
        // The started intent is read from the shadow, so the shop itself is not opened until the
        // test builds it below.
        Intent intent = shadowOf(scopes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c7p3x8wa", intent.getStringExtra("SID"));

        // the shop's settings offer the city list again in place of the about block
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        shop.barClick(shop.findViewById(R.id.iv_settings));
        Screens.awaitLoaded();
        View cityButton = shop.findViewById(R.id.selectCityButton);
        assertEquals(View.VISIBLE, cityButton.getVisibility());
        cityButton.performClick();
        // The city button starts ScopesActivity and finishes the shop, so back will not return to
        // it.
        assertEquals(ScopesActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }

    /** The next page of the shops fails to load; the screen is left and shown again. */
    private static void failNextPageAndReturn(ActivityController<? extends FragmentActivity> controller, String tag) throws Exception {
        // The fragment is found by the tag the picker gave it. A wrong tag gives null, and
        // startCatalogsTask then throws NullPointerException.
        NewCatalogsFragment shops = (NewCatalogsFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        StandInServer.stop();
        // With the server stopped, this page load fails. The server comes back before the
        // lifecycle cycle, so the reload that follows can succeed.
        shops.startCatalogsTask();
        Screens.awaitLoaded();
        StandInServer.start();
        // Leaving the screen and coming back drives the full pause, stop, restart, resume sequence
        // in order.
        controller.pause().stop().restart().resume();
        Screens.awaitLoaded();
    }

    @Test
    public void shopsOfAFailedPageLoadAgainFromTheFirst() throws Exception {
        StandInServer.start();
        ActivityController<ScopesActivity> cities = Robolectric.buildActivity(ScopesActivity.class).setup();
        Screens.awaitLoaded();
        tapRow(cities.get(), R.id.scopesGridView, "Все магазины");
        failNextPageAndReturn(cities, "NewCatalogsFragment");
        // A shop from the first page is shown again after the failed page.
        assertTrue(texts(cities.get()).toString(), texts(cities.get()).contains("Садовый уголок"));

        ActivityController<AgregateScopesActivity> tree = Robolectric.buildActivity(AgregateScopesActivity.class).setup();
        Screens.awaitLoaded();
        // The tree has two levels: the city, then a scope within it, whose shops appear under the
        // AgregateCatalogsFragment tag.
        tapRow(tree.get(), R.id.scopesListView, "Тюмень");
        tapRow(tree.get(), R.id.scopesListView, "Товары для дома");
        failNextPageAndReturn(tree, "AgregateCatalogsFragment");
        assertTrue(texts(tree.get()).toString(), texts(tree.get()).contains("Садовый уголок"));
    }

    @Test
    public void scopeTreeLeadsToTheShopsOfALeafAndBackUp() throws Exception {
        AgregateScopesActivity activity = Screens.open(AgregateScopesActivity.class);
        tapRow(activity, R.id.scopesListView, "Тюмень");
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Продукты") && texts.contains("Товары для дома"));
        // Омск, a root entry, is gone, so the city's scopes replaced the root list instead of
        // being added to it.
        assertFalse(texts.toString(), texts.contains("Омск"));

        tapRow(activity, R.id.scopesListView, "Товары для дома");
        texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Мастерская полезных мелочей") && texts.contains("Садовый уголок"));
        // The tea shop is not listed, so the leaf shows only its own shops.
        assertFalse(texts.toString(), texts.contains("Лавка чая и сладостей"));

        tapRow(activity, R.id.catalogsListView, "Мастерская полезных мелочей");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b2k9m4qe", intent.getStringExtra("SID"));

        // back: the city's scopes, then the root, then out
        activity.onBackPressed();
        Screens.awaitLoaded();
        texts = texts(activity);
        // Back undoes one level at a time; the root's other city only comes back at the second
        // back.
        assertTrue(texts.toString(), texts.contains("Продукты") && !texts.contains("Омск"));
        activity.onBackPressed();
        Screens.awaitLoaded();
        texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Тюмень") && texts.contains("Омск"));
        // At the root the activity is still open; only the third back finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(activity.isFinishing());
    }
}
