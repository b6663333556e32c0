/*
 * Delivers a loaded info page. On success it stores the response on the main activity, refreshes
 * the fragment's views, and then caches the raw JSON to a file named by the page id. Failure is
 * only logged and passed to the base receiver.
 */
package ru.alrafen.in.net.info_page;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.other.AlrafenUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.InfoPagesFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class InfoPageReceiver<T extends InfoPageResponse> extends CommonResultReceiver<T> implements NetConstants{

    private final MainActivity activity;
    private final InfoPagesFragment fragment;
    private final String id;

    public InfoPageReceiver(@NotNull Context context, InfoPagesFragment fragment, String id) {
        super(context);
        // The context must be a MainActivity, or construction fails.
        this.activity = (MainActivity) context;
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("alrafen", "onSuccess (InfoPageReceiver)");
        activity.setInfoPageResponse(response);
        fragment.updateViews();
        // The file name must match the one InfoPageTask reads on failure, so this id must be the
        // same text as the task's int id.
        AlrafenUtils.writeToFile(response.getJsonString(), "info_page.json_" + id, activity);
    }

    @Override
    public void onFailure(String text) {
        AppLog.d("alrafen", "onFailure (InfoPageReceiver)");
        super.onFailure(text);

    }

}
