/*
 * Handles the outcome of one image download for a given position and view. On success, the logo
 * position only refreshes the activity's mini logo. Any other position redraws the view if it
 * still points at this url, adjusts slider and buy-image sizing, and broadcasts a success intent.
 * Failure always broadcasts a failure intent carrying the same url extra.
 */
package ru.alrafen.in.net.image;

import android.content.Context;
import android.content.Intent;
import android.view.Display;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.in.ui.fragments.BaseFragment;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenImageView;

public class ImageReceiver<T extends ImageResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final CommonActivity activity;
    private final AlrafenImageView alrafenImageView;
    private final int pos;
    private final String imageUrl;
    private final BaseFragment fragment;

    public ImageReceiver(@NotNull Context context, int pos, BaseFragment fragment, AlrafenImageView alrafenImageView, String imageUrl) {
        super(context);
        // The context must be a CommonActivity, or construction fails with a ClassCastException.
        this.activity = (CommonActivity) context;
        this.pos = pos;
        this.fragment = fragment;
        this.alrafenImageView = alrafenImageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("alrafen", "onSuccess " + pos + " " + imageUrl);
        // -2 marks the mini logo image
        if (pos == BaseFragment.LOGO) {
            // No success broadcast is sent for the logo, unlike the failure path.
            activity.updateMiniLogo();
        } else {


            // The view's url is compared case-insensitively, so a download that finished after the
            // view moved on to another url does not overwrite it.
            if (imageUrl.equalsIgnoreCase(alrafenImageView.getImageUrl())) {
                alrafenImageView.updateImage();
            } else {
                AppLog.d("alrafen", "urls not equal");
            }


            if (alrafenImageView.isSlider()) {
                alrafenImageView.updateSliderLayoutParams();
            }

            if (alrafenImageView.isBuyImage()) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                // The height is derived from the full screen width passed in, not from the view's
                // own width.
                alrafenImageView.setHeightByWidth(screenWidth, alrafenImageView);
            }

            sendSuccessIntent();
        }
    }

    @Override
    public void onFailure(String text) {
        AppLog.d("alrafen", "onFailure " + pos + " " + imageUrl);
        // Sent for every position, including the logo.
        sendFailureIntent();
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void sendSuccessIntent() {
        // Listeners match on this action string and read the url from the "imageUrl" extra; the
        // failure intent uses the same extra key.
        Intent intent = new Intent("ru.alrafen.scopes.IMAGE_DOWNLOADED");
        intent.putExtra("imageUrl", imageUrl);
        activity.sendBroadcast(intent);
    }

    public void sendFailureIntent() {
        Intent intent = new Intent("ru.alrafen.scopes.IMAGE_DOWNLOADED_FAILURE");
        intent.putExtra("imageUrl", imageUrl);
        activity.sendBroadcast(intent);
    }
}
