// Stand-in for the com.lid commons library (not served by any registry): the background task
// every request runs in.
package com.lid.android.commons.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lid.android.commons.auth.Params;
import com.lid.android.commons.net.AbstractResponse;

import java.lang.ref.WeakReference;

/**
 * Runs doInBackground off the UI thread and hands the result to the receiver: null gives
 * onFailure with the text set through setErrorMsg, a response with isSuccess() false gives
 * onFailure with its error message, anything else onSuccess. While it runs, the messageId text
 * is shown in a progress dialog, if it is not 0 and the context is a live activity; tasks that
 * want no dialog override onPreExecute without calling super.
 */
public abstract class LoadingTask<T> extends AsyncTask<Params, Void, T> {
    private final WeakReference<Context> context;
    private final CommonResultReceiver<T> receiver;
    private final int messageId;
    private volatile String errorMsg;
    private ProgressDialog dialog;

    public LoadingTask(WeakReference<Context> context, CommonResultReceiver<T> receiver, int messageId) {
        this.context = context;
        this.receiver = receiver;
        this.messageId = messageId;
    }

    /**
     * Called from doInBackground; the text goes to onFailure when the result is null.
     */
    protected void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    @Override
    protected void onPreExecute() {
        Context ctx = context == null ? null : context.get();
        if (messageId != 0 && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            dialog = ProgressDialog.show(ctx, null, ctx.getString(messageId), true, false);
        }
    }

    @Override
    protected abstract T doInBackground(Params... params);

    /**
     * The receiver is called even when the context is gone: it holds what it needs itself.
     */
    @Override
    protected void onPostExecute(T result) {
        dismissDialog();
        if (receiver == null) return;
        if (result == null) {
            receiver.onFailure(errorMsg);
        } else if (result instanceof AbstractResponse && !((AbstractResponse) result).isSuccess()) {
            receiver.onFailure(((AbstractResponse) result).getErrorMessage());
        } else {
            receiver.onSuccess(result);
        }
    }

    /**
     * AsyncTask's onCancelled(T) calls this one too.
     */
    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog == null) return;
        // The window may be gone already after a rotation or finish.
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
        dialog = null;
    }
}
