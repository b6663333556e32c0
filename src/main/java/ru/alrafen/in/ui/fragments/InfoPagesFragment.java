/*
 * Shows one shop information page, chosen by the "id" argument, as HTML in a WebView. onStart uses
 * a cached copy when the stored last-update value equals the page's last update in the shop
 * response and the cache file is not empty; otherwise it requests the page. updateViews renders
 * the page held by the activity.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import ru.alrafen.in.net.info_page.InfoPageReceiver;
import ru.alrafen.in.net.info_page.InfoPageResponse;
import ru.alrafen.in.net.info_page.InfoPageTask;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class InfoPagesFragment extends BaseFragment {

    private WebView contentWebView;
    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Arguments must be set; getInt returns 0 when "id" is absent.
        id = getArguments().getInt("id");
    }

    private void startInfoPageTask(int id) {
        InfoPageReceiver receiver = new InfoPageReceiver(activity, this, "" + id);
        InfoPageTask infoPageTask = new InfoPageTask(activity, receiver, R.string.loading, id);
        infoPageTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_pages, null);
        contentWebView = (WebView) view.findViewById(R.id.contentWebView);
        setOnClickListener(view);
        return view;
    }

    private void setOnClickListener(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        long currentLastUpdate = activity.getPreferences().getLastUpdate(activity.getShopId());
        // Stays 0 without a shop response, so a fetch runs unless the stored value is also 0.
        long pageLastUpdate = 0;
        if (activity.getShopResponse() != null) {
            pageLastUpdate = activity.getShopResponse().getInfo().getInfoPageById(id).getLast_update();
        }
        if (currentLastUpdate != pageLastUpdate) {
            startInfoPageTask(id);
        } else {
            // Cache files are named per page, for example info_page.json_5 for id 5; an empty
            // string means nothing is cached.
            String responseString = activity.readFromFile("info_page.json_" + id);
            if (!responseString.equals("")) {
                InfoPageResponse infoPageResponse = new InfoPageResponse();
                infoPageResponse = infoPageResponse.fromJsonString(responseString);
                activity.setInfoPageResponse(infoPageResponse);
                updateViews();
            } else {
                startInfoPageTask(id);
            }
        }
    }

    public void updateViews() {
        // A page missing from the response leaves the WebView unchanged.
        InfoPageResponse.InfoPage infoPage = activity.getInfoPageResponse().getInfoPageById(id);
        if (infoPage != null) {
            // JavaScript runs, but file access from the page is switched off; the content loads as
            // UTF-8 HTML with a "file:" base URL.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setAllowFileAccess(false);
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            contentWebView.loadDataWithBaseURL("file:", infoPage.getContent(), "text/html", "UTF-8", null);
            // Set after the load, so it governs later navigation: every link is loaded in this
            // same WebView, and returning true stops the default handling.
            contentWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
