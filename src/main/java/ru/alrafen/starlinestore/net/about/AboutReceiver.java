/*
 * Delivers the outcome of the about-page load to its AboutFragment: a success stores the response
 * and refreshes the views, and a failure only stops the loading animation before the parent
 * receiver handles the message.
 */
package ru.alrafen.starlinestore.net.about;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.ui.fragments.AboutFragment;

public class AboutReceiver<T extends AboutResponse> extends CommonResultReceiver<T> implements NetConstants {
    private AboutFragment fragment;

    public AboutReceiver(@NotNull Context context, AboutFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d(TAG, "onSuccess (PopularReceiver)");
        // The response must be stored before updateViews runs, because the refresh reads the data
        // just set.
        fragment.setAboutResponse(result);
        fragment.updateViews();
        fragment.getWaitLoadingView().stopLoadingAnimation();
    }

    @Override
    public void onFailure(String message) {
        AppLog.d(TAG, "onFailure (PopularReceiver)");
        // The animation is stopped first, so it ends even if the parent's failure handling throws.
        fragment.getWaitLoadingView().stopLoadingAnimation();
        super.onFailure(message);
    }
}
