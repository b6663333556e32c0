/*
 * Keeps a persistent queue of order requests and resends them by alarm every minute until the
 * server accepts them. addParams and the remove methods edit an in-memory map keyed by the request
 * data, with the task type as value, and write the whole map as JSON to shared preferences after
 * each change, so the queue outlives the process. startResend schedules a broadcast back to this
 * receiver. onReceive reschedules first, then replays each queued entry; a success callback
 * removes the entry, while a failure leaves it for the next round.
 */
package ru.alrafen.in.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.alrafen.in.net.order.OrderReceiver;
import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.in.net.order.OrderTask;
import ru.alrafen.in.net.order_proxy.OrderProxyReceiver;
import ru.alrafen.in.net.order_proxy.OrderProxyResponse;
import ru.alrafen.in.net.order_proxy.OrderProxyTask;

public class PayResendReceiver extends BroadcastReceiver {

    /**
     * Lazily loaded copy of the queue, mapping request data to task type, and also the lock for
     * the synchronized methods. Read it only through getOrderTaskParams, so that it is loaded from
     * preferences first.
     */
    private static Map<String, String> orderTaskParams;

    public static void startResend(Context context) {
        // The alarm fires one minute from now: 60 * 1000 = 60000 ms added to the current
        // wall-clock time.
        setRemindful(context, Calendar.getInstance().getTimeInMillis() + 60 * 1000);
    }

    private static void setRemindful(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PayResendReceiver.class);
        intent.setAction("ru.alrafen.in.notification");
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
        // new alarm replaces the pending one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC uses wall-clock time and does not wake the device; a due alarm is delivered when the
        // device next wakes.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        Log.d(PayResendReceiver.class.getSimpleName(), "resend setted on time " + new Date(time));
    }

    /**
     * A request equal to an existing one overwrites its type instead of adding a duplicate entry.
     * The synchronous commit makes the preferences match the map before the lock is released.
     */
    public static void addParams(Context context, String type, String params) {
        synchronized (getOrderTaskParams(context)) {
            getOrderTaskParams(context).put(params, type);
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.alrafen.pay_requests",
                    Context.MODE_PRIVATE);
            pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();

        }

    }

    /**
     * Same as removeParamsSync but without taking the map lock; the success callbacks in
     * resendPayRequests use this form.
     */
    public static void removeParams(Context context, String params) {
        getOrderTaskParams(context).remove(params);
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.alrafen.pay_requests",
                Context.MODE_PRIVATE);
        pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();

    }

    public static void removeParamsSync(Context context, String params) {
        synchronized (getOrderTaskParams(context)) {
            getOrderTaskParams(context).remove(params);
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.alrafen.pay_requests",
                    Context.MODE_PRIVATE);
            pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();

        }

    }

    private static Map<String, String> getOrderTaskParams(Context context) {
        if (orderTaskParams == null) {
            // Gson returns null for a null string, which is what a first run with no saved queue
            // yields; the check below then supplies an empty map.
            orderTaskParams = convertToHashMap(context.getApplicationContext().getSharedPreferences("com.alrafen.pay_requests",
                    Context.MODE_PRIVATE).getString("params", null));
            if (orderTaskParams == null) {
                orderTaskParams = new HashMap<>();
            }

        }
        return orderTaskParams;

    }

    private static HashMap<String, String> convertToHashMap(String jsonString) {
        Gson gson = new Gson();
        HashMap<String, String> myHashMap = new HashMap<String, String>();
        try {
            // Passing the raw HashMap class gives Gson no type arguments, so it picks value types
            // from the JSON; mapToString writes them as strings. On malformed JSON the empty map
            // created above is returned instead.
            myHashMap = gson.fromJson(jsonString, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return myHashMap;
    }

    private static String mapToString(Map<String, String> data) {
        Gson gson = new Gson();

        return gson.toJson(data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The alarm is one-shot, so it is rearmed first to keep the cycle going even if the
            // resend below throws. After a boot only the alarm is rearmed, and the queue is
            // replayed one minute later.
            startResend(context);
            if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
                resendPayRequests(context);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Ошибка обработки напоминаний", e);
        }

    }

    private void resendPayRequests(final Context context) {
        // Holding the lock keeps addParams and removeParamsSync from changing the map while its
        // keys are iterated.
        synchronized (getOrderTaskParams(context)) {

            for (final String params : getOrderTaskParams(context).keySet()) {
                String type = getOrderTaskParams(context).get(params);
                // Direct orders: success removes the entry, and a failure is ignored, so the entry
                // is retried on the next alarm.
                if ("orderTask".equals(type)) {
                    OrderReceiver receiver = new OrderReceiver(context) {
                        @Override
                        public void onSuccess(OrderResponse result) {

                            removeParams(context, params);
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    };

                    // Overridden empty so that OrderTask's own pre-execute step does not run
                    // during a background resend.
                    OrderTask orderTask = new OrderTask(context, receiver, 0) {

                        @Override
                        protected void onPreExecute() {
                        }
                    };

                    orderTask.setOrderData(params);
                    orderTask.execute();
                } else if ("orderTaskProxy".equals(type)) {
                    OrderProxyReceiver receiver = new OrderProxyReceiver(context, null) {
                        @Override
                        public void onSuccess(OrderProxyResponse result) {

                            OrderReceiver receiver = new OrderReceiver(context) {
                                @Override
                                public void onSuccess(OrderResponse result) {

                                    removeParams(context, params);
                                }

                                @Override
                                public void onFailure(String error) {

                                }
                            };

                            OrderTask orderTask = new OrderTask(context, receiver, 0) {

                                @Override
                                protected void onPreExecute() {
                                }
                            };

                            orderTask.setOrderData(params);
                            orderTask.execute();
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    };

                    OrderProxyTask orderTask = new OrderProxyTask(context, receiver, 0) {

                        @Override
                        protected void onPreExecute() {
                        }
                    };

                    orderTask.setOrderData(params);
                    orderTask.execute();
                }
            }
        }
    }
}
