/*
 * Lists the shops of one category for one tab. It loads them through the delivery or pickup task,
 * or through their search variants when a search term is set. setShopCategoryResponse and
 * setShopSearchCategoryResponse take the answers, and updateViews draws them. onStart registers
 * with a BaseActivity host for search-text changes and reloads when the term or the model's sort
 * for this mode differs from what was loaded. onStop unregisters.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import igor.shutrov.LoadingView;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.CategoryAdapter;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.net.categories.ShopCategory;
import ru.alrafen.starlinestore.net.categories.ShopCategoryReceiver;
import ru.alrafen.starlinestore.net.categories.ShopCategoryResponse;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryReceiver;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryResponse;
import ru.alrafen.starlinestore.net.categories.delivery.DeliveryTask;
import ru.alrafen.starlinestore.net.categories.delivery.SearchDeliveryTask;
import ru.alrafen.starlinestore.net.categories.pickup.PickupTask;
import ru.alrafen.starlinestore.net.categories.pickup.SearchPickupTask;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.BaseActivity;

/**
 * The shops of one category in one tab: mode 0 delivery, mode 1 pickup. While the category's
 * search by item has text, the tab shows the shops found for it instead.
 */
public class ShopCategoryFragment extends DetailFragment implements BaseActivity.SearchCategoryListener, NetConstants {

    /**
     * 0 picks the delivery tasks; any other value picks the pickup tasks.
     */
    protected int mode;
    private Category category;
    /**
     * Empty means the plain category list. term.length() is called on it, so it must never be
     * null.
     */
    protected String term = "";
    /**
     * The sort the current catalogs were requested with, compared in onStart with the model's
     * filter to decide on a reload.
     */
    private String sort;
    /**
     * Null until the first answer, and set back to null when the term changes, which forces a
     * reload in onStart.
     */
    private ShopCategory[] catalogs;

    private ListView listView;
    private LoadingView waitLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_category_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.shopListView);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        // The fragment must be created with arguments. A missing mode reads as 0, delivery.
        mode = getArguments().getInt("mode");
        category = (Category) getArguments().getSerializable("category");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The category screen passes every change of its search text to its listeners.
        if (getSherlockActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getSherlockActivity();
            activity.addSearchCategoryListener(this);
            // For example, if the screen's text is "tea" while term is "", term becomes "tea" and
            // catalogs is cleared, so the check below starts the search task.
            if (!activity.getSearchCategoryText().equals(term)) {
                term = activity.getSearchCategoryText();
                catalogs = null;
            }
        }
        // Loaded again after the sort filter of the tab has changed.
        if (catalogs == null || !TextUtils.equals(sort, AlrafenModel.getInstance().getFiltersFor(mode))) {
            sort = AlrafenModel.getInstance().getFiltersFor(mode);
            startTask();
        }
        updateViews();
    }

    @Override
    public void onStop() {
        if (getSherlockActivity() instanceof BaseActivity) {
            ((BaseActivity) getSherlockActivity()).removeSearchCategoryListener(this);
        }
        super.onStop();
    }

    @Override
    public void search(String text) {
        // catalogs is not cleared here, so the list keeps the previous results until the new
        // answer replaces them.
        term = text;
        startTask();
    }

    /**
     * The shops of the category with the tab's sort; with a search text, only those that have
     * the item.
     */
    protected void startTask() {
        // The plain tasks get the fragment itself, while the search tasks get the activity.
        if (term.length() == 0) {
            ShopCategoryReceiver receiver = new ShopCategoryReceiver(getSherlockActivity(), this);
            if (mode == 0) {
                new DeliveryTask(this, receiver, R.string.loading, category, sort).execute();
            } else {
                new PickupTask(this, receiver, R.string.loading, category, sort).execute();
            }
        } else {
            // The search tasks leave the loading animation to the caller.
            waitLoadingView.startLoadingAnimation();
            ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
            if (mode == 0) {
                // "" + id turns the category id into the string the search tasks take, limiting
                // the search to this category. ShopSearchCategoryFragment calls the same tasks
                // without it.
                new SearchDeliveryTask(getSherlockActivity(), receiver, R.string.loading, term, sort, "" + category.getId()).execute();
            } else {
                new SearchPickupTask(getSherlockActivity(), receiver, R.string.loading, term, sort, "" + category.getId()).execute();
            }
        }
    }

    public void setShopCategoryResponse(ShopCategoryResponse response) {
        // Both setters only store the array; the drawing is left to updateViews.
        catalogs = response.getCatalogs();
    }

    public void setShopSearchCategoryResponse(ShopSearchCategoryResponse response) {
        catalogs = response.getCatalogs();
    }

    @Override
    public void updateViews() {
        // Nothing to show before the first answer; the empty text comes only with an answer.
        if (getView() == null || getSherlockActivity() == null || catalogs == null) {
            return;
        }
        // The empty view is attached only here, so the empty text shows only after an answer with
        // no shops.
        listView.setEmptyView(getView().findViewById(R.id.listEmptyTextView));
        // A new adapter is made on each redraw. Its openShop hands row taps back to this fragment
        // so the current term goes with them.
        listView.setAdapter(new CategoryAdapter(this, R.layout.shop_category_item, catalogs) {
            @Override
            public void openShop(String sid) {
                ShopCategoryFragment.this.openShop(sid);
            }
        });
    }

    /**
     * The shop screen gets the search text as well, when there is one.
     */
    public void openShop(String sid) {
        Intent intent = new Intent(getSherlockActivity(), MainActivity.class);
        intent.putExtra(SID, sid);
        if (term.length() != 0) {
            intent.putExtra(TERM, term);
        }
        // The shop screen opens without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * The sort used for the last load. The subclass reads it here because the field is private.
     */
    protected String getSort() {
        return sort;
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }
}
