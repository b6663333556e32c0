/*
 * Checks shop search from Home by name and by item, search by item within a category, favourites
 * from a category's list, and the user stamp obtained on first start. Each test opens Home through
 * openHome, which starts StandInServer and the launcher and keeps its controller for
 * closeLauncher. Typing goes through type, which finds the search field in the view tree, sets its
 * query and advances the main looper so the screen's wait after typing runs out. Screens that the
 * launcher starts are built by hand from the captured intent, since Robolectric only records
 * started activities. The stamp test clears the stored stamp file and the model's field to act
 * like a new install and then a new process.
 */
package ru.alrafen.starlinestore.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.other.History;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.starlinestore.ui.Taps.get;
import static ru.alrafen.starlinestore.ui.Taps.star;
import static ru.alrafen.starlinestore.ui.Taps.tap;
import static ru.alrafen.starlinestore.ui.Taps.texts;

/**
 * Finding shops: Home's search by name and by item, and the search by item inside a category.
 */
@RunWith(AppTestRunner.class)
public class ShopSearchTest {

    /**
     * Shop names exactly as rows show them, since Taps matches whole trimmed text.
     */
    private static final String TOOLS = "Мастерская полезных мелочей";
    private static final String GARDEN = "Садовый уголок";

    private ActivityController<AlrafenActivity> controller;

    /**
     * Starts the server first, since the launcher loads Home as it starts and openLauncher waits
     * for that load.
     */
    private AlrafenActivity openHome() throws Exception {
        StandInServer.start();
        controller = Taps.openLauncher(null);
        return controller.get();
    }

    @After
    public void closeLauncher() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search of the view tree for the first SearchView; returns null when there is
     * none, which type turns into a failed assertion.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into Home's search field and waits for the pause after typing. */
    private static void type(AlrafenActivity activity, String text) {
        SearchView search = searchView(activity.getWindow().getDecorView());
        assertNotNull("no search field", search);
        // Passing false sets the text without submitting it, as typing does, so only the screen's
        // reaction to text changes runs.
        search.setQuery(text, false);
        // Moves the main looper's clock 600 ms ahead so the delayed search posted after typing
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void homeSearchByNameOpensTheShopOrTheQuestion() throws Exception {
        AlrafenActivity activity = openHome();
        // Two letters are below the three-character minimum, so the screen shows that hint instead
        // of searching.
        type(activity, "са");
        assertTrue(texts(activity).toString(), texts(activity).contains("Введите не меньше 3 символов"));
        type(activity, "садовый");
        assertTrue(texts(activity).toString(), texts(activity).contains("Искать по товарам"));
        tap(activity, "Искать магазины по названию");
        assertTrue(texts(activity).toString(), texts(activity).contains(GARDEN));
        assertFalse(texts(activity).contains(TOOLS));

        tap(activity, GARDEN);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("c7p3x8wa", shop.getStringExtra("SID"));
        History history = new History(activity);
        history.loadHistoryList();
        // The newest visit is at the end of the history list, so the last entry must be the shop
        // just opened.
        assertEquals("c7p3x8wa", history.get(history.getLength() - 1));

        tap(activity, "Не нашли нужное? Задайте вопрос");
        assertEquals(QuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSearchByItemShowsShopsThatDeliverOrGiveItOut() throws Exception {
        AlrafenActivity activity = openHome();
        type(activity, "Отвёртка");
        tap(activity, "Искать по товарам");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchByItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Отвёртка", intent.getStringExtra("PARAM_TERM"));

        // Robolectric only records the started intent, so the search screen is built here from
        // that intent and set up by hand.
        SearchByItemActivity search = Robolectric.buildActivity(SearchByItemActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        assertTrue(texts(search).toString(), texts(search).contains(TOOLS));
        assertFalse(texts(search).contains(GARDEN));
        tap(search, TOOLS);
        Intent shop = shadowOf(search).getNextStartedActivity();
        assertEquals("b2k9m4qe", shop.getStringExtra("SID"));
        // The shop is opened with the searched term, so the shop screen can show the item.
        assertEquals("Отвёртка", shop.getStringExtra("TERM"));

        // the tools shop only delivers
        ((android.widget.TabHost) search.findViewById(android.R.id.tabhost)).setCurrentTabByTag("pickup");
        Screens.awaitLoaded();
        assertTrue(texts(search).toString(), texts(search).contains("Магазины не найдены"));
    }

    @Test
    public void categorySearchByItemNarrowsItsShops() throws Exception {
        AlrafenActivity activity = openHome();
        tap(activity, "Дом и сад");
        tap(activity, "Инструменты");
        assertTrue(texts(activity).contains(TOOLS));

        // what the category's search field passes on while the user types
        activity.setSearchCategoryText("Рассада");
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains(GARDEN));
        assertFalse(texts(activity).contains(TOOLS));
        tap(activity, GARDEN);
        assertEquals("Рассада", shadowOf(activity).getNextStartedActivity().getStringExtra("TERM"));

        // An empty term brings the category back to all of its shops.
        activity.setSearchCategoryText("");
        Screens.awaitLoaded();
        assertTrue(texts(activity).contains(TOOLS));
    }

    @Test
    public void starInACategoryAddsAndRemovesTheFavourite() throws Exception {
        AlrafenActivity activity = openHome();
        tap(activity, "Дом и сад");
        tap(activity, "Инструменты");
        star(activity, TOOLS, R.id.add_to_favorites);
        assertTrue(get("/user/api/favorites").contains("b2k9m4qe"));
        star(activity, TOOLS, R.id.delete_from_favorites);
        assertFalse(get("/user/api/favorites").contains("b2k9m4qe"));
    }

    @Test
    public void firstStartObtainsTheStampThatFavouritesAndTheNextStartUse() throws Exception {
        // a new user: no stamp kept on the device
        RuntimeEnvironment.getApplication().deleteFile(NetConstants.INIT_JSON_FILE);
        AlrafenActivity activity = openHome();
        String stamp = AlrafenModel.getInstance().stamp;
        assertNotNull(stamp);
        // The new stamp must differ from the one the test runner prepared, and must be written to
        // the init file for later starts.
        assertNotEquals(AppTestRunner.STAMP, stamp);
        assertTrue(AlrafenUtils.readFromFile(NetConstants.INIT_JSON_FILE, activity).contains(stamp));

        tap(activity, "Дом и сад");
        tap(activity, "Инструменты");
        star(activity, TOOLS, R.id.add_to_favorites);
        // The favourite is stored under the new stamp, so it shows in that user's favourites and
        // not in the test runner's user.
        assertTrue(get("/user/api/favorites", stamp).contains("b2k9m4qe"));
        assertFalse(get("/user/api/favorites").contains("b2k9m4qe"));

        // the next start, as a new process: the kept stamp, and no new one
        controller.pause().stop().destroy();
        // Clearing the shared model's stamp makes the next launcher behave as after a fresh
        // process and read the stamp from the file.
        AlrafenModel.getInstance().stamp = null;
        controller = Taps.openLauncher(null);
        assertEquals(stamp, AlrafenModel.getInstance().stamp);
    }
}
