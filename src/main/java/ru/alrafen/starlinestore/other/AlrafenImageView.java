/*
 * Image view for pictures that arrive by download. The caller sets the url, calls
 * startWaitAnimation while the file loads, and later calls updateImage. updateImage stops the
 * spinner and looks the bitmap up by the activity's full image path, first in the image cache and
 * then on disk, filling the cache on a disk hit. For slider images, updateSliderLayoutParams then
 * sizes the height to the image's aspect ratio.
 */
package ru.alrafen.starlinestore.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;

/**
 * An image view that waits for a downloaded image: the url it wants, a spinner while waiting, and
 * the bitmap taken from the activity's image cache or its file. The tag "slider" makes the height
 * follow the image over the full width; "buy" marks the photo of the item card.
 */
public class AlrafenImageView extends ImageView {

    private String imageUrl;
    /**
     * Set by startWaitAnimation even without animation and cleared by stopWaitAnimation, so
     * callers can tell that a view is still waiting for its file.
     */
    private boolean waiting = false;

    public AlrafenImageView(Context context) {
        super(context);
    }

    public AlrafenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlrafenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Marks the view as waiting; with animate the spinner turns in it.
     */
    public void startWaitAnimation(boolean animate) {
        waiting = true;
        if (animate) {
            setImageResource(R.drawable.loading_anim2);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center));
        }
    }

    public void stopWaitAnimation() {
        waiting = false;
        clearAnimation();
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Shows the bitmap of the url, from the cache or, after a download, from its file. Without
     * one (a failed download) the view is cleared.
     */
    public void updateImage() {
        stopWaitAnimation();
        // Without a url, or outside a CommonActivity, there is no cache or path to read, so the
        // view keeps its current picture.
        if (imageUrl == null || !(getContext() instanceof CommonActivity)) {
            return;
        }
        CommonActivity activity = (CommonActivity) getContext();
        String path = activity.urlToFullImagePath(imageUrl);
        Bitmap bitmap = activity.getImageCache().get(path);
        // The file check avoids decoding a path that was never downloaded, and a file that fails
        // to decode leaves bitmap null.
        if (bitmap == null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                activity.getImageCache().put(path, bitmap);
            }
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(android.R.color.transparent);
        }
    }

    public boolean isSlider() {
        return "slider".equals(getTag());
    }

    public void updateSliderLayoutParams() {
        // Before layout getWidth is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setHeightByWidth(width, this);
    }

    public boolean isBuyImage() {
        return "buy".equals(getTag());
    }

    /**
     * Height = width * image height / image width, so the whole image shows at that width.
     */
    public void setHeightByWidth(int width, AlrafenImageView view) {
        Drawable drawable = view.getDrawable();
        // A drawable without an intrinsic size, such as a plain color, reports a width of -1 or 0,
        // which would divide by zero or flip the sign.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Integer arithmetic, truncated: width 1080 and a 400 by 300 image give 1080 * 300 /
            // 400 = 810.
            params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            view.setLayoutParams(params);
        }
    }
}
