/*
 * Downloads one image url in the background into a local file path that the activity derives from
 * the url's filename. The activity's urls collection is shared by its tasks: onPreExecute cancels
 * a task whose url is already listed, and otherwise adds the url. Finishing or cancelling takes
 * the url out again. The url is split into host and path once in the constructor, and doTask opens
 * the connection with them.
 */
package ru.alrafen.in.net.image;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.alrafen.in.other.AlrafenUtils;
import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class ImageTask extends LoadingTask<ImageResponse> implements NetConstants {

    private final String url;
    public final ImageReceiver receiver;
    public final int messageId;

    private final CommonActivity activity;
    private final ImageConnection connection;
    private final Context context;
    private final String filename;
    // Whether this task put its url into activity.urls, so only that task takes it out again.
    private boolean downloading;

    public ImageTask(Context context, ImageReceiver receiver, int messageId, String url) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.url = url;
        activity = (CommonActivity) context;
        connection = new ImageConnection((CommonActivity) context);
        // Must run before any request, because host and path are only set here.
        extractHostAndPath(url);
        filename = activity.getFullImagePath(AlrafenUtils.getFilename(url));
    }

    @Override
    protected void onPreExecute() {
        // skip urls that are already being downloaded
        if (activity.urls.contains(url)) {
            // This task never set downloading, so its onCancelled leaves the url in place for the
            // task that owns it.
            cancel(true);
        } else {
            activity.urls.add(url);
            downloading = true;
        }
    }

    @Override
    protected void onCancelled(ImageResponse imageResponse) {
        super.onCancelled(imageResponse);
        if (downloading) {
            activity.urls.remove(url);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (downloading) {
            activity.urls.remove(url);
        }
    }

    @Override
    protected void onPostExecute(ImageResponse result) {
        super.onPostExecute(result);
        // Removed unconditionally, since only a task that passed onPreExecute without cancelling
        // reaches this point.
        activity.urls.remove(url);
    }

    @Override
    protected ImageResponse doInBackground(com.lid.android.commons.auth.Params... params) {
        if (isCancelled()) {
            return null;
        } else {

            // A null path means there is nowhere to write the image, so the task returns null
            // without connecting.
            if (filename != null) {
                return doTask(new ImageReader(filename), connection, new ImageResponse(filename));
            } else {
                return null;
            }

        }
    }

    protected ImageResponse doTask(ImageReader reader, ImageConnection connection, ImageResponse response) {
        if (connection != null) {
            try {
                // If the url did not match the pattern, host and path are still null here.
                connection.open(reader, host, "GET", false);
                return connection.request(path, response);
            } catch (NetworkException e) {
                // Network failures show the localized network_error text; any other exception
                // falls through to the next catch and uses its own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        // Null is returned on every failure path and when there is no connection.
        return null;
    }

    private String host;
    private String path;

    public void extractHostAndPath(String url) {
        Pattern pattern = Pattern.compile("http://([^/]+)(/.+)$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            host = matcher.group(1);
            path = matcher.group(2);
        }
    }

}
