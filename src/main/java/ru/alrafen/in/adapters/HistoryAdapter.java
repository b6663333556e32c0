/*
 * Lists past orders as rows showing order number, date and a total price with item count. It
 * computes both from the order's items and priced fields each time a row is bound. Recycled row
 * views keep their text views in a holder. Prices are formatted by the host BasketActivity, which
 * also supplies the shop setting that can replace the total with an "on request" label.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;

public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private BasketActivity activity;
    private int layoutItem;
    public List<HistoryResponse.Order> orders;

    private Typeface type;

    public HistoryAdapter(Context context, int layout, List<HistoryResponse.Order> list) {
        // The context must be a BasketActivity, otherwise this cast throws ClassCastException.
        activity = (BasketActivity) context;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutItem = layout;
        orders = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        OrdersHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, null);
            holder = new OrdersHolder();

            holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.tv_order_summ_count = (TextView) convertView.findViewById(R.id.tv_order_summ_count);
            holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);

            convertView.setTag(holder);
        } else {
            holder = (OrdersHolder) convertView.getTag();
        }

        final HistoryResponse.Order item = orders.get(position);

        // Total is price times quantity per item plus each priced field; e.g. items "10.5"×2 and
        // "3"×1 with a field "5" give summ 29.0 and count 3.
        float summ = 0;
        int count = 0;

        for (int i = 0; i < item.getItems().size(); i++) {
            HistoryResponse.Order.Item it = item.getItems().get(i);
            // Item prices are strings parsed here; a null or non-numeric price throws
            // NumberFormatException while the row is bound.
            float price = Float.parseFloat(it.getPrice());
            summ += price * it.getQuantity();
            count += it.getQuantity();
        }

        for (HistoryResponse.Order.Field field: item.getFields()) {
            // Fields with no price are skipped; priced fields add to the sum but never to the
            // count.
            if (field.getPrice() == null || field.getPrice().isEmpty()) continue;
            summ += Float.valueOf(field.getPrice());
        }

        holder.tv_order_number.setText("№ m" + item.getId());

        // When the shop hides prices, any order with a positive total shows the request label; a
        // zero total still shows the formatted zero.
        if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1 && summ > 0) {
            holder.tv_order_summ_count.setText(activity.getString(R.string.by_request));
        } else {
            // The float goes to getPriceString as text, e.g. 29.0f becomes "29.0", followed by the
            // count in brackets.
            holder.tv_order_summ_count.setText(activity.getPriceString("" + summ) + " (" + count + ")");
        }

        holder.tv_order_date.setText(item.getDate());

        return convertView;
    }

    public int getCount() {
        return orders.size();
    }

    public Object getItem(int pos) {
        return orders.get(pos);
    }

    public long getItemId(int pos) {
        return orders.get(pos).getId();
    }

    class OrdersHolder {

        public TextView tv_order_number;
        public TextView tv_order_summ_count;
        public TextView tv_order_date;

    }
}
