// Stand-in for com.applidium.headerlistview.SectionAdapter (not served by any registry): a
// ListView adapter made of sections, each with an optional header cell before its rows.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The list is, for each section in turn, its header cell (when hasSectionHeaderView) and then
 * its numberOfRows cells. Subclasses give the sections; getItemId stays theirs.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Header cells of section s get view type 1 + s % this count, so each section's header is
     * recycled only for the sections that share its type. Rows are type 0.
     */
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += cellsIn(section);
        }
        return count;
    }

    /**
     * The section of the cell at position, or -1 past the end.
     */
    public int getSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int cells = cellsIn(section);
            if (position < cells) return section;
            position -= cells;
        }
        return -1;
    }

    /**
     * The row of the cell at position inside its section; -1 for a header cell (or past the end).
     */
    public int getRowInSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int cells = cellsIn(section);
            if (position < cells) return hasSectionHeaderView(section) ? position - 1 : position;
            position -= cells;
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        int row = getRowInSection(position);
        return row == -1 ? null : getRowItem(getSection(position), row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRowInSection(position);
        if (row == -1) return getSectionHeaderView(section, convertView, parent);
        return getRowView(section, row, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1 + Math.max(1, getSectionHeaderViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (getRowInSection(position) != -1) return 0;
        return 1 + getSection(position) % Math.max(1, getSectionHeaderViewTypeCount());
    }

    private int cellsIn(int section) {
        return (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
    }
}
