/*
 * Shows the category list kept in the shared AlrafenModel singleton, not in a field of its own.
 * onStart starts a CategoriesTask only when the model holds no response; the task's receiver is
 * given this fragment through setFragment. updateViews then runs on every start, rebuilding the
 * adapter from whatever the model holds. Each row's tap picks a screen by whether the category has
 * children, and opens it through the hosting AlrafenActivity.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import igor.shutrov.LoadingView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.CategoriesAdapter;
import ru.alrafen.starlinestore.net.categories.CategoriesReceiver;
import ru.alrafen.starlinestore.net.categories.CategoriesTask;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

/**
 * Lists categories held in the shared AlrafenModel. A tap opens either the subcategory list or the
 * category screen.
 */
public class CategoriesFragment extends DetailFragment {

    private ListView categoriesListView;

    private LinearLayout emptyLayout;

    private ActionBar actionBar;

    private LoadingView waitLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);

        categoriesListView = (ListView) view.findViewById(R.id.categoriesListView);
        // Below API 16 the overscroll header and footer drawables are removed and overscroll is
        // turned off; on API 16 and later the defaults are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            categoriesListView.setOverscrollFooter(null);
            categoriesListView.setOverscrollHeader(null);
            categoriesListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);
        // The italic Roboto font is loaded from assets on every view creation and applied to the
        // empty-list message.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Italic.ttf");
        TextView textView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        textView.setTypeface(tf);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        initActionBar();

        return view;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.categories);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the needShowRepeat flag inherited from DetailFragment on each start.
        needShowRepeat = false;
        // The model is shared, so categories loaded earlier, even by another screen, are reused
        // without a new request.
        if (AlrafenModel.getInstance().getCategoriesResponse() == null) {
            startCategoriesTask();
        }
        // Runs whether or not a fetch was started; while the model is still null the adapter is
        // built from null and the empty layout stays hidden.
        updateViews();
    }

    private void startCategoriesTask() {
        CategoriesReceiver receiver = new CategoriesReceiver(getActivity());
        receiver.setFragment(this);
        CategoriesTask categoriesTask = new CategoriesTask(getActivity(), receiver, R.string.loading);
        categoriesTask.execute();
        // Started after execute; updateViews stops this animation.
        waitLoadingView.startLoadingAnimation();
    }

    @Override
    public void updateViews() {
        // Returns early when the fragment is detached, since the adapter and menu calls below need
        // a live activity.
        if (getSherlockActivity() == null) {
            return;
        }

        waitLoadingView.stopLoadingAnimation();
        // Shown only for a loaded but empty response: null (not loaded yet) gives GONE, a size of
        // 0 gives VISIBLE, any other size gives GONE.
        emptyLayout.setVisibility(AlrafenModel.getInstance().getCategoriesResponse() != null && AlrafenModel
                .getInstance().getCategoriesResponse().size() == 0 ? View.VISIBLE : View.GONE);

        // A new adapter is made on every call. getWidth returns 0 until the list has been laid
        // out, so an early call passes a width of 0.
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getSherlockActivity(),
                R.layout.alrafen_grid_item, AlrafenModel.getInstance().getCategoriesResponse(),
                categoriesListView.getWidth()) {
            @Override
            public void openCategory(Category category) {
                // A category with one or more children opens the subcategory list; with none it
                // opens the category screen. getChildren must not return null.
                if (category.getChildren().size() != 0) {
                    openSubCategories(category);
                } else {
                    open(category);
                }
            }
        };
        categoriesListView.setAdapter(categoriesAdapter);
    }

    public void open(Category category) {
        // The category is set before the fragment is shown, because CategoryFragment reads it when
        // building its tabs and title.
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setCategory(category);
        ((AlrafenActivity) getSherlockActivity()).openFragment(categoryFragment);
    }

    public void openSubCategories(Category category) {
        // The category is handed over before the fragment is opened through the host activity.
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        subCategoryFragment.setCategory(category);
        ((AlrafenActivity) getSherlockActivity()).openFragment(subCategoryFragment);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }
}
