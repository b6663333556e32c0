/*
 * Starts the app's launcher activity and its scopes activity under Robolectric and checks the
 * texts their first screens show. Each launcher test starts StandInServer before building the
 * activity, then calls Screens.awaitLoaded so background requests finish before any text is read.
 * The first test covers two starts: it opens a shop through HomeFragment, destroys the activity,
 * and builds a new one to see the history the first start wrote. The favourite is added by a plain
 * request carrying AppTestRunner.STAMP, the same stamp the runner writes for the app, so it
 * belongs to the user the app acts as.
 */
package ru.alrafen.starlinestore;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.List;

import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.starlinestore.other.History;
import ru.alrafen.starlinestore.ui.AlrafenActivity;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's two entries, started as a user starts them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    private static final String SHOP_NAME = "Лавка чая и сладостей";

    /**
     * Reads the whole window's view tree from the decor view, not only the content view.
     */
    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void launcherShowsHomeWithCategoriesFavoritesAndHistory() throws Exception {
        StandInServer.start();
        // the favourite as the shop screen's star adds it
        new URL("http://api.shop.example/user/api/favorite?sid=733a5eyd&action=add&stamp=" + AppTestRunner.STAMP).openStream().close();

        // setup() runs the lifecycle up to resumed, but the requests it starts only finish inside
        // awaitLoaded.
        ActivityController<AlrafenActivity> controller = Robolectric.buildActivity(AlrafenActivity.class).setup();
        Screens.awaitLoaded();
        AlrafenActivity activity = controller.get();
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Продукты"));
        assertTrue(texts.toString(), texts.contains(SHOP_NAME));
        // No shop has been opened yet in this test, so the history cell still shows its empty
        // text.
        assertTrue(texts.contains("Вы ещё не заходили в магазины"));

        // opening the shop from Home puts it into the history shown on the next start
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        home.open("733a5eyd");
        // Destroying first makes the next setup a new start whose history can only come from what
        // open stored.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AlrafenActivity.class).setup();
        activity = controller.get();
        Screens.awaitLoaded();
        texts = texts(activity);
        // the history cell shows the shop's logo in place of the empty-history text
        assertFalse(texts.toString(), texts.contains("Вы ещё не заходили в магазины"));
        // A separate History reads the stored list itself, so storage is checked as well as the
        // screen: one entry, the shop just opened.
        History history = new History(activity);
        history.loadHistoryList();
        assertEquals(1, history.getLength());
        assertEquals("733a5eyd", history.get(0));

        // a second launcher over this one, as a tapped notification may start, shows Home too
        ActivityController<AlrafenActivity> second = Robolectric.buildActivity(AlrafenActivity.class).setup();
        Screens.awaitLoaded();
        texts = texts(second.get());
        assertTrue(texts.toString(), texts.contains("Продукты"));
        second.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void searchFieldOfHomeTakesItsTextSizeOnce() throws Exception {
        StandInServer.start();
        AlrafenActivity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        Screens.awaitLoaded();
        // With hdpi the density is not 1, so a size scaled a second time differs from getDimension
        // unless it is zero; 0.5 px allows for rounding.
        TextView search = (TextView) activity.findViewById(R.id.abs__search_src_text);
        assertEquals(activity.getResources().getDimension(R.dimen.search_size), search.getTextSize(), 0.5f);
    }

    @Test
    public void secondEntryShowsTheScopes() throws Exception {
        // Screens.open starts the server itself, so this test needs no separate start call.
        AgregateScopesActivity activity = Screens.open(AgregateScopesActivity.class);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Тюмень"));
        assertTrue(texts.toString(), texts.contains("Омск"));
    }
}
