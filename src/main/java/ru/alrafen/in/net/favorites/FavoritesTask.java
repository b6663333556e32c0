/*
 * Background task that loads server data for the given favorite items. The constructor joins the
 * item ids into one comma-separated id parameter, adds parent=0 and fixes the path. doInBackground
 * then builds a fresh reader and response holder and runs doTask, which opens the connection for
 * GET and sends the request. The parsed response, or null after an error, goes to the LoadingTask
 * superclass together with the receiver given at construction.
 */
package ru.alrafen.in.net.favorites;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.alrafen.in.db.FavoriteItem;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.Catalog;

public class FavoritesTask extends LoadingTask<FavoritesResponse> implements
		NetConstants {
    
	public final FavoritesReceiver receiver;
	public final int messageId;

	private final Context context;
	private final FavoritesConnection connection;
	private String path;
	
	public static enum Command {
		DELETE, ADD
	}

	private Command command;
	
	private Catalog catalog;
	
	public FavoritesTask(Context context, FavoritesReceiver receiver,
			List<FavoriteItem> favoriteItems, int messageId) {
		super(new WeakReference<>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.connection = new FavoritesConnection();

		// comma-separated ids of all favorite items
		String id = new String();
		
		// A separator is added after every item but the last, so ids 3, 7, 9 give "3,7,9"; an
		// empty list leaves id as an empty string.
		for (int i = 0; i < favoriteItems.size(); i++) {
			FavoriteItem favoriteItem = favoriteItems.get(i);
			id += favoriteItem.getId().toString();
			if (i != favoriteItems.size() - 1) {
				id += ",";
			}
		}
		
		this.connection.setParam("id", id);
		this.connection.setParam("parent", "0");
		
		path = "/user/api/item";
	}
	
	@Override
	protected FavoritesResponse doInBackground(Params... params) {
		final FavoritesReader reader = new FavoritesReader();
	 	final FavoritesResponse response = new FavoritesResponse();

		return doTask(reader, connection, response);
	}
	
    protected FavoritesResponse doTask(FavoritesReader reader, FavoritesConnection connection, 
    		FavoritesResponse response) {
        FavoritesResponse favoritesResponse = null;
        
        if (connection != null) {
            try {
                // open runs before request so the reader and GET method are in place when the
                // request is sent.
                connection.open(reader, "store.example", "GET", false);

                favoritesResponse = connection.request(path, response);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text, while any other exception
                // passes its own message to setErrorMsg and is logged; either way null is
                // returned.
                String message = context.getResources().getString(
                        R.string.network_error);
                setErrorMsg(message);
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        return favoritesResponse;
    }

}
