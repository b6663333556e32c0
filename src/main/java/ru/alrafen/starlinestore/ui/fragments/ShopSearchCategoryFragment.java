/*
 * Reuses ShopCategoryFragment's list, lifecycle and drawing, but takes its term from the arguments
 * and always runs the search tasks without a category id. When the host is a BaseActivity, the
 * parent's onStart can still replace this term with the host's search text.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryReceiver;
import ru.alrafen.starlinestore.net.categories.delivery.SearchDeliveryTask;
import ru.alrafen.starlinestore.net.categories.pickup.SearchPickupTask;

/**
 * One tab of the search by item over all shops: mode 0 delivery, mode 1 pickup, for the term
 * given under "PARAM_TERM".
 */
public class ShopSearchCategoryFragment extends ShopCategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A missing key gives null, which is turned into "" because the parent calls
        // term.length().
        term = (String) getArguments().getSerializable("PARAM_TERM");
        if (term == null) {
            term = "";
        }
        return view;
    }

    /**
     * Unlike the parent, this does not branch on the term, so even an empty term runs a search.
     */
    @Override
    protected void startTask() {
        // The search tasks leave the loading animation to the caller.
        getWaitLoadingView().startLoadingAnimation();
        ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
        if (mode == 0) {
            // Mode 0 searches delivery shops and any other mode pickup shops, with the sort the
            // parent last recorded.
            new SearchDeliveryTask(getSherlockActivity(), receiver, R.string.loading, term, getSort()).execute();
        } else {
            new SearchPickupTask(getSherlockActivity(), receiver, R.string.loading, term, getSort()).execute();
        }
    }
}
