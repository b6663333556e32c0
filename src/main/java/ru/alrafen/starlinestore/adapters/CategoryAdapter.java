/*
 * Binds an array of ShopCategory entries to list rows, filling each row with a name, a logo
 * thumbnail, a snippet and up to three parameter slots keyed by sort order. What a row tap does is
 * left to subclasses through openShop. Each row also has an overlay button that checks the model's
 * cached favorites for the row's sid and offers either removal or addition. Below Jelly Bean it
 * offers this in a one-item dialog, and otherwise in a popup menu. A chosen action turns the
 * ShopCategory into a Catalog and runs a FavoriteTask whose FavoriteReceiver is tied to the
 * hosting fragment. Rows are recycled through a holder stored in the view tag, so every bind
 * resets whatever the previous entry may have left behind.
 */
package ru.alrafen.starlinestore.adapters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lid.android.commons.auth.Params;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.ShopCategory;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

/**
 * Subclasses must implement openShop, which receives the sid of a tapped row.
 */
public abstract class CategoryAdapter extends BaseAdapter implements NetConstants {

    /**
     * Never null after construction: a null argument is replaced by an empty array, so getCount
     * returns 0 and no rows are built.
     */
    private ShopCategory[] shops;
    private LayoutInflater mInflater;
    /**
     * Supplies the activity for assets, resources and dialogs, and is handed to each
     * FavoriteReceiver so results reach this fragment.
     */
    private DetailFragment fragment;
    /**
     * Layout resource inflated for each new row; it must contain every view id looked up in
     * getView, or the typeface calls fail on a null view.
     */
    private int layoutItem;

    public CategoryAdapter(DetailFragment detailFragment, int layoutItem, ShopCategory[] shops) {
        // The fragment's activity is read right away to get the inflater, so the fragment must
        // already be attached when the adapter is built.
        mInflater = (LayoutInflater) detailFragment.getSherlockActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = detailFragment;
        this.layoutItem = layoutItem;
        if (shops == null) {
            this.shops = new ShopCategory[0];
        } else {
            this.shops = shops;
        }
    }

    @Override
    public int getCount() {
        return shops.length;
    }

