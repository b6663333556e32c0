/*
 * Shows one level of a catalog tree as a plain list of names. The level is chosen by itemId, which
 * comes from the "id" argument unless setItemId set it first. On its first start the fragment runs
 * a CatalogTask for that id; on later starts it redraws the array it already holds. updateViews
 * copies the activity's loaded response into catalogs and draws it. A tap goes through
 * openCatalog, which uses the catalog's count to choose between a deeper catalog fragment and an
 * items fragment.
 */
package ru.alrafen.in.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import ru.alrafen.in.net.catalog.CatalogReceiver;
import ru.alrafen.in.net.catalog.CatalogResponse;
import ru.alrafen.in.net.catalog.CatalogTask;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * Child catalogs of one catalog. A catalog with children opens another CatalogFragment, one
 * without opens its items.
 */
public class CatalogFragment extends BaseFragment implements UpdatedBaseFragment {

    /**
     * The catalog whose children are listed. It is null until setItemId or the "id" argument sets
     * it, and it is passed unchanged to CatalogTask.
     */
    private String itemId;
    // kept per fragment, so going back shows this level without a new request
    private CatalogResponse.Catalog[] catalogs;
    protected ListView catalogsListView;
    protected TextView emptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // The null check lets a value given through setItemId before onCreate win over the
        // arguments.
        if (itemId == null && getArguments() != null) {
            itemId = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalog, null);
        findViews(view);
        return view;
    }

    protected void findViews(View view) {
        catalogsListView = (ListView) view.findViewById(R.id.lv_catalogs);
        emptyTextView = (TextView) view.findViewById(R.id.tv_empty);
        catalogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes catalogs directly, which lines up because drawCatalogs builds
                // the adapter over this same array.
                openCatalog(catalogs[position]);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        updateActionBar();
        activity.updateBottomBar(this, getView(), R.id.ll_catalog);
        // catalogs is null only until the first updateViews, so a fragment returning from the back
        // stack reuses its array and only the first start sends a request.
        if (catalogs == null) {
            startCatalogTask();
        } else {
            drawCatalogs();
        }
    }

    protected void updateActionBar() {
        activity.updateActionBar(true, false, false, true, false, false, false, false);
    }

    protected void startCatalogTask() {
        // The receiver is given this fragment along with the activity, so it can reach this
        // fragment once the response is loaded.
        CatalogTask catalogTask = new CatalogTask(activity, new CatalogReceiver(activity, this), R.string.loading, itemId);
        catalogTask.execute();
    }

    /**
     * Takes the catalog the activity has just loaded.
     */
    @Override
    public void updateViews() {
        CatalogResponse response = activity.getCatalogResponse();
        // A missing response or catalog list becomes an empty array rather than null, so
        // drawCatalogs still runs and shows the empty text.
        catalogs = (response == null || response.getCatalogs() == null) ? new CatalogResponse.Catalog[0] : response.getCatalogs();
        drawCatalogs();
    }

    protected void drawCatalogs() {
        // updateViews can arrive after the view is destroyed, and onStart can run before any data
        // exists; in either case nothing is drawn.
        if (getView() == null || catalogs == null) {
            return;
        }
        emptyTextView.setVisibility(catalogs.length == 0 ? View.VISIBLE : View.GONE);
        catalogsListView.setAdapter(new ArrayAdapter<CatalogResponse.Catalog>(activity, R.layout.catalog_item, catalogs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.catalog_item, null);
                }
                CatalogResponse.Catalog catalog = catalogs[position];
                ((TextView) convertView.findViewById(R.id.tv_scope_name)).setText(catalog.getName());
                // The white arrow is tinted by multiplying with the shop's button colour, so each
                // row's arrow takes that colour.
                Drawable arrow = DrawableUtils.getFilteredDrawable(R.drawable.info_arrow_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
                ((ImageView) convertView.findViewById(R.id.iv_arrow)).setImageDrawable(arrow);
                // The image and count views of the shared row layout are always hidden in this
                // list.
                convertView.findViewById(R.id.catalogItemImageView).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_count).setVisibility(View.GONE);
                return convertView;
            }
        });
    }

    private void openCatalog(CatalogResponse.Catalog catalog) {
        // A count above zero means the catalog opens another catalog level. A count of zero or
        // below opens its items, with ITEMS_LIMIT passed as a string; for example, a count of 0
        // shows items.
        if (catalog.getCount() > 0) {
            activity.showCatalogFragment(catalog.getId());
        } else {
            activity.showItemsFragment(catalog.getId(), "" + ITEMS_LIMIT);
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
