/*
 * Lists a catalog's items, or runs a text search when the activity's item id is empty, and pages
 * through the results. onStart sends a first request only while needRequest is set. The items live
 * in the activity's items response, so a restarted fragment redraws without asking again. Every
 * request passes through startItemsTask or startSearchItemsTask, which share the loading flag so
 * that only one runs at a time. ItemsReceiver hands each result to setItemsResponse, which
 * replaces or extends the activity's response and redraws, building a new list or tile adapter
 * over the same items.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.alrafen.in.adapters.Items2TileAdapter;
import ru.alrafen.in.adapters.ItemsAdapter;
import ru.alrafen.in.adapters.ItemsBaseAdapter;
import ru.alrafen.in.net.items.ItemsReceiver;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.items.ItemsTask;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * Items of a catalog, or search results when the activity's item id is "", as a list or as
 * tiles. The adapters ask for the next page when they draw their loader row.
 */
public class ItemsFragment extends BaseFragment {

    /**
     * Set through setNeedRequest and cleared by the first onStart that sends the request.
     */
    private boolean needRequest = true;
    /**
     * The offset sent for further pages. It is held as a string and changed only through
     * setOffset, never by the requests here.
     */
    private String offset = "0";
    /**
     * The current search term. It outlives the view, and clearSearchField empties it.
     */
    private String term = "";
    /**
     * In tile mode, taps are handled by the tile adapter's openItem instead of the list click
     * listener.
     */
    private boolean tiles = false;
    // a page is on its way; the loader row is drawn more than once
    private boolean loading = false;

