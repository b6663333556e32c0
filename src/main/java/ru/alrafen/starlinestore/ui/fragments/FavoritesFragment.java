/*
 * Lists the user's favorites taken from the shared AlrafenModel singleton. onStart starts a
 * FavoriteTask when the model holds none or FavoriteTask reports a resend count above zero, then
 * always calls updateViews. Each updateViews call creates a History, loads its list and rebuilds
 * the adapter from the model's catalogs. Tapping a shop saves it into that History with the
 * favorites and search responses, then launches MainActivity with the shop id, so open relies on
 * updateViews having run while the fragment was attached.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.lid.android.commons.log.AppLog;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.FavoritesAdapter;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.net.popular.PopularResponse;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.History;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class FavoritesFragment extends DetailFragment {

    private AlrafenActivity activity;

    /**
     * Only set through setSearchResponse; open passes it to the history as-is, null included.
     */
    private PopularResponse searchResponse;

    private ListView favoritesListView;

    private ActionBar actionBar;

    private History history;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.favorites_fragment, container, false);
        activity = (AlrafenActivity) getSherlockActivity();

        favoritesListView = (ListView) view.findViewById(R.id.favoritesListView);
        // Below API 16 the overscroll drawables are removed and overscroll is turned off; later
        // versions keep the defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            favoritesListView.setOverscrollFooter(null);
            favoritesListView.setOverscrollHeader(null);
            favoritesListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        AppLog.setDebug(false);

        initActionBar();

        return view;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.favorites);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A positive resend count forces a new request even when favorites are already held.
        if (AlrafenModel.getInstance().getFavoriteResponse() == null
                || FavoriteTask.getResendCommandCount(getSherlockActivity()) > 0) {
            startFavoriteTask();
        }
        // Runs at once with whatever the model holds, so cached favorites show while a request is
        // in progress.
        updateViews();
    }

    private void startFavoriteTask() {
        FavoriteReceiver receiver = new FavoriteReceiver(getActivity());
        receiver.setFragment(this);
        FavoriteTask favoriteTask = new FavoriteTask(getActivity(), receiver, R.string.loading);
        favoriteTask.execute();
    }

    @Override
    public void updateViews() {
        // Returns early when detached, since the History, resources and adapter below need a live
        // activity.
        if (getSherlockActivity() == null) {
            return;
        }

        // A fresh History is made and loaded on every update, replacing the one open writes to.
        history = new History(getActivity());
        history.loadHistoryList();

        // With no response held, catalogs is null and the adapter is built from null.
        final Catalog[] catalogs = AlrafenModel.getInstance().getFavoriteResponse() == null ? null : AlrafenModel
                .getInstance().getFavoriteResponse().getFavorites();

        // getWidth returns 0 before the list is laid out; grid_item_size is passed in pixels.
        final FavoritesAdapter favoritesAdapter = new FavoritesAdapter(this, R.layout.favorites_item, R.layout
                .favorite_section_item, catalogs, favoritesListView.getWidth(), getResources()
                .getDimensionPixelSize(R.dimen.grid_item_size)) {
            @Override
            public void openShop(String id) {
                open(id);
            }
        };
        favoritesListView.setAdapter(favoritesAdapter);

        // The layout listener is added only when there is nothing to show, i.e. catalogs is null
        // or empty.
        if (catalogs == null || catalogs.length == 0) {
            favoritesListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16, so older versions use
                    // the deprecated name; removing the listener at once makes it run after a
                    // single layout.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        favoritesListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        favoritesListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // When the adapter's last row is on screen, the heights of the visible child
                    // views are added up into height.
                    if (favoritesListView.getLastVisiblePosition() == favoritesAdapter.getCount() - 1) {
                        int height = 0;
                        for (int i = 0; i < favoritesListView.getChildCount(); i++) {
                            View item = favoritesListView.getChildAt(i);
                            height += item.getHeight();
                        }
                    }
                }
            });
        }
    }

    public void open(String sid) {
        // Needs history, which only updateViews sets; the shop is saved with both responses before
        // the screen changes.
        history.saveToHistory(sid, AlrafenModel.getInstance().getFavoriteResponse(), getSearchResponse());
        // String concatenation turns a null sid into the text null instead of passing null.
        startMainActivity("" + sid);
    }

    public void startMainActivity(String sid) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The shop id goes in the SID extra; FLAG_ACTIVITY_NO_ANIMATION skips the transition
        // animation.
        intent.putExtra("SID", sid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public PopularResponse getSearchResponse() {
        return searchResponse;
    }

    public void setSearchResponse(PopularResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }
}
