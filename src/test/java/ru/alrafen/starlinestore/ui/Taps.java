/*
 * Helpers for the UI tests: they find shown views by their exact trimmed text, tap them the way a
 * user would, open a row's star menu, start the launcher, and read answers from StandInServer.
 * findAll walks the view tree depth-first and skips any subtree that is not visible, so find,
 * lastRow, tap and star only see what is on screen. Each tap waits with Screens.awaitLoaded
 * afterwards, so callers can read the next screen's texts right away. get adds the user stamp to
 * every request, so the answers are those the app gets for the same user.
 */
package ru.alrafen.starlinestore.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps on what a screen shows, found by its text, and a look at the stand-in's answers.
 */
class Taps {

    /**
     * All texts of the activity's window, gathered from its decor view by Screens.texts.
     */
    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** The shown text views with this text, in layout order. */
    static List<TextView> findAll(View view, String text, List<TextView> found) {
        // A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
        // searched.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Text is trimmed before the comparison, so a label with spaces or line breaks around it
        // still matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** The first shown text view with this text, or null. */
    static TextView find(View view, String text) {
        // The first match in depth-first layout order, usually the one highest on screen.
        List<TextView> found = findAll(view, text, new ArrayList<TextView>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row holding the last shown text view with this text. */
    static View lastRow(View root, String text) {
        // The last match, so when a name shows in both favourites and history, the lower history
        // row is chosen.
        List<TextView> found = findAll(root, text, new ArrayList<TextView>());
        assertFalse(text + " not shown", found.isEmpty());
        View view = found.get(found.size() - 1);
        // Climbs until the parent is an AdapterView, so the returned view is the whole list row;
        // the text must sit inside a list.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the text as the user does: its own click listener, a parent's, or its list row. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Walks up from the text view and clicks the first view that reacts, so a tap on a label
        // reaches its button or row.
        while (view != null) {
            // Check boxes and radio buttons toggle on performClick even with no click listener, so
            // they count as tappable.
            if (view.hasOnClickListeners() || view instanceof CompoundButton) {
                view.performClick();
                Screens.awaitLoaded();
                return;
            }
            ViewParent parent = view.getParent();
            // Inside a list the row has no listener of its own; the click goes through the list's
            // item click with that row's position and id.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                Screens.awaitLoaded();
                return;
            }
            // Stops at the root, whose parent is not a View, and then fails the test.
            view = parent instanceof View ? (View) parent : null;
        }
        fail(text + " does not react to a tap");
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Opens the star menu of the last list row showing the text and picks the entry. */
    static void star(Activity activity, String text, int entryId) {
        // overlayButton is the star button inside the row; its click opens a popup menu, read back
        // as the latest one shown.
        lastRow(activity.getWindow().getDecorView(), text).findViewById(R.id.overlayButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no star menu", popup.getMenu().findItem(entryId));
        // The menu's listener is called directly with the chosen item, as picking the entry would
        // do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entryId));
        Screens.awaitLoaded();
    }

    /** Starts the launcher, as the user does or with a notification's intent. */
    static ActivityController<AlrafenActivity> openLauncher(Intent intent) throws Exception {
        // A null intent starts the launcher as a plain user start; a notification's intent starts
        // it with what the notification carries.
        ActivityController<AlrafenActivity> controller = Robolectric.buildActivity(AlrafenActivity.class, intent).setup();
        Screens.awaitLoaded();
        return controller;
    }

    static Fragment shown(android.support.v4.app.FragmentActivity activity) {
        // The fragment currently in the activity's fragment container, or null when the container
        // is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The stand-in's answer to a path on the shop host, as the app's requests of its user get it. */
    static String get(String pathAndQuery) throws Exception {
        return get(pathAndQuery, AppTestRunner.STAMP);
    }

    static String get(String pathAndQuery, String stamp) throws Exception {
        // The stamp is added with & when the path already has a query and with ? otherwise:
        // "/user/api/push?push=1" gets "&stamp=…", while "/user/api/favorites" gets "?stamp=…".
        String query = (pathAndQuery.contains("?") ? "&" : "?") + "stamp=" + stamp;
        try (InputStream in = new URL("http://api.shop.example" + pathAndQuery + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
