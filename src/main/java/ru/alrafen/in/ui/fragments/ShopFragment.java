/*
 * Home screen of a shop. It first makes sure the activity holds the shop response. onShopLoaded
 * then selects the home tab, requests the action-bar logo, draws the root catalogs through the
 * parent's drawCatalogs, and follows the start extras. onStart either starts a ShopTask whose
 * receiver calls onShopLoaded after its own success handling, or calls onShopLoaded at once when
 * the response is already there. The search field's search action and the search icon both store
 * the trimmed term on the activity and open the items list.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import ru.alrafen.in.net.shop.ShopBackgroundReceiver;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.net.shop.ShopTask;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;

/**
 * The shop home: loads the shop (and its logo for the action bar), shows a search field and the
 * root catalogs. On the first load it follows the notification or search the activity was
 * started with.
 */
public class ShopFragment extends CatalogFragment {

    private EditText searchEditText;
    /**
     * Set by the first call of followStartExtras, so later loads on this instance do not open the
     * news, consultant or search again.
     */
    private boolean startExtrasDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the catalog path takes only an id: the shop's sid stands for its root
        setItemId(activity.getSid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop, null);
        findViews(view);
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Claims only the search action; other editor actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The response is kept on the activity, so a return to this screen draws from it without a
        // new request.
        if (activity.getShopResponse() == null) {
            startTask(true, new ShopBackgroundReceiver<ShopResponse>(activity) {
                @Override
                public void onSuccess(ShopResponse result) {
                    super.onSuccess(result);
                    // onShopLoaded reads the response from the activity, not from result, so
                    // super.onSuccess has to run first.
                    onShopLoaded();
                }
            });
        } else {
            onShopLoaded();
        }
    }

    @Override
    protected void updateActionBar() {
        activity.updateActionBar(false, false, true, true, false, false, false, false);
    }

    /**
     * Loads the shop of the activity's sid. Runs also while this fragment is detached (tab
     * presses, screen on), so it uses only the activity kept from onCreate.
     */
    public void startTask(boolean showLoading, ShopBackgroundReceiver receiver) {
        // With showLoading false the task gets 0 in place of the loading string.
        ShopTask shopTask = new ShopTask(activity, receiver, showLoading ? R.string.loading : 0, activity.getSid());
        shopTask.execute();
    }

    private void onShopLoaded() {
        // The task can finish after the fragment has been detached; stopping here keeps it from
        // touching views that are gone.
        if (!isAdded()) {
            return;
        }
        // the tab colours and the catalog arrows need the shop
        activity.setSelectedTab(MainActivity.TAB_HOME);
        // the logo of the action bar; once downloaded, updateMiniLogo shows it
        String logo = activity.getShopResponse().getInfo().getLogotype_thumbnail();
        // A missing or empty thumbnail skips the download, but updateMiniLogo still runs.
        if (logo != null && !logo.isEmpty()) {
            loadImage(LOGO, logo, (AlrafenImageView) activity.findViewById(R.id.iv_logo), false);
        }
        activity.updateMiniLogo();
        drawCatalogs();
        followStartExtras();
    }

    /**
     * Once per activity: the news or consultant of a notification, or the search term.
     */
    private void followStartExtras() {
        if (startExtrasDone) {
            return;
        }
        startExtrasDone = true;
        // The order of the checks sets priority: a news id wins over the consultant flag, and the
        // flag wins over a stored search term.
        if (activity.getNewsId() != null) {
            activity.showNewsFragment(activity.getNewsId(), false);
        } else if (activity.isConsultant) {
            activity.showConsultantFragment();
        } else if (activity.getTerm() != null) {
            // The same call that search() makes, with the term already stored on the activity.
            activity.showItemsFragment("", "" + ITEMS_LIMIT);
        }
    }

    private void search() {
        // Blank or whitespace-only input does nothing, and the keyboard stays open.
        String term = searchEditText.getText().toString().trim();
        if (!term.isEmpty()) {
            activity.hideKeyboard();
            activity.setTerm(term);
            activity.showItemsFragment("", "" + ITEMS_LIMIT);
        }
    }
}
