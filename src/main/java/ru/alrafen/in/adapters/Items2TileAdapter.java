/*
 * Abstract list adapter that packs catalogue items two to a row, each row being a horizontal
 * LinearLayout filled with freshly inflated tile views that share its width by layout weight. The
 * constructor fixes the total item count from the activity's current items response, using the
 * merge total when any item there is merged. getCount turns that total and the loaded array into a
 * row count that can include one extra loader cell. Binding the loader cell sets the fragment's
 * offset and starts the next page request, so scrolling onto it is what loads more. Tile taps go
 * to the subclass through openItem, and basket taps update the activity's basket data and action
 * bar.
 */
package ru.alrafen.in.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;
import ru.alrafen.starlinestore.other.AlrafenModel;

public abstract class Items2TileAdapter extends ItemsBaseAdapter {

    /**
     * Cells per row; getCount divides by it, getView loops over it, and a null item's tile weight
     * equals it.
     */
    private int numberOfChildrenInRow = 2;
    /**
     * Server-side item count, merge-aware; stays 0 when the activity has no items response, which
     * makes getCount return 0 rows.
     */
    int total = 0;
    boolean isMerge = false;

    public Items2TileAdapter(MainActivity activity, int layoutItem, ItemsResponse.Item[] items) {
        super(activity, layoutItem, items);

        if (activity != null && activity.getItemsResponse() != null) {

            // Scans the activity's stored response, not the items argument, and stops at the first
            // merged item.
            for (ItemsResponse.Item item:activity.getItemsResponse().getItems()) {
                if (item.isMerge()) {
                    isMerge = true;
                    break;
                }
            }

            if (isMerge) {
                total = activity.getItemsResponse().getTotal_merge();
            } else {
                total = activity.getItemsResponse().getTotal();
            }
        }

    }

