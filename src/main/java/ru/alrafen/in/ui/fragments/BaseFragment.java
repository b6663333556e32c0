/*
 * A fragment base that shows images in AlrafenImageView widgets and refreshes them when downloads
 * finish. loadImage decodes a cached file into the activity's image cache, or starts an ImageTask
 * when no file exists. A broadcast receiver is built in onAttach, registered on the host activity
 * in onStart and unregistered in onStop. On each download broadcast it walks the fragment's view
 * tree and updates waiting views whose URL matches. onStop also detaches drawables and ListView
 * adapters from the tree.
 */
package ru.alrafen.in.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lid.android.commons.log.AppLog;

import java.io.File;

import ru.alrafen.in.net.image.ImageReceiver;
import ru.alrafen.in.net.image.ImageTask;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenImageView;

public class BaseFragment extends SherlockFragment implements NetConstants {

    protected MainActivity activity;
    /**
     * Holds the last viewId given to setBottomSpace, clearBottomSpace or the setter, and stays -1
     * until one of them runs.
     */
    private int resizedViewId = -1;
    private BroadcastReceiver downloadImageReceiver;
    public static final int LOGO = -2;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The receiver is only created here, so onStart relies on onAttach having run first to
        // have a non-null receiver to register.
        downloadImageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.d("alrafen", "onReceive");
                if (intent.getAction().equals("ru.alrafen.scopes.IMAGE_DOWNLOADED")) {
                    String imageUrl = intent.getStringExtra("imageUrl");
                    // If the fragment has no view, getView() returns null, and the walk does
                    // nothing because null fails every instanceof check.
                    checkAlrafenImageViews_Success(getView(), imageUrl);
                } else if (intent.getAction().equals("ru.alrafen.scopes.IMAGE_DOWNLOADED_FAILURE")) {
                    String imageUrl = intent.getStringExtra("imageUrl");
                    checkAlrafenImageViews_Failure(getView(), imageUrl);
                }
            }

        };
    }

    /**
     * Sets the bottom padding of the view with viewId inside frView to 5 pixels and keeps the
     * other three sides. If frView is null or has no such view, only the id is recorded.
     */
    public void setBottomSpace(MainActivity ma, View frView, int viewId) {
        resizedViewId = viewId;

        float scale = getResources().getDisplayMetrics().density;

        LinearLayout ll_tabs = (LinearLayout) ma.findViewById(R.id.ll_tabs);
        View rec = null;
        if (frView != null) {
            rec = frView.findViewById(viewId);
        }

        if (rec != null) {
            int paddingLeft = rec.getPaddingLeft();
            int paddingRight = rec.getPaddingRight();
            int paddingTop = rec.getPaddingTop();

            rec.setPadding(paddingLeft, paddingTop, paddingRight, 5);
        }
    }

    /**
     * Unlike setBottomSpace, frView must be non-null here, because findViewById is called on it
     * without a check.
     */
    public void clearBottomSpace(MainActivity ma, View frView, int viewId) {
        resizedViewId = viewId;

        float scale = getResources().getDisplayMetrics().density;

        LinearLayout ll_tabs = (LinearLayout) ma.findViewById(R.id.ll_tabs);
        View rec = frView.findViewById(viewId);

        if (rec != null) {
            int paddingLeft = rec.getPaddingLeft();
            int paddingRight = rec.getPaddingRight();
            int paddingTop = rec.getPaddingTop();

            rec.setPadding(paddingLeft, paddingTop, paddingRight, 5);
        }
    }

    /**
     * A URL equal to "false", ignoring case, means there is no image, and nothing is done at all.
     * The URL must be non-null, and the activity field must be set before this is called.
     */
    public void loadImage(int id, String imageUrl, AlrafenImageView imageView, boolean wait) {
        if (!imageUrl.equalsIgnoreCase("false")) {
            imageView.setImageUrl(imageUrl);
            String imagePath = activity.urlToFullImagePath(imageUrl);
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                boolean success = false;
                BitmapFactory.Options options;
                int scale = 1;
                options = new BitmapFactory.Options();
                while (!success) {
                    // The post-increment uses the current value and then raises it. So the
                    // attempts run with inSampleSize 1, then 2, then 3, and so on, until a decode
                    // finishes without OutOfMemoryError.
                    options.inSampleSize = scale++;

                    try {
                        activity.getImageCache().put(imagePath, BitmapFactory.decodeFile(imgFile.toString(), options));
                        success = true;
                    } catch (OutOfMemoryError e) {
                        // retry with a larger sample size
                    }
                }
                // The view is refreshed only after the decoded bitmap has been put into the
                // activity's image cache.
                imageView.updateImage();
                if (imageView.isSlider()) {
                    imageView.updateSliderLayoutParams();
                }
            } else {
                // With no local file, the image is fetched through an ImageTask, using
                // R.string.loading as the loading text.
                executeImageTask(activity, id, R.string.loading, imageUrl, imageView, wait);
            }
        }
    }

    /**
     * With a null imageView this only logs. Otherwise it sets the URL and starts the wait
     * animation before the task runs. The ImageReceiver is given this fragment, the id and the
     * view.
     */
    public void executeImageTask(CommonActivity activity, int id, int loadingTextId, String imageUrl, AlrafenImageView imageView, boolean wait) {

        if (imageView != null) {
            imageView.setImageUrl(imageUrl);
            imageView.startWaitAnimation(wait);

            ImageTask imageTask = new ImageTask(activity,
                    new ImageReceiver<>(activity, id, this, imageView, imageUrl),
                    loadingTextId, imageUrl);
            imageTask.execute();
            AppLog.d("alrafen", "execute");
        } else {
            AppLog.d("alrafen", "imageView null");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        System.gc();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("ru.alrafen.scopes.IMAGE_DOWNLOADED");
        intentFilter.addAction("ru.alrafen.scopes.IMAGE_DOWNLOADED_FAILURE");
        // Registered on the host activity, not the fragment, and paired with the unregister call
        // in onStop.
        this.getActivity().registerReceiver(downloadImageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        unbindDrawables(getView());
        System.gc();

        getActivity().unregisterReceiver(downloadImageReceiver);
    }

    /**
     * Recursive. It clears the drawable callback of every ImageView in the tree. A ListView is a
     * ViewGroup, so its children are visited first and its adapter is cleared afterwards.
     */
    private void unbindDrawables(View view) {
        if (view instanceof ImageView) {
            if (((ImageView) view).getDrawable() != null)
                ((ImageView) view).getDrawable().setCallback(null);
        }
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
        if (view instanceof ListView) {
            ((ListView) view).setAdapter(null);
        }
    }

    /**
     * A depth-first walk that updates every matching view in the tree, not just the first one. A
     * view matches only if it is waiting and its URL equals imageUrl, ignoring case.
     */
    private void checkAlrafenImageViews_Success(View view, String imageUrl) {

        if (view instanceof AlrafenImageView) {
            if (((AlrafenImageView) view).isWaiting()) {
                if (imageUrl.equalsIgnoreCase(((AlrafenImageView) view).getImageUrl())) {
                    ((AlrafenImageView) view).updateImage();
                }
            }
        }
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkAlrafenImageViews_Success(((ViewGroup) view).getChildAt(i), imageUrl);
            }
        }
    }

    /**
     * Follows the same rules as the success walk and also calls updateImage on each match.
     */
    private void checkAlrafenImageViews_Failure(View view, String imageUrl) {

        if (view instanceof AlrafenImageView) {
            if (((AlrafenImageView) view).isWaiting()) {
                if (imageUrl.equalsIgnoreCase(((AlrafenImageView) view).getImageUrl())) {
                    ((AlrafenImageView) view).updateImage();
                }
            }
        }
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkAlrafenImageViews_Failure(((ViewGroup) view).getChildAt(i), imageUrl);
            }
        }
    }

    /**
     * Only the first photo's thumbnail is loaded, with id -1 and the wait animation on. Items with
     * no photos, or a thumbnail URL of "false", are skipped.
     */
    public void startImageTask(AlrafenImageView goodImageView, ItemsResponse.Item item) {
        if ((item.getPhotos().length > 0)
                &&
                (!item.getPhotos()[0].getThumbnail_url().equalsIgnoreCase("false"))
                ) {
            loadImage(-1, item.getPhotos()[0].getThumbnail_url(), goodImageView, true);
        }
    }

    public int getResizedViewId() {
        return resizedViewId;
    }

    public void setResizedViewId(int resizedViewId) {
        this.resizedViewId = resizedViewId;
    }

    /**
     * Reads the file's text through the activity and parses it into a new Item.
     */
    public ItemsResponse.Item loadObjectFromFile(String filename) {
        String json = activity.readFromFile(filename);
        return new ItemsResponse.Item().fromJsonString(json);
    }

}
