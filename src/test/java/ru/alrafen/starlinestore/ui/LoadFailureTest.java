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
        StandInServer.stop();
        controller = Taps.openLauncher(null);
        return controller.get();
    }

    @After
    public void closeLauncher() throws Exception {
        StandInServer.start();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static AlertDialog retryDialog() {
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Продукты"));
    }

    @Test
    public void starInACategoryWorksAfterTheFavouritesFailedToLoad() throws Exception {
        AlrafenActivity activity = openHomeOffline();
        retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInServer.start();

        tap(activity.getMenuDrawer().getMenuView(), "Категории");
        tap(activity, "Дом и сад");
        tap(activity, "Инструменты");
        star(activity, "Мастерская полезных мелочей", R.id.add_to_favorites);
        assertTrue(get("/user/api/favorites").contains("b2k9m4qe"));
        get("/user/api/favorite?sid=b2k9m4qe&action=delete");
    }
}
