/*
 * Shows the about screen: two underlined links for mailing the developers and adding a company,
 * plus a loading view. onCreateView wires the views, configures the shared image loader and sets
 * the action bar. onStart starts an AboutTask when no AboutResponse is held, passing this fragment
 * to both the task and its receiver; otherwise it refreshes the links through updateViews. The
 * held response, stored through setAboutResponse, supplies the email address, phone number and
 * site URL that the links' intents use, so both links do nothing until it is set.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import igor.shutrov.LoadingView;

import java.io.File;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.about.AboutReceiver;
import ru.alrafen.starlinestore.net.about.AboutResponse;
import ru.alrafen.starlinestore.net.about.AboutTask;

public class AboutFragment extends DetailFragment {

    /**
     * Null until setAboutResponse is called; while null, taps on both links are ignored and each
     * onStart launches a new fetch.
     */
    private AboutResponse aboutResponse;

    private TextView sendMessageTextView;

    private TextView addCompanyTextView;

    private TextView urlTextView;

    private ActionBar actionBar;

    private LoadingView waitLoadingView;

    /**
     * Assigned in initImageLoader to the process-wide ImageLoader singleton rather than to a
     * per-fragment instance.
     */
    public ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment receive options menu callbacks from the hosting activity.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        sendMessageTextView = (TextView) view.findViewById(R.id.sendMessageTextView);
        // The underline covers the whole string, from index 0 to its length; the exclusive flags
        // keep text inserted at either edge outside the span.
        Spannable text = new SpannableString(getString(R.string.send_message));
        text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendMessageTextView.setText(text);
        sendMessageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendMessageDevelopers reads the email from aboutResponse, so the tap only acts
                // once a response is held.
                if (aboutResponse != null) {
                    sendMessageDevelopers();
                }
            }
        });

        addCompanyTextView = (TextView) view.findViewById(R.id.addCompanyTextView);
        Spannable text2 = new SpannableString(getString(R.string.add_company));
        text2.setSpan(new UnderlineSpan(), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addCompanyTextView.setText(text2);
        addCompanyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addCompany's choices read the phone and URL from aboutResponse, so the dialog
                // only opens once a response is held.
                if (aboutResponse != null) {
                    addCompany();
                }
            }
        });

        urlTextView = (TextView) view.findViewById(R.id.urlTextView);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        // Runs on every view creation, so init is called on the same singleton each time the
        // fragment's view is rebuilt.
        initImageLoader();

        initActionBar();

        return view;
    }

    /**
     * Shows a two-choice list dialog: call the developers or open the site. Touching outside the
     * dialog closes it without acting.
     */
    private void addCompany() {
        CharSequence[] items = {getResources().getString(R.string.call_developers),
                getResources().getString(R.string.move_to_site)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                // The index follows the order of the items array: 0 is the call choice and 1 the
                // site choice; any other value does nothing.
                switch (index) {
                    case 0:
                        callPhone();
                        break;
                    case 1:
                        openSite();
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void openSite() {
        // Uri.parse does no validation, so the URL string from the response is handed as-is to
        // whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutResponse.getUrl()));
        startActivity(browserIntent);
    }

    private void callPhone() {
        // The number is prefixed with the tel: scheme, e.g. a phone value of 123 gives tel:123.
        // ACTION_CALL places the call directly rather than opening the dialer, which requires the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aboutResponse.getPhone()));
        startActivity(intent);
    }

    private void sendMessageDevelopers() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipient addresses, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{aboutResponse.getEmail()});
        // The chooser asks the user to pick a sending app each time, titled with the
        // send_message_email string.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_message_email)));
    }

    /**
     * Configures the process-wide ImageLoader singleton, so these settings affect every caller of
     * getInstance(). The disk cache is unlimited, under files/alrafen/images. The memory cache
     * holds up to 2 MB (2 * 1024 * 1024 = 2097152 bytes).
     */
    public void initImageLoader() {
        // Images are kept under the app's internal files directory; mkdirs creates any missing
        // parents, and its false result when the folder already exists is ignored.
        File root = getActivity().getFilesDir();
        File imgRootFile = new File(root + "/alrafen/images/");
        imgRootFile.mkdirs();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(getActivity(), 15 * 1000, 60 * 1000))
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void initActionBar() {
        // Calls getSherlockActivity without a null check, so this must run while the fragment is
        // attached, as it does from onCreateView.
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.about);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A response held from an earlier start is reused instead of being fetched again.
        if (getAboutResponse() == null) {
            startAboutTask();
        } else {
            updateViews();
        }
    }

    private void startAboutTask() {
        // The fragment is passed to both receiver and task, so either can reach it through its
        // setters and updateViews.
        AboutReceiver receiver = new AboutReceiver(getActivity(), this);
        AboutTask aboutTask = new AboutTask(getActivity(), this, receiver, R.string.loading);
        aboutTask.execute();
    }

    @Override
    public void updateViews() {
        // The fragment may be detached when this runs; getString needs an attached context, so the
        // method returns early.
        if (getSherlockActivity() == null) {
            return;
        }

        // Rebuilds the same underlined link texts that onCreateView sets; none of the response
        // fields are shown here.
        Spannable text = new SpannableString(getString(R.string.send_message));
        text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendMessageTextView.setText(text);

        Spannable text2 = new SpannableString(getString(R.string.add_company));
        text2.setSpan(new UnderlineSpan(), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addCompanyTextView.setText(text2);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }

    public AboutResponse getAboutResponse() {
        return aboutResponse;
    }

    public void setAboutResponse(AboutResponse aboutResponse) {
        this.aboutResponse = aboutResponse;
    }
}
