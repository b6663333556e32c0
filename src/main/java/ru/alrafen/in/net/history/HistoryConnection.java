/*
 * Connection for the history request, built on BaseJSONConnection with the calling activity. It
 * collects query parameters, starting with the shared stamp from the AlrafenModel singleton when
 * one exists, and sends them through sendRequestWithCheck rather than plain sendRequest, asking
 * for the runtime class of the passed response.
 */
package ru.alrafen.in.net.history;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONConnection;
import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class HistoryConnection<T extends HistoryResponse> extends
		BaseJSONConnection {

	DefaultParams params = new DefaultParams();

	public HistoryConnection(CommonActivity activity) {
		super(activity);

		final String stamp = AlrafenModel.getInstance().stamp;
		if (stamp != null) {
			setParam("stamp", stamp);
		}
	}

	public HistoryResponse request(String path,
			HistoryResponse response) throws NetworkException,
			NotModifiedException {
		return sendRequestWithCheck(params, path,
				response.getClass());
	}

	public void setParam(@NotNull String key, @NotNull String value) {
		params.set(key, value);
	}

}
