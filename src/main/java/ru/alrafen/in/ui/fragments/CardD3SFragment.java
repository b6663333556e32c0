/*
 * Shows a 3-D Secure authorization page from ChargeTask.D3SView filling the screen, with a centred
 * progress bar drawn over it. The caller sets acs, md, pareq, optionally postback, and
 * authorizationListener before the view is created. onViewCreated starts authorization, passing
 * postback only when it is non-empty. D3SView callbacks are reposted through a Handler created in
 * onCreateView, where they toggle the progress bar or close the fragment with onBackPressed and
 * forward the result or error to the listener.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

import ru.alrafen.in.other.demo.ChargeTask;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

public class CardD3SFragment extends DetailFragment implements ChargeTask.D3SViewAuthorizationListener {

    private ProgressBar progressBar;
    private Handler handler;

    private ChargeTask.D3SView authenticator;
    private AQuery aq;

    /**
     * Read once in onViewCreated, so they must be set before the fragment's view is created.
     */
    public String acs;
    public String md;
    public String pareq;
    public String postback;

    public D3SDialogListener authorizationListener;

    private BasketActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BasketActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams paramsCenter = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(paramsCenter);
        paramsCenter.gravity = Gravity.CENTER;

        authenticator = new ChargeTask.D3SView(getSherlockActivity());
        fl.addView(authenticator);

        progressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        fl.addView(progressBar);
        // The progress bar is added after the authenticator so it draws on top; gravity set after
        // setLayoutParams still applies because the view holds the same params object.
        params.gravity = Gravity.CENTER;

        authenticator.setAuthorizationListener(this);

        // Created on the thread running onCreateView, so runnables posted from the authenticator's
        // callbacks touch the views on that thread.
        handler = new Handler();

        return fl;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateViews();
        activity.updateActionBar(true, false, false, false, false, false, false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (TextUtils.isEmpty(postback)) {
            authenticator.authorize(acs, md, pareq);
        } else {
            authenticator.authorize(acs, md, pareq, postback);
        }
    }

    /**
     * Receives the final outcome: md and paRes on success, or the page loading error details on
     * failure.
     */
    public static interface D3SDialogListener {

        public void onAuthorizationCompleted(String md, String paRes);
        public void onAuthorizationFailed(int errorCode, String description, String failingUrl);

    }

    @Override
    public void onAuthorizationCompleted(final String md, final String paRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment is popped before the listener is notified, so the listener runs
                // after back navigation was requested.
                activity.onBackPressed();

                if(authorizationListener != null){
                    authorizationListener.onAuthorizationCompleted(md, paRes);
                }
            }
        });
    }

    @Override
    public void onAuthorizationStarted(ChargeTask.D3SView d3sView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAuthorizationWebPageLoadingProgressChanged(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress from 1 to 99 shows the bar; 0 or 100 hides it.
                progressBar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onAuthorizationWebPageLoadingError(final int errorCode, final String description, final String failingUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();

                if(authorizationListener != null){
                    authorizationListener.onAuthorizationFailed(errorCode, description, failingUrl);
                }
            }
        });
    }
}
