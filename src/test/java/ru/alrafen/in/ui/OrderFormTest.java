/*
 * Drives the order form end to end under Robolectric. openForm goes from a filled basket to
 * InfoFragment, fill types values or clicks radio options by row title, and send taps the form's
 * send button. The order the app sent is then read back over HTTP from the history endpoint that
 * StandInServer answers. Screen access comes from BasketScreenTest's helpers (openBasket, shown,
 * tap, dialogText, pressOk, texts), so every test runs in the same order: open, fill, send, read
 * the dialog, then check what the server stored. In the goods strings the assertions read the last
 * two numbers as quantity and price; totals add the chosen delivery's price on top.
 */
package ru.alrafen.in.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.in.ui.BasketScreenTest.TOOLS;
import static ru.alrafen.in.ui.BasketScreenTest.dialogText;
import static ru.alrafen.in.ui.BasketScreenTest.openBasket;
import static ru.alrafen.in.ui.BasketScreenTest.pressOk;
import static ru.alrafen.in.ui.BasketScreenTest.shown;
import static ru.alrafen.in.ui.BasketScreenTest.tap;
import static ru.alrafen.in.ui.BasketScreenTest.texts;

/**
 * The order form (InfoFragment with InfoAdapter rows): required fields, the delivery price, the
 * order the stand-in stores, the proxy shop's check and the form refilled on the next visit.
 */
@RunWith(AppTestRunner.class)
public class OrderFormTest {

    // c7p3x8wa orders through the proxy: 5% off from 1000; 3003 costs 450 (discount 400)
    static final String GARDEN = "c7p3x8wa";

    /**
     * Opens the basket and goes on to the order form with the basket's send button.
     */
    static BasketActivity openForm(String sid, String... goods) throws Exception {
        // The basket's send button has the same id as the form's, so this one tap moves from the
        // basket to the form.
        BasketActivity activity = openBasket(sid, goods);
        tap(shown(activity).getView().findViewById(R.id.sendOrderTextView));
        // Failing here, rather than inside fill, gives a clear error if the basket refused to
        // advance.
        assertTrue(shown(activity) instanceof InfoFragment);
        return activity;
    }

