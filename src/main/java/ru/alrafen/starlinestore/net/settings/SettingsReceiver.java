/*
 * Receives the outcome of SettingsTask for the SettingsFragment given in the constructor. On
 * success the reply is written to its file, handed to the fragment and shown. On failure the
 * fragment only redraws, then CommonResultReceiver handles the failure text.
 */
package ru.alrafen.starlinestore.net.settings;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.ui.fragments.SettingsFragment;

/**
 * Saves the confirmed setting and shows it. On failure the checkbox goes back to the last
 * confirmed state.
 */
public class SettingsReceiver<T extends SettingsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final Context context;
    private SettingsFragment fragment;

    public SettingsReceiver(@NotNull Context context, SettingsFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (SettingsReceiver)");
        // Saving before setResponse keeps the file and the screen on the same confirmed value.
        response.save(context);
        fragment.setResponse(response);
        fragment.updateViews();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (SettingsReceiver)");
        fragment.updateViews();
        super.onFailure(result);
    }
}
