/*
 * Loads the shops of one scope through AgregateCatalogsTask, page by page, using the offset and
 * limit from NewCatalogsFragment. A tapped shop opens through AgregateScopesActivity.
 * catalogsTotalCount, set through setCatalogsTotalCount, decides whether more pages are asked for.
 */
package ru.alrafen.in.ui.fragments;

import ru.alrafen.in.net.catalogs.AgregateCatalogsReceiver;
import ru.alrafen.in.net.catalogs.AgregateCatalogsTask;
import ru.alrafen.in.net.catalogs.CatalogsResponse;
import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.starlinestore.R;

/**
 * The shops of one scope of the scope tree; the server also tells how many there are in all.
 */
public class AgregateCatalogsFragment extends NewCatalogsFragment {

    private int catalogsTotalCount;

    @Override
    protected void executeCatalogsTask() {
        new AgregateCatalogsTask(getActivity(), new AgregateCatalogsReceiver(getActivity(), this), R.string.loading,
                (int) scope, getOffset(), getLimit(), SCOPE_MAP_NEEDED, false).execute();
    }

    @Override
    protected boolean hasMore() {
        // E.g. 20 loaded of 45 gives true; before the first page, or while the count is still 0,
        // it gives false.
        return getCatalogsArray() != null && getCatalogsArray().length < catalogsTotalCount;
    }

    @Override
    protected void openCatalog(CatalogsResponse.Catalog catalog) {
        ((AgregateScopesActivity) getActivity()).startMainActivity(catalog.getSid());
    }

    public void setCatalogsTotalCount(int catalogsTotalCount) {
        this.catalogsTotalCount = catalogsTotalCount;
    }
}
