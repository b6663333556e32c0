/*
 * Receives the outcome of the favorites request and pushes it into the favorites fragment: on
 * success the response is stored there and the views refreshed, on failure only the views are
 * refreshed before the base class handles the message.
 */
package ru.alrafen.in.net.favorites;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.fragments.FavoritesFragment;
import ru.alrafen.starlinestore.net.NetConstants;

public class FavoritesReceiver<T extends FavoritesResponse> extends CommonResultReceiver<T>
		implements NetConstants {
	/**
	 * Must be set with setFragment before any callback arrives, because both callbacks dereference
	 * it.
	 */
	private FavoritesFragment fragment;
	
	@SuppressWarnings("unused")
	public FavoritesReceiver(@NotNull Context context) {
		super(context);
	}
	
	public void setFragment(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(T response) {
		AppLog.d("alrafen", "onSuccess (PopularReceiver)");
		
		fragment.setFavoritesResponse(response);

		fragment.updateViews();
	}

	@Override
	public void onFailure(String msg) {
		AppLog.d("alrafen", "onFailure (PopularReceiver)");

		fragment.updateViews();

		super.onFailure(msg);
	}
}
