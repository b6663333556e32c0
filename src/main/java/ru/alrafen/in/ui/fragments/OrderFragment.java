/*
 * Shows one order from the history, set through setOrder before the view is built: a title with
 * its number and date, and a list of its lines and form fields. It also looks up the basket stored
 * in the local BASKET table under the order id. onStart turns on the repeat action only when that
 * row exists, and getBasketData hands the basket out, or an empty one when there is none.
 */
package ru.alrafen.in.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.log.AppLog;

import java.util.ArrayList;

import ru.alrafen.in.adapters.OrderAdapter;
import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;

/**
 * One order of the history: its goods, the total and the values of its order form. The repeat
 * button puts the goods of the order back into the basket.
 */
public class OrderFragment extends BaseFragment {

    private BasketActivity activity;
    private HistoryResponse.Order order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
    }

    /**
     * Must be called before onCreateView; with a null order the title text and the list are never
     * filled.
     */
    public void setOrder(HistoryResponse.Order order) {
        this.order = order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order, null);
        TextView orderTitleTextView = (TextView) view.findViewById(R.id.orderTitleTextView);
        activity.setUnderlineTextView(orderTitleTextView);
        if (order != null) {
            // The number gets an "m" in front: order id 57 gives "m57" as the first format
            // argument.
            orderTitleTextView.setText(getString(R.string.order_number_s_date_s, "m" + order.getId(), order.getDate()));
            ListView orderListView = (ListView) view.findViewById(R.id.lv_order);
            // Null lines or fields become empty lists, so the adapter never receives null.
            orderListView.setAdapter(new OrderAdapter(activity,
                    order.getItems() != null ? order.getItems() : new ArrayList<HistoryResponse.Order.Item>(),
                    order.getFields() != null ? order.getFields() : new ArrayList<HistoryResponse.Order.Field>()));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeating needs the basket the order was sent with.
        activity.updateActionBar(true, false, false, false, false, false, findBasketData() != null, false);
    }

    /**
     * The basket this order was sent with; an empty one when it is not stored.
     */
    public BasketData getBasketData() {
        // Queries the database again on every call; the result is not kept.
        BasketData basketData = findBasketData();
        return basketData != null ? basketData : new BasketData();
    }

    /**
     * The basket as OrderReceiver stored it (BasketDBFacade) under the order id. An order sent
     * from elsewhere has none.
     */
    private BasketData findBasketData() {
        BasketData basketData = null;
        if (order != null) {
            try {
                // The id is bound as a string parameter, and only the first matching row is read.
                Cursor cursor = AppDatabase.getInstance().getDatabase().rawQuery(
                        "SELECT JSONSTRING FROM BASKET WHERE ID = ?", new String[]{"" + order.getId()});
                try {
                    if (cursor.moveToFirst()) {
                        // JSON that fails to parse throws inside the try, so it is logged and the
                        // method returns null, as for a missing row.
                        basketData = new Gson().fromJson(cursor.getString(0), BasketData.class);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when parsing throws.
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure, in the database or in the JSON, is only logged; callers then see no
                // stored basket.
                AppLog.e("alrafen", "order basket: " + e.getMessage());
            }
        }
        return basketData;
    }
}
