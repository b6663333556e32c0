// Stand-in for the com.lid commons library (not served by any registry): the UI-thread end of
// a LoadingTask.
package com.lid.android.commons.async;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import org.jetbrains.annotations.NotNull;

/**
 * Gets exactly one call per task, on the UI thread: onSuccess with the result or onFailure with
 * the error text. The context may be an activity or a broadcast receiver's context.
 */
public abstract class CommonResultReceiver<T> {
    private final Context context;

    public CommonResultReceiver(@NotNull Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T result);

    /**
     * Shows the message as a toast; nothing when there is no message or the activity is finishing.
     */
    public void onFailure(String msg) {
        if (msg == null || context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
