/*
 * Receives the outcome of SearchTask and passes it to the HomeFragment set through setFragment. On
 * success the response is stored and, while the fragment is attached, drawn. On failure an empty
 * PopularResponse is drawn instead before CommonResultReceiver handles the failure text.
 */
package ru.alrafen.starlinestore.net.search;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.PopularResponse;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;

/**
 * Shows the found shops on the home screen. The response is kept there too, so an opened result
 * can be saved to the history.
 */
public class SearchReceiver<T extends PopularResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Must be set before the task finishes, because both callbacks use it without a null check.
     */
    private HomeFragment fragment;

    public SearchReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (SearchReceiver)");
        // Stored before the attachment check, so it is kept even when nothing is drawn.
        fragment.setSearchResponse(response);
        // Nothing to show once the home screen has left its activity.
        if (fragment.getActivity() != null) {
            fragment.updateSearch(response);
        }
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (SearchReceiver)");
        // An empty result stops the loading view and leaves the question row.
        if (fragment.getActivity() != null) {
            fragment.updateSearch(new PopularResponse());
        }
        super.onFailure(result);
    }
}
