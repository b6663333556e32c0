/*
 * Shows a product's photos as a horizontal strip of thumbnails above one large image, which
 * follows the photo selected in the strip. setItem must supply the product before onStart, when
 * updateViews binds an ImageAdapter over the product's photo array and selects position 0. If
 * there is no product or no gallery widget, the fragment backs out through the activity.
 * updateBigImageView and updateGalleryItem are public hooks that tell an already-bound image view
 * to refresh itself. The large view refreshes only when the given url matches the one it shows.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lid.android.commons.log.AppLog;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class GalleryFragment extends BaseFragment {


    private ViewPager galleryViewPager;

    /**
     * Must be set through setItem before the fragment starts; a null item makes updateViews leave
     * the screen.
     */
    private ItemsResponse.Item item;
    private AlrafenImageView bigImageView;
    private Gallery gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery, null);
        setOnClickListener(view);

        return view;
    }

    private void setOnClickListener(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();

        updateViews();
    }

    /**
     * Binds nothing unless the view exists and is visible.
     */
    private void updateViews() {
        if (getView() != null) {
            if (isVisible()) {
                bigImageView = (AlrafenImageView) getView().findViewById(R.id.iv_big);
                gallery = (Gallery) getView().findViewById(R.id.gallery);

                final ItemsResponse.Item good = item;
                // With nothing to show, the screen is left by a back press. The return stops the
                // code from binding against a null gallery or item.
                if (gallery == null || good == null) {
                    if (activity == null) {
                        return;
                    } else {
                        activity.onBackPressed();
                    }
                    return;
                }

                gallery.setAdapter(new ImageAdapter(activity, good.getPhotos()));
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {

                        String previewUrl, thumbnailUrl, url, imgUrl;

                        // For example, with preview "false", url "a" and thumbnail "b", the large
                        // image loads "a". If all three are null or "false", imgUrl stays null.
                        previewUrl = good.getPhotos()[position].getPreview_url();
                        thumbnailUrl = good.getPhotos()[position].getThumbnail_url();
                        url = good.getPhotos()[position].getUrl();

                        // Preview wins over full url, full url over thumbnail; "false" marks a missing url
                        imgUrl = null;
                        if (thumbnailUrl != null && !thumbnailUrl.equalsIgnoreCase("false")) imgUrl = thumbnailUrl;
                        if (url != null && !url.equalsIgnoreCase("false")) imgUrl = url;
                        if (previewUrl != null && !previewUrl.equalsIgnoreCase("false")) imgUrl = previewUrl;

                        AppLog.d("alrafen", "setOnItemSelectedListener " + position);

                        AlrafenModel.getInstance().displayImage(imgUrl, bigImageView);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Selects the first photo in the strip.
                gallery.setSelection(0);
            }
        }
    }

    /**
     * url must be non-null, and bigImageView must already be bound by updateViews. The comparison
     * ignores case.
     */
    public void updateBigImageView(String url) {
        AppLog.d("alrafen", "updateBigImageView " + url);
        if (url.equalsIgnoreCase(bigImageView.getImageUrl())) {
            bigImageView.updateImage();
        } else {
            AppLog.d("alrafen", "updateBigImageView not equal");
        }
    }

    /**
     * getChildAt counts the children currently laid out, not adapter positions, so pos is an index
     * among those children. For an index out of range it returns null, and that case is only
     * logged. The gallery must already be bound.
     */
    public void updateGalleryItem(final int pos) {
        AppLog.d("alrafen", "updateGalleryItem");

        View v = gallery.getChildAt(pos);
        if (v != null) {
            AlrafenImageView i = (AlrafenImageView) v.findViewById(R.id.iv_gallery_image);
            i.updateImage();
        } else {
            AppLog.d("alrafen", "updateGalleryItem null " + pos);
        }

    }

    public void setItem(ItemsResponse.Item item) {
        this.item = item;
    }

    /**
     * An inner class, so it uses the outer fragment's activity to create its inflater.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context mContext;

        private final ItemsResponse.Item.Photo[] photos;
        private final LayoutInflater inflater;

        public ImageAdapter(Context c, ItemsResponse.Item.Photo[] photos) {
            mContext = c;
            this.photos = photos;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            // The product's photo array must be non-null, or the count cannot be taken.
            return photos.length;
        }

        /**
         * Returns the position itself rather than a photo object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The strip always shows thumbnail_url, with no fallback, unlike the large image. A new
         * row view is inflated on each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View galleryLinearLayout = inflater.inflate(R.layout.gallery_item, null);
            AlrafenImageView i = (AlrafenImageView) galleryLinearLayout.findViewById(R.id.iv_gallery_image);

            String url = photos[position].getThumbnail_url();

            AlrafenModel.getInstance().displayImage(url, i);

            return galleryLinearLayout;
        }
    }
}