    @Override
    public Object getItem(int position) {
        return shops[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ShopCategoryHolder holder = null;
        // Inflation, typeface loading and view lookups happen only for a brand-new row; a recycled
        // row skips all of that and takes its holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, parent, false);

            // Both typefaces are loaded from assets once per inflated row and then kept on the
            // holder's text views for as long as the row is recycled.
            Typeface tfRR = Typeface.createFromAsset(fragment.getSherlockActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            Typeface tfRL = Typeface.createFromAsset(fragment.getSherlockActivity().getAssets(),
                    "fonts/Roboto-Light.ttf");

            holder = new ShopCategoryHolder();
            holder.itemLinearLayout = (RelativeLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.titleTextView.setTypeface(tfRR);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.snippetTextView = (TextView) convertView.findViewById(R.id.snippetTextView);
            holder.snippetTextView.setTypeface(tfRL);
            holder.overlayButton = (ImageButton) convertView.findViewById(R.id.overlayButton);
            holder.shadow = convertView.findViewById(R.id.itemShadow);
            holder.param1TitleTextView = (TextView) convertView.findViewById(R.id.param1TitleTextView);
            holder.param1TitleTextView.setTypeface(tfRL);
            holder.param1ValueTextView = (TextView) convertView.findViewById(R.id.param1ValueTextView);
            holder.param1ValueTextView.setTypeface(tfRR);
            holder.param2TitleTextView = (TextView) convertView.findViewById(R.id.param2TitleTextView);
            holder.param2TitleTextView.setTypeface(tfRL);
            holder.param2ValueTextView = (TextView) convertView.findViewById(R.id.param2ValueTextView);
            holder.param2ValueTextView.setTypeface(tfRR);
            holder.param3TitleTextView = (TextView) convertView.findViewById(R.id.param3TitleTextView);
            holder.param3TitleTextView.setTypeface(tfRL);
            holder.param3ValueTextView = (TextView) convertView.findViewById(R.id.param3ValueTextView);
            holder.param3ValueTextView.setTypeface(tfRR);
            holder.shadow = convertView.findViewById(R.id.itemShadow);


            convertView.setTag(holder);
        } else {
            holder = (ShopCategoryHolder) convertView.getTag();
        }

        // The item is captured as final so the listeners act on this position's entry. Both click
        // listeners are replaced on every bind, so a recycled row never acts on the entry it
        // showed before.
        final ShopCategory item = (ShopCategory) getItem(position);
        holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item != null)
                    openShop(item.getSid());
            }
        });

        holder.titleTextView.setText(item.getCompany_name());

        // Clearing the bitmap first keeps a recycled row from showing the previous entry's logo
        // until displayImage sets the new one.
        holder.logoImageView.setImageBitmap(null);
        AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView );

        // The anonymous listeners need a final reference to the holder in order to reset the
        // button's selected state.
        final ShopCategoryHolder finalHolder = holder;
        holder.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // The button stays in its selected state while the dialog or popup is open; both
                // dismiss listeners clear it again.
                finalHolder.overlayButton.setSelected(true);
                // Membership is decided by matching sid against the cached favorites. It picks
                // whether "delete" or "add" is offered; favourites that failed to load count as none.
                Catalog catalogs[] = AlrafenModel.getInstance().getFavoriteResponse() == null ? new Catalog[0]
                        : AlrafenModel.getInstance().getFavoriteResponse().getFavorites();
                boolean isContaint = false;
                for(Catalog catalog : catalogs){
                    if(catalog.getSid().equals(item.getSid())){
                        isContaint = true;
                        break;
                    }
                }
                // Older devices get a single-item dialog instead of a popup menu
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // The dialog has exactly one entry, whose text depends on whether the sid is
                    // already a favorite, so any tap on it maps to a single command.
                    CharSequence items[] = new CharSequence[]{fragment.getSherlockActivity().getResources().getString(isContaint ? R.string.delete_from_favorites : R.string.add_to_favorites)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getSherlockActivity());
                    // A final copy lets the dialog listener read the membership result.
                    final boolean finalIsContaint = isContaint;
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startCommandFavoriteTask(item, finalIsContaint ? FavoriteTask.Command.DELETE : FavoriteTask.Command.ADD);
                        }
                    });
                    AlertDialog alert = builder.create();
                    // A tap outside the dialog dismisses it, which also runs the dismiss listener
                    // that deselects the button.
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finalHolder.overlayButton.setSelected(false);
                        }
                    });
                } else {
                    PopupMenu popup = new PopupMenu(fragment.getSherlockActivity(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    // The menu resource follows membership: favorite_popup when the sid is already
                    // a favorite, add_favorite_popup otherwise. The switch below handles the item
                    // ids of both menus.
                    inflater.inflate(isContaint ? R.menu.favorite_popup : R.menu.add_favorite_popup, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.add_to_favorites:
                                    startCommandFavoriteTask(item, FavoriteTask.Command.ADD);
                                    break;
                                case R.id.delete_from_favorites:
                                    startCommandFavoriteTask(item, FavoriteTask.Command.DELETE);
                                    break;
                                default:
                                    break;
                            }
                            // Returns true for every item, marking the click as handled even when
                            // the id matches neither case.
                            return true;
                        }
                    });
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            finalHolder.overlayButton.setSelected(false);
                        }
                    });
                }
            }
        });


        holder.snippetTextView.setText(item.getSnippet());
        // All six parameter views are blanked because a recycled row keeps its old text and the
        // new entry may have no parameter for some slot.
        holder.param1ValueTextView.setText("");
        holder.param1TitleTextView.setText("");
        holder.param2ValueTextView.setText("");
        holder.param2TitleTextView.setText("");
        holder.param3ValueTextView.setText("");
        holder.param3TitleTextView.setText("");

        if(item.getParams() != null) {
            for (int i = 0; i < item.getParams().length; i++) {
                ShopCategory.Params params = item.getParams()[i];
                // Only a value that is non-null, non-empty and not "0" is shown. For example, a
                // parameter with value "0" leaves its slot blank.
                if (params != null && params.getValue() != null && !params.getValue().isEmpty() && !(params.getValue().equals("0"))) {
                    // The sort value picks the slot from 1 to 3, and any other value is ignored.
                    // If two parameters share a sort value, the later one in the array overwrites
                    // the earlier. For example, value "12" with sort 2 fills param2 with "12 "
                    // followed by the resolved unit string.
                    switch (params.getSort()) {
                        case 1:
                            holder.param1ValueTextView.setText(params.getValue() + " " + AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getUnit()));
                            holder.param1TitleTextView.setText(AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getTitle()));
                            break;
                        case 2:
                            holder.param2ValueTextView.setText(params.getValue() + " " + AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getUnit()));
                            holder.param2TitleTextView.setText(AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getTitle()));
                            break;
                        case 3:
                            holder.param3ValueTextView.setText(params.getValue() + " " + AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getUnit()));
                            holder.param3TitleTextView.setText(AlrafenUtils.getResourceStringByName(fragment.getSherlockActivity(), params.getTitle()));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * A new receiver and task are built for each command, and the task is created with
     * R.string.loading. The entry is sent as a Catalog because FavoriteTask takes that type.
     */
    private void startCommandFavoriteTask(ShopCategory item, FavoriteTask.Command command) {
        FavoriteReceiver receiver = new FavoriteReceiver<>(fragment.getSherlockActivity());
        receiver.setFragment(fragment);
        FavoriteTask favoriteTask = new FavoriteTask(fragment.getActivity(), receiver, R.string.loading, getCatalogFromShopCategory(item), command);
        favoriteTask.execute();
    }

    /**
     * Copies only the shop identity, contact, count and logo fields. Snippet and params are not
     * carried over, and any other Catalog field keeps its default.
     */
    private Catalog getCatalogFromShopCategory(ShopCategory item) {
        Catalog catalog = new Catalog();
        catalog.setSid(item.getSid());
        catalog.setCompany_name(item.getCompany_name());
        catalog.setCompany_url(item.getCompany_url());
        catalog.setContact_city(item.getContact_city());
        catalog.setScope(item.getScope());
        catalog.setContact_address(item.getContact_address());
        catalog.setContact_email(item.getContact_email());
        catalog.setContact_phone(item.getContact_phone());
        catalog.setItems_count(item.getItems_count());
        catalog.setLogotype_url(item.getLogotype_url());
        catalog.setLogotype_thumbnail(item.getLogotype_thumbnail());


        return catalog;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and drops the date part when it falls on today's
     * calendar day. For example, a time from today prints as "14:05", and an earlier one adds day,
     * month and a two-digit year in front. Date.getYear counts from 1900, hence the +1900 when
     * comparing with Calendar.YEAR.
     */
    private String getNeedFormatDate(String originalDate) {
        Date date = stringToDate(originalDate, "yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String format = (c.get(Calendar.YEAR) == date.getYear() + 1900 && c.get(Calendar.MONTH) == date.getMonth() && c.get(Calendar.DAY_OF_MONTH) == date.getDate()) ? "HH:mm" : "dd.MM.yy HH:mm";
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
        return simpledateformat.format(date);
    }

    /**
     * A null input returns null. The ParsePosition form of parse also returns null on text it
     * cannot parse instead of throwing.
     */
    private Date stringToDate(String aDate, String aFormat) {
        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);
    }

    /**
     * Caches the row's child views so a recycled row needs no further findViewById calls; an
     * instance is stored in each row's tag.
     */
    private class ShopCategoryHolder {
        public TextView titleTextView;
        public ImageView logoImageView;
        public TextView snippetTextView;
        public TextView param1TitleTextView;
        public TextView param1ValueTextView;
        public TextView param2TitleTextView;
        public TextView param2ValueTextView;
        public TextView param3TitleTextView;
        public TextView param3ValueTextView;
        public ImageButton overlayButton;
        public View shadow;
        public RelativeLayout itemLinearLayout;
    }

    /**
     * Called with the sid of the tapped row; the subclass decides what opening a shop means.
     */
    public abstract void openShop(String sid);
}
