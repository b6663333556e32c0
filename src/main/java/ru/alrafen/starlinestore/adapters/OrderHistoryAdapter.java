/*
 * Lists past orders in rows inflated from the layout passed in, with a holder cached in each row's
 * tag. Text, logo and click listener are all set again on every bind, and the logo is loaded
 * through the fragment's image loader. A tap hands that row's order to the subclass's openOrder.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse.OrderHistoryItem;
import ru.alrafen.starlinestore.ui.fragments.OrderHistoryFragment;

/**
 * One row per past order: number, shop logo and name, date and whether it has a review.
 * Subclasses decide what a tap does through openOrder.
 */
public abstract class OrderHistoryAdapter extends BaseAdapter {

    private final OrderHistoryFragment fragment;
    private final LayoutInflater mInflater;
    /**
     * Layout resource for each row; it must contain all five ids that the holder looks up.
     */
    private final int layoutItem;
    private final OrderHistoryItem[] orders;

    /**
     * Null orders give an empty list.
     */
    public OrderHistoryAdapter(OrderHistoryFragment fragment, int layoutItem, OrderHistoryItem[] orders) {
        this.fragment = fragment;
        this.layoutItem = layoutItem;
        this.orders = orders == null ? new OrderHistoryItem[0] : orders;
        // The fragment must be attached when the adapter is created, because its activity supplies
        // the inflater.
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orders.length;
    }

    @Override
    public Object getItem(int position) {
        return orders[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, parent, false);
            holder = new OrderHolder();
            holder.numberTextView = (TextView) convertView.findViewById(R.id.orderNumberTextView);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.reviewTextView = (TextView) convertView.findViewById(R.id.reviewTextView);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }

        final OrderHistoryItem item = (OrderHistoryItem) getItem(position);
        // A new listener on every bind captures this position's order, so a recycled row never
        // opens the order it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrder(item);
            }
        });

        // Order id 1024 gives the "order" string followed by " №1024".
        holder.numberTextView.setText(fragment.getString(R.string.order) + " №" + item.getSys_order_id());
        holder.dateTextView.setText(item.getDate());
        // Only whether a review exists is shown, not its contents.
        holder.reviewTextView.setText(item.getReview() != null ? R.string.order_reviewed : R.string.order_not_reviewed);
        // Cleared before any load, so a recycled row, or an order without a shop, never shows a
        // stale logo.
        holder.logoImageView.setImageBitmap(null);
        if (item.getShop() != null) {
            holder.titleTextView.setText(item.getShop().getCompany_name());
            fragment.getImageLoader().displayImage(item.getShop().getLogotype_thumbnail(), holder.logoImageView);
        } else {
            // Cleared so that a recycled row does not keep the previous order's shop name.
            holder.titleTextView.setText("");
        }
        return convertView;
    }

    public abstract void openOrder(OrderHistoryItem item);

    private class OrderHolder {
        public TextView numberTextView;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView reviewTextView;
    }
}
