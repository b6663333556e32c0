/*
 * Feeds an array of delivery options to a spinner-style widget that uses separate layouts for the
 * closed view and the dropdown rows. The closed view shows a gray placeholder until the public
 * selected flag is set, and from then on it shows the option's title and price. Dropdown rows
 * always show title and price. The flag starts false, and only outside code changes it.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class DeliveryAdapter extends BaseAdapter {

    /**
     * Public and read directly by getCount, getItem and getItemId, so it must be non-null before
     * the widget queries the adapter.
     */
    public ShopResponse.ShopInfo.Delivery[] itms;
    /**
     * While false, every position renders the same placeholder in the closed view, whatever the
     * current position is.
     */
    public boolean selected;
    private LayoutInflater mInflater;
    private MainActivity activity;
    private int layoutItem;
    /**
     * Layout for rows of the open dropdown list; like layoutItem, it must contain
     * tv_delivery_item.
     */
    private final int dropdownItem;

    public DeliveryAdapter(Context context, int layoutItem, int dropdownItem,ShopResponse.ShopInfo.Delivery[] items) {
        // The context is cast to MainActivity, so passing any other context throws
        // ClassCastException.
        activity = (MainActivity) context;
        mInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
        this.dropdownItem = dropdownItem;
        itms = items;
        selected = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, null);

            holder = new DeliveryHolder();

            holder.tv_delivery_item = (TextView) convertView.findViewById(R.id.tv_delivery_item);


            convertView.setTag(holder);
        } else {
            holder = (DeliveryHolder) convertView
                    .getTag();
        }
        ShopResponse.ShopInfo.Delivery delivery = itms[position];
        if(selected) {
            // Produces text such as "Courier 300p.": the title, a space, the price and a literal
            // "p." suffix.
            holder.tv_delivery_item.setText(delivery.getTitle() + " " + delivery.getPrice() + "p.");
            holder.tv_delivery_item.setTextColor(Color.BLACK);
        }else{
            holder.tv_delivery_item.setText(R.string.delivery_type);
            // The hint colour is read from resources each time a row is bound.
            holder.tv_delivery_item.setTextColor(activity.getResources().getColor(R.color.hint_gray));
        }

        return convertView;
    }

    /**
     * Recycles views through the same holder pattern as getView, but always shows the option's
     * title and price, whatever the selected flag says.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DeliveryHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(dropdownItem, null);

            holder = new DeliveryHolder();

            holder.tv_delivery_item = (TextView) convertView.findViewById(R.id.tv_delivery_item);


            convertView.setTag(holder);
        } else {
            holder = (DeliveryHolder) convertView.getTag();
        }
        ShopResponse.ShopInfo.Delivery delivery = itms[position];
        holder.tv_delivery_item.setText(delivery.getTitle() + " " + delivery.getPrice() + "p.");
        return convertView;
    }

    @Override
    public int getCount() {
        return itms.length;
    }

    @Override
    public Object getItem(int position) {
        return itms[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the delivery's own id instead of its position, so the widget's selected item id
        // names the actual option.
        return itms[position].getId();
    }

    class DeliveryHolder {
        public TextView tv_delivery_item;

    }
}
