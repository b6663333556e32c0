/*
 * Shows one category as two tabs, delivery and pickup, each a ShopCategoryFragment given the same
 * category and a mode of 0 or 1 in its arguments. The category comes from setCategory or, after
 * recreation, from the saved state restored in onCreate, which runs before onCreateView. The
 * options menu holds a search field that forwards each query change to the hosting BaseActivity
 * and clears it on collapse, plus a filter button that opens ShopFilterFragment with the current
 * tab index. The home button acts as back.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.ui.BaseActivity;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class CategoryFragment extends DetailFragment {

    private FragmentTabHost tabHost;

    private ActionBar actionBar;

    private Category category;

    /**
     * The host activity, cast once in onCreateView; the search listeners send their text through
     * it.
     */
    private BaseActivity activity;

    private SearchView searchView;

    private Handler delayedHandler;

    private Runnable delayedRunnable;

    /**
     * Must be set before the view is created; a fragment the system makes anew takes it back from
     * its saved state. The default tab and the action bar title read the category without a null
     * check.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.category_activity, container, false);
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must come before addTab; using the child fragment manager nests the tab fragments
        // inside this fragment.
        tabHost.setup(getSherlockActivity(), getChildFragmentManager(), R.id.realtabcontent);
        activity = (BaseActivity) getSherlockActivity();

        Typeface tf = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fonts/Roboto-Bold.ttf");

        View tabIndicator = getSherlockActivity().getLayoutInflater()
                .inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView t = (TextView) tabIndicator.findViewById(android.R.id.title);
        // Each tab title is the text AlrafenUtils.getResourceStringByName returns for the
        // category's delivery name (the pickup name for the second tab); without a category the
        // title is left unset.
        if (t != null && category != null) {
            t.setText(AlrafenUtils.getResourceStringByName(getSherlockActivity(), category.getDelivery_name()));
            t.setTypeface(tf);
        }
        View tabIndicator2 = getSherlockActivity().getLayoutInflater()
                .inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView t2 = (TextView) tabIndicator2.findViewById(android.R.id.title);
        if (t2 != null && category != null) {
            t2.setText(AlrafenUtils.getResourceStringByName(getSherlockActivity(), category.getPickup_name()));
            t2.setTypeface(tf);
        }

        Bundle bundle = new Bundle();
        // Mode 0 marks the delivery tab and 1 the pickup tab; each tab gets its own Bundle because
        // each keeps its own arguments.
        bundle.putInt("mode", 0);
        bundle.putSerializable("category", category);

        tabHost.addTab(tabHost.newTabSpec("delivery").setIndicator(tabIndicator), ShopCategoryFragment.class, bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("mode", 1);
        bundle2.putSerializable("category", category);

        tabHost.addTab(tabHost.newTabSpec("pickup").setIndicator(tabIndicator2), ShopCategoryFragment.class, bundle2);

        // A default_shipping_type of 0 opens on delivery; any other value, e.g. 1 or 2, opens on
        // pickup.
        if (category.getDefault_shipping_type() == 0) {
            tabHost.setCurrentTabByTag("delivery");
        } else {
            tabHost.setCurrentTabByTag("pickup");
        }
        initActionBar();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is built without setCategory, so the category is taken back from
        // the saved state before onCreateView needs it.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Category must be Serializable to be stored here; onCreate reads it back under the same
        // key.
        outState.putSerializable("category", category);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_category_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // The hint colour comes from an inline HTML font tag parsed by Html.fromHtml.
        searchView.setQueryHint(Html.fromHtml("<font color = #9ED8EC>"
                + getResources().getString(R.string.search_by_item) + "</font>"));

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search box clears the search text on the activity; returning
                    // true lets the collapse go ahead.
                    activity.setSearchCategoryText("");
                    return true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke pushes the full query to the activity; returning false
                    // leaves the default handling in place.
                    activity.setSearchCategoryText(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // On submit only the soft keyboard is hidden; the query itself was already
                    // sent by onQueryTextChange.
                    InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                    return false;
                }
            });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item reports the event as handled; the filter item opens its screen but
        // returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                result = true;
                break;
            case R.id.filter_button:
                startFilterActivity();
                break;
        }
        return result;
    }

    private void startFilterActivity() {
        ShopFilterFragment shopFilterFragment = new ShopFilterFragment();
        // The current tab index follows addTab order, 0 for delivery and 1 for pickup, matching
        // the mode values given to the tabs.
        shopFilterFragment.setType(tabHost.getCurrentTab());
        ((AlrafenActivity) getSherlockActivity()).openFragment(shopFilterFragment);
    }


    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        // With the drawer indicator disabled, the home icon triggers android.R.id.home, which
        // onOptionsItemSelected maps to back.
        actionBar.setHomeButtonEnabled(true);
        ((AlrafenActivity) getSherlockActivity()).getMenuDrawer().setDrawerIndicatorEnabled(false);
        // Reads the category without a null check, so a category must be set or restored by now.
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }
}
