/*
 * Delivers the result of a catalog load to the screen. The context must be a MainActivity, because
 * the constructor casts it and any other context type throws ClassCastException there. Failure
 * messages go to CommonResultReceiver unchanged.
 */
package ru.alrafen.in.net.catalog;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.CatalogFragment;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Hands a loaded catalog to the hosting MainActivity and redraws the catalog fragment.
 */
public class CatalogReceiver<T extends CatalogResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;
    private final CatalogFragment catalogFragment;

    public CatalogReceiver(@NotNull final Context context, CatalogFragment catalogFragment) {
        super(context);
        activity = (MainActivity) context;
        this.catalogFragment = catalogFragment;
    }

    @Override
    public void onSuccess(T result) {
        // The activity receives the response before updateViews runs; swapping these two calls
        // would redraw before the new response is stored.
        activity.setCatalogResponse(result);
        catalogFragment.updateViews();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }
}
