/*
 * Runs the launcher with StandInServer stopped and checks the retry dialog, what still works after
 * declining it, and the queue of favourite changes made offline. UI taps and direct server
 * requests go through Taps. The @After method restarts the server before destroying the launcher,
 * so the next test begins online. Tests that add favourites on the server delete them at the end,
 * leaving the server's list as they found it.
 */
package ru.alrafen.starlinestore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;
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
 * What the screens do when the server cannot be reached.
 */
@RunWith(AppTestRunner.class)
public class LoadFailureTest {

    private ActivityController<AlrafenActivity> controller;

    /** The first start with no network: nothing loaded yet and nothing cached on the device. */
    private AlrafenActivity openHomeOffline() throws Exception {
        // Stopped before the launcher is built, so its very first load fails.
        StandInServer.stop();
        controller = Taps.openLauncher(null);
        return controller.get();
    }

    @After
    public void closeLauncher() throws Exception {
        // Restarted first because a test may leave it stopped; the destroy step is skipped when
        // the test never opened the launcher.
        StandInServer.start();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static AlertDialog retryDialog() {
        // Takes the most recent dialog, so this must run right after the failed load, with no
        // other dialog shown in between.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("Не удалось загрузить данные. Повторить?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void firstStartOfflineOffersARetryThatLoadsHome() throws Exception {
        AlrafenActivity activity = openHomeOffline();
        AlertDialog dialog = retryDialog();
        assertFalse(texts(activity).contains("Продукты"));

        StandInServer.start();
        // The server is back before the positive button is pressed, so the retried load succeeds,
        // and awaitLoaded lets it finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Продукты"));
    }

    @Test
    public void starInACategoryWorksAfterTheFavouritesFailedToLoad() throws Exception {
        AlrafenActivity activity = openHomeOffline();
        // Declining leaves Home without data and the favourites unloaded, which is the state the
        // star has to cope with.
        retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInServer.start();

        // Goes through the drawer menu and two category levels to reach the shop row that has the
        // star.
        tap(activity.getMenuDrawer().getMenuView(), "Категории");
        tap(activity, "Дом и сад");
        tap(activity, "Инструменты");
        star(activity, "Мастерская полезных мелочей", R.id.add_to_favorites);
        // The add from the star reached the server; the next request removes it again.
        assertTrue(get("/user/api/favorites").contains("b2k9m4qe"));
        get("/user/api/favorite?sid=b2k9m4qe&action=delete");
    }

    /** A favourite changed as a shop row's star menu on Home changes it. */
    private static void change(AlrafenActivity activity, String sid, FavoriteTask.Command command) {
        // Only the sid is set on the catalog.
        Catalog catalog = new Catalog();
        catalog.setSid(sid);
        FavoriteReceiver receiver = new FavoriteReceiver(activity);
        // The receiver is bound to the fragment currently shown, cast to DetailFragment.
        receiver.setFragment((DetailFragment) Taps.shown(activity));
        new FavoriteTask(activity, receiver, 0, catalog, command).execute();
        Screens.awaitLoaded();
    }

    @Test
    public void favouritesChangedOfflineGoLaterAndADeleteReachesTheServerWhateverTheCache() throws Exception {
        AlrafenActivity activity = openHomeOffline();
        retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Offline, both adds fail and stay queued, which gives the count of 2 checked below.
        change(activity, "b2k9m4qe", FavoriteTask.Command.ADD);
        // a shop the server no longer knows
        change(activity, "x0closed", FavoriteTask.Command.ADD);
        assertEquals(2, FavoriteTask.getResendCommandCount(activity));

        // online, the queue goes first; the refused change waits where the next resend reads it
        StandInServer.start();
        // Online, this change first sends the queue: b2k9m4qe is accepted and x0closed is refused
        // and kept.
        change(activity, "c7p3x8wa", FavoriteTask.Command.ADD);
        assertTrue(get("/user/api/favorites").contains("b2k9m4qe"));
        assertEquals(1, FavoriteTask.getResendCommandCount(activity));
        // Exactly one entry remains, and it is read back under key sid1 of the favourites
        // preferences.
        assertEquals("x0closed", activity.getSharedPreferences("com.alrafen.favorites", 0).getString("sid1", null));

        // a favourite of another device, which the cache lacks
        get("/user/api/favorite?sid=733a5eyd&action=add");
        change(activity, "733a5eyd", FavoriteTask.Command.DELETE);
        // The delete reached the server even though the cache never held this shop.
        assertFalse(get("/user/api/favorites").contains("733a5eyd"));
        get("/user/api/favorite?sid=b2k9m4qe&action=delete");
        get("/user/api/favorite?sid=c7p3x8wa&action=delete");
    }
}
