/*
 * Builds the home screen: a list of favorites and categories, plus a search field in the action
 * bar that can switch the same screen to search suggestions and results. onCreateView finds the
 * views and reads a first-run flag. onStart starts the categories and favorites tasks when the
 * shared model lacks their data, then calls updateViews, which builds the list only once both
 * responses exist. Query text moves the screen between three view states; after typing pauses, a
 * list of search types appears, and picking one either opens item search or runs a shop search.
 * Opening a shop records it in History and launches MainActivity with the shop id.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lid.android.commons.log.AppLog;

import igor.shutrov.LoadingView;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.AlrafenGridAdapter;
import ru.alrafen.starlinestore.adapters.SearchAdapter;
import ru.alrafen.starlinestore.adapters.SearchTypeAdapter;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.CategoriesReceiver;
import ru.alrafen.starlinestore.net.categories.CategoriesTask;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.net.popular.PopularResponse;
import ru.alrafen.starlinestore.net.search.SearchReceiver;
import ru.alrafen.starlinestore.net.search.SearchTask;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.History;
import ru.alrafen.starlinestore.ui.AlrafenActivity;
import ru.alrafen.starlinestore.ui.QuestionActivity;
import ru.alrafen.starlinestore.ui.SearchByItemActivity;

public class HomeFragment extends DetailFragment implements NetConstants {

    /**
     * Main list of favorites and categories; it is shown or hidden against the search list below
     * by visibility alone.
     */
    private ListView alrafenListView;
    /**
     * Shared by two modes: setupSearchType and startSearchTask each replace both its adapter and
     * its click listener.
     */
    private ListView alrafenSearchListView;
    private TextView minTextView;
    private LoadingView waitLoadingView;
    private AlrafenActivity activity;
    private ActionBar actionBar;
    private SearchAdapter searchAdapter;
    /**
     * Only set through setSearchResponse; open passes it to History along with the favorites.
     */
    private PopularResponse searchResponse;
    /**
     * Created in updateViews, so it stays null until both model responses are present, and open
     * ignores taps until then.
     */
    private History history;
    /**
     * Query text captured by the delayed runnable; both the item search and the shop search read
     * it.
     */
    private String term;

    private SearchView searchView;
    MenuItem searchItem;

    private SearchView.SearchAutoComplete searchText;

    /**
     * Debounce pair: any pending runnable is removed before a new one is posted, so only the last
     * pause in typing takes effect.
     */
    private Handler delayedHandler;
    private Runnable delayedRunnable;

    /**
     * Set only on first run; it drives the overlay in onStart and the pre-expanded search in
     * onCreateOptionsMenu, and tapping the overlay clears it.
     */
    private boolean isNeedShowTooltip = false;
    SharedPreferences prefs = null;

     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        alrafenListView = (ListView) view.findViewById(R.id.alrafenListView);
        // Before Jelly Bean the list's overscroll header, footer and glow are turned off.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
            alrafenListView.setOverscrollFooter(null);
            alrafenListView.setOverscrollHeader(null);
            alrafenListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        alrafenSearchListView = (ListView) view.findViewById(R.id.alrafenSearchListView);

        minTextView = (TextView) view.findViewById(R.id.minTextView);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        activity = (AlrafenActivity) getSherlockActivity();

        initActionBar();

        setHasOptionsMenu(true);

        // Preferences file named after the package. A missing firstrun key reads as true, and it
        // is written back as false at once with a synchronous commit, so the tooltip is flagged on
        // the first launch only.
        prefs = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(),Context.MODE_PRIVATE);
        if(prefs.getBoolean("firstrun",true)){
        	isNeedShowTooltip = true;
        	prefs.edit().putBoolean("firstrun", false).commit();
        }

        return view;
    }


    /**
     * Shows a full-screen translucent dialog with the overlay layout, but not while the activity
     * is finishing. Tapping the overlay both dismisses the dialog and clears the tooltip flag.
     */
    private void showOverLay(){
    	if(!activity.isFinishing()){
			final Dialog dialog = new Dialog(getSherlockActivity(),android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.overlay_view);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);
            layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					isNeedShowTooltip = false;
					dialog.dismiss();
				}
			});

            dialog.show();
		}
	}

    /**
     * The receiver is handed this fragment before the task runs, so the task result can reach the
     * fragment; the string resource is the loading message.
     */
    private void startCategoriesTask() {
        CategoriesReceiver receiver = new CategoriesReceiver(getActivity());
        receiver.setFragment(this);

        CategoriesTask categoriesTask = new CategoriesTask(getActivity(), receiver, R.string.loading);
        categoriesTask.execute();
    }

    /**
     * Same pattern as startCategoriesTask, for the favorites request.
     */
    private void startFavoriteTask() {
        FavoriteReceiver receiver = new FavoriteReceiver(getActivity());
        receiver.setFragment(this);

        FavoriteTask task = new FavoriteTask(getActivity(), receiver, R.string.loading);
        task.execute();
    }
    
    /**
     * Shows the search-type choice in the search list. Position 0 opens item search with the
     * current term; any other position starts the shop search.
     */
    private void setupSearchType(){
    	alrafenSearchListView.setVisibility(View.VISIBLE);
    	SearchTypeAdapter adapter = new SearchTypeAdapter(this,
                R.layout.alrafen_item);
        alrafenSearchListView.setAdapter(adapter);
        
        alrafenSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                	if(position == 0 ){
                		startShopSearchFragment();
                	}else{
                		startSearchTask();
                	}
                }
        	
        });
    }

    /**
     * Starts the spinner 200 px below the top and shows the search list with an empty adapter. It
     * then installs a results click listener before sending the search request for the current
     * term.
     */
    private void startSearchTask() {
        waitLoadingView.startLoadingAnimation();
        waitLoadingView.setPadding(0, 200, 0, 0);

        alrafenSearchListView.setVisibility(View.VISIBLE);

        searchAdapter = new SearchAdapter(this,
                R.layout.alrafen_item, null);
        alrafenSearchListView.setAdapter(searchAdapter);

        alrafenSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The last row is the question entry: with 5 rows, position 4 opens
                // QuestionActivity, and positions 0–3 open the shop with that catalog's sid.
                if (position == (alrafenSearchListView.getCount() - 1)) {
                    startQuestionActivity();
                } else {
                    Catalog catalog = (Catalog) searchAdapter.getItem(position);
                    // Rows without a Catalog item are ignored.
                    if (catalog != null) {
                        open(catalog.getSid());
                    }
                }
            }
        });
        
        
        SearchReceiver receiver = new SearchReceiver(getActivity());
        receiver.setFragment(this);

        SearchTask searchTask = new SearchTask(getActivity(), receiver, R.string.loading, term);
        searchTask.execute();

    }



    /**
     * On first run the overlay is shown and the keyboard hidden before any data is loaded.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(isNeedShowTooltip) {
        	showOverLay();
        	activity.hideKeyboard();
        }

        // Categories are fetched only when the model has none. Favorites are also fetched again
        // when FavoriteTask reports resend commands still pending.
        if (AlrafenModel.getInstance().getCategoriesResponse() == null) {
            startCategoriesTask();
        }

        if (AlrafenModel.getInstance().getFavoriteResponse() == null ||
                FavoriteTask.getResendCommandCount(getSherlockActivity()) > 0) {
            startFavoriteTask();
        }

        // The spinner keeps running until updateViews finds both responses and stops it.
        waitLoadingView.startLoadingAnimation();

        updateViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search view needs the action bar's themed context; without one, no search item is
        // added.
        if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null && getSherlockActivity().getSupportActionBar().getThemedContext() != null) {

            searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
            // The hint is coloured by an HTML font tag, because the hint is set as styled text.
            searchView.setQueryHint(Html.fromHtml("<font color = #9ED8EC>" + getResources().getString(R.string.search_or_url) + "</font>"));

            // Looks up the search view's inner text field by its library id to set its size in
            // pixels and white text.
            searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_size));
            searchText.setTextColor(Color.WHITE);


            // Ordered at 1 and always shown, with a collapsible action view so it can expand over
            // the bar.
            searchItem = menu.add(Menu.NONE, Menu.NONE, 1, R.string.search_short);
            searchItem.setActionView(searchView)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                // Collapsing restores the same state as an empty query: main list visible, search
                // list and hint hidden, spinner stopped.
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    alrafenListView.setVisibility(View.VISIBLE);
                    alrafenSearchListView.setVisibility(View.GONE);
                    minTextView.setVisibility(View.GONE);
                    waitLoadingView.stopLoadingAnimation();
                    return true;
                }
            });


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                	

                    // Three states by length. Empty shows the main list. One or two characters,
                    // for example "ab", show only the minimum-length hint. Three or more, for
                    // example "abc", hide everything and schedule the search-type list.
                    if (newText.length() == 0) {
                        alrafenListView.setVisibility(View.VISIBLE);
                        alrafenSearchListView.setVisibility(View.GONE);
                        minTextView.setVisibility(View.GONE);
                        waitLoadingView.stopLoadingAnimation();

                    } else if (newText.length() < 3) {
                        alrafenListView.setVisibility(View.GONE);
                        alrafenSearchListView.setVisibility(View.GONE);
                        minTextView.setVisibility(View.VISIBLE);
                        waitLoadingView.stopLoadingAnimation();
                    } else {
                        alrafenListView.setVisibility(View.GONE);
                        alrafenSearchListView.setVisibility(View.GONE);
                        minTextView.setVisibility(View.GONE);

                        // Wait until typing pauses before showing the search options
                        if(delayedHandler != null){
                        	delayedHandler.removeCallbacks(delayedRunnable);
                        }
                        
                        // A fresh handler on the UI thread each time; the runnable captures this
                        // call's text.
                        delayedHandler = new Handler();
                        delayedRunnable = new Runnable() {
							
							public void run() {
								term = newText.toString();
								// The text may have shrunk or the search closed meanwhile
								if(searchView.getQuery().length()>2){
									setupSearchType();
								}
								
							}
						};
						delayedHandler.postDelayed(delayedRunnable, 500);
						
                    }
                    // Returning false leaves the SearchView's own handling in place.
                    return false;
                }

                public boolean onQueryTextSubmit(String query) {
                	// Submitting only hides the soft keyboard; the list changes come from the text
                	// listener.
                	InputMethodManager imm = (InputMethodManager)getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 2000);



                    return false;
                }


            });

            // On first run the search is expanded with an empty query and focus cleared, so it
            // sits open under the overlay.
            if(isNeedShowTooltip) {
            	searchItem.expandActionView();
            	searchView.setQuery("", false);
            	searchView.clearFocus();
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Replaces the empty results adapter with the response's catalogs. The click listener from
     * startSearchTask stays, so its last-row rule still applies.
     */
    public void updateSearch(PopularResponse response) {
        waitLoadingView.stopLoadingAnimation();
        alrafenSearchListView.setVisibility(View.VISIBLE);
        searchAdapter = new SearchAdapter(this,
                R.layout.alrafen_item, response.getCatalogs());
        alrafenSearchListView.setAdapter(searchAdapter);
    }

    private void startQuestionActivity() {
        AppLog.d("alrafen", "startQuestionActivity");
        Intent intent = new Intent(getActivity(), QuestionActivity.class);
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }


    /**
     * Does nothing until updateViews has created History. The sid is saved together with the
     * current favorites and search response before MainActivity opens.
     */
    public void open(String sid) {
        if (history != null) {
            history.saveToHistory(sid, AlrafenModel.getInstance().getFavoriteResponse(), getSearchResponse());
            // String concatenation: a null sid becomes the text "null".
            startMainActivity(sid + "");
        }
    }

    @Override
    public void updateViews() {
        // Returns early until both responses are in the model and the fragment still has a view
        // and an activity, so calls made before the tasks finish have no effect.
        if (AlrafenModel.getInstance().getCategoriesResponse() == null ||
                AlrafenModel.getInstance().getFavoriteResponse() == null ||
                getView() == null ||
                getSherlockActivity() == null) {
            return;
        }

        waitLoadingView.stopLoadingAnimation();

        // History is recreated and reloaded from storage on every refresh.
        history = new History(getActivity());
        history.loadHistoryList();

        Catalog[] favorites = null;
        if (AlrafenModel.getInstance().getFavoriteResponse() == null) {
            favorites = null;
        } else {
            favorites = AlrafenModel.getInstance().getFavoriteResponse().getFavorites();
        }

        // The adapter receives the list's current width and the grid item size in pixels, and it
        // routes taps back to this fragment through the overrides below.
        final AlrafenGridAdapter alrafenAdapter = new AlrafenGridAdapter(
                this,
                R.layout.alrafen_grid_item,
                R.layout.alrafen_section_item,
                favorites, AlrafenModel.getInstance().getCategoriesResponse(),
                alrafenListView.getWidth(),
                getResources().getDimensionPixelSize(R.dimen.grid_item_size))
        {

            // Drawer position used by both the "more history" and the "more favorites" actions.
            private final int FAVORITES_INDEX = 1;

            @Override
            public void openMoreHistory() {
                AlrafenActivity activity = (AlrafenActivity) HomeFragment.this.getSherlockActivity();
                activity.selectItem(FAVORITES_INDEX);
            }

            @Override
            public void openMoreFavorites() {
                AlrafenActivity activity = (AlrafenActivity) HomeFragment.this.getSherlockActivity();
                activity.selectItem(FAVORITES_INDEX);
            }

            @Override
            public void openCategory(Category category) {
            	// A category with children opens the subcategory screen; a category with none
            	// opens the category screen.
            	if(category.getChildren().size() != 0){
            		HomeFragment.this.openSubCategories(category);
            	} else
            		HomeFragment.this.openCategory(category);
              
            }

            @Override
            public void openShop(String sid) {
                HomeFragment.this.open(sid);
            }
            
        };


        alrafenListView.setAdapter(alrafenAdapter);

        // With no favorites, the spinner is moved below the list content after the next layout.
        if (favorites == null || favorites.length == 0) {
            alrafenListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            	@SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
				public void onGlobalLayout() {

                	// The listener removes itself through the API-level-specific method, so it
                	// runs only once.
                	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                		alrafenListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	} else {
                		alrafenListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                	}
                	
                    // Only when the adapter's last item is on screen are the child heights summed;
                    // heights of 100, 120 and 80 give a top padding of 340.
                    if (alrafenListView.getLastVisiblePosition() == alrafenAdapter.getCount() - 1) {
                        int height = 0;
                        for (int i = 0; i < alrafenListView.getChildCount(); i++) {
                            height += alrafenListView.getChildAt(i).getHeight();
                        }

                        waitLoadingView.setPadding(0, height + 40, 0, 0);
                    }
                }
            });
        }
    }
    
    /**
     * Opens item search with the term captured by the debounce runnable.
     */
    public void startShopSearchFragment(){
    	startSearchByItemActivity(term);
    }
    
    /**
     * Both category openers set the category on a new fragment and hand it to AlrafenActivity to
     * display.
     */
    public void openCategory(Category category){
    	CategoryFragment categoryFragment = new CategoryFragment();
    	categoryFragment.setCategory(category);
    	
    	activity.openFragment(categoryFragment);
    }
    
    public void openSubCategories(Category category){
    	SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
    	subCategoryFragment.setCategory(category);
    	
    	activity.openFragment(subCategoryFragment);
    }

    /**
     * Hides the keyboard first, then starts MainActivity with the shop id under the SID extra and
     * no transition animation.
     */
    public void startMainActivity(String sid) {
    	
    	hideKeyboard();
    	
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("SID", sid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }
    
    /**
     * Passes the query as PARAM_TERM, with the same keyboard and animation handling as
     * startMainActivity.
     */
    public void startSearchByItemActivity(String term){
    	hideKeyboard();
    	
    	Intent intent = new Intent(getActivity(), SearchByItemActivity.class);
    	intent.putExtra("PARAM_TERM", term);
    	
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    }

    public PopularResponse getSearchResponse() {
        return searchResponse;
    }

    public void setSearchResponse(PopularResponse searchResponse) {
        this.searchResponse = searchResponse;
    }
    
    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public void hideKeyboard(){
    	InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	if(getActivity().getCurrentFocus() != null){
    		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }

    /**
     * Replaces the title with a custom bar layout, background and logo. It runs from onCreateView,
     * so the activity must already have a support action bar.
     */
    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.alrafen_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue_alrafen_bar));
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}
}
