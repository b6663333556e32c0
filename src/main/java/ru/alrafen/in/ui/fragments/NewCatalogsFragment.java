/*
 * Shows one scope's shops in a list and fetches them a page at a time. onStart asks for the first
 * page, and the scroll listener asks for another whenever the last row is on screen, no request is
 * running and hasMore allows it. startCatalogsTask raises the loading flag and starts the
 * animation before the CatalogsTask runs with a CatalogsReceiver that holds this fragment.
 * updateViews lowers the flag and redraws. Nothing in this class changes the array or the offset
 * itself: both arrive only through the public setters.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import igor.shutrov.LoadingView;
import ru.alrafen.in.net.catalogs.CatalogsReceiver;
import ru.alrafen.in.net.catalogs.CatalogsResponse;
import ru.alrafen.in.net.catalogs.CatalogsTask;
import ru.alrafen.in.ui.ScopesActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * The shops (catalogs) of one scope, argument "id", loaded page by page as the list is scrolled
 * to its end. A tap opens the shop.
 */
public class NewCatalogsFragment extends SherlockFragment implements NetConstants, UpdatedBaseFragment {

    protected long scope;
    /**
     * Null until a page has been handed over; while it is null the adapter shows no rows and
     * hasMore is false.
     */
    private CatalogsResponse.Catalog[] catalogsArray;
    /**
     * Start position of the next request; changed only through setOffset.
     */
    private int offset = 0;
    /**
     * Page size sent with every request, CATALOG_LIMIT from NetConstants.
     */
    private int limit = CATALOG_LIMIT;
    // True from the request of a page until the receiver has handed it on.
    private boolean loading = false;

    private ListView catalogsListView;
    private LoadingView waitLoadingView;
    private CatalogsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "id" reads as 0, and getArguments() must not be null, so the fragment has to
        // be created with an arguments bundle.
        scope = getArguments().getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_catalogs, container, false);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);
        catalogsListView = (ListView) view.findViewById(R.id.catalogsListView);
        adapter = new CatalogsAdapter(getActivity());
        catalogsListView.setAdapter(adapter);
        catalogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions map straight onto the array because the adapter draws exactly its
                // rows, with no header or footer.
                openCatalog(catalogsArray[position]);
            }
        });
        catalogsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            // ListView also calls this after layout, so if a page fits on screen (5 rows, 0 + 5 >=
            // 5) the next page is asked for without any scrolling.
            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row shows.
                if (!loading && hasMore() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startCatalogsTask();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first page; later pages come from scrolling.
        if (catalogsArray == null && !loading) {
            startCatalogsTask();
        }
    }

    /**
     * The flag is raised before the task starts, so a scroll event that comes in before the reply
     * cannot send a second request.
     */
    public void startCatalogsTask() {
        loading = true;
        waitLoadingView.startLoadingAnimation();
        executeCatalogsTask();
    }

    /**
     * Reads scope, offset and limit at call time, so each request uses whatever values were last
     * stored through the setters.
     */
    protected void executeCatalogsTask() {
        new CatalogsTask(getActivity(), new CatalogsReceiver(getActivity(), this), R.string.loading,
                (int) scope, offset, limit, SCOPE_MAP_NEEDED, false).execute();
    }

    /**
     * A full last page means there may be more. Read after the receiver has moved the offset on.
     */
    protected boolean hasMore() {
        // True when the array holds at least offset entries: 20 shops with offset 20 gives true,
        // and 15 shops with offset 20 gives false, which stops further requests.
        return catalogsArray != null && catalogsArray.length >= offset;
    }

    /**
     * The host must be a ScopesActivity, or the cast throws.
     */
    protected void openCatalog(CatalogsResponse.Catalog catalog) {
        ((ScopesActivity) getActivity()).startMainActivity(catalog.getSid());
    }

    /**
     * Called by the receiver when a page has arrived or failed.
     */
    @Override
    public void updateViews() {
        // Lowered even when the page failed, so a later scroll to the end can start a new request.
        loading = false;
        // The receiver may call back before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public CatalogsResponse.Catalog[] getCatalogsArray() {
        return catalogsArray;
    }

    public void setCatalogsArray(CatalogsResponse.Catalog[] catalogsArray) {
        this.catalogsArray = catalogsArray;
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Rows of new_catalogs_item: logo, name and address of each shop.
     */
    private class CatalogsAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        CatalogsAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Holds the row's views in the row's tag, so a recycled row skips findViewById.
         */
        class CatalogHolder {
            public ImageView catalogImageView;
            public TextView catalogNameTextView;
            public TextView catalogAddressTextView;
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so the list can be drawn before the first page
            // arrives.
            return catalogsArray == null ? 0 : catalogsArray.length;
        }

        @Override
        public Object getItem(int position) {
            return catalogsArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_catalogs_item, parent, false);
                holder = new CatalogHolder();
                holder.catalogImageView = (ImageView) convertView.findViewById(R.id.catalogImageView);
                holder.catalogNameTextView = (TextView) convertView.findViewById(R.id.catalogNameTextView);
                holder.catalogAddressTextView = (TextView) convertView.findViewById(R.id.catalogAddressTextView);
                convertView.setTag(holder);
            } else {
                holder = (CatalogHolder) convertView.getTag();
            }
            CatalogsResponse.Catalog item = catalogsArray[position];
            holder.catalogNameTextView.setText(item.getCompany_name());
            holder.catalogAddressTextView.setText(item.getContact_address());
            // A recycled row must not show the previous shop's logo meanwhile.
            holder.catalogImageView.setImageBitmap(null);
            AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.catalogImageView);
            return convertView;
        }
    }
}
