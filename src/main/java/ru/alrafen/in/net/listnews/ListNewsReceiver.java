/*
 * Receives a finished news-list result on a MainActivity, stores the response on the activity, and
 * then asks the activity's ListNewsFragment to redraw from it; failures are left to the base
 * receiver.
 */
package ru.alrafen.in.net.listnews;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.ListNewsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class ListNewsReceiver<T extends ListNewsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;

    public ListNewsReceiver(@NotNull Context context) {
        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onSuccess(T response) {
        // Stored before updateViews so the list fragment redraws from the new response.
        activity.setListNewsResponse(response);

        ListNewsFragment listNewsFragment = activity.getListNewsFragment();
        listNewsFragment.updateViews();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

}
