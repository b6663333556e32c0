/*
 * Receives the result of a favorites request, stores it in the shared app model and tells the
 * detail screen. A success refreshes the screen's views. A failure sets the stored favorites to
 * null and asks the screen to show its repeat dialog before the base failure handling runs.
 */
package ru.alrafen.starlinestore.net.favorite;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

public class FavoriteReceiver<T extends FavoriteResponse> extends CommonResultReceiver<T> implements NetConstants {

    private DetailFragment fragment;

    public FavoriteReceiver(@NotNull Context context) {
        super(context);
    }

    /**
     * Must be called before the task finishes, because both callbacks call the fragment.
     */
    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("alrafen", "onSuccess (PopularReceiver)");
        AlrafenModel.getInstance().setFavoriteResponse(response);
        fragment.updateViews();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d("alrafen", "onFailure (PopularReceiver)");
        AlrafenModel.getInstance().setFavoriteResponse(null);
        fragment.showRepeatDialog();
        super.onFailure(result);
    }

}
