/*
 * Shows the page named by the "url" argument in a WebView with JavaScript on, and keeps every
 * followed link inside that view. onStart sets the action bar through setBars, which a subclass
 * can override, and then the bottom bar.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * A web page, the "url" argument. Links open in the same view.
 */
public class UrlFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, null);
        WebView webView = (WebView) view.findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of passing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        String url = getArguments().getString("url");
        // Without a "url" argument the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setBars();
        activity.updateBottomBar(this, getView(), R.id.ll_web_page);
    }

    protected void setBars() {
        activity.updateActionBar(true, false, false, false, false, false, false, false);
    }
}
