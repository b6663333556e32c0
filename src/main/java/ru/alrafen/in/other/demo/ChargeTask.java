/*
 * Runs a card payment off the UI thread. The constructor fills one CardsAuthRequest;
 * doInBackground posts it to the charge or token-charge path; onPostExecute sorts the JSON tree
 * into success, a 3-D Secure challenge, a decline or a plain error for ChargeTaskListener. For a
 * challenge, the bank page opens through BasketActivity, and the MD and PaRes it returns are
 * posted to the post3ds path by ConfirmTask, which reports to the same listener. post, the mapper
 * factory and the progress helpers serve both tasks. D3SView drives the bank page in a WebView and
 * reads the answer from its last form.
 */
package ru.alrafen.in.other.demo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lid.android.commons.log.AppLog;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.alrafen.in.other.demo.business.CardConstants;
import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthConfirmRequest;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthConfirmResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthRequest;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsChargeResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.in.ui.fragments.CardD3SFragment;
import ru.alrafen.starlinestore.R;

/**
 * Charges a card at the card host (CardConstants.BASE_URL) with the card cryptogram, or with a
 * saved card's token. The answer goes to the listener: success, a decline (CardsChargeResponse
 * with its reason code) or an error message. When the host asks for 3-D Secure, the bank page is
 * shown in CardD3SFragment and its answer (PaRes) is sent back to the host to confirm the payment.
 */
public class ChargeTask extends AsyncTask<Void, Void, ChargeTask.Answer> {

    /**
     * Appended directly to CardConstants.BASE_URL in post, so any separator between base and path
     * must come from the base.
     */
    private static final String CHARGE_PATH = "payments/cards/charge";
    private static final String TOKEN_CHARGE_PATH = "payments/tokens/charge";
    private static final String POST_3DS_PATH = "payments/cards/post3ds";

    private final BasketActivity activity;
    /**
     * Given to the bank page as TermUrl; D3SView watches for this address to know the bank page is
     * done.
     */
    private final String termUrl;
    private final ChargeTaskListener listener;
    /**
     * Built once in the constructor and read in doInBackground, so setToken has to run before
     * execute to change the path and body.
     */
    private final CardsAuthRequest request = new CardsAuthRequest();
    /**
     * Null when the activity was already finishing in onPreExecute; hideProgress accepts null.
     */
    private ProgressDialog dialog;

    public ChargeTask(BasketActivity activity, String accountId, String invoiceId, String cardCryptogramPacket,
                      String name, float amount, String currency, String description, String termUrl,
                      ChargeTaskListener listener) {
        this.activity = activity;
        this.termUrl = termUrl;
        this.listener = listener;
        request.accountId = accountId;
        request.invoiceId = invoiceId;
        request.cardCryptogramPacket = cardCryptogramPacket;
        request.name = name;
        request.amount = amount;
        request.currency = currency;
        request.description = description;
    }

    /**
     * Pays with a saved card: the token goes instead of the cryptogram.
     */
    public void setToken(String token) {
        request.token = token;
        // A null token keeps the cryptogram, so setToken(null) leaves an ordinary cryptogram
        // charge.
        if (token != null) {
            request.cardCryptogramPacket = null;
        }
    }

    @Override
    protected void onPreExecute() {
        dialog = showProgress(activity);
    }

    @Override
    protected Answer doInBackground(Void... params) {
        // A non-null token sends the request to TOKEN_CHARGE_PATH; without one it goes to
        // CHARGE_PATH with the cryptogram.
        return post(request.token != null ? TOKEN_CHARGE_PATH : CHARGE_PATH, request);
    }

    @Override
    protected void onPostExecute(Answer answer) {
        hideProgress(dialog);
        try {
            // When post caught a failure it leaves body null and puts the message in error.
            if (answer.body == null) {
                listener.error(answer.error);
            } else if (answer.body.path("Success").asBoolean()) {
                listener.success(mapper().readValue(answer.body, CardsAuthResponse.class));
            } else {
                JsonNode model = answer.body.get("Model");
                // A failed charge whose Model holds non-empty AcsUrl and PaReq is a 3-D Secure
                // challenge. A Model without them is a decline. A reply with no Model object is a
                // plain failure that carries only Message.
                if (model != null && model.isObject() && hasText(model, "AcsUrl") && hasText(model, "PaReq")) {
                    show3DSecure(mapper().readValue(answer.body, CardsAuthResponse.class));
                } else if (model != null && model.isObject()) {
                    // Declined: the reason code tells why.
                    listener.error(mapper().readValue(answer.body, CardsChargeResponse.class));
                } else {
                    listener.error(mapper().readValue(answer.body, CardBaseResponse.class));
                }
            }
        } catch (IOException e) {
            // readValue fails when the tree does not fit the model; the parser's message then
            // reaches the listener inside a CardBaseResponse.
            listener.error(errorResponse(e.getMessage()));
        }
    }

