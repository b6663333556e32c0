/*
 * Typed reader handed to the history connection's open call; both read overloads, for a stream and
 * for a string, delegate straight to the BaseJSONReader superclass with the result type fixed as
 * HistoryResponse.
 */
package ru.alrafen.in.net.history;

import com.lid.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONReader;

public class HistoryReader extends BaseJSONReader<HistoryResponse> {

	@Override
	public HistoryResponse read(@NotNull InputStream stream, @NotNull Type type)
			throws ResponseErrorException {
		return super.read(stream, type);
	}

	@Override
	public HistoryResponse read(@NotNull String src, @NotNull Type type)
			throws ResponseErrorException {
		return super.read(src, type);
	}
}