    private ListView itemsListView;
    private TextView emptyTextView;
    private EditText searchEditText;
    private TextView listTextView;
    private TextView tilesTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items, null);
        itemsListView = (ListView) view.findViewById(R.id.lv_items);
        emptyTextView = (TextView) view.findViewById(R.id.tv_empty);
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        listTextView = (TextView) view.findViewById(R.id.tv_list);
        tilesTextView = (TextView) view.findViewById(R.id.tv_tiles);
        setOnClickListener(view);
        return view;
    }

    private void setOnClickListener(View view) {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
        listTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTiles(false);
            }
        });
        tilesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTiles(true);
            }
        });
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In tile mode a row does not map to one item position, so only list mode opens an
                // item here; rows whose adapter id is negative are ignored.
                if (!tiles && id >= 0) {
                    openBuyFragment(position, id);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, !isSearch(), false, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_items);
        // The search bar is shown only in search mode.
        getView().findViewById(R.id.ll_search).setVisibility(isSearch() ? View.VISIBLE : View.GONE);
        // a term the activity was given (TERM extra, shop search field) is taken once
        if (isSearch() && activity.getTerm() != null) {
            term = activity.getTerm();
            activity.setTerm(null);
        }
        searchEditText.setText(term);
        // When needRequest is false, the activity's current items response is reused as it is.
        if (needRequest) {
            needRequest = false;
            // A flag left over from a request before this start is cleared, so the new list is not
            // blocked.
            loading = false;
            // The old response is dropped first, so until the reply arrives updateViews shows an
            // empty list with no empty text.
            activity.setItemsResponse(null);
            if (isSearch()) {
                // In search mode with no term, nothing is requested and the list stays blank.
                if (!term.isEmpty()) {
                    startSearchItemsTask(term, getSortColumn(), getSortOrder(), true);
                }
            } else {
                startItemsTask(activity.getItemId(), "0", getLimit(), getSortColumn(), getSortOrder(), true,
                        activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
            }
        }
        updateViews();
    }

    private boolean isSearch() {
        // Only an empty item id marks search mode; a null id does not.
        return "".equals(activity.getItemId());
    }

    private String getLimit() {
        // The page size comes from the "limit" argument as a string, for example "" + ITEMS_LIMIT
        // from the catalog list, so the arguments must be set.
        return getArguments().getString("limit");
    }

    private void search() {
        term = searchEditText.getText().toString().trim();
        if (!term.isEmpty()) {
            activity.hideKeyboard();
            // A new search clears loading, so it is sent even while a page of the old results is
            // still on its way.
            loading = false;
            startSearchItemsTask(term, getSortColumn(), getSortOrder(), true);
        }
    }

    private void setTiles(boolean tiles) {
        this.tiles = tiles;
        updateViews();
    }

    /**
     * Sort codes of the preferences: 0 name asc, 1 price asc, 2 name desc, 3 price desc, 10 none.
     */
    private String getSortColumn() {
        // For example, code 3 gives "price" here and "desc" from getSortOrder; every code other
        // than 0, 2 and 10 maps to price.
        int sort = activity.getPreferences().getSort();
        if (sort == 10) {
            return null;
        }
        return (sort == 0 || sort == 2) ? "name" : "price";
    }

    private String getSortOrder() {
        int sort = activity.getPreferences().getSort();
        if (sort == 10) {
            return null;
        }
        // Codes 0 and 1 are ascending, and every other code except 10 gives "desc".
        return (sort == 0 || sort == 1) ? "asc" : "desc";
    }

    /**
     * isNew: a new list from offset 0 with the loading dialog; otherwise one more page.
     */
    public void startItemsTask(String catalogId, String offset, String limit, String sortColumn, String sortOrder, boolean isNew,
                               Float priceStart, Float priceEnd, HashMap<String, HashMap<String, Boolean>> params) {
        // A call made while a request is loading is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // Further pages pass 0 instead of R.string.loading as the task's text resource.
        ItemsTask itemsTask = new ItemsTask(activity, new ItemsReceiver(activity, this, isNew), isNew ? R.string.loading : 0, ITEMS_PATH);
        itemsTask.setParam("sid", activity.getSid());
        itemsTask.setParam("id", catalogId);
        // A new list always starts at "0", whatever offset holds.
        itemsTask.setParam("offset", isNew ? "0" : offset);
        itemsTask.setParam("limit", limit);
        itemsTask.setParam("sort_column", sortColumn);
        itemsTask.setParam("sort_order", sortOrder);
        // Missing price bounds are sent as null params.
        itemsTask.setParam("price_start", priceStart == null ? null : priceStart.toString());
        itemsTask.setParam("price_end", priceEnd == null ? null : priceEnd.toString());
        itemsTask.setParam("params", getParamsJson(params));
        itemsTask.execute();
    }

    public void startSearchItemsTask(String term, String sortColumn, String sortOrder, boolean isNew) {
        // A search never runs without a term, and a rejected call leaves loading unchanged.
        if (loading || term == null || term.isEmpty()) {
            return;
        }
        loading = true;
        ItemsTask itemsTask = new ItemsTask(activity, new ItemsReceiver(activity, this, isNew), isNew ? R.string.loading : 0, SEARCH_ITEMS_PATH);
        itemsTask.setParam("sid", activity.getSid());
        itemsTask.setParam("term", term);
        itemsTask.setParam("offset", isNew ? "0" : offset);
        // Search always takes its page size from the arguments, whereas startItemsTask receives it
        // as a parameter.
        itemsTask.setParam("limit", getLimit());
        itemsTask.setParam("sort_column", sortColumn);
        itemsTask.setParam("sort_order", sortOrder);
        itemsTask.execute();
    }

    /**
     * The chosen values of each param filter, e.g. {"7":["red","green"]}; null without filters.
     */
    private String getParamsJson(HashMap<String, HashMap<String, Boolean>> params) {
        if (params == null) {
            return null;
        }
        // Every param key is kept even when none of its values is chosen; for example,
        // {"7":{"red":true,"blue":false},"9":{"big":false}} gives {"7":["red"],"9":[]}.
        Map<String, List<String>> selected = new HashMap<String, List<String>>();
        for (Map.Entry<String, HashMap<String, Boolean>> param : params.entrySet()) {
            List<String> values = new ArrayList<String>();
            for (Map.Entry<String, Boolean> value : param.getValue().entrySet()) {
                // Only values mapped to true are listed.
                if (value.getValue()) {
                    values.add(value.getKey());
                }
            }
            selected.put(param.getKey(), values);
        }
        return new Gson().toJson(selected);
    }

    /**
     * A new list replaces the activity's items, a page is appended to them. A null response
     * (failure) ends the paging, so the loader row goes away.
     */
    public void setItemsResponse(ItemsResponse response, boolean isNew) {
        // The flag is cleared first, whatever the result, so the next page or a new search can be
        // requested.
        loading = false;
        ItemsResponse current = activity.getItemsResponse();
        // A response without items gets an empty array, so the length checks below and in
        // updateViews can read it.
        if (response != null && response.getItems() == null) {
            response.setItems(new ItemsResponse.Item[0]);
        }
        // With no current response, even a page is taken as the whole list. A failed new request
        // leaves the activity's response as it was.
        if (isNew || current == null) {
            if (response != null) {
                activity.setItemsResponse(response);
            }
        } else if (response == null || response.getItems().length == 0) {
            // Setting both totals to the count held marks the list as complete; for example, with
            // 40 items held, an empty page sets total and total_merge to 40.
            current.setTotal(current.getItems().length);
            current.setTotal_merge(current.getItems().length);
        } else {
            // Appends in order: 20 items held plus 20 new gives a 40-item array, and both totals
            // come from the new page.
            ItemsResponse.Item[] items = new ItemsResponse.Item[current.getItems().length + response.getItems().length];
            System.arraycopy(current.getItems(), 0, items, 0, current.getItems().length);
            System.arraycopy(response.getItems(), 0, items, current.getItems().length, response.getItems().length);
            current.setItems(items);
            current.setTotal(response.getTotal());
            current.setTotal_merge(response.getTotal_merge());
        }
        updateViews();
    }

    public void updateViews() {
        if (getView() == null) {
            return;
        }
        listTextView.setSelected(!tiles);
        tilesTextView.setSelected(tiles);
        ItemsResponse response = activity.getItemsResponse();
        // A null response hides the empty text because no reply is held yet, while an empty result
        // shows it.
        if (response == null || response.getItems() == null || response.getItems().length == 0) {
            itemsListView.setAdapter(null);
            emptyTextView.setVisibility(response == null ? View.GONE : View.VISIBLE);
            return;
        }
        emptyTextView.setVisibility(View.GONE);
        // a new adapter takes the new total; the list keeps its place
        int position = itemsListView.getFirstVisiblePosition();
        ItemsBaseAdapter adapter;
        if (tiles) {
            adapter = new Items2TileAdapter(activity, R.layout.item_tile, response.getItems()) {
                @Override
                public void openItem(int pos, ItemsResponse.Item item) {
                    activity.showBuyFragment(item.getId(), item, activity.getItemId(), false);
                }
            };
        } else {
            adapter = new ItemsAdapter(activity, R.layout.items_item, response.getItems());
        }
        itemsListView.setAdapter(adapter);
        itemsListView.setSelection(position);
    }

    public void openBuyFragment(int position, long id) {
        // position indexes the activity's items directly, which holds only in list mode, the only
        // mode that calls this.
        ItemsResponse.Item item = activity.getItemsResponse().getItems()[position];
        activity.showBuyFragment("" + id, item, activity.getItemId(), false);
    }

    public void clearSearchField() {
        // The term is reset even when the view is gone, and the field is cleared only if it
        // exists.
        term = "";
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getTerm() {
        return term;
    }
}
