/*
 * Pages aggregate catalogs into an AgregateCatalogsFragment hosted by an AgregateScopesActivity.
 * Each success appends the new page to the fragment's array, records the server's total count,
 * redraws, and advances the fragment's offset by its limit so the next task asks for the following
 * page. A failure drops all pages and resets the offset to zero. The context must be an
 * AgregateScopesActivity, or the constructor's cast throws.
 */
package ru.alrafen.in.net.catalogs;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.in.ui.fragments.AgregateCatalogsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class AgregateCatalogsReceiver<T extends AgregateCatalogsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final AgregateScopesActivity activity;
    private final AgregateCatalogsFragment fragment;

    public AgregateCatalogsReceiver(@NotNull final Context context, AgregateCatalogsFragment fragment) {
        super(context);
        activity = (AgregateScopesActivity) context;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("shopapp", "onSuccess (CatalogsReceiver)");

        activity.setCatalogsResponse(result);

        // ArrayUtils.addAll returns a new array with the stored elements followed by the received
        // ones, and it treats a null side as empty, so the first page after a reset works too; for
        // example, 20 stored plus 20 received gives 40.
        fragment.setCatalogsArray((AgregateCatalogsResponse.Catalog[])
                ArrayUtils.addAll(fragment.getCatalogsArray(), result.getCatalogs()));
        fragment.setCatalogsTotalCount(result.getTotal_count());

        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();
        // The offset moves only after the page is stored; for example, offset 20 with limit 20
        // becomes 40 for the next request.
        fragment.setOffset(fragment.getOffset() + fragment.getLimit());
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("shopapp","onFailure (CatalogsReceiver)");
        fragment.getWaitLoadingView().stopLoadingAnimation();
        activity.setCatalogsResponse(null);
        // A failure clears every page appended so far, not only the page that failed, so the
        // next load starts again from the first page.
        fragment.setCatalogsArray(null);
        fragment.setOffset(0);
        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();
    }
}
