/*
 * Polls for notifications in the background and turns each one into a system notification. Every
 * broadcast reaching onReceive stores the context, disables debug logging, initializes the app
 * database and starts a NotifyTask whose NotifyReceiver is given this receiver. A boot-completed
 * broadcast also schedules the repeating alarm through setAlarmManager, and that alarm targets
 * this same class. Later alarm broadcasts therefore only start the task. sendNotification builds a
 * notification that opens AlrafenActivity and reads the context field, so it relies on onReceive
 * having run first on the same instance.
 */
package ru.alrafen.starlinestore.other;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.settings.PreferenceSettings;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.notify.NotifyReceiver;
import ru.alrafen.starlinestore.net.notify.NotifyResponse;
import ru.alrafen.starlinestore.net.notify.NotifyTask;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class NotifyBroadcastReceiver extends BroadcastReceiver implements NetConstants {

    private Context context;

    public NotifyBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field because startNotifyTask and sendNotification take no context argument
        // and read this one.
        this.context = context;

        AppLog.setDebug(false);

        // Runs on every broadcast because the receiver can be started by the system, after boot or
        // by the alarm, with no activity having set up the database.
        AppDatabase.init(context, "alrafen.sql", new RawResourceSchemeLoader(R.raw.alrafen));

        AppLog.d("alrafen", "NotifyBroadcastReceiver, onReceive");
        AppLog.d("alrafen", "NotifyBroadcastReceiver" + intent.toString());

        // Only boot completion re-registers the alarm. Broadcasts from the alarm itself fall
        // through and just poll.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppLog.d("NotifyBroadcastReceiver", "setAlarmManager");
            setAlarmManager(context);
        }

        startNotifyTask();

    }

    public void startNotifyTask() {
        // The NotifyReceiver gets both the context and this receiver, so sendNotification is
        // reachable through it.
        NotifyTask notifyTask = new NotifyTask(context, new NotifyReceiver<>(context, this), R.string.loading);
        notifyTask.execute();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void sendNotification(NotifyResponse.Notify response) {
        PendingIntent pIntent;
        String news_id = response.getNews_id();
        String sid = response.getSid();
        String shop_id = response.getShop_id();
        // A news id counts only when it is non-null, non-empty and not "0". Then the activity gets
        // the id. Otherwise it gets the notification text itself.
        if (news_id != null && !news_id.equals("") && !news_id.equals("0")) {
            Intent intent = new Intent(context, AlrafenActivity.class);
            intent.putExtra("NEWS_ID", news_id);
            intent.putExtra("SID", sid);
            // True only when getConsultant() returns exactly 1. Any other value, such as 0 or 2,
            // gives false.
            intent.putExtra("NOTIFY_IS_CONSULTANT", response.getConsultant() == 1);
            // shop_id must parse as an int, or Integer.parseInt throws. Using it as the request
            // code keeps the pending intents of different shops apart; a shop's next notification
            // updates its extras.
            pIntent = PendingIntent.getActivity(context, Integer.parseInt(shop_id), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(context, AlrafenActivity.class);
            intent.putExtra("SID", sid);
            intent.putExtra("NOTIFY_TEXT", response.getText());
            intent.putExtra("NOTIFY_IS_CONSULTANT", response.getConsultant() == 1);
            pIntent = PendingIntent.getActivity(context, Integer.parseInt(shop_id), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification;
        // From Jelly Bean on, the framework builder is used. Older releases use the
        // support-library builder. Both paths set the same title, text, icon, sound and tap
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.application_name))
                    .setContentText(response.getText())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setSound(soundUri)
                    .setContentIntent(pIntent).build();
            // Auto-cancel removes the notification from the shade once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The sid is the tag and the id is fixed at 0, so each sid has one slot. A later
            // notification with the same sid replaces the one shown.
            notificationManager.notify(sid, 0, notification);
        } else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.application_name))
                            .setContentText(response.getText())
                            .setSound(soundUri)
                            .setContentIntent(pIntent);

            notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(sid, 0, notification);
        }


    }

    public static void setAlarmManager(Context context) {
        Intent intent = new Intent(context, NotifyBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setRepeating replaces any alarm already set rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int seconds = 1000;
        int minutes = seconds * 60;
        int defaultInterval = 10;
        // A stored interval of -1, or no stored value, falls back to 10 minutes.
        int interval = new PreferenceSettings(context).getInt("interval", -1);
        if (interval == -1) interval = defaultInterval;
        AppLog.d("alrafen", "setAlarmManager, interval=" + interval);
        // With the default, the first alarm fires 2000 ms from now and then every 10 * 60000 =
        // 600000 ms. ELAPSED_REALTIME does not wake a sleeping device, so alarms due during sleep
        // are delivered when it wakes. The period is multiplied as an int before setRepeating
        // receives it as a long.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2 * seconds, interval * minutes,
                sender);
    }

}
