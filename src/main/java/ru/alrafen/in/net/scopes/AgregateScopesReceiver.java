/*
 * Receives the scope-tree result and logs it. A success is passed to the activity the receiver was
 * created with, by casting the stored context to AgregateScopesActivity. A failure is logged and
 * left to the base handling. The context must therefore be that activity, or a subclass must
 * override onSuccess.
 */
package ru.alrafen.in.net.scopes;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Hands the loaded scope tree to AgregateScopesActivity. ScopesActivity overrides onSuccess, so
 * the cast is made only here.
 */
public class AgregateScopesReceiver<T extends AgregateScopesResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final Context context;

    public AgregateScopesReceiver(@NotNull final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("shopapp", "onSuccess (AgregateScopesReceiver)");
        ((AgregateScopesActivity) context).setScopesResponse(result);
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("shopapp", "onFailure (AgregateScopesReceiver)");
        super.onFailure(msg);
    }
}
