/*
 * Checks the offline path of sending an order. sendOffline submits a filled form while
 * StandInServer is stopped and expects a toast with the form still shown. fireAlarm then plays the
 * AlarmManager's part by handing the next scheduled alarm's saved intent to PayResendReceiver. The
 * stored-order count is read between these two steps, so the queued order must reach the server
 * only when the receiver runs, and only once. Both a direct shop and the proxy shop GARDEN are
 * covered.
 */
package ru.alrafen.in.ui;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import ru.alrafen.in.receiver.PayResendReceiver;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.in.ui.BasketScreenTest.TOOLS;
import static ru.alrafen.in.ui.BasketScreenTest.shown;
import static ru.alrafen.in.ui.OrderFormTest.fill;
import static ru.alrafen.in.ui.OrderFormTest.openForm;
import static ru.alrafen.in.ui.OrderFormTest.send;
import static ru.alrafen.in.ui.OrderFormTest.storedOrders;

/**
 * An order that cannot be sent is queued and PayResendReceiver sends it again when its alarm fires.
 */
@RunWith(AppTestRunner.class)
public class OrderResendTest {

    /**
     * Sends the filled form while the stand-in is down, then restarts it (with no orders).
     */
    private static void sendOffline(BasketActivity activity) throws Exception {
        // The finally block restarts the server even if the send throws, so later steps and tests
        // still have it.
        StandInServer.stop();
        try {
            send(activity);
        } finally {
            StandInServer.start();
        }
        // the error is shown and the form stays
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The form is still on screen, so the typed values have not been discarded.
        assertTrue(shown(activity) instanceof InfoFragment);
    }

    /**
     * Fires the resend alarm as the alarm manager would a minute later.
     */
    private static void fireAlarm(BasketActivity activity) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Only the next scheduled alarm is taken; null means the failed send scheduled nothing,
        // and the assertion stops the test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // onReceive is called directly on the test thread, with the activity as Context and the
        // intent saved inside the alarm's PendingIntent, which is what the platform would deliver.
        new PayResendReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        Screens.awaitLoaded();
    }

    @Test
    public void failedOrderIsQueuedAndSentByTheAlarm() throws Exception {
        BasketActivity activity = openForm(TOOLS, "2003:3:280");
        fill(activity, "Адрес=ул. Садовая, 7", "Имя=Пётр", "Телефон=+7 900 333-44-55",
                "Доставка=Почта", "Оплата=Наличными курьеру");
        sendOffline(activity);
        // Counted after the restart, so only the resend can change the number.
        int before = storedOrders(TOOLS).size();

        fireAlarm(activity);
        assertEquals(before + 1, storedOrders(TOOLS).size());
        // The newest order is read as element 0 of the history list.
        JsonObject order = storedOrders(TOOLS).get(0).getAsJsonObject();
        assertTrue(order.toString(), order.get("fields").toString().contains("ул. Садовая, 7"));
        // The quantity 3 from "2003:3:280" survived the queue.
        assertEquals(3, order.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt());

        // sent once: the next alarm has nothing left to send
        fireAlarm(activity);
        // The count is unchanged, so the first alarm's send removed the order from the queue.
        assertEquals(before + 1, storedOrders(TOOLS).size());
    }

    @Test
    public void failedProxyOrderIsCheckedAndSentByTheAlarm() throws Exception {
        // 8 × 70 = 560, below the proxy's 1000 threshold, so the proxy's check applies no
        // discount.
        BasketActivity activity = openForm(OrderFormTest.GARDEN, "3002:8:70");
        fill(activity, "Имя=Анна", "Телефон=+7 900 222-33-44", "Получение=Самовывоз");
        sendOffline(activity);
        int before = storedOrders(OrderFormTest.GARDEN).size();

        fireAlarm(activity);
        assertEquals(before + 1, storedOrders(OrderFormTest.GARDEN).size());
        JsonObject order = storedOrders(OrderFormTest.GARDEN).get(0).getAsJsonObject();
        // The quantity 8 survives both the queue and the proxy's check.
        assertEquals(8, order.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt());
    }
}
