/*
 * Shows one past order in a list through OrderAdapter, and wires the adapter's three hooks to
 * actions on that order. Repeating asks for confirmation and then sends an OrderTask. Adding to
 * the cart starts MainActivity with the shop id, a cart built from the order lines, and the order
 * fields. Reviewing opens a ReviewOrderFragment in the host activity. setItem has to be called
 * before onCreateView, because the adapter, the action bar title and every action read item.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.OrderAdapter;
import ru.alrafen.starlinestore.net.order.OrderReceiver;
import ru.alrafen.starlinestore.net.order.OrderTask;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class ShopOrderFragment extends DetailFragment{
    private ListView listView;

    /**
     * The order this screen is about; every action and the title dereference it.
     */
    private OrderHistoryResponse.OrderHistoryItem item;
    public void setItem(OrderHistoryResponse.OrderHistoryItem item) {
        this.item = item;
    }
    private ImageView backImageView;

    private ActionBar actionBar;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.order_activity, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new OrderAdapter(getSherlockActivity(), item) {
            @Override protected void repeatOrder() {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Both buttons dismiss the dialog, and the positive one starts the task
                        // first. Because the dialog is cancelable, pressing back closes it without
                        // either branch running.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                startRepeatTask();
                                dialog.dismiss();
                                //Yes button clicked
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setMessage(getString(R.string.repeat_now)).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
            }

            @Override protected void addToShoppingCart() {
                addToShop();
            }

            @Override protected void reviewOrder() {
                openOrderReview();
            }
        });
        initActionBar();

        return view;
    }

    /**
     * Resends the same shop id, lines and fields as a new order. fillJsonItems must run before
     * execute so the task has its payload.
     */
    public void startRepeatTask() {
        OrderTask task = new OrderTask(getSherlockActivity(), new OrderReceiver(getSherlockActivity()), R.string.repeat_send_order);
        task.fillJsonItems(item.getShop().getSid(), item.getItems(), item.getFields());
        task.execute();
    }

    /**
     * Linear scan of the order fields that returns the description of the first field whose id,
     * narrowed to int, equals id, or null when none matches.
     */
    private Object getField(int id) {
        Object result = null;
        for(HistoryResponse.Order.Field field : item.getFields()) { if((int)field.getId() == id) { result = field.getDescription(); break; } }
        return result;
    }


    /**
     * MainActivity reads the cart from the "SID", "CART_ITEMS" and "CART_FIELDS" extras.
     */
    public void addToShop() {
        Intent intent = new Intent(getSherlockActivity(), MainActivity.class);
        intent.putExtra("SID", item.getShop().getSid());
        intent.putExtra("CART_ITEMS", getCartItems());
        intent.putExtra("CART_FIELDS", item.getFields());
        startActivity(intent);
    }

    public void openOrderReview() {
        ReviewOrderFragment reviewOrderFragment = new ReviewOrderFragment(); reviewOrderFragment.setItem(item);
        ((AlrafenActivity) getSherlockActivity()).openFragment(reviewOrderFragment);
    }

    /**
     * Expands quantities into repeated entries: a line with quantity 3 becomes three separate cart
     * items, and a line with quantity 0 adds nothing.
     */
    private ItemsResponse.Item[] getCartItems() {
        List<ItemsResponse.Item> result = new ArrayList<ItemsResponse.Item>();
        for(int i = 0; i < item.getItems().length; i++) {
            for(int j = 0; j < item.getItems()[i].getQuantity(); j++) {
                result.add(getItemResponse(item.getItems()[i]));
            }
        }
        return result.toArray(new ItemsResponse.Item[result.size()]);
    }

    /**
     * Builds a cart item from an order line. The id becomes a string, for example 42 becomes "42".
     * Type is fixed to "1", update is empty, ordering is allowed, and there are no params. Name,
     * price, currency, description and photos are copied from the line.
     */
    private ItemsResponse.Item getItemResponse(OrderHistoryResponse.OrderHistoryItem.Item item) {
        ItemsResponse.Item cartItem = new ItemsResponse.Item();
        cartItem.setId("" + item.getId());
        cartItem.setType("1");
        cartItem.setName(item.getTitle()); cartItem.setUpdate(""); cartItem.setPrice(item.getPrice());
        cartItem.setCurrency(item.getCurrency());
        cartItem.setDescription(item.getDescription());
        cartItem.setAllow_order(1);
        cartItem.setParams(new ItemsResponse.Item.Param[] {});
        cartItem.setPhotos(item.getPhotos());
        return cartItem;
    }

    /**
     * Same home handling as the filter screen: back press for the home icon, false for anything
     * else.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * The host must be a AlrafenActivity; the cast here and in openOrderReview fails for any other
     * activity.
     */
    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        ((AlrafenActivity) getSherlockActivity()).getMenuDrawer().setDrawerIndicatorEnabled(false);
        // Title is the localized "order" string followed by the order's system id, for example
        // "Order №1234".
        actionBar.setTitle(getString(R.string.order) + " №" + item.getSys_order_id());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }
}