    /**
     * The bank page gets PaReq, MD (the transaction id) and TermUrl; its answer is confirmed at the
     * card host.
     */
    private void show3DSecure(final CardsAuthResponse response) {
        // The transaction id is concatenated into a string to serve as MD for the bank page.
        activity.showCardD3SFragment(response.auth.acsUrl, "" + response.auth.transactionId, response.auth.paReq,
                termUrl, new CardD3SFragment.D3SDialogListener() {
                    @Override
                    public void onAuthorizationCompleted(String md, String paRes) {
                        CardsAuthConfirmRequest confirmRequest = new CardsAuthConfirmRequest();
                        // Confirmation uses the transaction id kept from the charge reply, not the
                        // md the page handed back.
                        confirmRequest.transactionId = response.auth.transactionId;
                        confirmRequest.paRes = paRes;
                        new ConfirmTask(confirmRequest).execute();
                    }

                    @Override
                    public void onAuthorizationFailed(int errorCode, String description, String failingUrl) {
                        // A failing bank page ends the payment with its description as the
                        // message; nothing is sent to the card host.
                        listener.error(errorResponse(description));
                    }
                });
    }

    private static boolean hasText(JsonNode node, String name) {
        // True only for a text node with at least one character. Missing, null or non-text fields
        // give null from getTextValue and count as absent.
        return node.path(name).getTextValue() != null && node.path(name).getTextValue().length() > 0;
    }

    /**
     * Sends the bank's answer to the card host; the reply is the result of the payment.
     */
    private class ConfirmTask extends AsyncTask<Void, Void, Answer> {
        private final CardsAuthConfirmRequest confirmRequest;
        private ProgressDialog confirmDialog;

        ConfirmTask(CardsAuthConfirmRequest confirmRequest) {
            this.confirmRequest = confirmRequest;
        }

        @Override
        protected void onPreExecute() {
            confirmDialog = showProgress(activity);
        }

        @Override
        protected Answer doInBackground(Void... params) {
            // Same headers, status check and error handling as the charge; only the path and the
            // body differ.
            return post(POST_3DS_PATH, confirmRequest);
        }

        @Override
        protected void onPostExecute(Answer answer) {
            hideProgress(confirmDialog);
            try {
                if (answer.body == null) {
                    listener.error(answer.error);
                    return;
                }
                CardsAuthConfirmResponse response = mapper().readValue(answer.body, CardsAuthConfirmResponse.class);
                // An unsuccessful reply that still has a Model is a decline after 3-D Secure and
                // goes out with its transaction and reason code. Without a Model, only the base
                // fields are sent.
                if (response.success) {
                    listener.success(response);
                } else if (response.transaction != null) {
                    listener.error(response);
                } else {
                    listener.error(mapper().readValue(answer.body, CardBaseResponse.class));
                }
            } catch (IOException e) {
                listener.error(errorResponse(e.getMessage()));
            }
        }
    }

