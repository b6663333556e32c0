/*
 * Base activity that wraps the subclass layout in a left overlay menu drawer listing six
 * fragments, and routes navigation among them. Choosing a drawer item clears the fragment back
 * stack and shows that fragment as the root of R.id.fragment_container. openFragment pushes detail
 * fragments on top, each with a unique numeric tag. getActiveFragment uses that tag to find the
 * top one again. The action-bar home button and the hardware Menu key toggle the drawer, except
 * that a pushed fragment receives options items itself. The activity also keeps a search text and
 * passes every change to registered listeners.
 */
package ru.alrafen.starlinestore.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.lid.android.commons.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.MenuAdapter;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.ui.fragments.AboutFragment;
import ru.alrafen.starlinestore.ui.fragments.CategoriesFragment;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;
import ru.alrafen.starlinestore.ui.fragments.FavoritesFragment;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;
import ru.alrafen.starlinestore.ui.fragments.OrderHistoryFragment;
import ru.alrafen.starlinestore.ui.fragments.SettingsFragment;
import ru.alrafen.starlinestore.ui.menu.Item;

public abstract class BaseActivity extends BaseFragmentActivity implements NetConstants, View.OnClickListener {
    /**
     * Static, so it is shared by every activity in the process. Only the first selectItem ever
     * made uses add, and every later one uses replace. It never becomes true again until the
     * process restarts.
     */
    private static boolean isStartApp = true;

    /**
     * Each activity of this type has menu fragments of its own, as a fragment can be in one
     * fragment manager only.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private FavoritesFragment favoritesFragment = new FavoritesFragment();
    private CategoriesFragment categoriesFragment = new CategoriesFragment();
    private OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
    private SettingsFragment settingsFragment = new SettingsFragment();
    private AboutFragment aboutFragment = new AboutFragment();
    /**
     * Static and only incremented, so tags "0", "1", "2" and onward stay unique across all
     * activities in the process.
     */
    private static long tagNumber = 0l;

    protected MenuAdapter mAdapter;
    protected ArrayList<Object> list;
    private MenuDrawer mDrawer;
    protected ListView mList;

    /**
     * Never null, because setSearchCategoryText turns null into "".
     */
    private String searchCategoryText = "";
    private List<SearchCategoryListener> searchCategoryListeners = new ArrayList<BaseActivity.SearchCategoryListener>();


    public String getSearchCategoryText() {
        return searchCategoryText;
    }

    /**
     * Each listener is called in registration order with the normalized text. Passing null stores
     * "" and sends "" to every listener.
     */
    public void setSearchCategoryText(String text) {
        searchCategoryText = text != null ? text : "";
        for (SearchCategoryListener listener : searchCategoryListeners) {
            listener.search(searchCategoryText);
        }

    }

    /**
     * Duplicates are checked with equals, so registering the same listener twice still gives one
     * call per change.
     */
    public void addSearchCategoryListener(SearchCategoryListener listener) {
        if (!searchCategoryListeners.contains(listener)) {
            searchCategoryListeners.add(listener);
        }
    }

