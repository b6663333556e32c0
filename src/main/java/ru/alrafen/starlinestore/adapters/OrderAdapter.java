/*
 * Lays out one past order as a single list: first its lines, then its form fields, then one row of
 * buttons. Positions are divided by two counts taken in the constructor, and getItemViewType,
 * getItem and getView all use that same division. The order's lines and fields must therefore not
 * change while the adapter is in use. The three buttons call abstract actions that the subclass
 * supplies.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse.OrderHistoryItem;

/**
 * One past order: its lines, its field values, then a row with the three actions, which the
 * subclass carries out.
 */
public abstract class OrderAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FIELD = 1;
    private static final int TYPE_BUTTONS = 2;

    private final LayoutInflater mInflater;
    private final OrderHistoryItem item;
    private final int itemsCount;
    private final int fieldsCount;

    public OrderAdapter(Context context, OrderHistoryItem item) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.item = item;
        // A null array of lines or a null list of fields counts as zero.
        itemsCount = item.getItems() == null ? 0 : item.getItems().length;
        fieldsCount = item.getFields() == null ? 0 : item.getFields().size();
    }

    @Override
    public int getCount() {
        // The +1 is the buttons row, which is present even for an order with no lines or fields.
        return itemsCount + fieldsCount + 1;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                return item.getItems()[position];
            case TYPE_FIELD:
                // Field positions are shifted back by the line count: with 2 lines, position 2 is
                // field 0.
                return item.getFields().get(position - itemsCount);
            default:
                // The buttons row carries no data item.
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list recycle a row only into a position of the same type; lines and
        // fields share a layout but still count as separate types.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 lines and 3 fields, positions 0–1 are lines, 2–4 are fields and 5 is the buttons
        // row.
        if (position < itemsCount) {
            return TYPE_ITEM;
        }
        return position < itemsCount + fieldsCount ? TYPE_FIELD : TYPE_BUTTONS;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be selected as a whole; only the buttons in the last row respond to touch.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM: {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.order_line_item, parent, false);
                }
                // The value text joins quantity, price and currency; a null currency leaves
                // nothing after the price but a space.
                OrderHistoryItem.Item line = (OrderHistoryItem.Item) getItem(position);
                ((TextView) convertView.findViewById(R.id.titleTextView)).setText(line.getTitle());
                // For example "2 × 150.5 RUR".
                ((TextView) convertView.findViewById(R.id.valueTextView)).setText(
                        line.getQuantity() + " × " + line.getPrice() + " " + (line.getCurrency() == null ? "" : line.getCurrency()));
                break;
            }
            case TYPE_FIELD: {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.order_line_item, parent, false);
                }
                HistoryResponse.Order.Field field = (HistoryResponse.Order.Field) getItem(position);
                ((TextView) convertView.findViewById(R.id.titleTextView)).setText(field.getTitle());
                ((TextView) convertView.findViewById(R.id.valueTextView)).setText(field.getDescription());
                break;
            }
            default: {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.order_buttons_item, parent, false);
                }
                // Listeners are set again on every bind, and each calls the subclass's method, not
                // anything tied to the position.
                convertView.findViewById(R.id.repeatButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        repeatOrder();
                    }
                });
                convertView.findViewById(R.id.addToCartButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToShoppingCart();
                    }
                });
                convertView.findViewById(R.id.reviewButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewOrder();
                    }
                });
                break;
            }
        }
        return convertView;
    }

    protected abstract void repeatOrder();

    protected abstract void addToShoppingCart();

    protected abstract void reviewOrder();
}
