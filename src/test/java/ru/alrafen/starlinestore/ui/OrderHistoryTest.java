/*
 * Places a real order at StandInServer and then checks the Order history screens against it.
 * placeOrder posts a basket in the form the shop's basket uses and returns the order number from
 * the answer. openOrder opens the launcher, goes to Order history and taps that order's row.
 * serverOrder finds the same order again in the server's history so the tests can compare what the
 * app sent. Each test places its own order first, so the tests do not depend on one another's
 * orders; the controller field lets closeLauncher end the launcher afterwards.
 */
package ru.alrafen.starlinestore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.starlinestore.ui.Taps.get;
import static ru.alrafen.starlinestore.ui.Taps.tap;
import static ru.alrafen.starlinestore.ui.Taps.texts;

/**
 * Order history: an order placed in a shop is listed, opened, repeated, put into the cart and
 * reviewed.
 */
@RunWith(AppTestRunner.class)
public class OrderHistoryTest {

    /**
     * The launcher opened by openOrder, ended by closeLauncher after each test.
     */
    private ActivityController<AlrafenActivity> controller;

    @After
    public void closeLauncher() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Two garden pots ordered for pickup, as the shop's basket sends them; the order's number. */
    private static String placeOrder() throws Exception {
        StandInServer.start();
        // The order is sent straight to the server, not through the app, so it exists before the
        // launcher loads the history.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://shop.example/user/api/cart_order").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            // The body carries the test stamp, so the order belongs to the same user whose history
            // the app loads.
            out.write(("{\"stamp\":\"" + AppTestRunner.STAMP + "\",\"sid\":\"c7p3x8wa\",\"items\":[{\"unit_id\":\"3003\",\"count\":2}],\"fields\":["
                    + "{\"id\":2,\"value\":\"Анна\"},{\"id\":3,\"value\":\"+7 900 000-00-00\"},{\"id\":5,\"value\":\"Самовывоз\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The answer must be a JSON object with order_id; without it get returns null and the
            // call that follows throws, failing the test.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("order_id").getAsString();
        }
    }

    private static JsonObject serverOrder(String id) throws Exception {
        // Scans the orders array of the history answer for the one whose sys_order_id equals the
        // given number; returns null when none matches.
        for (JsonElement order : JsonParser.parseString(get("/user/api/history")).getAsJsonObject().getAsJsonArray("orders")) {
            if (id.equals(order.getAsJsonObject().get("sys_order_id").getAsString())) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens Order history and the order with this number. */
    private AlrafenActivity openOrder(String id) throws Exception {
        controller = Taps.openLauncher(null);
        AlrafenActivity activity = controller.get();
        tap(activity.getMenuDrawer().getMenuView(), "История заказов");
        assertTrue(texts(activity).toString(), texts(activity).contains("Садовый уголок"));
        // Order rows are labelled with "Заказ №" followed directly by the number, so this text
        // picks out the order just placed.
        tap(activity, "Заказ №" + id);
        return activity;
    }

    @Test
    public void pastOrderShowsItsLinesAndGoesIntoTheCart() throws Exception {
        String id = placeOrder();
        AlrafenActivity activity = openOrder(id);
        assertTrue(texts(activity).toString(), texts(activity).contains("Горшок глиняный"));
        assertTrue(texts(activity).contains("Анна"));

        tap(activity, "В корзину");
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("c7p3x8wa", cart.getStringExtra("SID"));
        // one cart item per unit ordered
        assertEquals(2, ((Object[]) cart.getSerializableExtra("CART_ITEMS")).length);
        assertNotNull(cart.getSerializableExtra("CART_FIELDS"));
    }

    @Test
    public void repeatSendsTheSameOrderAgain() throws Exception {
        String id = placeOrder();
        AlrafenActivity activity = openOrder(id);
        tap(activity, "Повторить заказ");
        // The latest dialog at this point is the confirmation that the repeat button opens.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Повторить этот заказ сейчас?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitLoaded();

        String answer = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(answer, answer.startsWith("Заказ №"));
        // The new number runs from just after "Заказ №" to the first space: an answer starting
        // "Заказ №57 " gives "57"; an answer with no later space makes indexOf return -1 and
        // substring throw.
        String repeated = answer.substring("Заказ №".length(), answer.indexOf(' ', "Заказ №".length()));
        JsonObject order = serverOrder(repeated);
        assertNotNull(answer, order);
        // The repeat must send the same items, so the items arrays of both orders must be equal as
        // JSON.
        assertEquals(serverOrder(id).get("items"), order.get("items"));
    }

    @Test
    public void reviewIsSentAndThenShownReadOnly() throws Exception {
        String id = placeOrder();
        AlrafenActivity activity = openOrder(id);
        tap(activity, "Отзыв");
        // The "Понравилось" choice is stored at the server as the rating "good", as checked below.
        tap(activity, "Понравилось");
        ((EditText) activity.findViewById(R.id.commentEditText)).setText("Горшки целые");
        tap(activity, "Отправить");

        JsonObject review = serverOrder(id).getAsJsonObject("review");
        assertEquals("good", review.get("review_rating").getAsString());
        assertEquals("Горшки целые", review.get("review_comment").getAsString());
        // A disabled send button is how the review screen shows that it is now read-only.
        assertFalse(activity.findViewById(R.id.sendButton).isEnabled());

        // the list marks the order as reviewed
        activity.onBackPressed();
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Отзыв оставлен"));
    }
}
