/*
 * Lists shops as rows inflated from one layout, each showing a logo, the company name and the
 * company URL, then one extra row whose text is the ask_question string. getCount adds one to the
 * number of catalogs, and getItem returns null for any position past the last catalog. getView
 * uses that null to hide the shop part of the row and show the placeholder part instead. Rows are
 * recycled through a holder stored as the view's tag, so every bind sets the visibility of both
 * parts.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;

/**
 * The shops found by name, then one last row that opens the question screen. Null catalogs
 * (still loading) leave only that row.
 */
public class SearchAdapter extends BaseAdapter {

    private final HomeFragment fragment;
    private final LayoutInflater mInflater;
    private final int layoutItem;
    private final Catalog[] catalogs;

    public SearchAdapter(HomeFragment fragment, int layoutItem, Catalog[] catalogs) {
        this.fragment = fragment;
        this.layoutItem = layoutItem;
        // A null array becomes an empty one, so getCount and getItem need no null checks later.
        this.catalogs = catalogs == null ? new Catalog[0] : catalogs;
        // The fragment must be attached when the adapter is built, since getActivity is used here.
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra row sits at index catalogs.length; for example, 3 shops give 4 rows, with
        // indices 0..2 for shops and 3 for the question row.
        return catalogs.length + 1;
    }

    /**
     * Null for the question row.
     */
    @Override
    public Object getItem(int position) {
        return position < catalogs.length ? catalogs[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchHolder holder;
        // The layout must contain all six ids looked up below; the holder spares repeating
        // findViewById when a row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, parent, false);
            holder = new SearchHolder();
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.didntVisitLinearLayout = (LinearLayout) convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView) convertView.findViewById(R.id.didntVisitTextView);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }

        Catalog item = (Catalog) getItem(position);
        // Cleared before either branch, so a recycled row never keeps the previous shop's logo
        // while displayImage loads the new one, and the question row shows none.
        holder.logoImageView.setImageBitmap(null);
        if (item == null) {
            // Both visibilities are set in each branch because a recycled view may come from the
            // other kind of row.
            holder.itemLinearLayout.setVisibility(View.GONE);
            holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
            holder.didntVisitTextView.setText(fragment.getString(R.string.ask_question));
        } else {
            holder.didntVisitLinearLayout.setVisibility(View.GONE);
            holder.itemLinearLayout.setVisibility(View.VISIBLE);
            AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView);
            holder.titleTextView.setText(item.getCompany_name());
            // The second text view gets the company URL, not an address.
            holder.addressTextView.setText(item.getCompany_url());
        }
        return convertView;
    }

    private class SearchHolder {
        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
    }
}
