/*
 * Shows the user's favorite goods in a list, one recycled row per FavoriteItem, with title, tinted
 * price, image and an add-to-basket button. The adapter reads shop settings, formatting, image
 * loading and basket state from the hosting MainActivity. It passes row clicks back to
 * FavoritesFragment, which opens the product screen and loads each item's saved JSON. A basket tap
 * loads that JSON, warns if ordering is off, or adds one unit to the activity's basket and saves
 * it. Outside base mode the basket button is hidden, and so are empty or zero prices.
 */
package ru.alrafen.in.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.alrafen.in.db.FavoriteItem;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.FavoritesFragment;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;

public class FavoriteAdapter extends BaseAdapter {

    private final FavoritesFragment favoritesFragment;
    private LayoutInflater mInflater;
    private MainActivity activity;
    private int layoutItem;
    /**
     * Shop button colour, parsed once in the constructor and reused for every row's price text and
     * basket icon tint; an unparseable colour string makes Color.parseColor throw, so the adapter
     * cannot be built.
     */
    private final int selectColor;
    private Typeface type;

    /**
     * Backing list read directly by getCount, getItem and getItemId; after changing it the owner
     * must call notifyDataSetChanged so the list view re-binds.
     */
    public List<FavoriteItem> itms;

    public FavoriteAdapter(Context context, int layout, List<FavoriteItem> list, final FavoritesFragment favoritesFragment) {
        // The context must be a MainActivity, otherwise this cast throws ClassCastException.
        activity = (MainActivity) context;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutItem = layout;
        itms = list;
        this.favoritesFragment = favoritesFragment;
        selectColor = Color.parseColor(activity.getShopResponse().getInfo().getParams().getButton_color());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FavoriteHolder holder;

        // A null convertView means no row to recycle: inflate one and cache its child views in a
        // holder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, null);
            holder = new FavoriteHolder();

            holder.fl_item = (FrameLayout) convertView.findViewById(R.id.fl_item);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_good = (AlrafenImageView) convertView.findViewById(R.id.iv_good);
            holder.toBasketImageView = (ImageView) convertView.findViewById(R.id.toBasketImageView);

            convertView.setTag(holder);
        } else {
            holder = (FavoriteHolder) convertView.getTag();
        }

        final FavoriteItem item = itms.get(position);

        // Listeners are set again on every bind because a recycled row may now show a different
        // position.
        holder.fl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesFragment.openBuyFragment(position, getItemId(position));
            }
        });

        holder.tv_title.setText(item.getTitle());
        holder.tv_price.setText(activity.getPriceString(item.getPrice()));

        activity.getImageLoader().displayImage(item.getUrl(), holder.iv_good);

        holder.tv_price.setTextColor(selectColor);

        // The basket icon is multiplied by the shop colour so it matches the price text.
        Drawable bgDrawable = DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket, selectColor, PorterDuff.Mode.MULTIPLY, activity);
        holder.toBasketImageView.setImageDrawable(bgDrawable);

        holder.toBasketImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item file name is built from shop id and item id, e.g. shop 5 and item 42
                // give "item_5_42.json".
                String fileName = "item_" + activity.getShopId() + "_" + getItemId(position) + ".json";
                ItemsResponse.Item itemNow = favoritesFragment.loadObjectFromFile(fileName);
                // If the saved item is missing (null) nothing happens; if it has allow_order 0, a
                // dismissible warning is shown and the basket stays unchanged.
                if (itemNow != null && itemNow.getAllow_order() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.item_dont_available);

                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (itemNow != null) {
                    // An existing basket entry gets one more unit, otherwise a new entry with
                    // count 1 is added; either way the basket is saved before the action bar
                    // counter is refreshed.
                    if (activity.getBasketData().exists(itemNow.getId())) {
                        BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById(itemNow.getId());
                        goodItem.setCount(goodItem.getCount() + 1);
                        activity.saveBasketToPreferences();
                    } else {
                        // GoodItem is an inner class, so it is created through the basket data
                        // instance it belongs to.
                        BasketData.GoodItem goodItem = activity.getBasketData().new GoodItem(itemNow.getId(), itemNow, 1);
                        activity.getBasketData().getGoodItems().add(goodItem);
                        activity.saveBasketToPreferences();
                    }
                    activity.updateActionBarCounter();
                }
            }
        });

        // Visibility is reset first because a recycled row may still have its price hidden from a
        // previous item.
        holder.tv_price.setVisibility(View.VISIBLE);
        // Outside base mode the basket button is always hidden, and a price that is null, empty or
        // exactly "0" is hidden too.
        if (!activity.getShopResponse().isBaseMode()) {
            holder.toBasketImageView.setVisibility(View.GONE);
            if (item.getPrice() == null || item.getPrice().isEmpty() ||
                    "0".equals(item.getPrice())) {
                holder.tv_price.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public int getCount() {
        return itms.size();
    }

    public Object getItem(int pos) {
        return itms.get(pos);
    }

    /**
     * The favorite's own id, also used for the JSON file name and passed to openBuyFragment.
     */
    public long getItemId(int pos) {
        return itms.get(pos).getId();
    }

    class FavoriteHolder {
        public FrameLayout fl_item;
        public TextView tv_title;
        public TextView tv_price;
        public AlrafenImageView iv_good;
        public ImageView toBasketImageView;
    }
}
