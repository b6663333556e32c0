/*
 * Receives an item-search result through CommonResultReceiver and updates a ShopCategoryFragment.
 * On success it stores the response in the fragment and redraws. On failure it shows the retry
 * dialog and then passes the failure to the superclass.
 */
package ru.alrafen.starlinestore.net.categories;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.ui.fragments.ShopCategoryFragment;

/**
 * Hands the shops found by item to the tab fragment. Both outcomes stop the animation the
 * fragment started, since the search tasks start none.
 */
public class ShopSearchCategoryReceiver<T extends ShopSearchCategoryResponse> extends CommonResultReceiver<T> implements NetConstants {

    private ShopCategoryFragment fragment;

    public ShopSearchCategoryReceiver(@NotNull Context context, ShopCategoryFragment fragment) {
        super(context);
        // The fragment is set at construction, so it is known before any result can arrive.
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (ShopSearchCategoryReceiver)");
        // Stored through the search setter, separate from setShopCategoryResponse, before
        // updateViews runs so the redraw sees it.
        fragment.setShopSearchCategoryResponse(response);
        fragment.updateViews();
        fragment.getWaitLoadingView().stopLoadingAnimation();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (ShopSearchCategoryReceiver)");
        // The animation stops before the dialog opens, so it doesn't keep running behind it.
        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.showRepeatDialog();
        super.onFailure(result);
    }
}