    /**
     * Types into the form's text rows and picks options ("title=value") as the user does.
     */
    static void fill(BasketActivity activity, String... entries) {
        // Rows are taken from the adapter, not from the list's children, so rows that are off
        // screen can be filled too; getView with a null convertView builds a fresh row for the
        // item.
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.paramsListView);
        ListAdapter adapter = list.getAdapter();
        for (String entry : entries) {
            // Only the first '=' splits, so a value may contain '='. An empty value such as "Имя="
            // clears the field. An entry with no '=' makes indexOf return -1, and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            String title = entry.substring(0, entry.indexOf('='));
            String value = entry.substring(entry.indexOf('=') + 1);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Titles must match exactly. Every row with that title is set, and a title that
                // matches no row is ignored without an error.
                if (!title.equals(((ShopResponse.ShopInfo.OrderTemplate) adapter.getItem(i)).getTitle())) {
                    continue;
                }
                View row = adapter.getView(i, null, list);
                EditText edit = (EditText) row.findViewById(R.id.infoValueEditText);
                // A row with a text field takes a typed value. Any other row is treated as an
                // option row; if it has no radio group, group is null and getChildCount throws
                // NullPointerException.
                if (edit != null) {
                    edit.setText(value);
                } else {
                    RadioGroup group = (RadioGroup) row.findViewById(R.id.infoValuesRadioGroup);
                    for (int j = 0; j < group.getChildCount(); j++) {
                        RadioButton button = (RadioButton) group.getChildAt(j);
                        // A prefix match lets "Доставка=Почта" pick a button whose text goes on
                        // after the option name. Every button with that prefix is clicked, so when
                        // several match, the last one clicked is the one left checked.
                        if (button.getText().toString().startsWith(value)) {
                            button.performClick();
                        }
                    }
                }
            }
        }
    }

    /**
     * The texts of all the form's rows, shown or scrolled off.
     */
    static String formTexts(BasketActivity activity) {
        // Each row is rebuilt through the adapter, so rows scrolled off screen are included. Each
        // row's text list is appended in its toString form with no separator, so callers only
        // search the result with contains.
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.paramsListView);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.append(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return result.toString();
    }

    /**
     * Taps the send button on the form. The result can be read with dialogText: either the
     * accepted-order dialog or the missing-fields dialog.
     */
    static void send(BasketActivity activity) {
        tap(shown(activity).getView().findViewById(R.id.sendOrderTextView));
    }

    /**
     * The shop's orders as the stand-in lists them for the app's user.
     */
    static JsonArray storedOrders(String sid) throws Exception {
        // A limit of 1000 makes the list long enough for counts taken before and after a send to
        // be compared. The sid picks the shop, and the runner's STAMP identifies the app's user.
        InputStream in = new URL("http://api.shop.example/user/api/history?limit=1000&stamp=" + AppTestRunner.STAMP + "&sid=" + sid).openStream();
        try {
            // Only the "orders" array of the UTF-8 JSON body is kept; Gson's getAsJsonArray
            // returns null if the body has no such member.
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject().getAsJsonArray("orders");
        } finally {
            in.close();
        }
    }

    /**
     * The stored order with the id that the dialog's text names ("Заказ №1001 ..."), or null.
     */
    static JsonObject storedOrder(String sid, String text) throws Exception {
        // Keeps only the digits after "Заказ №"; (?s) lets the dot cross the dialog's line breaks.
        // For example, "Заказ №1001 принят. Сумма: 1310 руб." gives "1001". If the text has no
        // number, replaceAll leaves it whole, no id matches, and the method returns null.
        String id = text.replaceAll("(?s).*Заказ №(\\d+).*", "$1");
        for (JsonElement order : storedOrders(sid)) {
            // Ids are compared as strings through getAsString, so an id stored as a JSON number
            // still matches the parsed digits.
            if (id.equals(order.getAsJsonObject().get("id").getAsString())) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void requiredFieldsMissingAreListedAndNothingIsSent() throws Exception {
        BasketActivity activity = openForm(TOOLS, "2001:1:650");
        // The count is taken after the form opens, so only sends made by this test can change it.
        int before = storedOrders(TOOLS).size();
        fill(activity, "Имя=Иван", "Оплата=Наличными курьеру");
        send(activity);
        // Имя and Оплата were filled, so the dialog names only the three required fields still
        // empty, one per line, followed by its OK button label.
        assertEquals("[Заполните обязательные поля:\nАдрес\nТелефон\nДоставка, OK]", dialogText());
        // emptying a typed field makes it missing again
        fill(activity, "Адрес=ул. Мира, 5", "Телефон=+7 900 111-22-33", "Доставка=Почта", "Имя=");
        send(activity);
        assertEquals("[Заполните обязательные поля:\nИмя, OK]", dialogText());
        // Neither refused send reached the server, because the stored count is unchanged.
        assertEquals(before, storedOrders(TOOLS).size());
    }

    @Test
    public void orderWithDeliveryIsStoredAndTheBasketEmptied() throws Exception {
        BasketActivity activity = openForm(TOOLS, "2001:1:650", "2002:1:360");
        fill(activity, "Адрес=ул. Мира, 5", "Имя=Иван", "Телефон=+7 900 111-22-33",
                "Доставка=Курьер", "Оплата=Наличными курьеру");
        // 650 + 360 + delivery 300
        assertTrue(texts(activity).toString(), texts(activity).contains("1310 руб."));
        send(activity);
        String text = dialogText();
        // The accepted dialog carries the new order number and the same 1310 total that the form
        // showed before sending.
        assertTrue(text, text.matches(".*Заказ №\\d+ принят\\. Сумма: 1310 руб\\..*"));
        // If the dialog had no order number, storedOrder returns null and the next line fails with
        // NullPointerException.
        JsonObject stored = storedOrder(TOOLS, text);
        assertEquals("принят", stored.get("status").getAsString());
        // The order's fields are searched as serialized JSON, so the typed address only needs to
        // appear somewhere inside them.
        assertTrue(stored.toString(), stored.get("fields").toString().contains("ул. Мира, 5"));

        // OK empties the basket and leaves the order screens
        pressOk();
        assertEquals(0, activity.getBasketData().getGoodItems().size());
        // isFinishing shows that the activity was asked to finish once OK was pressed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proxyShopChecksTheOrderAndShowsItsDiscount() throws Exception {
        // A single position of quantity 3 at 400, sent to the proxy shop GARDEN.
        BasketActivity activity = openForm(GARDEN, "3003:3:400");
        fill(activity, "Имя=Анна", "Телефон=+7 900 222-33-44", "Получение=Самовывоз");
        send(activity);
        // 3 × 400 = 1200 is past the proxy's 1000: 5% off, 60 saved
        String text = dialogText();
        assertTrue(text, text.contains("Сумма: 1140 руб."));
        // The shop's check reports the sum before the discount, 1200, while the app's total in the
        // same dialog is the discounted 1140.
        assertTrue(text, text.contains("Магазин проверил заказ: позиций 1 на 1200 руб. Скидка 5%."));
        assertTrue(text, text.contains("Скидка: 60 руб.\nСумма к оплате: 1140 руб."));
    }

    @Test
    public void formIsRefilledFromTheLastOrder() throws Exception {
        // The first order is 10 × 60 = 600, below the proxy's 1000 threshold, so no discount
        // applies.
        BasketActivity activity = openForm(GARDEN, "3001:10:60");
        fill(activity, "Адрес=пр. Ленина, 10", "Имя=Анна", "Телефон=+7 900 222-33-44",
                "E-mail=anna@example.com", "Получение=Курьер");
        send(activity);
        // pressOk finishes this activity, so the values seen below must have outlived it.
        pressOk();

        // A new BasketActivity with other goods; nothing is typed into this form.
        BasketActivity again = openForm(GARDEN, "3002:6:70");
        String form = formTexts(again);
        assertTrue(form, form.contains("пр. Ленина, 10"));
        assertTrue(form, form.contains("anna@example.com"));
        // the chosen delivery comes back too: 6 × 70 + courier 350
        assertTrue(texts(again).toString(), texts(again).contains("770 руб."));
        send(again);
        // 770 is below the 1000 threshold, so the sent total equals the form's total with no
        // discount.
        assertTrue(dialogText(), dialogText().contains("Сумма: 770 руб."));
    }

    @Test
    public void repeatedOrdersFieldsPrefillTheForm() throws Exception {
        // the aggregator's "repeat" opens the shop with the order's goods and form values
        StandInServer.start();
        // The fields take the shape the history returns: id, type, description and, for a priced
        // option, a price given as a string. The TypeToken keeps the element type, so Gson builds
        // HistoryResponse.Order.Field objects for the intent extra. The 250 is the delivery price
        // checked at the end.
        ArrayList<HistoryResponse.Order.Field> fields = new Gson().fromJson(
                "[{\"id\":1,\"type\":\"text\",\"description\":\"ул. Мира, 5\"},"
                        + "{\"id\":5,\"type\":\"price\",\"description\":\"Почта\",\"price\":\"250\"}]",
                new TypeToken<ArrayList<HistoryResponse.Order.Field>>() { }.getType());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // SID picks the shop, CART_ITEMS holds one item 2001 at 650, and CART_FIELDS holds the
        // form values to put back.
        intent.putExtra("SID", TOOLS);
        intent.putExtra("CART_ITEMS", new ItemsResponse.Item[]{BasketScreenTest.item("2001", "650")});
        intent.putExtra("CART_FIELDS", fields);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        // MainActivity starts the basket itself once the shop is loaded; the started intent is
        // taken from the shadow and built into a real BasketActivity.
        BasketActivity activity = Robolectric.buildActivity(BasketActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.awaitLoaded();
        // a tab reloads the shop, and the basket opens only once
        main.barClick(main.findViewById(R.id.ll_news_bar));
        Screens.awaitLoaded();
        // null here proves that reloading the shop did not start a second basket from the same
        // cart extras.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The basket's send button opens the form, which should show the values from CART_FIELDS
        // without any typing.
        tap(shown(activity).getView().findViewById(R.id.sendOrderTextView));
        assertTrue(formTexts(activity), formTexts(activity).contains("ул. Мира, 5"));
        // the chosen delivery is picked again: 650 + 250
        assertTrue(texts(activity).toString(), texts(activity).contains("900 руб."));
    }
}
