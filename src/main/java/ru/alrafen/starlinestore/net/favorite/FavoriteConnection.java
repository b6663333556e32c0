/*
 * Wraps a server connection that keeps its own request parameters: callers add values with
 * setParam, then request sends them to a path and decodes the reply into the runtime class of the
 * response passed in.
 */
package ru.alrafen.starlinestore.net.favorite;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class FavoriteConnection<T extends FavoriteResponse> extends ServerConnection {

	DefaultParams params;

	public FavoriteConnection() {
		params = new DefaultParams();
	}


	public FavoriteResponse request(String path, FavoriteResponse response)
			throws  NetworkException, NotModifiedException {


		// Only the class of response is used here, so the object passed in is not filled by this
		// call.
		return sendRequest(params, path, response.getClass());
	}

	public void setParam(@NotNull String key, @NotNull String value) {
		params.set(key, value);
	}
}
