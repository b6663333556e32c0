/*
 * Receives the result of a BasketTask and hands it to the BasketFragment given to setFragment. A
 * success passes the parsed items on; a failure passes null first and only then lets
 * CommonResultReceiver handle the message.
 */
package ru.alrafen.in.net.basket;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.fragments.BasketFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class BasketReceiver<T extends BasketResponse> extends CommonResultReceiver<T>
        implements NetConstants {
    private BasketFragment fragment;

    public BasketReceiver(@NotNull Context context) {
        super(context);
    }

    /**
     * Must be called before any result arrives, since both callbacks use the fragment directly.
     */
    public void setFragment(BasketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (BasketReceiver)");
        fragment.setItemsResponse(response);
    }

    /**
     * The basket is drawn from what it already holds: a null response skips only the refresh.
     */
    @Override
    public void onFailure(String msg) {
        AppLog.d(TAG, "onFailure (BasketReceiver)");
        fragment.setItemsResponse(null);
        // The fragment is updated before the base class handles msg.
        super.onFailure(msg);
    }
}
