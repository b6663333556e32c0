/*
 * Server connection for the filters request that collects query parameters and sends them with a
 * path, expecting a result of the runtime class of the passed response object. On creation it adds
 * the shared stamp from the AlrafenModel singleton.
 */
package ru.alrafen.in.net.filters;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class FiltersConnection<T extends FiltersResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();
	
	public FiltersConnection(MainActivity activity) {		
		final String stamp = AlrafenModel.getInstance().stamp;
		// The stamp parameter is left out entirely while the model holds no stamp.
		if(stamp != null) {
			setParam("stamp", stamp);
		}
	}

	public FiltersResponse request(String path, FiltersResponse response) throws NetworkException, NotModifiedException {
		return sendRequest(params, path, response.getClass());
	}

	public void setParam(@NotNull String key, @NotNull String value) {
		params.set(key, value);
	}

}
