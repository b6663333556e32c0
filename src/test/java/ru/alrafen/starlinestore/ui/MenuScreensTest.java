/*
 * Drives the launcher through Robolectric against StandInServer and checks each menu screen by the
 * texts it shows, the intents it starts, and what the server and shared preferences hold
 * afterwards. Most tests open the launcher through openMenu, which starts the server, builds the
 * launcher and taps a menu entry by its label. The controller field keeps that launcher so
 * closeLauncher can pause, stop and destroy it after the test. Tests that change server data, such
 * as favourites or the push setting, send the undoing request at the end or in a finally block, so
 * the next test starts from the same data. Views are found by exact trimmed text through Taps, so
 * every Russian label here must match what the app shows.
 */
package ru.alrafen.starlinestore.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.net.categories.CategoriesResponse;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.net.settings.SettingsResponse;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.History;
import ru.alrafen.starlinestore.ui.fragments.FavoritesFragment;
import ru.alrafen.starlinestore.ui.fragments.ShopFilterFragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.starlinestore.ui.Taps.get;
import static ru.alrafen.starlinestore.ui.Taps.star;
import static ru.alrafen.starlinestore.ui.Taps.tap;
import static ru.alrafen.starlinestore.ui.Taps.texts;

/**
 * The screens of the slide-out menu: Favorites, Categories with their shops, Settings and About.
 */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {

    /**
     * Shop names as their rows show them; Taps compares the whole trimmed text, so these must
     * equal the row text exactly.
     */
    private static final String GARDEN = "Садовый уголок";
    private static final String TEA = "Лавка чая и сладостей";

    /**
     * The launcher of the running test, or null when the test never opened one; closeLauncher ends
     * whichever launcher this holds last.
     */
    private ActivityController<AlrafenActivity> controller;

    /**
     * The server is started before the launcher because the launcher loads its screens as it
     * starts, and openLauncher waits for those loads, so the menu view is filled before the entry
     * is tapped.
     */
    private AlrafenActivity openMenu(String entry) throws Exception {
        StandInServer.start();
        controller = Taps.openLauncher(null);
        tap(controller.get().getMenuDrawer().getMenuView(), entry);
        return controller.get();
    }

    /** The menu screens are shared by every launcher activity: the one of a test ends with it. */
    @After
    public void closeLauncher() {
        // Stays null for a test that builds another activity directly or fails before the launcher
        // opens.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void favoritesOpenRemoveAddBackAndForgetAShop() throws Exception {
        // The favourite is added before the launcher starts, so Home's history header already
        // lists it when the screen first loads; the delete request at the end takes it away again.
        StandInServer.start();
        get("/user/api/favorite?sid=c7p3x8wa&action=add");
        AlrafenActivity activity = openMenu("Главная");
        // "more" on Home's history header leads here as the menu entry does
        tap(activity, "Ещё");
        // shown returns the fragment that currently sits in the activity's fragment container.
        assertTrue(Taps.shown(activity) instanceof FavoritesFragment);
        assertTrue(texts(activity).toString(), texts(activity).contains("http://shop.example/c7p3x8wa"));

        // the row opens the shop and puts it into the history
        tap(activity, GARDEN);
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // started activity in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c7p3x8wa", started.getStringExtra("SID"));

        // star works on the last row showing the name; after the removal only one garden row is
        // left, the history row that the earlier tap created.
        star(activity, GARDEN, R.id.delete_from_favorites);
        assertFalse(get("/user/api/favorites").contains("c7p3x8wa"));
        assertEquals(1, Collections.frequency(texts(activity), GARDEN));

        // the history row offers it back to the favourites
        star(activity, GARDEN, R.id.add_to_favorites);
        assertTrue(get("/user/api/favorites").contains("c7p3x8wa"));
        assertEquals(2, Collections.frequency(texts(activity), GARDEN));

        // Removing from history acts on the last row again, the history one; the stored history
        // list is read back afterwards to check that it is empty.
        star(activity, GARDEN, R.id.delete_from_history);
        assertEquals(1, Collections.frequency(texts(activity), GARDEN));
        History history = new History(activity);
        history.loadHistoryList();
        assertEquals(0, history.getLength());
        // the empty history's row, bound again as the list redraws, stays its placeholder
        ListView list = (ListView) activity.findViewById(R.id.favoritesListView);
        // Each row is built fresh and then bound again, with itself passed as the recycled view;
        // only the placeholder row is compared, and it must show the same texts both times.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains("Вы ещё не заходили в магазины")) {
                assertEquals(Screens.texts(row), Screens.texts(list.getAdapter().getView(i, row, list)));
            }
        }
        get("/user/api/favorite?sid=c7p3x8wa&action=delete");
    }

    @Test
    public void categoryOpensSubcategoriesThenShopsByDeliveryAndPickup() throws Exception {
        // Opens the categories list; each tap waits for the next screen's load, so the following
        // assertions see the loaded subcategories and then the shops.
        AlrafenActivity activity = openMenu("Категории");
        tap(activity, "Дом и сад");
        assertTrue(texts(activity).toString(), texts(activity).contains("Растения"));
        tap(activity, "Инструменты");
        assertTrue(texts(activity).toString(), texts(activity).contains("Мастерская полезных мелочей"));
        assertTrue(texts(activity).contains(GARDEN));

        // the screens the system makes anew keep their categories
        activity = controller.recreate().get();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Мастерская полезных мелочей"));
        // Back from the shop list lands on the subcategory screen, which must still list its
        // children after the recreation.
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Растения"));
        tap(activity, "Инструменты");

        // only the garden shop gives its tools out itself
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Switches to the pickup tab by its tag; the switch starts a load, so the test waits
        // before it reads the texts.
        tabs.setCurrentTabByTag("pickup");
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Пунктов выдачи"));
        assertTrue(texts(activity).contains(GARDEN));
        assertFalse(texts(activity).contains("Мастерская полезных мелочей"));

        tap(activity, GARDEN);
        assertEquals("c7p3x8wa", shadowOf(activity).getNextStartedActivity().getStringExtra("SID"));
    }

    @Test
    public void pickupTabSortsByDistanceFromTheUsersPosition() throws Exception {
        // with no position the pickup list loads by rating, with no distance
        List<String> texts = giftsPickup(openMenu("Категории"));
        // With no known position the pickup order puts the tea shop ahead of the garden shop, and
        // no row shows a distance label.
        assertTrue(texts.toString(), texts.contains(TEA) && texts.indexOf(TEA) < texts.indexOf(GARDEN));
        assertFalse(texts.contains("Расстояние"));
        // This launcher is ended so that the second openMenu builds a new one after the position
        // is set; the field then holds the second launcher for closeLauncher.
        controller.pause().stop().destroy();

        // next to the garden shop's pickup point
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(54.98);
        here.setLongitude(73.36);
        // simulateLocation on the shadow LocationManager sets this network position for the app's
        // location requests before the second launcher starts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        texts = giftsPickup(openMenu("Категории"));
        assertTrue(texts.toString(), texts.indexOf(GARDEN) < texts.indexOf(TEA));
        // The distance is read as the fourth text after the shop's name in layout order, so any
        // change to the texts a row shows before its distance breaks this check.
        assertEquals("1.3 км", texts.get(texts.indexOf(GARDEN) + 4));
    }

    /**
     * Opens the gifts category from the categories screen, moves to the pickup tab, waits for its
     * list and returns every shown text.
     */
    private static List<String> giftsPickup(AlrafenActivity activity) {
        tap(activity, "Подарки");
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("pickup");
        Screens.awaitLoaded();
        return texts(activity);
    }

    @Test
    public void sortFilterOfTheShownTabIsStoredAndReset() throws Exception {
        AlrafenActivity activity = openMenu("Категории");
        tap(activity, "Подарки");
        // Index 0 holds the delivery tab's sort, the one stored under deliverySort; index 1 holds
        // pickup's, stored under pickupSort.
        assertEquals("popular", AlrafenModel.getInstance().getFiltersFor(0));
        tap(activity, "Фильтры");
        assertTrue(Taps.shown(activity) instanceof ShopFilterFragment);

        // Picking a sort both updates the shared model and writes the choice to the filters
        // preferences, so both are checked.
        tap(activity, "По расстоянию");
        assertEquals("distance", AlrafenModel.getInstance().getFiltersFor(0));
        assertEquals("distance", activity.getSharedPreferences("filters", 0).getString("deliverySort", null));
        // pickup keeps its own sort
        assertEquals("distance", AlrafenModel.getInstance().getFiltersFor(1));

        // Reset puts the delivery sort back to popular in the preferences and rechecks the
        // popularity radio button on the filter screen.
        tap(activity, "Сбросить");
        assertEquals("popular", activity.getSharedPreferences("filters", 0).getString("deliverySort", null));
        assertTrue(((RadioButton) Taps.find(activity.getWindow().getDecorView(), "По популярности")).isChecked());

        // back on the tabs, the list is there again
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Лавка чая и сладостей"));
    }

    @Test
    public void categoryScreenOpensOnItsShippingTypeAndFiltersThatTab() throws Exception {
        StandInServer.start();
        // the launcher's set-up, which this screen relies on
        AlrafenModel.getInstance().initStamp(RuntimeEnvironment.getApplication());
        // The category is taken from the server's own categories answer, the second child of its
        // second top-level category, so the screen gets the same object the app would pass to it.
        Category plants = new Gson().fromJson(get("/user/api/main_scopes.json"), CategoriesResponse.class).get(1).getChildren().get(1);
        Intent intent = new Intent().putExtra(CategoryActivity.CATEGORY_ITEM_PARAM, plants);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        // This category's screen opens on the pickup tab rather than on delivery.
        assertEquals("pickup", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(texts(activity).toString(), texts(activity).contains(GARDEN));
        assertTrue(texts(activity).contains("Пунктов выдачи"));

        tap(activity, "Фильтры");
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // The filters screen receives the tab it filters as an int; 1 here is the pickup tab,
        // matching getFiltersFor(1) and the pickupSort preference.
        assertEquals(1, filter.getIntExtra("type", -1));
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, filter).setup().get();
        tap(filters, "По популярности");
        assertEquals("popular", filters.getSharedPreferences("filters", 0).getString("pickupSort", null));
        // delivery keeps its own sort
        assertEquals("popular", AlrafenModel.getInstance().getFiltersFor(0));
        // AlrafenModel is a single shared instance, so the pickup sort is reset here to keep it
        // from leaking into later tests.
        AlrafenModel.getInstance().resetFiltersFor(1);
    }

    @Test
    public void pushSettingIsSentStoredAndReadBack() throws Exception {
        // Two toggles bring the checkbox back to its starting state; the finally block still turns
        // push back on at the server.
        AlrafenActivity activity = openMenu("Настройки");
        CheckBox push = (CheckBox) activity.findViewById(R.id.favoriteCheckBox);
        try {
            for (int i = 0; i < 2; i++) {
                boolean wanted = !push.isChecked();
                push.performClick();
                Screens.awaitLoaded();
                assertEquals(wanted, push.isChecked());
                // Each toggle must reach the server, whose push answer then carries the new value,
                // and must be saved locally, where SettingsResponse.load reads it back.
                assertTrue(get("/user/api/push").contains("\"push\":" + wanted));
                assertEquals(wanted, SettingsResponse.load(activity).isPush());
            }
        } finally {
            get("/user/api/push?push=1");
        }
    }

    @Test
    public void pushSettingGoesBackToTheConfirmedOneWhenTheServerIsDown() throws Exception {
        // The first click runs while the server is up, so its result is the confirmed value; the
        // second click runs with the server stopped and must leave both the checkbox and the saved
        // setting at that value.
        AlrafenActivity activity = openMenu("Настройки");
        CheckBox push = (CheckBox) activity.findViewById(R.id.favoriteCheckBox);
        push.performClick();
        Screens.awaitLoaded();
        boolean confirmed = push.isChecked();
        StandInServer.stop();
        try {
            push.performClick();
            Screens.awaitLoaded();
            assertEquals(confirmed, push.isChecked());
            assertEquals(confirmed, SettingsResponse.load(activity).isPush());
        } finally {
            // The server is restarted before the push reset request, which cannot succeed while it
            // is stopped.
            StandInServer.start();
            get("/user/api/push?push=1");
        }
    }

    @Test
    public void aboutWritesCallsAndOpensTheSite() throws Exception {
        AlrafenActivity activity = openMenu("О сервисе");
        tap(activity, "Написать разработчикам");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail button starts a chooser, and the send intent it offers is carried inside the
        // chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@catalog-api.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(activity, "Добавить компанию");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // In the add-company dialog, item 1 opens the site and item 0, below, dials the phone
        // number.
        dialog.clickOnItem(1);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://catalog-api.example/about", site.getDataString());

        tap(activity, "Добавить компанию");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:+7 800 000-00-00", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
