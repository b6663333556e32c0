/*
 * List adapter that shows one catalogue item per row and reuses rows through a view holder kept in
 * each view's tag. getCount adds one loader row when the server total, merge-aware, exceeds the
 * loaded items. Binding that loader row sets the fragment's offset and starts the next page
 * request. Item rows show name, price and thumbnail, open the buy screen on tap, and add the item
 * to the basket from the basket icon, which saves the basket and updates the action bar.
 */
package ru.alrafen.in.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class ItemsAdapter extends ItemsBaseAdapter {

    /**
     * True when any item in the activity's current response is merged; getCount then uses the
     * merge total.
     */
    boolean isMerge = false;

    public ItemsAdapter(Context context, int layoutItem, ItemsResponse.Item[] items) {
        super(context, layoutItem, items);

        // Needs the activity to have an items response already, since the loop dereferences it
        // directly.
        for (ItemsResponse.Item item:activity.getItemsResponse().getItems()) {
            if (item.isMerge()) {
                isMerge = true;
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemsHolder holder;

        // A new row is inflated once and its views are cached in the holder; recycled rows read
        // the holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, null);

            holder = new ItemsHolder();
            holder.ll_item = (RelativeLayout)convertView.findViewById(R.id.ll_item);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            holder.iv_good = (AlrafenImageView)convertView.findViewById(R.id.iv_good);
            holder.iv_wait_2 = (AlrafenImageView)convertView.findViewById(R.id.iv_wait_2);
            holder.fl_item = (FrameLayout)convertView.findViewById(R.id.fl_item);
            holder.toBasketImageView = (ImageView) convertView.findViewById(R.id.toBasketImageView);

            convertView.setTag(holder);
        } else {
            holder = (ItemsHolder)convertView.getTag();
        }

        holder.position = position;

        // The tinted basket icon is set again on each bind, for item and loader rows alike.
        Drawable basket = DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket, selectColor, PorterDuff.Mode.MULTIPLY, activity);
        holder.toBasketImageView.setImageDrawable(basket);

        // Row past the loaded items: show the loader and request the next page
        if (position == itms.length) {
            // Row past the loaded items: the content is hidden and the spinner shown in its place.
            holder.ll_item.setVisibility(View.GONE);
            holder.iv_wait_2.setVisibility(View.VISIBLE);

            // The offset is the number of loaded items, so the next page follows them.
            itemsFragment.setOffset("" + position);
            holder.iv_wait_2.startWaitAnimation(true);

            // Sort 0 gives name asc, 1 price asc, 2 name desc, any other value price desc, and 10
            // sends neither column nor order.
            String sort_column = (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 2) ? "name" : "price";
            String sort_order = (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 1) ? "asc" : "desc";
            sort_column = (activity.getPreferences().getSort() == 10) ? null : sort_column;
            sort_order = (activity.getPreferences().getSort() == 10) ? null : sort_order;

            // An empty item id means search mode and repeats the fragment's search term; otherwise
            // the category is paged with the price and parameter filters.
            if (activity.getItemId().equalsIgnoreCase("")) {
                itemsFragment.startSearchItemsTask(itemsFragment.getTerm(), sort_column, sort_order, false);
            } else {
                itemsFragment.startItemsTask(activity.getItemId(), itemsFragment.getOffset(), String.valueOf(ITEMS_LIMIT), sort_column, sort_order, false, activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
            }
        } else {
            // A row recycled from the loader still has its content hidden and its spinner running,
            // so both are reset here.
            if (holder.ll_item.getVisibility() == View.GONE) {
                holder.ll_item.setVisibility(View.VISIBLE);
                holder.iv_wait_2.stopWaitAnimation();
                holder.iv_wait_2.setVisibility(View.GONE);
            }
            holder.fl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position and the item id parsed from the server id.
                    itemsFragment.openBuyFragment(position, getItemId(position));
                }
            });

            if (position < itms.length) {
                final ItemsResponse.Item item = itms[position];

                // Recycled rows may have these hidden by an earlier item, so both are made visible
                // before the checks below.
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.toBasketImageView.setVisibility(View.VISIBLE);

                // Outside base mode there is no basket icon, and a missing, empty or "0" price
                // hides the price line.
                if (! activity.getShopResponse().isBaseMode()) {
                    holder.toBasketImageView.setVisibility(View.GONE);

                    if (item.getPrice() == null || item.getPrice().isEmpty() || "0".equals(item.getPrice())) {
                        holder.tv_price.setVisibility(View.GONE);
                    }
                }

                // Merged items cannot go to the basket unless the shop makes them payable.
                if (item.isMerge() && ! activity.getShopResponse().isMergePayable()) {
                    holder.toBasketImageView.setVisibility(View.GONE);
                }

                holder.tv_title.setText(item.getName());

                // A shop setting of 1 shows "by request" instead of a price; otherwise the
                // discount price is used when present.
                if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                    holder.tv_price.setText(activity.getString(R.string.by_request));

                } else {
                    holder.tv_price.setText(item.getDiscount_price() == null ? activity.getPriceString(item.getPrice()) : activity.getPriceString(item.getDiscount_price()));
                }

                holder.tv_price.setTextColor(selectColor);

                if (item.getPhotos().length > 0) {
                    // Uses the first photo's thumbnail URL; a null URL or no photos clears the
                    // image so a recycled row drops the previous picture.
                    String imageUrl = item.getPhotos()[0].getThumbnail_url();
                    if (imageUrl != null) {
                        AlrafenModel.getInstance().displayImage(imageUrl, holder.iv_good);
                    } else {
                        holder.iv_good.setImageResource(android.R.color.transparent);
                    }
                } else {
                    holder.iv_good.setImageResource(android.R.color.transparent);
                }

                holder.toBasketImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up again at click time, so it reflects itms as it is
                        // then; a null result does nothing.
                        final ItemsResponse.Item item = getItem(position);

                        if (item != null) {
                            // An allow_order of 0 only shows an alert that dismisses on OK or an
                            // outside touch.
                            if (item.getAllow_order() == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                builder.setTitle(R.string.attention);
                                builder.setMessage(R.string.item_dont_available);

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.setCanceledOnTouchOutside(true);
                                alert.show();
                            } else {
                                BasketData.GoodItem goodItem;
                                // An existing entry's count goes up by one, otherwise a new entry
                                // starts at 1; both paths save the basket to preferences.
                                if (activity.getBasketData().exists(item.getId())) {
                                    goodItem = activity.getBasketData().getGoodItemById(item.getId());
                                    goodItem.setCount(goodItem.getCount()+1);
                                    activity.saveBasketToPreferences();
                                } else {
                                    goodItem = activity.getBasketData().new GoodItem(item.getId(), item, 1);
                                    activity.getBasketData().getGoodItems().add(goodItem);

                                    activity.saveBasketToPreferences();
                                }

                                Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
                                // The action bar's custom view must contain iv_blink; it blinks
                                // once and is hidden when the fade ends.
                                final ImageView blinkImageView = (ImageView)activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink);
                                blinkImageView.startAnimation(fadeAnimation);
                                blinkImageView.setVisibility(View.VISIBLE);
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

                                activity.updateActionBarCounter();
                            }
                        }

                    }
                });
            }

        }

        return convertView;
    }

    /**
     * Views of one row, cached in the row's tag.
     */
    class ItemsHolder {
        public AlrafenImageView iv_good;
        public AlrafenImageView iv_wait_2;
        public TextView tv_title;
        public TextView tv_price;
        public TextView tv_desc;
        public RelativeLayout ll_item;
        public FrameLayout fl_item;
        public int position;
        public ImageView toBasketImageView;
    }

    @Override
    public int getCount() {
        int loaderRow = 0;

        // One extra row for the loader when more items are available
        if (activity != null && activity.getItemsResponse() != null) {
            int total = isMerge ? activity.getItemsResponse().getTotal_merge() : activity.getItemsResponse().getTotal();
            // With 20 loaded and a total of 50 the list has 21 rows; with 50 of 50 it has 50.
            loaderRow = (total > itms.length) ? 1 : 0;
        }

        return itms.length + loaderRow;
    }

    @Override
    public ItemsResponse.Item getItem(int position) {
        if (itms == null || itms.length == 0 || position >= itms.length) return null;

        // Positions past the loaded items, such as the loader row, have no item.
        if (position >= getRealCount()) {
            return null;
        }

        return itms[position];
    }

    @Override
    public long getItemId(int position) {
        // The loader row's id is -1.
        if (position >= getRealCount()) {
            return -1;
        }

        // The server id must be a decimal number string, or parseLong throws
        // NumberFormatException.
        return Long.parseLong(itms[position].getId());
    }

}
