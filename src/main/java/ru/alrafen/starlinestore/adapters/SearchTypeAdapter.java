/*
 * Fills a list with two text-only rows whose titles are the string resources in TITLES. It reuses
 * the item layout of the shop search but hides that layout's logo, address and placeholder views.
 * getItem resolves the resource through the fragment, and getView writes that string into the
 * title view, so row order follows TITLES.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;

/**
 * The two kinds of search offered for the typed text: row 0 by item, row 1 shops by name.
 */
public class SearchTypeAdapter extends BaseAdapter {

    /**
     * Index order fixes the row positions, and getItemId returns the position, so the id equals
     * the index here.
     */
    private static final int[] TITLES = {R.string.search_type_by_item, R.string.search_type_by_shop};

    private final HomeFragment fragment;
    private final LayoutInflater mInflater;
    private final int layoutItem;

    public SearchTypeAdapter(HomeFragment fragment, int layoutItem) {
        this.fragment = fragment;
        this.layoutItem = layoutItem;
        // The fragment must be attached when the adapter is built.
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return fragment.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, parent, false);
            // Rows of text only: no logo and no placeholder.
            convertView.findViewById(R.id.itemImageView).setVisibility(View.GONE);
            // Views are hidden only on first inflation; a recycled view already has them hidden.
            convertView.findViewById(R.id.addressTextView).setVisibility(View.GONE);
            convertView.findViewById(R.id.didntVisitLinearLayout).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.titleTextView)).setText((String) getItem(position));
        return convertView;
    }
}
