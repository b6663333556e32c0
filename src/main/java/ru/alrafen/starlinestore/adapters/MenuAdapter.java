/*
 * Draws the menu list with one row per entry, and each entry supplies an icon and a title. The row
 * at mActivePosition is marked selected and gets the active background; -1, the starting value,
 * marks no row.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.ui.menu.Item;

/**
 * Rows of the slide-out menu. The active row is drawn selected; BaseActivity sets the adapter
 * again after setActivePosition to redraw.
 */
public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Object> mItems;
    private int mActivePosition = -1;

    public MenuAdapter(Context context, List<Object> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
    }

    public void setActivePosition(int activePosition) {
        mActivePosition = activePosition;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_row, parent, false);
        }
        // Every element of the list must be an Item, or this cast throws.
        Item item = (Item) getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.mIconRes);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.mTitle);
        // Both the selected state and the background are set on every bind, so a recycled row
        // loses the highlight of the position it showed before.
        convertView.setSelected(position == mActivePosition);
        convertView.setBackgroundResource(position == mActivePosition ? R.color.menu_row_active : R.color.menu_row);
        return convertView;
    }
}
