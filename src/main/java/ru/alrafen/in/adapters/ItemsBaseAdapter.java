/*
 * Base adapter that holds the state shared by the item list adapters: the host activity, its items
 * fragment, an inflater, the row layout id, the loaded item array, the shop's button color and a
 * font. Its count, item id and view methods return neutral defaults for subclasses to override.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.ItemsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class ItemsBaseAdapter extends BaseAdapter implements NetConstants {

    protected MainActivity activity;
    protected final ItemsFragment itemsFragment;

    protected LayoutInflater mInflater;
    protected int layoutItem;
    protected Typeface typeface;
    public ItemsResponse.Item[] itms;

    protected final int selectColor;
    public ItemsBaseAdapter(Context context, int layoutItem, ItemsResponse.Item[] items) {
        // The context must be a MainActivity, or this cast throws.
        this.activity = (MainActivity)context;
        this.itemsFragment = activity.getItemsFragment();
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
        this.itms = items;

        // The shop's color string must parse with Color.parseColor, or construction fails with an
        // IllegalArgumentException.
        selectColor = Color.parseColor(activity.getShopResponse().getInfo().getParams().getButton_color());

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return 0;
    }

    public ItemsResponse.Item[] getItms() {
        return itms;
    }

    public void setItms(ItemsResponse.Item[] itms) {
        this.itms = itms;
    }

    /**
     * Counts only the loaded items, never the loader row.
     */
    public int getRealCount() {
        return itms.length;
    }

    @Override
    public ItemsResponse.Item getItem(int position) {
        if (itms == null || itms.length == 0 || position >= itms.length) return null;

        return itms[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Returns no view; subclasses supply the real rows.
        return null;
    }


}
