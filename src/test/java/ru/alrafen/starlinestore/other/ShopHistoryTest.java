/*
 * Exercises the home screen's shop history through HomeFragment.open and the adapter of the home
 * list, whose row 0 holds the history cells. start() records every launcher it builds so that
 * destroy() can tear down whatever is still alive, and restarting the launcher is how a test sees
 * history written by an earlier screen. The first test feeds a search answer of four shops, opens
 * all four, and checks that only the newest three remain, newest first, and that tapping a cell
 * reopens its shop and moves it to the front. The second test checks that an unknown sid is never
 * stored.
 */
package ru.alrafen.starlinestore.other;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.adapters.AlrafenGridAdapter;
import ru.alrafen.starlinestore.db.HistoryDBFacade;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.net.popular.PopularResponse;
import ru.alrafen.starlinestore.ui.AlrafenActivity;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop history of the home screen: the newest three shops, newest first, kept in the
 * HISTORY table.
 */
@RunWith(AppTestRunner.class)
public class ShopHistoryTest {

    // the menu fragments are static: a screen left alive keeps them from the next one
    private final List<ActivityController<AlrafenActivity>> started = new ArrayList<ActivityController<AlrafenActivity>>();

    /**
     * The server starts before setup because the screen's first requests go out during setup.
     */
    private AlrafenActivity start() throws Exception {
        StandInServer.start();
        ActivityController<AlrafenActivity> controller = Robolectric.buildActivity(AlrafenActivity.class).setup();
        started.add(controller);
        Screens.awaitLoaded();
        return controller.get();
    }

    @After
    public void destroy() {
        for (ActivityController<AlrafenActivity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static HomeFragment home(AlrafenActivity activity) {
        // Relies on the home fragment being the first attached fragment.
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static AlrafenGridAdapter grid(AlrafenActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.alrafenListView);
        return (AlrafenGridAdapter) list.getAdapter();
    }

    private static String historySid(AlrafenActivity activity, int cell) {
        // Row 0 of the grid is the history row; cell is the column within it.
        return ((Catalog) grid(activity).getRowItem(0, cell)).getSid();
    }

    @Test
    public void fourthShopDropsTheOldestAndHistoryCellReopensItsShop() throws Exception {
        AlrafenActivity first = start();
        // a search answer with four shops, as the search by name hands it to the home screen
        StringBuilder json = new StringBuilder("{\"catalogs\":[");
        // Builds catalogs hist1 to hist4, with a comma before every one except the first.
        for (int i = 1; i <= 4; i++) {
            json.append(i > 1 ? "," : "").append("{\"sid\":\"hist").append(i).append("\",\"company_name\":\"Магазин ")
                    .append(i).append("\",\"logotype_thumbnail\":\"http://images.example/logos/hist").append(i)
                    .append("_thumb.png\"}");
        }
        HomeFragment home = home(first);
        // open stores only a shop whose catalog it can find somewhere, and this answer is where
        // these four are found.
        home.setSearchResponse(new Gson().fromJson(json.append("]}").toString(), PopularResponse.class));
        for (int i = 1; i <= 4; i++) {
            // Opening them in order 1 to 4 makes hist4 the newest and hist1 the oldest.
            home.open("hist" + i);
        }
        // Ends the first screen before the restart; the list is not cleared, so @After skips that
        // controller.
        destroy();

        AlrafenActivity activity = start();
        // newest first, three at most; the dropped shop leaves the table
        assertEquals("hist4", historySid(activity, 0));
        assertEquals("hist3", historySid(activity, 1));
        assertEquals("hist2", historySid(activity, 2));
        // The three cells fit in a single row of section 0.
        assertEquals(1, grid(activity).numberOfRows(0));
        assertNull(new HistoryDBFacade().getSingleRecord("hist1"));

        // tapping the oldest cell opens its shop, though no search holds it now, and moves it to the top
        ViewGroup row = (ViewGroup) grid(activity).getView(1, null, (ViewGroup) activity.findViewById(R.id.alrafenListView));
        ViewGroup cells = (ViewGroup) row.findViewById(R.id.row_item);
        cells.getChildAt(2).findViewById(R.id.itemLinearLayout).performClick();
        // The shadow records the started intent, which lets the test read the SID it carries.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("hist2", opened.getStringExtra("SID"));
        // Refreshes the home views so the grid shows the reordered history.
        home(activity).updateViews();
        assertEquals("hist2", historySid(activity, 0));
        assertEquals("hist4", historySid(activity, 1));
        // The name must come from the stored row, because the search answer belonged to the first,
        // destroyed screen.
        assertEquals("Магазин 2", ((Catalog) grid(activity).getRowItem(0, 0)).getCompany_name());
        // Moving a shop that is already stored to the top drops nothing, so hist3 is still in the
        // table.
        assertNotNull(new HistoryDBFacade().getSingleRecord("hist3"));
    }

    @Test
    public void shopFoundNowhereIsNotAdded() throws Exception {
        AlrafenActivity activity = start();
        // a sid neither the favourites nor a search nor the table holds
        home(activity).open("nosuchshop");
        History history = new History(activity);
        history.loadHistoryList();
        // Neither the list nor the table holds the sid.
        assertEquals(0, history.getLength());
        assertNull(new HistoryDBFacade().getSingleRecord("nosuchshop"));
    }
}
