/*
 * Appends each loaded page of catalogs to a NewCatalogsFragment hosted by a ScopesActivity, and
 * moves the fragment's offset forward by its limit after each success. A failure clears the
 * activity's response and every page the fragment holds, and resets the offset to zero. Unlike the
 * aggregate receiver, no total count is recorded. The context must be a ScopesActivity, since the
 * constructor casts it.
 */
package ru.alrafen.in.net.catalogs;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.ScopesActivity;
import ru.alrafen.in.ui.fragments.NewCatalogsFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class CatalogsReceiver<T extends CatalogsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final ScopesActivity activity;
    private final NewCatalogsFragment fragment;

    public CatalogsReceiver(@NotNull final Context context, NewCatalogsFragment fragment) {
        super(context);
        activity = (ScopesActivity) context;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("shopapp", "onSuccess (CatalogsReceiver)");

        activity.setCatalogsResponse(result);

        // addAll treats a null current array as empty, so the first page after a failure becomes
        // the whole array; 20 stored plus 15 received yields 35.
        fragment.setCatalogsArray((CatalogsResponse.Catalog[])
                ArrayUtils.addAll(fragment.getCatalogsArray(), result.getCatalogs()));

        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();
        // With offset 0 and limit 20, the next page is requested from offset 20.
        fragment.setOffset(fragment.getOffset() + fragment.getLimit());
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("shopapp","onFailure (CatalogsReceiver)");
        fragment.getWaitLoadingView().stopLoadingAnimation();
        activity.setCatalogsResponse(null);
        // A failure clears every page appended so far, so the next load starts again from the
        // first page.
        fragment.setCatalogsArray(null);
        fragment.setOffset(0);
        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();
    }
}
