/*
 * Shows one item of the current shop, starting from the item given by setItem. It draws that item
 * at once and, unless the activity already holds the full record for the same id, fetches it with
 * ItemsTask and redraws. updateViews draws everything from getCurrentItem, which is the chosen
 * variant for a merged item and otherwise the item itself. addToBasket and setFavoriteItem change
 * the shared basket, the favourites table and a json file, then refresh the views. setItem must be
 * called before the fragment starts, since onStart reads the item's id.
 */
package ru.alrafen.in.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.List;

import ru.alrafen.in.adapters.MergeParamsAdapter;
import ru.alrafen.in.db.FavoriteDBFacade;
import ru.alrafen.in.db.FavoriteItem;
import ru.alrafen.in.net.items.ItemsReceiver;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.items.ItemsTask;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;

/**
 * The item card: photo (opens the gallery), name, price, variants of a merged item, description,
 * add to basket and the favourite mark. The full item is loaded once per visit (ITEM_PATH) and
 * kept on the activity until the card is left.
 */
public class BuyFragment extends BaseFragment {

    private ItemsResponse.Item item;
    private boolean isFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host must be MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy, null);
        setOnClickListener(view);
        return view;
    }

    private void setOnClickListener(View view) {
        view.findViewById(R.id.iv_buy_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showGalleryFragment(getCurrentItem());
            }
        });
        view.findViewById(R.id.tv_to_basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBasket();
            }
        });
        view.findViewById(R.id.tv_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavoriteItem(!isFavorite);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_buy);
        // A favourite flag passed in through setFavorite is kept; otherwise the table is asked
        // whether this shop and item id are stored.
        if (!isFavorite) {
            isFavorite = getFavoriteRecords().size() > 0;
        }
        // back from the gallery or a variant list the full item is still there
        ItemsResponse full = activity.getFullItemsResponse();
        if (full != null && full.getItems() != null && full.getItems().length > 0
                && full.getItems()[0].getId().equals(item.getId())) {
            updateViews();
        } else {
            startItemTask();
        }
    }

    private void startItemTask() {
        // the item as the list gave it is shown until the full one arrives
        updateViews();
        ItemsTask itemsTask = new ItemsTask(activity, new ItemsReceiver(activity, null, true) {
            @Override
            public void onSuccess(ItemsResponse result) {
                if (result.getItems() != null && result.getItems().length > 0) {
                    // The category is known only from the list item, so it is carried over to the
                    // full record.
                    String category = item.getAlrafen_category();
                    item = result.getItems()[0];
                    item.setAlrafen_category(category);
                    // Kept on the activity, so the next onStart, e.g. back from the gallery, skips
                    // the request.
                    activity.setFullItemsResponse(result);
                }
                updateViews();
            }

            @Override
            public void onFailure(String msg) {
                // On failure, the item from the list stays and is drawn.
                updateViews();
            }
        }, R.string.loading, ITEM_PATH);
        // The request names the item by id, and the receiver takes the first item of the answer.
        itemsTask.setParam("id", item.getId());
        itemsTask.setParam("parent", "0");
        itemsTask.execute();
    }

    /**
     * The chosen variant of a merged item, otherwise the item itself.
     */
    private ItemsResponse.Item getCurrentItem() {
        if (item.isMerge() && item.getMergeItems() != null && item.getMergeItems().length > 0) {
            // The first variant becomes the default and is stored on the item, so later calls
            // return the same one.
            if (item.getMergeCurrent() == null) {
                item.setMergeCurrent(item.getMergeItems()[0]);
            }
            return item.getMergeCurrent();
        }
        return item;
    }

    public void updateViews() {
        View view = getView();
        // Also called from the network callback, when the view may be gone or no item is set; it
        // then does nothing.
        if (view == null || item == null) {
            return;
        }
        ItemsResponse.Item current = getCurrentItem();
        ((TextView) view.findViewById(R.id.tv_title)).setText(current.getName());

        TextView priceTextView = (TextView) view.findViewById(R.id.tv_price);
        TextView oldPriceTextView = (TextView) view.findViewById(R.id.tv_old_price);
        priceTextView.setTextColor(activity.getButtonColor());
        // Reset on every draw, so a variant without a discount does not keep another variant's old
        // price.
        oldPriceTextView.setVisibility(View.GONE);
        // Shops that hide prices show the by-request text and skip both price fields.
        if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
            priceTextView.setText(R.string.by_request);
        } else if (current.getDiscount_price() != null) {
            priceTextView.setText(activity.getPriceString(current.getDiscount_price()));
            oldPriceTextView.setText(activity.getPriceString(current.getPrice(), false));
            // The flag is added with OR, so the other paint flags stay as they are.
            oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceTextView.setVisibility(View.VISIBLE);
        } else {
            priceTextView.setText(activity.getPriceString(current.getPrice()));
        }

        AlrafenImageView imageView = (AlrafenImageView) view.findViewById(R.id.iv_buy_image);
        if (current.getPhotos() != null && current.getPhotos().length > 0
                && !"false".equalsIgnoreCase(current.getPhotos()[0].getSmall_url())) {
            imageView.setVisibility(View.VISIBLE);
            loadImage(0, current.getPhotos()[0].getSmall_url(), imageView, true);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // variants: one row per param that differs between them
        LinearLayout paramsLayout = (LinearLayout) view.findViewById(R.id.ll_merge_params);
        paramsLayout.removeAllViews();
        // current differs from item only for a merged item with variants, so plain items get no
        // variant rows.
        if (current != item) {
            MergeParamsAdapter adapter = new MergeParamsAdapter(activity, item);
            for (int i = 0; i < adapter.getCount(); i++) {
                paramsLayout.addView(adapter.getView(i, null, paramsLayout));
            }
        }

        TextView descriptionTextView = (TextView) view.findViewById(R.id.tv_description);
        // A variant without its own description shows the parent's.
        String description = current.getDescription() != null ? current.getDescription() : item.getDescription();
        descriptionTextView.setText(description == null ? "" : Html.fromHtml(description));

        // the basket button as in the lists: only in base mode, and for variants only when payable
        boolean canOrder = activity.getShopResponse().isBaseMode() && (current == item || activity.getShopResponse().isMergePayable());
        TextView toBasketTextView = (TextView) view.findViewById(R.id.tv_to_basket);
        toBasketTextView.setVisibility(canOrder ? View.VISIBLE : View.GONE);
        toBasketTextView.setBackgroundColor(activity.getButtonColor());

        ((TextView) view.findViewById(R.id.tv_favorite)).setText(isFavorite ? R.string.remove_from_favorites : R.string.add_to_favorites);
    }

    private void addToBasket() {
        ItemsResponse.Item current = getCurrentItem();
        // Items with allow_order 0 get a notice and nothing is added.
        if (current.getAllow_order() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.item_dont_available);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return;
        }
        // An item already in the basket gets one more unit instead of a second row, e.g. count 2
        // becomes 3.
        if (activity.getBasketData().exists(current.getId())) {
            BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById(current.getId());
            goodItem.setCount(goodItem.getCount() + 1);
        } else {
            activity.getBasketData().getGoodItems().add(activity.getBasketData().new GoodItem(current.getId(), current, 1));
        }
        // Saved right after each change; createBasketData reads it back for this sid.
        activity.saveBasketToPreferences();

        // The blink view sits in the custom action bar view and is hidden again when the fade
        // ends.
        final ImageView blinkImageView = (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blinkImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        blinkImageView.setVisibility(View.VISIBLE);
        blinkImageView.startAnimation(fadeAnimation);
        // The counter on the basket button then shows the new total.
        activity.updateActionBarCounter();
    }

    private List<FavoriteItem> getFavoriteRecords() {
        // Rows are matched by shop id and item id, so the same item id in another shop is a
        // separate favourite.
        return new FavoriteDBFacade().getRecords("SHOP_ID = ? AND ID = ?", new String[]{activity.getShopId(), item.getId()});
    }

    /**
     * Stores or drops the favourite row and the item file that the favourites tab reads
     * (item_<shopId>_<id>.json).
     */
    private void setFavoriteItem(boolean favorite) {
        FavoriteDBFacade favoriteDb = new FavoriteDBFacade();
        String filename = "item_" + activity.getShopId() + "_" + item.getId() + ".json";
        if (favorite) {
            FavoriteItem favItem = new FavoriteItem();
            // Both ids are parsed as numbers here, so the item id and shopId must be numeric
            // strings.
            favItem.setId(Long.valueOf(item.getId()));
            favItem.setShop_id(Integer.parseInt(activity.getShopId()));
            // The discount price is stored when there is one, e.g. price 100 with discount 80
            // saves 80.
            favItem.setPrice(item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice());
            favItem.setTitle(item.getName());
            if (item.getPhotos() != null && item.getPhotos().length > 0) {
                favItem.setUrl(item.getPhotos()[0].getThumbnail_url());
            }
            // The whole item is written as json under the name built above, then the row is
            // inserted.
            activity.writeToFile(item.getJsonString(), filename);
            favoriteDb.insertObject(favItem);
        } else {
            favoriteDb.deleteRecords("SHOP_ID = ? AND ID = ?", new String[]{activity.getShopId(), item.getId()});
            // Removes the file of the same name from the app's private files.
            activity.deleteFile(filename);
        }
        // The flag changes after the storage work, and the redraw swaps the favourite label.
        isFavorite = favorite;
        updateViews();
    }

    public ItemsResponse.Item getItem() {
        return item;
    }

    public void setItem(ItemsResponse.Item item) {
        this.item = item;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
