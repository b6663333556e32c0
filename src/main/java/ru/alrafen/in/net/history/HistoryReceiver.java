/*
 * Receives the outcome of a history request: on success the response is stored on the hosting
 * BasketActivity and passed straight to the history fragment to redraw; on failure only logging
 * and the base class handling run.
 */
package ru.alrafen.in.net.history;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.in.ui.fragments.HistoryFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class HistoryReceiver<T extends HistoryResponse> extends CommonResultReceiver<T> 
		implements NetConstants {
	private final BasketActivity activity;

	@SuppressWarnings("unused")
	public HistoryReceiver(@NotNull Context context, HistoryFragment fragment) {
		super(context);
		// The context must be a BasketActivity, otherwise this cast throws as soon as the receiver
		// is created.
		activity = (BasketActivity) context;
		this.historyFragment = fragment;
	}

	private final HistoryFragment historyFragment;
	
	@Override
	public void onSuccess(T response) {
		AppLog.d("alrafen", "onSuccess (HistoryReceiver)");
		activity.setHistoryResponse(response);
		historyFragment.updateViews(response);
	}

	@Override
	public void onFailure(String msg) {
		AppLog.d("alrafen", "onFailure (HistoryReceiver)");

		super.onFailure(msg);
	}
}