    @Override
    public int getCount() {
        if (itms == null || itms.length == 0) {
            return 0;
        }

        // One extra cell for the loader when more items are available
        int realCount = (total > itms.length) ? itms.length + 1 : total;

        // Ceiling division into rows: with 5 loaded and a total of 9, realCount is 6 and gives 3
        // rows; with 5 loaded and a total of 5, realCount is 5 and gives 2 + 1 = 3 rows, the last
        // holding one tile.
        return realCount / numberOfChildrenInRow + (realCount % numberOfChildrenInRow != 0 ? 1 : 0);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LinearLayout ll;
        View row;

        // The row's tag holds its inner LinearLayout, so recycled rows skip the findViewById
        // lookup.
        if (convertView == null) {
            row = mInflater.inflate(R.layout.catalog_tile_list_row, parent, false);

            ll = (LinearLayout) row.findViewById(R.id.row_item);

            row.setTag(ll);
        } else {
            row = convertView;
            ll = (LinearLayout) convertView.getTag();
        }


        // A recycled row still holds the tiles of the row it showed before, so they are removed
        // and rebuilt each time.
        ll.removeAllViews();

        for (int i = 0; i < numberOfChildrenInRow; i++) {
            // Row 3 covers item positions 6 and 7.
            int itemPosition = position * numberOfChildrenInRow + i;

            // Stops at the first position past the loaded items plus the optional loader cell.
            if (! isRowItem(itemPosition))
                break;

            View item_layout = mInflater.inflate(layoutItem, null);
            final ItemTileHolder holder = new ItemTileHolder(item_layout);

            float weight;

            // Cell past the loaded items: show the loader and request the next page
            if (itemPosition == itms.length) {
                // Hides the tile content and starts the spinner in its place.
                holder.waitMode(true);

                // The offset is the count of items already loaded, so the next page starts right
                // after them.
                itemsFragment.setOffset("" + itemPosition);

                // Sort 0 gives name asc, 1 price asc, 2 name desc, any other value price desc, and
                // 10 sends no sort column or order at all.
                String sort_column = (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 2) ? "name" : "price";
                String sort_order = (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 1) ? "asc" : "desc";
                sort_column = (activity.getPreferences().getSort() == 10) ? null : sort_column;
                sort_order = (activity.getPreferences().getSort() == 10) ? null : sort_order;

                // An empty item id is taken as search mode and repeats the search with the
                // fragment's term; otherwise the category is paged with the price and parameter
                // filters.
                if (activity.getItemId().equalsIgnoreCase("")) {
                    itemsFragment.startSearchItemsTask(itemsFragment.getTerm(), sort_column, sort_order, false);
                } else {
                    // Each time this cell is bound, this line starts another request.
                    itemsFragment.startItemsTask(activity.getItemId(), itemsFragment.getOffset(), String.valueOf(ITEMS_LIMIT), sort_column, sort_order, false, activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
                }

                // Weight 3 when the loader is alone at the start of a row, 1.5 when it sits beside
                // a tile whose weight is also 1.5, so both take half.
                weight = 3 - i * 1.5f;

            } else {
                // Skips positions beyond the server total, leaving that slot empty.
                if (itemPosition >= total) {
                    continue;
                }

                final ItemsResponse.Item item = getItem(itemPosition);

                // The holder binds the item and returns its weight: 1.5 for a real item,
                // numberOfChildrenInRow for null.
                weight = holder.setData(item);
            }

            // Zero width lets the weights alone split the row's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = weight;
            ll.addView(item_layout, layoutParams);

            // The loader is always the last cell shown, so nothing follows it in the row.
            if (itemPosition == itms.length) {
                break;
            }
        }

        return row;
    }

    /**
     * Says whether a flat position maps to a cell: a loaded item or the single loader cell. A null
     * array, or an empty one at position 0, counts as a cell. The loader cell is counted when
     * getTotal() of the activity's response exceeds the loaded length. With 4 loaded and a total
     * of 10, positions 0 to 4 are valid and 5 is not.
     */
    public boolean isRowItem(int position) {
        boolean result = true;

        if (itms != null && (itms.length != 0 || position != 0)) {
            int realCount = 0;

            if (activity != null && activity.getItemsResponse() != null
                    && activity.getItemsResponse().getTotal() > itms.length) {
                realCount = 1;
            }
            realCount = itms.length + realCount;

            if (position < 0 || position >= realCount) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        // -1 marks an empty adapter; otherwise the row position itself serves as the id.
        if (itms == null || itms.length == 0) {
            return -1;
        }

        return position;
    }

    /**
     * Called from a tile click with the item's index in itms, found by matching ids, together with
     * the item.
     */
    public abstract void openItem(int pos, ItemsResponse.Item item);

    /**
     * Builds a cart icon that turns white while pressed and is otherwise tinted with the shop's
     * button color.
     */
    private StateListDrawable getBasketImage() {
        StateListDrawable sDrawable = new StateListDrawable();
        Drawable d = activity.getResources().getDrawable(R.drawable.cart);
        d.setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.MULTIPLY));
        // StateListDrawable uses the first state that matches, so the pressed state must come
        // before the empty catch-all state.
        sDrawable.addState(new int[] { android.R.attr.state_pressed}, activity.getResources().getDrawable(R.drawable.cart_white));
        sDrawable.addState(new int[] {}, d);

        return sDrawable;
    }

