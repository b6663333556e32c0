/*
 * Wraps a server connection that collects query parameters for the favorites request and sends
 * them with a path, asking for a result of the same runtime class as the response object passed
 * in.
 */
package ru.alrafen.in.net.favorites;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class FavoritesConnection<T extends FavoritesResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();
	
	public FavoritesConnection() {		
	}

	/**
	 * Only the class of response is used, to tell sendRequest what type to produce; the instance
	 * itself is not passed on.
	 */
	public FavoritesResponse request(String path, FavoritesResponse response) throws NetworkException, NotModifiedException {
		return sendRequest(params, path, response.getClass());
	}

	public void setParam(@NotNull String key, @NotNull String value) {
		params.set(key, value);
	}

}
