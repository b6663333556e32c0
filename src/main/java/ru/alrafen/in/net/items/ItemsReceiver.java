/*
 * Receives an items result and forwards it to ItemsFragment together with the isNew flag chosen
 * when the receiver was built. One receiver class therefore serves either a fresh load or the next
 * page.
 */
package ru.alrafen.in.net.items;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.fragments.ItemsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Hands a page of items to the items fragment: a new list, or one more page to append.
 */
public class ItemsReceiver<T extends ItemsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final ItemsFragment fragment;
    private final boolean isNew;

    public ItemsReceiver(@NotNull Context context, ItemsFragment fragment, boolean isNew) {
        super(context);
        this.fragment = fragment;
        this.isNew = isNew;
    }

    @Override
    public void onSuccess(T result) {
        fragment.setItemsResponse(result, isNew);
    }

    /**
     * The fragment is told too, so its loader row stops and a later bind may ask again.
     */
    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
        // Null stands for the failed load, and isNew is passed unchanged, just as a success would
        // carry it.
        fragment.setItemsResponse(null, isNew);
    }
}