    /**
     * Price text is white while pressed and in the shop's button color otherwise; the pressed
     * entry comes first for the same first-match reason.
     */
    private void setAlrafenTextStyle(TextView textView) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                Color.WHITE, selectColor
        };

        ColorStateList myColorStateList = new ColorStateList(states, colors);
        textView.setTextColor(myColorStateList);
    }

    /**
     * Wraps one freshly inflated tile; a new holder is made per cell on each getView, so nothing
     * carries over from earlier bindings.
     */
    private class ItemTileHolder {

        public AlrafenImageView iv_good;
        public AlrafenImageView iv_wait_2;
        public TextView tv_title;
        public TextView tv_price;
        public TextView tv_desc;
        public RelativeLayout ll_item;
        public FrameLayout fl_item;
        public ImageView toBasketImageView;
        public RelativeLayout toBasketButton;
        public ImageView buttonBG;

        public ItemTileHolder(View convertView) {
            ll_item = (RelativeLayout)convertView.findViewById(R.id.itemLinearLayout);

            tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            iv_good = (AlrafenImageView)convertView.findViewById(R.id.iv_good);
            iv_wait_2 = (AlrafenImageView)convertView.findViewById(R.id.iv_wait_2);
            fl_item = (FrameLayout)convertView.findViewById(R.id.fl_item);
            toBasketImageView = (ImageView) convertView.findViewById(R.id.imageView);
            toBasketButton = (RelativeLayout)convertView.findViewById(R.id.toBasketButton);
            buttonBG = (ImageView)convertView.findViewById(R.id.buttonBG);
        }

        /**
         * Binds one item to the tile and returns its layout weight for the row.
         */
        public float setData(final ItemsResponse.Item item) {
            // Shows the content and stops any spinner before binding.
            waitMode(false);
            float weight;

            // Merged items cannot be added to the basket unless the shop makes merged items
            // payable.
            if (item != null && item.isMerge() && ! activity.getShopResponse().isMergePayable()) {
                toBasketButton.setVisibility(View.GONE);
            }

            // A null item hides the tile content and takes the full row weight of 2.
            if (item == null) {
                ll_item.setVisibility(View.GONE);

                iv_good.setImageBitmap(null);

                weight = numberOfChildrenInRow;
            } else {

                ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the item's current index by id, so the index matches itms as it is
                        // at click time; with no match nothing opens.
                        for (int i = 0; i < itms.length; i++) {
                            if (itms[i].getId().equals(item.getId())) {
                                openItem(i, item);
                                break;
                            }
                        }


                    }
                });

                // The cast needs the filtered resource to be a StateListDrawable; the pressed
                // white cart is added on top of its states.
                StateListDrawable busketImage = (StateListDrawable) DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket_tile, selectColor, PorterDuff.Mode.MULTIPLY, activity);
                busketImage.addState(new int[] {android.R.attr.state_pressed}, activity.getResources().getDrawable(R.drawable.cart_white));
                toBasketImageView.setImageDrawable(busketImage);

                Drawable bgDrawable = DrawableUtils.getFilteredDrawable(R.drawable.item_2tile_button, selectColor, PorterDuff.Mode.MULTIPLY, activity);

                buttonBG.setImageDrawable(bgDrawable);

                tv_title.setText(item.getName());
                tv_title.setGravity(Gravity.CENTER);

                tv_price.setVisibility(View.VISIBLE);

                // Outside base mode there is no basket icon, and a missing, empty or "0" price
                // hides the price line.
                if (! activity.getShopResponse().isBaseMode()) {
                    toBasketImageView.setVisibility(View.GONE);
                    if (item.getPrice() == null || item.getPrice().isEmpty() || "0".equals(item.getPrice())) {
                        tv_price.setVisibility(View.GONE);
                    }
                }

                // A shop setting of 1 replaces every price with the "by request" text; otherwise
                // the discount price wins when present.
                if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                    tv_price.setText(activity.getString(R.string.by_request));

                } else {
                    tv_price.setText(item.getDiscount_price() == null ? activity.getPriceString(item.getPrice()) : activity.getPriceString(item.getDiscount_price()));
                }

                setAlrafenTextStyle(tv_price);

                // Loads the first photo's small URL; a null URL leaves the view's current image as
                // it is.
                if (item.getPhotos().length > 0) {
                    String imageUrl = item.getPhotos()[0].getSmall_url();
                    if (imageUrl != null) {
                        AlrafenModel.getInstance().displayImage(imageUrl, iv_good);
                    }
                } else {
                    iv_good.setImageResource(android.R.color.transparent);
                }

                toBasketButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                                // An existing basket entry gets its count raised by one; a new one
                                // starts at 1; both paths save the basket to preferences.
                                if (activity.getBasketData().exists(item.getId())) {
                                    goodItem = activity.getBasketData().getGoodItemById(item.getId());
                                    goodItem.setCount(goodItem.getCount()+1);
                                    activity.saveBasketToPreferences();
                                } else {
                                    // GoodItem is an inner class, so it is created on this
                                    // BasketData instance.
                                    goodItem = activity.getBasketData().new GoodItem(item.getId(), item, 1);
                                    activity.getBasketData().getGoodItems().add(goodItem);

                                    activity.saveBasketToPreferences();
                                }

                                Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
                                // Needs the action bar's custom view to contain iv_blink; the fade
                                // blinks it once and hides it when the animation ends.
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

                                // Refreshes the basket count shown in the action bar after the
                                // change.
                                activity.updateActionBarCounter();
                            }
                    }
                });
                weight = 1.5f;
            }

            return weight;
        }

        /**
         * true swaps the content for the animated spinner; false does the reverse and stops the
         * animation.
         */
        private void waitMode(boolean mode) {
            ll_item.setVisibility(mode ? View.GONE : View.VISIBLE);
            iv_wait_2.setVisibility(mode ? View.VISIBLE : View.GONE);

            if (mode) {
                iv_wait_2.startWaitAnimation(true);
            } else {
                iv_wait_2.stopWaitAnimation();
            }
        }

    }

}