    /**
     * POSTs the request as JSON with the shop's public id and API password (HTTP Basic). A reply
     * other than 200 or one that is not JSON gives an error answer.
     */
    private Answer post(String path, Object body) {
        Answer answer = new Answer();
        HttpURLConnection connection = null;
        try {
            // Each call opens its own connection, and the finally block disconnects it whether the
            // call worked or not.
            connection = (HttpURLConnection) new URL(CardConstants.BASE_URL + path).openConnection();
            connection.setRequestMethod("POST");
            // Needed before getOutputStream, or the JSON body could not be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            String auth = CardConstants.publicId + ":" + CardConstants.passApi;
            // NO_WRAP keeps the Base64 text on one line; a line break inside it would spoil the
            // header value.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
            // Serialization runs before anything is written, so a mapping failure is an
            // IOException caught below, just like a network failure.
            String json = mapper().writeValueAsString(body);
            // Only the path is logged; the JSON body with the card data is not.
            AppLog.d("NET", "card " + path);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException and
            // takes the same path as a lost connection.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Incorrect status code " + status + " for url " + connection.getURL());
            }
            answer.body = mapper().readTree(readBody(connection.getInputStream()));
        } catch (IOException e) {
            AppLog.e("alrafen", "card: " + e.getMessage());
            // The cause is only logged. The listener always gets the generic network_error text,
            // whether a status, a socket or a parse failure was behind it.
            answer.error = errorResponse(activity.getString(R.string.network_error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return answer;
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads to the end of the stream in 4096-byte chunks. The whole buffer is decoded as
            // UTF-8 at once, so a multi-byte character split between two chunks still decodes
            // correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    /**
     * The card host sends more fields than the models hold.
     */
    private static ObjectMapper mapper() {
        // A new mapper on every call, so no mapper instance is shared between the two tasks.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    private static CardBaseResponse errorResponse(String message) {
        // Only message is set; success keeps its default false.
        CardBaseResponse response = new CardBaseResponse();
        response.message = message;
        return response;
    }

    private static ProgressDialog showProgress(BasketActivity activity) {
        // A finishing activity gets no dialog, and the null result is passed on to hideProgress.
        if (activity.isFinishing()) {
            return null;
        }
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs.
        return ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, false);
    }

    private static void hideProgress(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The reply as a JSON tree, or the error to report.
     */
    static class Answer {
        /**
         * Set when the reply was a 200 carrying JSON; otherwise post leaves it null and fills
         * error.
         */
        JsonNode body;
        CardBaseResponse error;
    }

    /**
     * Told how the bank page goes: started, loading progress, a page that failed, and the bank's
     * answer (MD and PaRes) when the page posts it to the postback address.
     */
    public interface D3SViewAuthorizationListener {
        void onAuthorizationCompleted(String md, String paRes);

        /**
         * Called by authorize before the form is posted to the bank.
         */
        void onAuthorizationStarted(D3SView view);

        void onAuthorizationWebPageLoadingProgressChanged(int progress);

        void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl);
    }

    /**
     * Web view of the bank's 3-D Secure page. authorize posts PaReq, MD and TermUrl (the postback
     * address) to the bank; the page ends with a form that posts MD and PaRes to TermUrl. That post
     * is stopped, and MD and PaRes are read from the form and handed to the listener.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static class D3SView extends WebView {

        // Used as TermUrl when none is given. It is only matched by isPostback and never shown.
        private static final String DEFAULT_POSTBACK = "https://localhost/d3s/postback";
        // Compiled once. Each pattern finds the value of the named input, whichever order the name
        // and value attributes come in.
        private static final Pattern PA_RES = inputPattern("PaRes");
        private static final Pattern MD = inputPattern("MD");

        private D3SViewAuthorizationListener authorizationListener;
        private String postbackUrl = DEFAULT_POSTBACK;
        // Starts as the MD sent in authorize and is replaced by the MD read from the page that
        // holds PaRes.
        private String md;
        // Null until Html.read finds a PaRes input; each later page that has one overwrites it.
        private String paRes;
        // Set once the listener has been told of the end, by an answer or by an error; it stops a
        // second report and further reading.
        private boolean completed;

        public D3SView(Context context) {
            super(context);
            getSettings().setJavaScriptEnabled(true);
            // Pages and the injected javascript: calls reach Html as window.D3SJS.
            addJavascriptInterface(new Html(), "D3SJS");
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A navigation to the postback is caught here; returning true tells the
                    // WebView to drop it instead of loading it.
                    if (isPostback(url)) {
                        complete();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (isPostback(url)) {
                        // The form's post to the postback lands here. Loading stops, so the
                        // current document is still the bank page with the form, and complete can
                        // read it.
                        view.stopLoading();
                        complete();
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Keeps the form of every bank page: the last one carries the answer.
                    if (!completed && !isPostback(url)) {
                        // Called with finish false, so the values are only stored and the listener
                        // waits for the postback.
                        view.loadUrl("javascript:window.D3SJS.read(document.documentElement.innerHTML, false);");
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // An error on the postback itself is ignored, since that address need not
                    // exist. Any other error ends the flow, and is reported only once.
                    if (!completed && !isPostback(failingUrl) && authorizationListener != null) {
                        completed = true;
                        authorizationListener.onAuthorizationWebPageLoadingError(errorCode, description, failingUrl);
                    }
                }
            });
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (authorizationListener != null) {
                        authorizationListener.onAuthorizationWebPageLoadingProgressChanged(newProgress);
                    }
                }
            });
        }

        public void setAuthorizationListener(D3SViewAuthorizationListener listener) {
            authorizationListener = listener;
        }

        public void authorize(String acsUrl, String md, String paReq) {
            authorize(acsUrl, md, paReq, null);
        }

        public void authorize(String acsUrl, String md, String paReq, String postbackUrl) {
            // Null or empty falls back to DEFAULT_POSTBACK.
            this.postbackUrl = postbackUrl == null || postbackUrl.length() == 0 ? DEFAULT_POSTBACK : postbackUrl;
            // The bank posts to TermUrl as given, so a bare host (the shop's site) gets a scheme.
            if (!this.postbackUrl.contains("://")) {
                this.postbackUrl = "http://" + this.postbackUrl;
            }
            this.md = md;
            // Cleared so the same view can run another authorization after an earlier one
            // finished.
            completed = false;
            if (authorizationListener != null) {
                authorizationListener.onAuthorizationStarted(this);
            }
            try {
                // PaReq is usually Base64, whose + and = would otherwise be read as a space and a
                // separator, so every value is URL-encoded.
                String form = "PaReq=" + URLEncoder.encode(paReq, "UTF-8")
                        + "&MD=" + URLEncoder.encode(md, "UTF-8")
                        + "&TermUrl=" + URLEncoder.encode(this.postbackUrl, "UTF-8");
                postUrl(acsUrl, form.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                AppLog.e("alrafen", "3ds: " + e.getMessage());
            }
        }

        /**
         * The postback address matches with either scheme.
         */
        private boolean isPostback(String url) {
            if (url == null) {
                return false;
            }
            String postback = postbackUrl.replaceFirst("^[a-zA-Z]+://", "");
            return url.replaceFirst("^[a-zA-Z]+://", "").startsWith(postback);
        }

        /**
         * With the answer already read it is handed on; otherwise the page now shown is read.
         */
        private void complete() {
            if (completed) {
                return;
            }
            if (paRes != null) {
                finish();
            } else {
                // Called with finish true, so Html.read calls finish after storing; the listener
                // is told even when no PaRes was found, with paRes still null.
                loadUrl("javascript:window.D3SJS.read(document.documentElement.innerHTML, true);");
            }
        }

        // Synchronized because Html.read calls it from the script thread; the completed check lets
        // only the first caller report.
        private synchronized void finish() {
            if (completed) {
                return;
            }
            completed = true;
            if (authorizationListener != null) {
                authorizationListener.onAuthorizationCompleted(md, paRes);
            }
        }

        private static Pattern inputPattern(String name) {
            // The first branch takes name before value, the second value before name. Quotes
            // around the name are optional, but the value must be quoted and holds no quotes. For
            // example, <input name="PaRes" value="abc"> fills group 1 with abc, and <input
            // value='abc' name=PaRes> fills group 2.
            return Pattern.compile("<input[^>]*name=[\"']?" + name + "[\"']?[^>]*value=[\"']([^\"']*)[\"']"
                    + "|<input[^>]*value=[\"']([^\"']*)[\"'][^>]*name=[\"']?" + name + "[\"'\\s>]",
                    Pattern.CASE_INSENSITIVE);
        }

        private static String find(Pattern pattern, String html) {
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                // Only one of the two alternation branches takes part in a match, so exactly one
                // group is non-null.
                return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            }
            return null;
        }

        /**
         * Called from the page's script (not on the UI thread).
         */
        private class Html {
            @JavascriptInterface
            public void read(String html, boolean finish) {
                String foundPaRes = find(PA_RES, html);
                if (foundPaRes != null) {
                    paRes = foundPaRes;
                    // MD is taken only from a page that also has PaRes, so an earlier page's MD
                    // input never replaces the one from authorize without an answer.
                    String foundMd = find(MD, html);
                    if (foundMd != null) {
                        md = foundMd;
                    }
                }
                if (finish) {
                    finish();
                }
            }
        }
    }
}
