/*
 * Abstract sectioned adapter with favorites in section 0 and visit history in section 1; a
 * subclass supplies openShop, which a tap on a filled row calls with the item's sid. Each row
 * either shows a catalog entry or a placeholder. For favorites, a null array shows a loading
 * animation and an empty one shows a message; an empty history shows one message row. A per-row
 * overlay button opens a menu whose choices start a FavoriteTask, or remove the entry from history
 * and call the fragment's updateViews. Views are recycled through a holder kept in the view tag.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import igor.shutrov.LoadingView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.db.HistoryDBFacade;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask.Command;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.FavoritesFragment;

public abstract class FavoritesAdapter extends SectionAdapter implements NetConstants {

    /*
     * 0 - favorites
     * 1 - history
     * */
    private final FavoritesFragment fragment;

    /**
     * Obtained from the fragment's activity; inflates both item rows and section headers without a
     * parent.
     */
    private final LayoutInflater mInflater;

    private final int layoutItem;
    private final int sectionLayoutItem;

    /**
     * Null means the favorites have not arrived yet and empty means there are none; getRowView
     * tells these apart, while row counts and ids treat both as one placeholder row.
     */
    private final Catalog[] favorites;

    public FavoritesAdapter(FavoritesFragment fragment, int layoutItem, int sectionLayoutItem,
                            Catalog[] favorites, int listItemRowSize, int gridItemSquareSize) {

        this.fragment = fragment;
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;

        this.favorites = favorites;
    }


    @Override
    public int numberOfSections() {
        return 2;
    }

    @Override
    public int numberOfRows(int section) {

        switch (section) {
            case 0:
                // e.g. null or length 0 gives one placeholder row, and length 3 gives 3 rows.
                return (favorites == null || favorites.length == 0 ? 1 : favorites.length);

            case 1:
                return fragment.getHistory().getLength() == 0 ? 1 : fragment.getHistory().getLength();

            default:
                return 0;
        }
    }

    /**
     * Called with the catalog's sid when the item layout of a filled row is tapped.
     */
    public abstract void openShop(String shopId);

    @Override
    public View getRowView(final int section, final int row, View convertView,
                           ViewGroup parent) {

        final AlrafenHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(layoutItem, null);

            // The font is loaded from assets only when a new row is inflated; recycled rows keep
            // the typeface already set.
            Typeface tfRobotoLight = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Light.ttf");

            holder = new AlrafenHolder();
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.addressTextView.setTypeface(tfRobotoLight);

            holder.didntVisitLinearLayout = (LinearLayout) convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView) convertView.findViewById(R.id.didntVisitTextView);

            // The loading image is set once at inflation, while starting and stopping the
            // animation happens on each bind below.
            holder.waitLinearLayout = (LoadingView) convertView.findViewById(R.id.waitLoadingView);
            holder.waitLinearLayout.setLoadingImage(R.drawable.loading36);

            holder.overlayButton = (ImageButton) convertView.findViewById(R.id.overlayButton);

            holder.shadow = convertView.findViewById(R.id.itemShadow);

            // Associate the Holder with the View for later reuse.
            convertView.setTag(holder);

        } else {
            holder = (AlrafenHolder) convertView.getTag();
        }

        final Catalog item = (Catalog) getRowItem(section, row);

        boolean isNull = false;
        if (item == null) {
            isNull = true;
        }

        // A null item marks a placeholder row: favorites still loading or empty, or the history
        // empty.
        if (isNull) {

            holder.itemLinearLayout.setVisibility(View.GONE);
            holder.logoImageView.setImageBitmap(null);

            switch (section) {
                case 0:

                    // With a null array the loading animation runs in place of the message; with
                    // an empty array the message is shown and any animation left running on a
                    // recycled view is stopped.
                    if(favorites == null) {
                        holder.didntVisitLinearLayout.setVisibility(View.GONE);
                        holder.waitLinearLayout.setVisibility(View.VISIBLE);
                        holder.waitLinearLayout.startLoadingAnimation();
                    } else {
                        holder.waitLinearLayout.setVisibility(View.GONE);
                        holder.waitLinearLayout.stopLoadingAnimation();

                        holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
                        holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_favorite));
                    }

                    break;

                case 1:
                    // An empty history reports one row, so row 0 is the placeholder case reached
                    // here.
                    if(row == 0) {
                        holder.waitLinearLayout.setVisibility(View.GONE);
                        holder.waitLinearLayout.stopLoadingAnimation();
                        holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
                        holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_visit));
                    } else {
                        return null;
                    }

                    break;
            }

            // Placeholder rows have no shadow; the filled branch turns it back on for recycled
            // views.
            holder.shadow.setVisibility(View.GONE);
        } else {
            // Both placeholders are hidden and the shadow shown because this view may have been a
            // placeholder row before.
            holder.didntVisitLinearLayout.setVisibility(View.GONE);
            holder.waitLinearLayout.setVisibility(View.GONE);
            holder.shadow.setVisibility(View.VISIBLE);


            if(holder.itemLinearLayout != null) {
                // The listener is set again on every bind so it captures this row's item rather
                // than one bound earlier to the same recycled view.
                holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShop(item.getSid());
                    }
                });
                holder.itemLinearLayout.setVisibility(View.VISIBLE);
            }

            // Cleared before loading so a recycled view does not keep the previous row's logo.
            holder.logoImageView.setImageBitmap(null);
            AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(),
                    holder.logoImageView);

            holder.titleTextView.setText(item.getCompany_name());
            holder.addressTextView.setText(item.getCompany_url());

            final AlrafenHolder overlayHolder = holder;
            // Each tap marks the button selected while its menu is open, and the dismiss listeners
            // below clear the selection again.
            holder.overlayButton.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(final View v) {

                    overlayHolder.overlayButton.setSelected(true);

                    switch (section) {
                        case 0:

                            // Below Jelly Bean the choices appear in an AlertDialog list; from
                            // Jelly Bean on they appear in a PopupMenu anchored to the tapped
                            // button and built from the favorite_popup menu resource.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                                final CharSequence[] items = {fragment.getResources().getString(
                                        R.string.delete_from_favorites)};

                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int itemPos) {

                                        // The dialog has a single entry, so position 0 is the only
                                        // choice and it deletes the item from favorites.
                                        switch (itemPos) {
                                            case 0:
                                                startCommandFavoriteTask(item,
                                                        Command.DELETE);

                                                break;
                                        }

                                    }
                                });
                                AlertDialog alert = builder.create();
                                // Touching outside closes the dialog, which still runs the dismiss
                                // listener and clears the button's selection.
                                alert.setCanceledOnTouchOutside(true);
                                alert.show();

                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        overlayHolder.overlayButton.setSelected(false);
                                    }
                                });

                            } else {

                                PopupMenu popup = new PopupMenu(
                                        fragment.getSherlockActivity(), v);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.favorite_popup,
                                        popup.getMenu());
                                popup.show();

                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {

                                        switch (menuItem.getItemId()) {
                                            case R.id.delete_from_favorites:

                                                startCommandFavoriteTask(item,
                                                        Command.DELETE);

                                                break;
                                        }

                                        // Returns true for any item, so every click is reported as
                                        // handled.
                                        return true;
                                    }
                                });

                                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        overlayHolder.overlayButton.setSelected(false);
                                    }
                                });

                            }

                            break;

                        case 1:

                            overlayHolder.overlayButton.setSelected(true);

                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                                // Dialog positions map by index, with 0 removing from history and
                                // 1 adding to favorites; the PopupMenu branch dispatches the same
                                // two actions by menu item id instead.
                                final CharSequence[] items = {fragment.getResources().getString(
                                        R.string.delete_from_history), fragment.getResources().getString(
                                        R.string.add_to_favorites)};

                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int itemPos) {

                                        switch (itemPos) {
                                            case 0:
                                                // History entries are removed by sid without a task,
                                                // then the fragment's updateViews is called.
                                                fragment.getHistory().removeFromHistory(item.getSid());
                                                fragment.updateViews();

                                                break;
                                            case 1:
                                                startCommandFavoriteTask(item,
                                                        Command.ADD);

                                                break;
                                        }

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.setCanceledOnTouchOutside(true);
                                alert.show();

                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        overlayHolder.overlayButton.setSelected(false);
                                    }
                                });

                            } else {

                                // Anchored to the tapped overlay button and built from the
                                // history_popup menu resource.
                                PopupMenu popup = new PopupMenu(
                                        fragment.getSherlockActivity(), v);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.history_popup,
                                        popup.getMenu());
                                popup.show();

                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {

                                        switch (menuItem.getItemId()) {
                                            case R.id.add_to_favorites:

                                                startCommandFavoriteTask(item,
                                                        Command.ADD);

                                                break;

                                            case R.id.delete_from_history:
                                                fragment.getHistory().removeFromHistory(item.getSid());

                                                fragment.updateViews();
                                                break;
                                        }

                                        return true;
                                    }
                                });

                                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        overlayHolder.overlayButton.setSelected(false);
                                    }
                                });
                            }

                            break;
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Each call creates a new receiver bound to the fragment and a new task carrying the item, the
     * command and the loading string, then starts it; the adapter keeps no reference to either.
     */
    private void startCommandFavoriteTask(Catalog item, Command command) {
        FavoriteReceiver favoriteReceiver = new FavoriteReceiver(fragment.getActivity());
        favoriteReceiver.setFragment(fragment);
        FavoriteTask favoriteTask = new FavoriteTask(fragment.getActivity(), favoriteReceiver,
                R.string.loading, item, command);
        favoriteTask.execute();
    }

    /**
     * One holder type serves both rows and headers; fields not looked up for a layout stay null.
     */
    private class AlrafenHolder {
        public ListView contentListView;

        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;

        public View shadow;

        public TextView sectionMoreTextView;

        /**
         * Holds the LoadingView shown in the favorites placeholder while the array is null.
         */
        public LoadingView waitLinearLayout;

        public LinearLayout didntVisitLinearLayout;

        public TextView sectionTextView;

        public TextView didntVisitTextView;

        public ImageButton overlayButton;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 2;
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
            // The header font and the hidden "more" button are set only at inflation; recycled
            // headers keep both.
            Typeface tfRobotoLightItalic = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");

            holder.sectionTextView.setTypeface(tfRobotoLightItalic);

            holder.sectionMoreTextView = (TextView) convertView
                    .findViewById(R.id.sectionMoreButton);

            holder.sectionMoreTextView.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (AlrafenHolder) convertView.getTag();
        }

        switch (section) {
            case 0:
                holder.sectionTextView.setText(fragment.getString(
                        R.string.FAVORITES));

                break;

            case 1:
                holder.sectionTextView.setText(fragment.getString(
                        R.string.HISTORY));

                break;

            default:
                break;

        }

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {

        switch (section) {

            case 0:
                if(favorites == null || favorites.length == 0) {
                    return null;
                } else {
                    // The row indexes the favorites array directly; the placeholder case above
                    // covers both null and empty.
                    return favorites[row];
                }

            case 1:
                if(fragment.getHistory().getLength() == 0) {
                    return null;
                }

                // History is shown newest first
                HistoryDBFacade historyDBFacade = new HistoryDBFacade();
                // Rows are read from the end of the history list; e.g. with length 5, row 0 reads
                // entry 4 and row 4 reads entry 0, and each entry becomes a Catalog through a
                // database lookup.
                return historyDBFacade.getSingleRecord(
                        fragment.getHistory().get(fragment.getHistory().getLength() - 1 - row));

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
                // Placeholder rows report -1, the same as headers, while favorite rows report
                // their shop id.
                if(favorites == null || favorites.length == 0) {
                    return -1;
                } else {
                    return favorites[getRowInSection(position)].getShop_id();
                }

            case 1:
                // Every history row reports id 0; only the empty-history placeholder reports -1.
                if(fragment.getHistory().getLength() == 0) {
                    return -1;
                } else {
                    return 0;
                }

            default:
                return -1;
        }
    }

    /**
     * Takes the row within the given section rather than a flat list position, so no header check
     * is made; e.g. (2, 0) returns the shop id of favorites[2].
     */
    public long getItemId(int position, int section) {

        switch (section) {
            case 0:
                if(favorites == null || favorites.length == 0) {
                    return -1;
                } else {
                    return favorites[position].getShop_id();
                }

            case 1:
                if(fragment.getHistory().getLength() == 0) {
                    return -1;
                } else {
                    return 0;
                }

            default:
                return -1;
        }
    }
}
