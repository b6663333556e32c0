/*
 * Drives the basket screen under Robolectric against StandInServer's shop. openBasket seeds a
 * MainActivity's basket, saves it to preferences and builds BasketActivity from the intent
 * MainActivity itself starts. The tests then tap rows and read the screen texts, the latest dialog
 * and the saved preferences. The static helpers (tap, shown, texts, dialogText, pressOk) are
 * shared with the order and card tests. Each of them waits on Screens.awaitLoaded so that the next
 * assertion sees the settled screen, and every test has to begin with openBasket because that is
 * where the server is started.
 */
package ru.alrafen.in.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.ui.fragments.BasketFragment;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The basket screen (BasketFragment in BasketActivity): rows, totals, plus/minus/remove, the
 * refreshed prices and the shop's minimal order. Its helpers open the basket for the order and
 * card tests too.
 */
@RunWith(AppTestRunner.class)
public class BasketScreenTest {

    // b2k9m4qe: 2001 costs 650, 2002 costs 420 (discount 360), 2003 costs 280; minimal order 500
    static final String TOOLS = "b2k9m4qe";

    /**
     * Opens the shop, puts the goods ("id:count:price") into its basket as the list's basket
     * button does, and opens the basket as the action bar's basket button does.
     */
    static BasketActivity openBasket(String sid, String... goods) throws Exception {
        // The server is started before either activity is built, because both activities are
        // awaited with Screens.awaitLoaded right after setup.
        StandInServer.start();
        Intent shop = new Intent(Intent.ACTION_MAIN);
        shop.putExtra("SID", sid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shop).setup().get();
        Screens.awaitLoaded();
        BasketData basket = main.getBasketData();
        for (String good : goods) {
            // Each good is split on ':' into id, count and price, so "2003:2:280" adds item 2003
            // with count 2 at price 280. A missing part throws ArrayIndexOutOfBoundsException, and
            // a non-numeric count throws NumberFormatException.
            String[] p = good.split(":");
            // GoodItem is an inner class, so it is created through the basket instance that will
            // hold it.
            basket.getGoodItems().add(basket.new GoodItem(p[0], item(p[0], p[2]), Integer.parseInt(p[1])));
        }
        // The basket is saved before the basket screen is started, so that the separately built
        // BasketActivity can find these goods.
        main.saveBasketToPreferences();
        main.startBasketActivity();
        // Robolectric records the intent MainActivity tried to start without launching it, so the
        // activity is built here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        BasketActivity activity = Robolectric.buildActivity(BasketActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        return activity;
    }

    static ItemsResponse.Item item(String id, String price) {
        // The item is built from JSON that holds only id, price and an empty photos array, so
        // photos is an empty list rather than absent.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"price\":\"" + price + "\",\"photos\":[]}",
                ItemsResponse.Item.class);
    }

    static void tap(View view) {
        // A DOWN at time 0 and an UP at time 10 at the same point make a short tap. Unlike
        // performClick, this tap also reaches the view's touch listeners.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.awaitLoaded();
    }

    static Fragment shown(BasketActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    static List<String> texts(BasketActivity activity) {
        return Screens.texts(shown(activity).getView());
    }

    /**
     * The texts of the last dialog shown (title, message or own view, buttons).
     */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert dialog has been shown, otherwise the list's toString, for
        // example "[title, message, Ok]".
        return dialog == null ? "" : Screens.texts(dialog.getWindow().getDecorView()).toString();
    }

    static void pressOk() {
        // Throws NullPointerException if no alert dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitLoaded();
    }

    private static View row(BasketActivity activity, int index) {
        // The rows are the children of ll_basket in basket order, so index 0 is the first good
        // passed to openBasket.
        return ((ViewGroup) shown(activity).getView().findViewById(R.id.ll_basket)).getChildAt(index);
    }

    @Test
    public void basketShowsGoodsAndTotalsAndSavesEachChange() throws Exception {
        BasketActivity activity = openBasket(TOOLS, "2001:1:650", "2003:2:280");
        List<String> texts = texts(activity);
        // names come from the refreshed items; 650 + 2 × 280
        assertTrue(texts.toString(), texts.contains("Отвёртка с битами"));
        assertTrue(texts.toString(), texts.contains("Контейнер для мелочей"));
        // 1210 is 650 + 2 × 280, and "3" is the total count 1 + 2.
        assertTrue(texts.toString(), texts.contains("1210 руб."));
        assertTrue(texts.toString(), texts.contains("3"));

        // plus on the second row: 3 × 280
        tap(row(activity, 1).findViewById(R.id.iv_plus));
        texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("840 руб."));
        // 1490 is 650 plus the row's 840.
        assertTrue(texts.toString(), texts.contains("1490 руб."));
        // a typed count counts at once; 0 counts as 1
        EditText count = (EditText) row(activity, 1).findViewById(R.id.tv_count);
        count.setText("5");
        // 5 × 280 = 1400, plus 650, gives 2050.
        assertTrue(texts(activity).toString(), texts(activity).contains("2050 руб."));
        count.setText("0");
        assertEquals(1, activity.getBasketData().getGoodItemById("2003").getCount());
        // The count is set back to 3 so that, once the first row is removed, the total is 3 × 280
        // = 840.
        count.setText("3");
        // minus never goes below 1
        tap(row(activity, 0).findViewById(R.id.iv_minus));
        assertEquals(1, activity.getBasketData().getGoodItemById("2001").getCount());

        // close removes the row; the saved basket is what the shop reads next time
        tap(row(activity, 0).findViewById(R.id.iv_close));
        texts = texts(activity);
        assertFalse(texts.toString(), texts.contains("Отвёртка с битами"));
        assertTrue(texts.toString(), texts.contains("840 руб."));
        // The basket is read back from preferences under the shop's SID, which shows the close was
        // saved without leaving the screen.
        BasketData saved = new Gson().fromJson(activity.getPreferences().getBasket(TOOLS), BasketData.class);
        assertEquals(1, saved.getGoodItems().size());
        assertEquals(3, saved.getGoodItemById("2003").getCount());
    }

    @Test
    public void changedPriceIsRefreshedAndTheUserWarned() throws Exception {
        // saved at an old price of 600; the shop now sells it for 650
        BasketActivity activity = openBasket(TOOLS, "2001:1:600");
        assertTrue(dialogText(), dialogText().contains("Цены на некоторые товары изменились"));
        assertTrue(texts(activity).contains("650 руб."));
        BasketData saved = new Gson().fromJson(activity.getPreferences().getBasket(TOOLS), BasketData.class);
        // The saved total is the refreshed 650, written as a double string, and no longer the 600
        // the good was stored at.
        assertEquals("650.0", saved.getTotalPrice());
    }

    @Test
    public void orderBelowMinimalIsRefusedUntilReached() throws Exception {
        BasketActivity activity = openBasket(TOOLS, "2003:1:280");
        View send = shown(activity).getView().findViewById(R.id.sendOrderTextView);
        tap(send);
        assertTrue(dialogText(), dialogText().contains("Сумма заказа не может быть меньше 500 руб."));
        // The refusal leaves BasketFragment in fl_main instead of moving to the order form.
        assertTrue(shown(activity) instanceof BasketFragment);

        // 2 × 280 = 560 reaches it: the order form opens
        tap(row(activity, 0).findViewById(R.id.iv_plus));
        tap(send);
        assertTrue(shown(activity) instanceof InfoFragment);
    }
}
