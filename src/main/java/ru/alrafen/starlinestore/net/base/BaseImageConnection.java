package ru.alrafen.starlinestore.net.base;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.AbstractResponse;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.ResponseReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.db.FileItem;
import ru.alrafen.starlinestore.db.LastModifiedDBFacade;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Fetches a file-backed resource over HTTP and skips the download when the server's Last-Modified
 * matches the value recorded for that file. A caller first calls open to set the reader, host,
 * method and optionally SSL, then a subclass calls sendRequestWithCheck. That method builds the
 * request, adds params and headers, checks for status 200, and either parses the body with the
 * reader and records the file's Last-Modified through LastModifiedDBFacade, or aborts the request
 * and has BaseImageReader build the response from the local path. fillHeaders, validateParams,
 * encoding and onException are hooks that subclasses may override.
 */
public class BaseImageConnection<T extends AbstractResponse> implements NetConstants {
    DefaultParams params;

    @NotNull
    private ResponseReader reader;
    @NotNull
    private String host;
    @NotNull
    private String method;
    /**
     * Defaults to false and changes only through the four-argument open; the three-argument open
     * leaves any earlier value as it was.
     */
    private boolean useSSL;
    public final CommonActivity activity;

    public BaseImageConnection(CommonActivity activity) {
        this.activity = activity;
    }

