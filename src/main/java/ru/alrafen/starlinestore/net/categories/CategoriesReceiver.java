/*
 * Receives the result of CategoriesTask through CommonResultReceiver. On success it stores the
 * response in the AlrafenModel singleton and then asks the DetailFragment to redraw. On failure it
 * shows the retry dialog and then passes the failure on to the superclass.
 */
package ru.alrafen.starlinestore.net.categories;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

/**
 * Publishes the categories to the shared model and updates the fragment. setFragment must be
 * called before a result arrives.
 */
public class CategoriesReceiver<T extends CategoriesResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * The constructor doesn't set this field; while it is null, both callbacks throw
     * NullPointerException.
     */
    private DetailFragment fragment;

    public CategoriesReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (CategoriesReceiver)");
        // The model is set first, so it already holds the new categories when updateViews runs.
        AlrafenModel.getInstance().setCategoriesResponse(response);
        fragment.updateViews();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (CategoriesReceiver)");
        // The model keeps no categories, so the retry loads them again.
        fragment.showRepeatDialog();
        // The superclass call comes only after the dialog has been shown.
        super.onFailure(result);
    }
}
