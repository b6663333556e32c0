/*
 * Checks the background news check for favourite shops from device boot through to the opened
 * shop. The test adds a favourite at the server, calls NotifyBroadcastReceiver directly with the
 * boot action and waits for its loads. It then expects a repeating alarm, a notification tagged
 * with the shop's sid, and a notification intent that leads the launcher to start the shop screen
 * with the sid and the news id. The favourite is removed in a finally block so other tests see the
 * server unchanged.
 */
package ru.alrafen.starlinestore.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.other.NotifyBroadcastReceiver;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.starlinestore.ui.Taps.get;

/**
 * The periodic check for news of the favourite shops, and the notification it leaves.
 */
@RunWith(AppTestRunner.class)
public class NotificationsTest {

    @Test
    public void bootArmsTheCheckWhichNotifiesNewsOfAFavouriteThatOpensTheShop() throws Exception {
        StandInServer.start();
        get("/user/api/favorite?sid=733a5eyd&action=add");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The receiver is called directly with a boot intent; nothing is broadcast, so only
            // this receiver runs.
            new NotifyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            Screens.awaitLoaded();

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertNotNull(alarm);
            // The check repeats every ten minutes: 10 × 60 × 1000 = 600000 milliseconds.
            assertEquals(10 * 60 * 1000, alarm.interval);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // of the shop's two news, the newer one shows
            Notification notification = shadowOf(manager).getNotification("733a5eyd", 0);
            assertNotNull("no notification", notification);
            assertEquals("Лавка чая и сладостей: Скидка на чай с мятой", shadowOf(notification).getContentText().toString());

            // a tap on it opens the launcher, which passes the news on to the shop screen
            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            ActivityController<AlrafenActivity> launcher = Taps.openLauncher(tapped);
            Intent shop = shadowOf(launcher.get()).getNextStartedActivity();
            // the launcher is single: this one ends before the next test opens its own
            launcher.pause().stop().destroy();
            assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
            assertEquals("733a5eyd", shop.getStringExtra("SID"));
            assertEquals("1102", shop.getStringExtra("NEWS_ID"));
        } finally {
            get("/user/api/favorite?sid=733a5eyd&action=delete");
        }
    }
}
