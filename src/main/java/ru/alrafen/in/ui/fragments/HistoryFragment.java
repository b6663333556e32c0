/*
 * Shows the shop's order history inside BasketActivity: onStart sends a history request for the
 * current shop sid, and updateViews later fills a list from the response, switching between an
 * empty-state layout and the list layout. Tapping a row hands its position to the activity so it
 * can open that order.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import ru.alrafen.in.adapters.HistoryAdapter;
import ru.alrafen.in.net.history.HistoryReceiver;
import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.history.HistoryTask;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, NetConstants {

    /**
     * Host activity, cast in onCreate; the fragment must be attached to a BasketActivity or the
     * cast throws.
     */
    BasketActivity activity;

    private ListView orderListView;
    private TextView historyTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, null);
        setOnClickListener(view);
        orderListView = (ListView) view.findViewById(R.id.lv_history);
        historyTitleTextView = (TextView) view.findViewById(R.id.historyTitleTextView);
        activity.setUnderlineTextView(historyTitleTextView);
        return view;
    }

    private void setOnClickListener(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the history is requested again each time the fragment is
        // started; the receiver is given this fragment along with the activity.
        startHistoryTask(activity.getShopResponse().getInfo().getSid());
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        System.gc();
    }

    @Override
    public void onClick(View v) {

    }

    private void startHistoryTask(String sid) {
        HistoryReceiver<HistoryResponse> receiver = new HistoryReceiver<HistoryResponse>(activity, this);
        HistoryTask historyTask = new HistoryTask(activity, receiver, R.string.loading, sid, "100", "0");
        historyTask.execute();
    }

    public void updateViews(HistoryResponse result) {

        // The response can arrive after the fragment was hidden or its view destroyed; this check
        // keeps it from touching views that no longer exist.
        if (getView() != null && isVisible()) {
            // An empty orders list shows the empty-history block and hides the list block, and a
            // non-empty one does the reverse; the adapter is set in both cases.
            if (result.getOrders().size() == 0) {
                getView().findViewById(R.id.emptyHistoryLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ll_history).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.emptyHistoryLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
            }
            HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(), R.layout.history_item, result.getOrders());
            orderListView.setAdapter(historyAdapter);
            // The click position indexes the same orders list that was given to the adapter.
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The click position selects the order to open.
                    activity.showOrderFragment(position);
                }
            });
        }
    }

}
