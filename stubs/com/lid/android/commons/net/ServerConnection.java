// Stand-in for the com.lid commons library (not served by any registry): the request machinery
// the connections extend, over HttpURLConnection; hooks and names follow
// ru.alrafen.starlinestore.net.base.BaseImageConnection, which copies it.
package com.lid.android.commons.net;

import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends one request per sendRequest call to the host given to open and parses a 200 body with
 * the reader given to open. GET puts the parameters in the query string, POST in a form body.
 */
public class ServerConnection {
    @NotNull
    private ResponseReader reader;
    @NotNull
    private String host;
    @NotNull
    private String method;
    private boolean useSSL;

    /**
     * Must be called before sendRequest; until then reader, host and method are null.
     */
    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method) throws NetworkException {
        this.reader = reader;
        this.host = host;
        this.method = method;
    }

    /**
     * useSSL only affects GET; POST always goes out over https.
     */
    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
        open(reader, host, method);
        this.useSSL = useSSL;
    }

    /**
     * The default always throws, wrapping the cause as a NetworkException.
     */
    protected void onException(Exception e) throws NetworkException {
        throw new NetworkException(e.getMessage(), e);
    }

    /**
     * Hook for subclasses to add headers; called before a POST body is written. Empty here.
     */
    protected void fillHeaders(@NotNull String path, @NotNull HttpURLConnection connection) {
    }

    /**
     * GET goes to url(path, params); POST to getURI(path), its body is written later by fillPost.
     */
    @NotNull
    protected HttpURLConnection createMethod(String path, @Nullable Params params) throws IOException, NetworkException {
        HttpURLConnection connection;
        // Any other method, including NetConstants.SET, throws IllegalArgumentException.
        if ("GET".equals(method)) {
            connection = (HttpURLConnection) new URL(url(path, params)).openConnection();
            connection.setRequestMethod("GET");
        } else if ("POST".equals(method)) {
            connection = (HttpURLConnection) getURI(path).toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        } else throw new IllegalArgumentException("Unknown method " + method);
        return connection;
    }

    /**
     * Builds the POST target over https, letting URI encode the path.
     */
    public URI getURI(String path) {
        try {
            return new URI("https", host, path, null, null);
        } catch (URISyntaxException e) {
            throw new RuntimeException("FAILED to create post request", e);
        }
    }

    /**
     * The GET address: "?" and a trailing "&" are always added, only values are encoded. Example:
     * {q: "a b"} turns /path into /path?q=a+b&. Null params leave the address without a query.
     */
    public String url(String path, @Nullable Params params) throws NetworkException {
        StringBuilder url = new StringBuilder(useSSL ? "https" : "http").append("://").append(host).append(path);
        if (params != null) {
            url.append("?");
            for (Map.Entry<String, String> entry : params.asMap().entrySet()) {
                url.append(entry.getKey()).append("=").append(encode(entry.getValue(), "UTF-8")).append("&");
            }
        }
        return url.toString();
    }

    /**
     * Null params send no body. Values go as a form body in encoding(), which subclasses can
     * override.
     */
    private void fillPost(@Nullable Params params, HttpURLConnection connection) throws IOException, NetworkException {
        if (params != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.asMap().entrySet()) {
                if (body.length() > 0) body.append("&");
                body.append(encode(entry.getKey(), encoding())).append("=").append(encode(entry.getValue(), encoding()));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes(encoding()));
            } finally {
                out.close();
            }
        }
    }

    private static String encode(String value, String encoding) throws NetworkException {
        try {
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new NetworkException("Failed to fill params", e);
        }
    }

    @NotNull
    protected String encoding() { return "UTF-8"; }

    /**
     * Hook for subclasses; runs first, before any connection is made. Empty here.
     */
    protected <T> void validateParams(@Nullable Params params, @NotNull String path, @NotNull Class<T> responseClass) {
    }

    /**
     * Returns the body parsed into responseClass. 304 throws NotModifiedException; any other
     * status but 200, a failed connection or an unreadable body goes through onException.
     * Whether the server reported an error in the body is left to the caller (LoadingTask).
     */
    @SuppressWarnings("unchecked")
    protected <T> T sendRequest(@Nullable Params params, @NotNull String path, @NotNull Class<T> responseClass) throws NetworkException, NotModifiedException {
        validateParams(params, path, responseClass);
        AppLog.d("NET", "sendRequest = " + params);
        HttpURLConnection connection = null;
        try {
            connection = createMethod(path, params);
            fillHeaders(path, connection);
            if ("POST".equals(method)) fillPost(params, connection);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new NotModifiedException("Not modified: " + connection.getURL());
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Incorrect status code " + code + " for url " + connection.getURL());
            }
            return (T) reader.read(connection.getInputStream(), responseClass);
        } catch (IOException ex) {
            onException(ex);
        } catch (ResponseErrorException ex) {
            onException(ex);
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Reached only when an overriding onException does not throw.
        return null;
    }
}
