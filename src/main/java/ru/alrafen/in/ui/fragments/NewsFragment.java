/*
 * Shows the news item whose id the activity holds, taken from the activity's cached news list.
 * onStart selects the news tab and sets both bars. If the item is already in the list it draws it
 * at once; if not, it starts a ListNewsTask whose ListNewsFragmentReceiver is given only the
 * activity. updateViews is public through UpdatedBaseFragment and does nothing until both the view
 * and the item exist.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import ru.alrafen.in.net.listnews.ListNewsFragmentReceiver;
import ru.alrafen.in.net.listnews.ListNewsResponse;
import ru.alrafen.in.net.listnews.ListNewsTask;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;

/**
 * One news item, the activity's news id. Opened from a notification the list is loaded first.
 */
public class NewsFragment extends BaseFragment implements UpdatedBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate for onStart and updateViews; the host must be a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news, null);
        ((TextView) view.findViewById(R.id.tv_text)).setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_NEWS);
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_news_item);
        // A notification can open this screen before any list has been loaded, so a missing item
        // means the list has to be fetched.
        if (getNews() == null) {
            ListNewsTask listNewsTask = new ListNewsTask(activity, new ListNewsFragmentReceiver(activity), R.string.loading, activity.getSid());
            listNewsTask.execute();
        } else {
            updateViews();
        }
    }

    /**
     * Linear search by id in which the first match wins; a missing response, list or id gives
     * null. Each item's getId() must be non-null, because equals is called on it.
     */
    private ShopResponse.ShopInfo.New getNews() {
        ListNewsResponse response = activity.getListNewsResponse();
        if (response != null && response.getNews() != null) {
            for (ShopResponse.ShopInfo.New news : response.getNews()) {
                if (news.getId().equals(activity.getNewsId())) {
                    return news;
                }
            }
        }
        return null;
    }

    @Override
    public void updateViews() {
        View view = getView();
        ShopResponse.ShopInfo.New news = getNews();
        if (view == null || news == null) {
            return;
        }
        TextView dateTextView = (TextView) view.findViewById(R.id.tv_date);
        dateTextView.setText(news.getDate());
        // The date takes the shop's button colour.
        dateTextView.setTextColor(activity.getButtonColor());
        ((TextView) view.findViewById(R.id.tv_title)).setText(Html.fromHtml(news.getTitle()));
        ((TextView) view.findViewById(R.id.tv_text)).setText(Html.fromHtml(news.getText()));
        AlrafenImageView imageView = (AlrafenImageView) view.findViewById(R.id.iv_newsimage);
        // An item without an image hides the view, so the layout leaves no empty gap.
        if (news.getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            loadImage(0, news.getImage(), imageView, true);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
