/*
 * Shows a category's children in a list with a grid-item layout, rebuilt by updateViews every time
 * the fragment starts. Tapping a child asks the host, which must be a BaseFragmentActivity, to
 * open either a deeper SubCategoryFragment or a CategoryFragment. onCreateView also titles the
 * action bar with the category and, under a BaseActivity, turns off the drawer indicator.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.CategoriesAdapter;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.ui.BaseActivity;
import ru.alrafen.starlinestore.ui.BaseFragmentActivity;

/**
 * The children of one category as a grid. A child with children opens another subcategory list;
 * a leaf opens the category screen.
 */
public class SubCategoryFragment extends DetailFragment {

    private ListView categoriesListView;

    private ActionBar actionBar;

    /**
     * Must be set before the view is created; a fragment the system makes anew takes it back from
     * its saved state.
     */
    private Category category;

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh fragment savedInstanceState is null, and the value given by setCategory
        // stays.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment finds its category in onCreate, before onCreateView
        // reads it.
        outState.putSerializable("category", category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, home taps would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);
        categoriesListView = (ListView) view.findViewById(R.id.categoriesListView);
        // The children are known already: no empty view and no loading.
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);

        initActionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    @Override
    public void updateViews() {
        // Before the view exists or after detaching there is nothing to fill.
        if (getView() == null || getSherlockActivity() == null) {
            return;
        }
        categoriesListView.setAdapter(new CategoriesAdapter(getSherlockActivity(),
                R.layout.alrafen_grid_item, category.getChildren(), categoriesListView.getWidth()) {
            @Override
            public void openCategory(Category category) {
                // A child with children goes one level deeper. Either new fragment gets its
                // category before it is opened, since its view needs it. getChildren() must not be
                // null.
                if (category.getChildren().size() != 0) {
                    SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                    subCategoryFragment.setCategory(category);
                    ((BaseFragmentActivity) getSherlockActivity()).openFragment(subCategoryFragment);
                } else {
                    CategoryFragment categoryFragment = new CategoryFragment();
                    categoryFragment.setCategory(category);
                    ((BaseFragmentActivity) getSherlockActivity()).openFragment(categoryFragment);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like back and pops this fragment when the host put it on the back
                // stack.
                getSherlockActivity().onBackPressed();
                result = true;
                break;
        }
        // Other items return false, so other handlers still see them.
        return result;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        // The drawer indicator is turned off so the home icon acts as up rather than opening the
        // menu.
        if (getSherlockActivity() instanceof BaseActivity) {
            ((BaseActivity) getSherlockActivity()).getMenuDrawer().setDrawerIndicatorEnabled(false);
        }
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }
}
