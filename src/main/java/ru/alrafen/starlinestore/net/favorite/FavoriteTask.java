/*
 * Fetches the user's favorites list or sends a single add or delete. It keeps a local copy of the
 * list in favorites.json and a queue of unsent changes in shared preferences. The constructor used
 * sets path, which doTask and its final return use as the mode flag. Each run first resends queued
 * changes. In change mode it then edits the cached list locally before notifying the server, and
 * returns that edited list whatever the server replies. onPostExecute writes any non-null result
 * to the file and falls back to the file when the result is null.
 */
package ru.alrafen.starlinestore.net.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class FavoriteTask extends LoadingTask<FavoriteResponse> implements NetConstants {

    public final FavoriteReceiver receiver;
    public final int messageId;
    private final FavoriteConnection connection;
    private final Context context;
    /**
     * command and catalog are set only by the change constructor, so they stay null in list mode.
     * The NetworkException handler relies on this to queue only changes.
     */
    private Command command;
    private Catalog catalog;
    private String path;

    /**
     * Off by default, which skips the base class's pre-execute step.
     */
    private boolean needBaseBehaviour;

    /**
     * List mode requests the whole favorites list. The stamp parameter is added only when the
     * model holds one.
     */
    public FavoriteTask(Context context, FavoriteReceiver receiver, int messageId) {

        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new FavoriteConnection();
        if (AlrafenModel.getInstance().stamp != null) {
            connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        }
        path = "/user/api/favorites";
    }

    /**
     * Change mode sends one request carrying the entry's sid and an action of add or delete.
     * catalog must not be null, because its sid is read here.
     */
    public FavoriteTask(Context context, FavoriteReceiver receiver, int messageId, Catalog catalog, Command command) {

        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.catalog = catalog;
        this.command = command;

        connection = new FavoriteConnection();
        if (AlrafenModel.getInstance().stamp != null) {
            connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        }
        connection.setParam("sid", catalog.getSid());
        switch (command) {
            case DELETE:
                connection.setParam("action", "delete");
                break;
            case ADD:
                connection.setParam("action", "add");
                break;
        }
        path = "/user/api/favorite";
    }

    public void setNeedBaseBehaviour(boolean value) {
        this.needBaseBehaviour = value;
    }

    /**
     * Returns how many changes wait in the queue that saveCommand fills and resendSavedCommand
     * empties, or 0 when nothing was ever queued.
     */
    public static int getResendCommandCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("com.alrafen.favorites", Context.MODE_PRIVATE);
        return pref.getInt("count", 0);
    }

    @Override
    protected void onPreExecute() {
        if (needBaseBehaviour) super.onPreExecute();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lid.android.commons.async.LoadingTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(FavoriteResponse result) {
        // Fall back to the cached list when the request failed, otherwise refresh the cache
        if (result == null) {
            String json = AlrafenUtils.readFromFile("favorites.json", context);
            // An empty read is treated as no cached list, so result then stays null.
            if (!json.equals("")) {
                result = new FavoriteResponse().fromJsonString(json);
            }

        } else {
            // In change mode the result is the locally edited list, so this also caches changes
            // the server may never have received.
            AlrafenUtils.writeToFile(result.getJsonString(), "favorites.json", context);
        }
        super.onPostExecute(result);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.lid.android.commons.async.LoadingTask#doInBackground(com.lid.android.commons.auth .Params[])
     */
    @Override
    protected FavoriteResponse doInBackground(com.lid.android.commons.auth.Params... params) {

        return doTask(new FavoriteReader(), connection, new FavoriteResponse());
    }

    protected FavoriteResponse doTask(FavoriteReader reader, FavoriteConnection connection,
                                      FavoriteResponse response) {
        if (connection != null) {
            try {
                // Runs before the new change, so queued changes reach the server in the order they
                // were made. It catches its own errors for each entry, so a failure there does not
                // stop this request.
                resendSavedCommand();

                Catalog[] catalogs = new Catalog[0];
                if (!path.equals("/user/api/favorites")) {
                    // Apply the change to the cached list first, then notify the server
                    String json = AlrafenUtils.readFromFile("favorites.json", context);
                    if (!json.equals("")) {
                        // The parsed cache replaces the blank response passed in; when nothing is
                        // cached, the blank one is edited instead.
                        response = new FavoriteResponse().fromJsonString(json);
                    }
                    // With nothing cached yet the list starts empty.
                    if (response.getFavorites() == null) response.setFavorites(new Catalog[0]);
                    switch (command) {
                        case ADD: {
                            // ADD builds a copy one entry longer with the new entry first.
                            // Example: a cache of [A, B] plus C gives [C, A, B]. Adding A again
                            // finds it and returns [A, B] unchanged, with no server request.
                            catalogs = new Catalog[response.getFavorites().length + 1];
                            boolean isContains = false;
                            int i = 0;
                            for (Catalog c : response.getFavorites()) {
                                if (c.getSid().equals(catalog.getSid()))
                                    isContains = true;
                                catalogs[i + 1] = c;
                                i++;
                            }
                            catalogs[0] = catalog;
                            if (isContains) return response;
                            break;
                        }
                        case DELETE: {
                            // The new array holds the entries that do not match. Example: 3
                            // entries with one match leave the 2 others at indexes 0 and 1; an
                            // entry the cache lacks leaves all of them.
                            catalogs = new Catalog[response.getFavorites().length];
                            int i = 0;
                            for (Catalog c : response.getFavorites()) {
                                if (!c.getSid().equals(catalog.getSid())) {
                                    catalogs[i] = c;
                                    i++;
                                }
                            }
                            // Trims the unused tail down to the number of entries kept.
                            catalogs = Arrays.copyOf(catalogs, i);
                            break;
                        }
                    }
                    // The local list is set before the request, so a network failure below still
                    // leaves the edit in response for the fallback return.
                    response.setFavorites(catalogs);

                    connection.open(reader, "api.shop.example", "GET", false);
                    // The server's reply is discarded; the caller gets the locally edited list.
                    connection.request(path, response);
                    return response;
                } else {
                    connection.open(reader, "api.shop.example", "GET", false);
                    // List mode returns the server's parsed reply as it is.
                    response = connection.request(path, new FavoriteResponse());
                    if (response != null && response.getFavorites() != null) {
                        return response;
                    }
                    return response;
                }
            } catch (NetworkException e) {
                // Keep the change so it can be resent later
                if (catalog != null && command != null) {
                    saveCommand(catalog, command);
                }
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());

            } catch (Exception e) {
                // A non-network failure is reported, but the change is not queued for resending.
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        // A failure ends here. Change mode returns whatever response holds, which is the edited
        // list when the failure came after the edit. List mode returns null, so onPostExecute
        // falls back to the cache.
        if (!path.equals("/user/api/favorites")) {
            return response;
        } else {
            return null;
        }
    }

    /**
     * Appends to a queue numbered from 1: count is raised first and the new number names the keys.
     * Example: with count 2, this writes sid3 and command3 and sets count to 3. The command is
     * stored as its enum ordinal.
     */
    private void saveCommand(Catalog catalog, Command command) {
        SharedPreferences pref = context.getSharedPreferences("com.alrafen.favorites", Context.MODE_PRIVATE);
        int count = pref.getInt("count", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count", count + 1);
        count++;
        editor.putString("sid" + count, catalog.getSid());
        editor.putInt("command" + count, command.ordinal());
        editor.commit();
    }

    /**
     * Sends queued changes in key order. An entry is removed only after its request returns. A
     * failed entry is logged and kept, and later entries are still tried. Each entry first moves
     * down into the keys freed by those sent before it, so the kept ones stay at 1 to count.
     */
    private void resendSavedCommand() {
        SharedPreferences pref = context.getSharedPreferences("com.alrafen.favorites", Context.MODE_PRIVATE);
        int count = pref.getInt("count", 0);
        if (count > 0) {
            int countResend = 0;
            SharedPreferences.Editor editor = pref.edit();
            // The bound is the count read at the start, so the loop still covers every original
            // key as entries are removed.
            for (int i = 1; i <= count; i++) {
                try {
                    String sid = pref.getString("sid" + i, "");
                    int commandInt = pref.getInt("command" + i, -1);
                    // An entry whose sid reads back empty or whose command reads back as -1 is
                    // skipped.
                    if (!sid.equals("") && commandInt != -1) {
                        // Example: with 3 queued, entry 1 is sent and countResend becomes 1. Entry
                        // 2 then fails and stays at its new key 1. Entry 3 moves to key 2 and is
                        // sent, so count ends at 1 with the kept entry at key 1.
                        int key = i - countResend;
                        if (key != i) {
                            editor.putString("sid" + key, sid);
                            editor.putInt("command" + key, commandInt);
                            editor.remove("sid" + i);
                            editor.remove("command" + i);
                            editor.commit();
                        }
                        // Decodes the stored ordinal, so reordering Command would change the
                        // meaning of entries already queued.
                        Command command = Command.values()[commandInt];
                        FavoriteConnection conn = new FavoriteConnection();
                        // Each entry gets its own connection, so its parameters do not mix with
                        // another entry's.
                        conn.setParam("stamp", AlrafenModel.getInstance().stamp);
                        conn.setParam("sid", sid);
                        switch (command) {
                            case DELETE:
                                conn.setParam("action", "delete");
                                break;
                            case ADD:
                                conn.setParam("action", "add");
                                break;
                        }
                        conn.open(new FavoriteReader(), "api.shop.example", "GET", false);
                        conn.request("/user/api/favorite", new FavoriteResponse());
                        // Reached only when the request returned without throwing. Only then is
                        // the entry counted and its keys removed.
                        countResend++;
                        editor.putInt("count", count - countResend);
                        editor.remove("sid" + key);
                        editor.remove("command" + key);
                        editor.commit();
                    }
                } catch (NetworkException e) {
                    setErrorMsg(context.getResources().getString(R.string.network_error));
                    AppLog.e("alrafen", e.getMessage());

                } catch (Exception e) {
                    setErrorMsg(e.getMessage());
                    AppLog.e("alrafen", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies the shop info fields one by one into a new Catalog, so a field added to Catalog needs
     * its own line here to carry over.
     */
    public static Catalog getCatalogFromShopInfo(ShopResponse.ShopInfo info) {
        Catalog catalog = new Catalog();
        catalog.setSid(info.getSid());
        catalog.setShop_id(info.getShop_id());
        catalog.setCompany_name(info.getCompany_name());
        catalog.setCompany_url(info.getCompany_url());
        catalog.setContact_city(info.getContact_city());
        catalog.setScope(info.getScope());
        catalog.setContact_address(info.getContact_address());
        catalog.setContact_email(info.getContact_email());
        catalog.setContact_phone(info.getContact_phone());
        catalog.setLogotype_url(info.getLogotype_url());
        catalog.setLogotype_thumbnail(info.getLogotype_thumbnail());
        return catalog;
    }

    /**
     * Stored by ordinal in the resend queue, so the order of these constants must stay fixed.
     */
    public enum Command {DELETE, ADD}
}
