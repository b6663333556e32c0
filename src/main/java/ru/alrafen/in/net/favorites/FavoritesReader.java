/*
 * Typed reader that the favorites task hands to the connection's open call; both read overloads,
 * for a stream and for a string, delegate straight to the JsonReader superclass with the result
 * type fixed as FavoritesResponse.
 */
package ru.alrafen.in.net.favorites;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class FavoritesReader extends JsonReader<FavoritesResponse> {
	
	@Override
	public FavoritesResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
		return super.read(stream, type);
	}

	@Override
	public FavoritesResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}


}
