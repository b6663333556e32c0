/*
 * Receives a finished news-list result on a MainActivity, stores the response on the activity, and
 * then asks the activity's NewsFragment to redraw from it; failures are left to the base receiver.
 */
package ru.alrafen.in.net.listnews;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.NewsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class ListNewsFragmentReceiver<T extends ListNewsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;

    public ListNewsFragmentReceiver(@NotNull Context context) {
        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onSuccess(T responce) {
        // Stored before updateViews so the fragment redraws from the new response.
        activity.setListNewsResponse(responce);

        NewsFragment newsFragment = activity.getNewsFragment();
        newsFragment.updateViews();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

}