    public void removeSearchCategoryListener(SearchCategoryListener listener) {
        if (searchCategoryListeners.contains(listener)) {
            searchCategoryListeners.remove(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {

            // создаем обертку для MenuDrawer в которой помещаем нашу активити
            mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 0);

            // The subclass layout is inflated here inside the drawer. Subclasses must therefore
            // call super.onCreate before looking up their views.
            mDrawer.setContentView(getContentView());


            mDrawer.setDropShadowColor(Color.BLUE);

            mList = new ListView(this);
            list = new ArrayList<Object>();

            // The order of these items fixes the positions selectItem receives: 0 home, 1
            // favorites, 2 categories, 3 order history, 4 settings, 5 about.
            list.add(new Item(getResources().getString(R.string.home), R.drawable.ic_home, homeFragment));
            list.add(new Item(getResources().getString(R.string.favorites), R.drawable.ic_star, favoritesFragment));
            list.add(new Item(getResources().getString(R.string.categories), R.drawable.ic_keypad, categoriesFragment));
            list.add(new Item(getResources().getString(R.string.order_history), R.drawable.ic_cart, orderHistoryFragment));
            list.add(new Item(getResources().getString(R.string.settings), R.drawable.ic_config, settingsFragment));
            list.add(new Item(getResources().getString(R.string.about), R.drawable.ic_info, aboutFragment));
            mAdapter = new MenuAdapter(getBaseContext(), list);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(mItemClickListener);

            mDrawer.setMenuView(mList);
            mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
            mDrawer.setSlideDrawable(R.drawable.ic_drawer);
            mDrawer.setDrawerIndicatorEnabled(true);
            mDrawer.setDropShadow(R.drawable.menu_drop_shadow);


            AppLog.setDebug(false);
        } catch (Exception e) {
            // Any exception during drawer setup finishes the activity. In that case mAdapter and
            // possibly mDrawer stay null, which is why selectItem and onBackPressed check for
            // null.
            finish();
        }


    }

    /**
     * Listener на включение обычного menu.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    };

    /**
     * Обработка событий на Item.
     *
     * @param position
     */
    public void selectItem(int position) {
        if (mAdapter != null) {
            mAdapter.setActivePosition(position);
            // The adapter is set again so the list redraws and shows the new active position.
            mList.setAdapter(mAdapter);
            DetailFragment fragment = ((Item) mAdapter.getItem(position)).mFragment;
            if (fragment != null) {
                mDrawer.setDrawerIndicatorEnabled(true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                try {
                    // Popping with a null name and the inclusive flag removes every entry pushed
                    // by openFragment, so the chosen menu fragment becomes the root. Exceptions
                    // are ignored, and the transaction below still runs.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                }
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (isStartApp) {
                        fragmentTransaction.add(R.id.fragment_container, fragment);
                        isStartApp = false;
                    } else fragmentTransaction.replace(R.id.fragment_container, fragment);
                    // Allowing state loss lets the commit go through even after the activity's
                    // state has been saved, instead of throwing.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }

                mDrawer.closeMenu();
            }
        }
    }

    public void openFragment(DetailFragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same string names both the fragment and its back-stack entry, which lets
            // getActiveFragment map the top entry back to its fragment.
            String tag = String.valueOf(tagNumber++);
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        DetailFragment fragment = getActiveFragment();
        // When the back stack is empty, which is the case right after selectItem, or when the top
        // fragment is a menu item, home toggles the drawer. Otherwise the pushed fragment handles
        // the item, and true is returned whatever it returns.
        if (fragment == null || isBasedMenuFragment(fragment)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (mDrawer.isMenuVisible()) {
                        mDrawer.closeMenu();
                    } else {
                        mDrawer.openMenu();
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        } else fragment.onOptionsItemSelected(item);
        return result;

    }

    protected abstract int getContentView();

    /**
     * Linear scan over the six menu items, comparing each item's fragment to the argument with
     * equals.
     */
    private boolean isBasedMenuFragment(DetailFragment fragment) {
        boolean result = false;
        for (Object object : list) {
            Item item = (Item) object;
            if (item.mFragment.equals(fragment)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when nothing has been pushed by openFragment. After two pushes tagged "3" and
     * "4", the count is 2, so the entry at index 1, named "4", gives the fragment.
     */
    public DetailFragment getActiveFragment() {
        String tag;

        DetailFragment result;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            result = null;
        } else {
            tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            result = (DetailFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The hardware Menu key toggles the drawer and consumes the event. All other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawer.isMenuVisible()) {
                mDrawer.closeMenu();
            } else {
                mDrawer.openMenu();
            }
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }


    /**
     * @return the mDrawer
     */
    public MenuDrawer getMenuDrawer() {
        return mDrawer;
    }

    @Override
    public void onBackPressed() {
        // mDrawer is null when onCreate failed before attaching the drawer. The indicator is
        // re-enabled before the default back handling pops an entry or closes the activity.
        if (mDrawer != null) {
            mDrawer.setDrawerIndicatorEnabled(true);
        }
        super.onBackPressed();
    }

    /**
     * Callback that receives the normalized search text each time setSearchCategoryText runs.
     */
    public interface SearchCategoryListener {
        void search(String text);
    }

}
