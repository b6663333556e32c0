/*
 * Shows the shop's news list. Each onStart starts a ListNewsTask for the current sid, with a
 * receiver that is given only the activity. updateViews, the UpdatedBaseFragment callback, reads
 * the activity's list news response and rebuilds the adapter. A tap opens a news entry by the row
 * id the adapter reports.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import ru.alrafen.in.adapters.ListNewsAdapter;
import ru.alrafen.in.net.listnews.ListNewsReceiver;
import ru.alrafen.in.net.listnews.ListNewsResponse;
import ru.alrafen.in.net.listnews.ListNewsTask;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * The news tab: the shop's latest news; a tap opens one.
 */
public class ListNewsFragment extends BaseFragment implements UpdatedBaseFragment {

    private ListView newsListView;
    private TextView emptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_news, null);
        newsListView = (ListView) view.findViewById(R.id.lv_news);
        emptyTextView = (TextView) view.findViewById(R.id.tv_empty);
        activity.setUnderlineTextView((TextView) view.findViewById(R.id.tv_news_title));
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is passed as the news id string, with true as the second
                // argument.
                activity.showNewsFragment("" + id, true);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_NEWS);
        activity.updateActionBar(false, false, true, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_news);
        // The list is requested again on every start, so returning to the tab refreshes it.
        ListNewsTask listNewsTask = new ListNewsTask(activity, new ListNewsReceiver(activity), R.string.loading, activity.getSid());
        listNewsTask.execute();
    }

    @Override
    public void updateViews() {
        // Nothing is drawn once the view is gone, because the list and empty text belong to it.
        if (getView() == null) {
            return;
        }
        ListNewsResponse response = activity.getListNewsResponse();
        // A missing response or news array becomes empty, which shows the empty text.
        ShopResponse.ShopInfo.New[] news = (response == null || response.getNews() == null) ? new ShopResponse.ShopInfo.New[0] : response.getNews();
        emptyTextView.setVisibility(news.length == 0 ? View.VISIBLE : View.GONE);
        newsListView.setAdapter(new ListNewsAdapter(activity, R.layout.news_item, news));
    }
}
