/*
 * Shows the current shop's favorites. onStart reads the shop's stored favorite rows and hands them
 * to a FavoritesTask whose receiver holds this fragment. setFavoritesResponse replaces those rows
 * with the server's items and saves each item's JSON to a file. updateViews lists the rows again
 * and switches between the empty layout and the list. A tap loads the saved item file named by
 * shop and row id and opens the buy screen. Every step filters by activity.getShopId(), so data of
 * other shops is never touched.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.util.List;

import ru.alrafen.in.adapters.FavoriteAdapter;
import ru.alrafen.in.db.FavoriteDBFacade;
import ru.alrafen.in.db.FavoriteItem;
import ru.alrafen.in.net.favorites.FavoritesReceiver;
import ru.alrafen.in.net.favorites.FavoritesResponse;
import ru.alrafen.in.net.favorites.FavoritesTask;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class FavoritesFragment extends BaseFragment {

    private TextView favoriteTitleTextView;
    private ListView favoritesListView;
    private int lastPosition;
    private LinearLayout emptyFavoriteLayout;
    private LinearLayout ll_favorite;
    private FavoritesResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, null);
        favoritesListView = (ListView) view.findViewById(R.id.favoritesListView);
        favoriteTitleTextView = (TextView) view.findViewById(R.id.favoriteTitleTextView);
        emptyFavoriteLayout = (LinearLayout) view.findViewById(R.id.emptyFavoriteLayout);
        ll_favorite = (LinearLayout) view.findViewById(R.id.ll_favorite);
        activity.setUnderlineTextView(favoriteTitleTextView);
        return view;
    }

    /**
     * Clears this shop's rows of the favorites table, then stores one row per item from the
     * server response. Each item's JSON is also written to item_<shopId>_<itemId>.json, the file
     * openBuyFragment reads back. For example, shop 12 and item 345 give item_12_345.json.
     */
    public void setFavoritesResponse(FavoritesResponse response) {
        this.response = response;
        FavoriteDBFacade favoriteDb = new FavoriteDBFacade();
        // Deleting first makes the table mirror the response: favorites missing from the server
        // are dropped, and repeated responses add no duplicates.
        favoriteDb.deleteRecords("SHOP_ID = ?", new String[]{activity.getShopId()});
        // Сохраняем список избранного в БД
        for (ItemsResponse.Item item : response.getItems()) {
            // The shop id string must be numeric, otherwise parseInt throws here and items after
            // that point are not stored.
            int shop_id = Integer.parseInt(activity.getShopId());
            FavoriteItem favItem = new FavoriteItem();
            favItem.setId(Long.valueOf(item.getId()));
            favItem.setShop_id(shop_id);

            // A non-null discount price wins over the regular price, so the list shows what the
            // buyer would pay.
            favItem.setPrice(item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice());
            favItem.setTitle(item.getName());
            // Only the first photo's thumbnail is kept. Items without photos keep no URL.
            if (item.getPhotos() != null && item.getPhotos().length > 0) {
                favItem.setUrl(item.getPhotos()[0].getThumbnail_url());
            }

            String filename = "item_" + activity.getShopId() + "_" + item.getId() + ".json";
            activity.writeToFile(item.getJsonString(), filename);
            favoriteDb.insertObject(favItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_FAVORITES);
        startFavoritesTask();
        activity.updateActionBar(false, false, true, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_favorite);
    }

    private void startFavoritesTask() {
        FavoriteDBFacade favoriteDb = new FavoriteDBFacade();
        // The stored rows are sent with the task, so the request is based on what was saved
        // locally before this refresh.
        List<FavoriteItem> favoriteItems = favoriteDb.getRecords("SHOP_ID = ?", new String[]{activity.getShopId()});

        FavoritesReceiver favoritesReceiver = new FavoritesReceiver<>(getActivity());
        favoritesReceiver.setFragment(this);
        FavoritesTask favoritesTask = new FavoritesTask(getActivity(), favoritesReceiver, favoriteItems, R.string.loading);
        favoritesTask.execute();
    }

    public void updateViews() {
        FavoriteDBFacade favoriteDb = new FavoriteDBFacade();
        List<FavoriteItem> favoriteItems = favoriteDb.getRecords("SHOP_ID = ?", new String[]{activity.getShopId()});

        // With no rows for this shop, the empty placeholder is shown and the list container is
        // hidden.
        if (favoriteItems.size() == 0) {
            emptyFavoriteLayout.setVisibility(View.VISIBLE);
            ll_favorite.setVisibility(View.GONE);
        } else {
            emptyFavoriteLayout.setVisibility(View.GONE);
            ll_favorite.setVisibility(View.VISIBLE);
        }

        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(activity, R.layout.items_item, favoriteItems, this);
        favoritesListView.setAdapter(favoriteAdapter);
        // openBuyFragment treats the row id reported by the adapter as the item id when building
        // the file name.
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBuyFragment(position, id);
            }
        });
    }

    public void openBuyFragment(int position, long id) {
        String filename = "item_" + activity.getShopId() + "_" + id + ".json";
        // A null result, for an item whose JSON file was never written, makes the tap do nothing.
        ItemsResponse.Item item = loadObjectFromFile(filename);
        if (item != null) {
            activity.showBuyFragment("" + id, item, item.getAlrafen_category(), true);
        }
    }
}
