/*
 * Shows an order as a list: one row per item, a total row, a delimiter, then one row per order
 * field. The constructor copies the items and sums their quantities and quantity times price into
 * the totals. For each field of type "price" it appends a synthetic item with quantity -1, whose
 * price adds to the total but not to the count. Every field, price fields included, is also kept
 * for the field rows. getView maps position ranges onto these four sections. A positive price
 * shows the by-request string when the shop's do-not-display-prices flag is 1.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;

public class OrderAdapter extends BaseAdapter {
    /**
     * Field type whose entries are listed among the items and added to the total price.
     */
    private static final String PRICE_FIELD = "price";

    private ArrayList<HistoryResponse.Order.Item> fullItems;
    private ArrayList<HistoryResponse.Order.Field> fullFields;
   private BasketActivity activity;

    /**
     * Both totals are computed once in the constructor.
     */
    private int fullCount = 0;
    private float fullPrice = 0;

    private LayoutInflater mInflater;

    public OrderAdapter(BasketActivity basketActivity, ArrayList<HistoryResponse.Order.Item> items,
                        ArrayList<HistoryResponse.Order.Field> fields) {
        activity = basketActivity;
        fullItems = new ArrayList<>();
        fullFields = new ArrayList<>();
        for (HistoryResponse.Order.Item item : items) {
            fullItems.add(item);

            fullCount += item.getQuantity();
            // Prices arrive as strings; a non-numeric one throws NumberFormatException. Example:
            // quantity 2 at "150.5" adds 2 to the count and 301.0 to the price.
            fullPrice += item.getQuantity()*Float.parseFloat(item.getPrice());
        }
        for (HistoryResponse.Order.Field field : fields) {

            // The constant is compared first, so a field with a null type is simply not treated as
            // a price.
            if(PRICE_FIELD.equals(field.getType())) {
                // Item is an inner class of Order, which is an inner class of HistoryResponse, so
                // both enclosing instances are created just to build it.
                HistoryResponse response = new HistoryResponse();
                HistoryResponse.Order order = response.new Order();
                HistoryResponse.Order.Item item = order.new Item();
                item.setTitle(field.getDescription());
                item.setPrice(field.getPrice());
                // Quantity -1 marks a synthetic charge row; ItemHolder then shows no count and the
                // price unmultiplied.
                item.setQuantity(-1);
                // The charge is added once, not multiplied, and the count is left unchanged.
                // Example: a field priced "300" adds 300.0.
                fullPrice += Float.parseFloat(item.getPrice());
                fullItems.add(item);
            }
            // Price fields are kept here too, so each one appears both as an item row and as a
            // field row.
            fullFields.add(field);

        }
        
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Items, fields, one total row and one delimiter. Example: 3 items and 2 fields give 7
        // rows: 0–2 items, 3 total, 4 delimiter, 5–6 fields.
        return fullItems.size() + fullFields.size() + 1 + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty placeholder view, returned only for a position past the last field row.
        View v = new View(activity);
        if (position < fullItems.size()) {
            v = mInflater.inflate(R.layout.order_item2, null);
            ItemHolder holder = new ItemHolder();
            holder.init(v);
            holder.setData(fullItems.get(position));
        } else if (position == fullItems.size()) {
            v = mInflater.inflate(R.layout.order_item2, null);
            ResultHolder holder = new ResultHolder();
            holder.init(v);
            holder.setData(fullCount, fullPrice);
        } else if (position == fullItems.size() + 1) {
            v = mInflater.inflate(R.layout.order_template_delimiter, null);
        } else if (position < fullItems.size() + fullFields.size() + 1 + 1) {
            v = mInflater.inflate(R.layout.order_field, null);
            FieldHolder holder = new FieldHolder();
            holder.init(v);
            // The field index skips the items, the total row and the delimiter. With 3 items,
            // position 5 maps to field 0.
            holder.setData(fullFields.get(position - fullItems.size() - 1 - 1));
        }
        return v;
    }

    private class FieldHolder {
        public TextView nameTextView;
        public TextView valueTextView;

        public void init(View v) {
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            valueTextView = (TextView) v.findViewById(R.id.valueTextView);
            // Both typefaces are created from assets each time a field row is built.
            Typeface tfRB = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Bold.ttf");
            Typeface tfRL = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Light.ttf");

            nameTextView.setTypeface(tfRB);
            valueTextView.setTypeface(tfRL);
        }

        public void setData(HistoryResponse.Order.Field field) {
            nameTextView.setText(Html.fromHtml(field.getTitle()));
            valueTextView.setText(Html.fromHtml(field.getDescription()));
        }
    }

    private class ResultHolder {

        public TextView orderNameTextView;
        public TextView orderCountTextView;
        public TextView orderPriceTextView;

        public void init(View v) {
            orderNameTextView = (TextView) v.findViewById(R.id.nameTextView);
            orderCountTextView = (TextView) v.findViewById(R.id.countTextView);
            orderPriceTextView = (TextView) v.findViewById(R.id.priceTextView);
            Typeface tfRB = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Bold.ttf");

            orderNameTextView.setTypeface(tfRB);
            orderCountTextView.setTypeface(tfRB);
            orderPriceTextView.setTypeface(tfRB);
        }

        public void setData(int count, float price) {
            orderNameTextView.setText(R.string.total);
            // Only a positive total is hidden; a total of zero is always formatted. The float
            // becomes a string first, for example 301.0 becomes "301.0", before getPriceString
            // formats it.
            if(activity.getShopResponse().getInfo().getParams().getDo_not_display_prices()==1 && price>0){
        		orderPriceTextView.setText(activity.getString(R.string.by_request));	
        	}
        	else
        		orderPriceTextView.setText(activity.getPriceString(""+price));
        	orderCountTextView.setText(count + "");          
        }
    }

    private class ItemHolder {

        public TextView orderNameTextView;
        public TextView orderCountTextView;
        public TextView orderPriceTextView;

        public void init(View v) {
            orderNameTextView = (TextView) v.findViewById(R.id.nameTextView);
            orderCountTextView = (TextView) v.findViewById(R.id.countTextView);
            orderPriceTextView = (TextView) v.findViewById(R.id.priceTextView);

            Typeface tfRI = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-LightItalic.ttf");
            Typeface tfRL = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Light.ttf");

            orderNameTextView.setTypeface(tfRI);
            orderCountTextView.setTypeface(tfRL);
            orderPriceTextView.setTypeface(tfRL);

        }

        public void setData(HistoryResponse.Order.Item item) {
            float price = Float.parseFloat(item.getPrice());
            orderNameTextView.setText(Html.fromHtml(item.getTitle()));
            // Regular items show their quantity and a line total of quantity times price, for
            // example 2 × 150.5 gives "301.0".
            if (item.getQuantity() != -1) {
                orderCountTextView.setText(item.getQuantity() + "");
                if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1 && price > 0) {
                    orderPriceTextView.setText(activity.getString(R.string.by_request));
                } else orderPriceTextView.setText(activity.getPriceString(item.getQuantity() * price + ""));
            } else {
                // Synthetic charge rows leave the count blank and show the charge price as given.
                orderCountTextView.setText("");
                if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1 && price > 0) {
                    orderPriceTextView.setText(activity.getString(R.string.by_request));
                } else orderPriceTextView.setText(activity.getPriceString(price + ""));
            }
        }
    }
}
