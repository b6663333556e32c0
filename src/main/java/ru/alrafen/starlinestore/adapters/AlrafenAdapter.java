/*
 * Feeds a sectioned list with three sections: the visit history first, then two sections that both
 * show every entry of the catalogs array. Row and header views are inflated once and then recycled
 * through a holder stored in the view tag. numberOfRows, getRowItem and getRowView follow one rule
 * together. An empty history still yields one row whose item is null, and that null turns the row
 * into a placeholder message. History rows are looked up in the history database on each request,
 * walking the fragment's history list from its end.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.db.HistoryDBFacade;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;

public class AlrafenAdapter extends SectionAdapter implements NetConstants {

    /**
     * Supplies the history list and the strings; its activity also provides the layout inflater.
     */
    private final HomeFragment fragment;

    private final LayoutInflater mInflater;

    /**
     * Layout resource ids for item rows and for section headers, both inflated without a parent.
     */
    private final int layoutItem;
    private final int sectionLayoutItem;

    /**
     * Shared by sections 1 and 2, so its length sets the row count of each.
     */
    private final Catalog[] catalogs;

    public AlrafenAdapter(HomeFragment fragment, int layoutItem, int sectionLayoutItem, Catalog[] catalogs) {
        this.fragment = fragment;
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;

        this.catalogs = catalogs;
    }

    @Override
    public int numberOfSections() {
        return 3;
    }

    @Override
    public int numberOfRows(int section) {
        switch (section) {
            case 0:
                // An empty history still reports one row so the placeholder can show; e.g. length
                // 0 gives 1 and length 4 gives 4.
                return fragment.getHistory().getLength() == 0 ? 1 : fragment.getHistory().getLength();

            case 1:
                return catalogs.length;

            case 2:
                return catalogs.length;

            default:
                return 0;
        }
    }

    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {

        final AlrafenHolder holder;
        // A new view has its children looked up once and kept in a holder; a recycled view takes
        // that holder back from its tag.
        if (convertView == null) {

            convertView = mInflater.inflate(layoutItem, null);

            holder = new AlrafenHolder();
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);

            holder.didntVisitLinearLayout = (LinearLayout) convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView) convertView.findViewById(R.id.didntVisitTextView);

            // Associate the Holder with the View for later reuse.
            convertView.setTag(holder);

        } else {
            holder = (AlrafenHolder) convertView.getTag();
        }

        final Catalog item = (Catalog) getRowItem(section, row);

        // getRowItem returns null for the single row of an empty history, which selects the
        // placeholder layout here.
        boolean didntVisit = false;
        if (item == null) {
            didntVisit = true;
        }

        if (didntVisit) {
            holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
            holder.itemLinearLayout.setVisibility(View.GONE);
            // The logo is cleared in both branches so a recycled view does not keep the previous
            // row's image.
            holder.logoImageView.setImageBitmap(null);

            holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_visit));
        } else {
            holder.didntVisitLinearLayout.setVisibility(View.GONE);
            holder.itemLinearLayout.setVisibility(View.VISIBLE);

            holder.logoImageView.setImageBitmap(null);
            AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(),
                    holder.logoImageView);

            holder.titleTextView.setText(item.getCompany_name());
            holder.addressTextView.setText(item.getCompany_url());
        }

        return convertView;
    }

    /**
     * One holder type serves both row and header views; only the fields looked up for that layout
     * are set, and the rest stay null.
     */
    private class AlrafenHolder {
        public ListView contentListView;

        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;

        public TextView sectionMoreTextView;

        public LinearLayout didntVisitLinearLayout;

        public TextView sectionTextView;

        public TextView didntVisitTextView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 3;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        final AlrafenHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(sectionLayoutItem, null);

            holder = new AlrafenHolder();
            holder.sectionTextView = (TextView) convertView
                    .findViewById(R.id.sectionTextView);

            holder.sectionMoreTextView = (TextView) convertView
                    .findViewById(R.id.sectionMoreButton);

            convertView.setTag(holder);
        } else {
            holder = (AlrafenHolder) convertView.getTag();
        }

        switch (section) {
            case 0:
                holder.sectionTextView.setText(fragment.getString(
                        R.string.HISTORY));
                holder.sectionMoreTextView.setVisibility(View.VISIBLE);

                break;

            case 1:
                holder.sectionTextView.setText(fragment.getString(
                        R.string.FAVORITES));
                holder.sectionMoreTextView.setVisibility(View.VISIBLE);

                break;

            case 2:
                holder.sectionTextView.setText(fragment.getString(
                        R.string.RECOMMEND));
                // Only the recommended header hides its "more" button; the others show it again
                // on a recycled header.
                holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
                break;

            default:
                break;

        }

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {

        switch (section) {

            // The placeholder row has no item, so getRowView shows the "didn't visit" message for
            // it.
            case 0:
                if(fragment.getHistory().getLength() == 0) {
                    return null;
                }

                /* Get from DB, newest first */
                HistoryDBFacade historyDBFacade = new HistoryDBFacade();
                // Rows are read from the end of the history list; e.g. with length 5, row 0 reads
                // entry 4 and row 4 reads entry 0, and each entry is turned into a Catalog by a
                // database lookup.
                return historyDBFacade.getSingleRecord(
                        fragment.getHistory().get(fragment.getHistory().getLength() - 1 - row));

            case 1:
                return catalogs[row];

            case 2:
                return catalogs[row];

            default:
                return 0;
        }


    }

    @Override
    public long getItemId(int position) {

        // a row of -1 is the section header
        if (getRowInSection(position) == -1) {
            return -1;
        }

        switch (getSection(position)) {

            case 0:
                // Every history row reports id 0; the empty-history placeholder reports -1 like a
                // header.
                if(fragment.getHistory().getLength() == 0) {
                    return -1;
                } else {
                    return 0;
                }

            case 1:
                // Section 1 adds one to the shop id, so a catalog with shop id 7 reports 8 here
                // and 7 in section 2.
                return catalogs[getRowInSection(position)].getShop_id() + 1L;

            case 2:
                return catalogs[getRowInSection(position)].getShop_id();

            default:
                return -1;
        }
    }


}