    /**
     * Only stores its arguments; no connection is made until sendRequestWithCheck, and that method
     * needs open to have been called first.
     */
    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method) throws NetworkException {
        this.reader = reader;
        this.host = host;
        this.method = method;
    }

    @NotNull
    public ResponseReader getReader() { return reader; }

    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
        open(reader, host, method);
        this.useSSL = useSSL;
    }

    /**
     * Wraps any failure in a NetworkException; an override that does not throw makes
     * sendRequestWithCheck return null.
     */
    protected void onException(Exception e) throws NetworkException {
        throw new NetworkException(e.getMessage(), e);
    }

    /**
     * Hook that runs after the params are filled in and before the request is executed; here it
     * adds nothing.
     */
    protected void fillHeaders(@NotNull String path, @NotNull HttpRequestBase request) {
    }

    @NotNull
    protected HttpRequestBase createMethod(String path) {
        String protocol = useSSL ? "https": "http";
        String baseUrl  = protocol + "://" + host + path;

        HttpRequestBase req;
        if ("GET".equals(method)) req = new HttpGet(baseUrl);
        else if ("POST".equals(method)) req = new HttpPost(getURI(path));
        else throw new IllegalArgumentException("Unknown method " + method);
        return req;
    }

    /**
     * When the multi-argument URI constructor cannot parse the host as a server name, getHost
     * returns null, so the private host field is set by reflection. Any failure here, syntax or
     * reflection, is rethrown unchecked.
     */
    private URI getURI(String path) {
        try {
            URI ret = new URI("https", host, path, null, null);
            if (ret.getHost() == null) {
                Field h = URI.class.getDeclaredField("host");
                h.setAccessible(true);
                h.set(ret, host);
            }

            return ret;

        } catch (Exception e) {
            throw new RuntimeException("FAILED to create post request", e);
        }
    }

    private void fillParams(@Nullable Params params, @NotNull HttpRequestBase request) throws NetworkException {
        if (request instanceof HttpGet) fillGet(params, (HttpGet) request);
        else if (request instanceof HttpPost) fillPost(params, (HttpPost) request);
        else throw new UnsupportedOperationException("Method not supported");
    }

    private void fillGet(@Nullable Params params, HttpGet httpGet) throws NetworkException {
        if (params != null) {
            StringBuilder urlParams = new StringBuilder();
            Map<String, String> parametersMap = params.asMap();
            urlParams.append("?");
            try {
                for (Map.Entry<String, String> entry : parametersMap.entrySet()) {
                    String value = entry.getValue();
                    // will throw UnsupportedEncodingException too.
                    value = URLEncoder.encode(value, "UTF-8");
                    urlParams.append(entry.getKey()).append("=").append(value);
                    urlParams.append("&");
                }
                String currentUrl = httpGet.getURI().toString();
                String url = currentUrl + urlParams.toString();
                httpGet.setURI(new URI(url));

            } catch (URISyntaxException e) {
                throw new NetworkException("Failed to fill params", e);
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException("Failed to fill params", e);
            }
        }
    }

    /**
     * Sends the params as a form-encoded body in the charset from encoding(); with null params no
     * body is set.
     */
    private void fillPost(@Nullable Params params, HttpPost httppost) throws NetworkException {
        if (params != null) {
            Map<String, String> parametersMap = params.asMap();
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            for (Map.Entry<String, String> entry : parametersMap.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, encoding()));
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException("Failed to encode data", e);
            }
        }
    }

    @NotNull
    protected String encoding() { return "UTF-8"; }

    protected <T extends AbstractResponse> void validateParams(@Nullable Params params, @NotNull String path, @NotNull Class<T> responseClass) {
    }

    /**
     * A new client, allowed at most 5 total connections, is created on each call. Steps run in
     * this order: validate, create the method, fill params, fill headers, execute. Any status
     * other than 200, including 304, becomes an IOException and then goes to onException.
     */
    protected final <T extends AbstractResponse> T sendRequestWithCheck(@Nullable Params params, @NotNull String path, Class<T> responseClass) throws NetworkException {
        validateParams(params, path, responseClass);
        AppLog.d("NET", "sendRequestWithCheck = "+params);
        HttpParams parameters = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(parameters, 5);
        HttpClient client = new DefaultHttpClient(parameters);
        HttpRequestBase request = createMethod(path);
        fillParams(params, request);
        fillHeaders(path, request);
        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK) {
                throw new IOException("Incorrect status code " + code + " for url " + request.getURI());
            }

            //если для файла изменилась дата модификации
            String localPath = activity.urlToFullImagePath(path);
            // The local copy is returned only when it exists and its Last-Modified was kept; a
            // response without one is downloaded.
            if(needLoad(response, AlrafenUtils.getFilename(path))) {
                // The parsed result is returned only after a record of the file name and
                // Last-Modified value has been inserted, so a later call with an unchanged header
                // can skip the download. The value is recorded even when the header is absent.
                InputStream in = response.getEntity().getContent();
                T res = (T) reader.read(in, responseClass);
                FileItem fileItem = new FileItem();
                fileItem.setLastModified(getLastModified(response));
                fileItem.setFilename(AlrafenUtils.getFilename(path));
                LastModifiedDBFacade lastModifiedDBFacade = new LastModifiedDBFacade();
                lastModifiedDBFacade.insertObject(fileItem);
                return res;
            } else {
                // Aborting releases the connection without reading the body. The cast requires the
                // reader given to open to be a BaseImageReader whenever a local copy can be
                // served; otherwise the ClassCastException is not caught here.
                request.abort();
                return (T) ((BaseImageReader)reader).getResponse(localPath, responseClass);
            }
        } catch (IOException ex) {
            onException(ex);
        } catch (ResponseErrorException ex) {
            onException(ex);
        }
        // Reached only when onException returns instead of throwing.
        return null;
    }

    /**
     * Returns the value of the first header whose name matches "last-modified" ignoring case, or
     * null when there is none.
     */
    public String getLastModified(HttpResponse response) {
        Header[] headers = response.getAllHeaders();
        if(headers != null) {
            for (int i = 0; i < headers.length; i++) {
                String name = headers[i].getName();
                String value = headers[i].getValue();
                if(name != null && value != null) {
                    if(name.equalsIgnoreCase("last-modified")) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when all three hold: the file exists, the response has a Last-Modified
     * value, and the database has a row with that exact file name and value. Example: a stored "X"
     * against a header "X" gives false, and a header "Y" gives true. The sort order passed in does
     * not change the result, since only the row count is checked.
     */
    private boolean needLoad(HttpResponse response, String filename) {
        File file = new File(activity.getFullImagePath(filename));
        if(file.exists()) {
            String lastModified = getLastModified(response);
            if(lastModified != null) {
                LastModifiedDBFacade lastModifiedDBFacade = new LastModifiedDBFacade();
                List<FileItem> list = lastModifiedDBFacade.getRecords("FILENAME = ? AND LASTMODIFIED = ?",
                        new String[] {filename, lastModified},
                        "LASTMODIFIED DESC");
                if(list.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
