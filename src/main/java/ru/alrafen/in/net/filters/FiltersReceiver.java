/*
 * Receives the outcome of a filters request: on success it stores the response on the hosting
 * MainActivity and asks the filter fragment to refresh its views; on failure it only logs and lets
 * the base class handle the message.
 */
package ru.alrafen.in.net.filters;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.FilterFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class FiltersReceiver<T extends FiltersResponse> extends CommonResultReceiver<T>
		implements NetConstants {
	private final MainActivity activity;
	private final FilterFragment filterFragment;

	@SuppressWarnings("unused")
	public FiltersReceiver(@NotNull Context context, FilterFragment filterFragment) {
		super(context);
		// The context must be a MainActivity, otherwise this cast throws ClassCastException as
		// soon as the receiver is created.
		this.activity = (MainActivity) context;
		this.filterFragment = filterFragment;
	}

	@Override
	public void onSuccess(T filters) {
		AppLog.d("alrafen", "onSuccess (FiltersReceiver)");
		
		activity.setFilterResponse(filters);
		filterFragment.updateViews();
	}

	@Override
	public void onFailure(String msg) {
		AppLog.d("alrafen", "onFailure (FiltersReceiver)");

		super.onFailure(msg);
	}
}
