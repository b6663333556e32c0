/*
 * Sends an order with the OrderFormTest helpers, then walks through BasketActivity's order
 * history. It finds the new order's row by the id parsed from the result dialog, opens the order,
 * repeats it through a confirmation dialog, and sends it again from the refilled form. History,
 * order and basket are fragments of one activity, so after each Screens.awaitLoaded the test
 * checks which fragment shown() returns.
 */
package ru.alrafen.in.ui;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.ui.fragments.BasketFragment;
import ru.alrafen.in.ui.fragments.HistoryFragment;
import ru.alrafen.in.ui.fragments.OrderFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.alrafen.in.ui.BasketScreenTest.TOOLS;
import static ru.alrafen.in.ui.BasketScreenTest.dialogText;
import static ru.alrafen.in.ui.BasketScreenTest.openBasket;
import static ru.alrafen.in.ui.BasketScreenTest.pressOk;
import static ru.alrafen.in.ui.BasketScreenTest.shown;
import static ru.alrafen.in.ui.BasketScreenTest.tap;
import static ru.alrafen.in.ui.BasketScreenTest.texts;
import static ru.alrafen.in.ui.OrderFormTest.fill;
import static ru.alrafen.in.ui.OrderFormTest.openForm;
import static ru.alrafen.in.ui.OrderFormTest.send;

/**
 * The shop's order history in BasketActivity: the list, one order, and repeating it.
 */
@RunWith(AppTestRunner.class)
public class OrderHistoryTest {

    @Test
    public void sentOrderIsListedOpenedAndRepeated() throws Exception {
        BasketActivity activity = openForm(TOOLS, "2004:1:890");
        fill(activity, "Адрес=ул. Мира, 5", "Имя=Иван", "Телефон=+7 900 111-22-33",
                "Доставка=Курьер", "Оплата=Наличными курьеру");
        send(activity);
        // The same regex as storedOrder: the digits after "Заказ №", with (?s) crossing line
        // breaks.
        String id = dialogText().replaceAll("(?s).*Заказ №(\\d+).*", "$1");
        pressOk();

        // the history button of the (now empty) basket
        BasketActivity again = openBasket(TOOLS);
        tap(again.findViewById(R.id.tv_history));
        assertTrue(shown(again) instanceof HistoryFragment);
        ListView list = (ListView) shown(again).getView().findViewById(R.id.lv_history);
        ListAdapter adapter = list.getAdapter();
        // If no row has the id, position stays -1 and the lookups below run with that invalid
        // position.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // "" + turns whatever getId returns into a string for comparison with the parsed
            // digits. The loop does not break, so the last matching row wins.
            if (id.equals("" + ((HistoryResponse.Order) adapter.getItem(i)).getId())) {
                position = i;
            }
        }
        // 890 + courier 300, one piece
        assertEquals("[№ m" + id + ", 1190 руб. (1), " + ((HistoryResponse.Order) adapter.getItem(position)).getDate() + "]",
                Screens.texts(adapter.getView(position, null, list)).toString());

        // The click passes the row, its position and the adapter's item id, as a real tap would.
        // The order screen loads asynchronously, so awaitLoaded comes before the fragment check.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        Screens.awaitLoaded();
        assertTrue(shown(again) instanceof OrderFragment);
        String order = texts(again).toString();
        assertTrue(order, order.contains("Ящик с крышкой"));
        assertTrue(order, order.contains("ул. Мира, 5"));

        // repeat puts the order's goods into the basket
        tap(again.findViewById(R.id.iv_repeat));
        assertTrue(dialogText(), dialogText().contains("Повторить этот заказ?"));
        // The positive button of the latest AlertDialog confirms the repeat, which rebuilds the
        // basket from the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitLoaded();
        assertTrue(shown(again) instanceof BasketFragment);
        assertTrue(texts(again).toString(), texts(again).contains("890 руб."));

        // ordering it again (the form keeps the last values) leaves the screens back to the history
        tap(shown(again).getView().findViewById(R.id.sendOrderTextView));
        send(again);
        assertTrue(dialogText(), dialogText().contains("Сумма: 1190 руб."));
        pressOk();
        // Because the basket was reached through history, OK returns to HistoryFragment instead of
        // finishing, and the basket is emptied.
        assertTrue(shown(again) instanceof HistoryFragment);
        assertEquals(0, again.getBasketData().getGoodItems().size());
    }
}
