/*
 * Handles the result of an order POST on a BasketActivity. On success it saves the ordered basket
 * as JSON in the basket database, under the returned order id, with today's date and the shop id.
 * It then shows the server's success text in a dialog; pressing OK empties the basket and steps
 * back two screens, or three when the order came from history. On failure it clears the current
 * basket data and, if setOrder gave order parameters, queues them with PayResendReceiver for
 * another attempt.
 */
package ru.alrafen.in.net.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lid.android.commons.async.CommonResultReceiver;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.db.BasketDBFacade;
import ru.alrafen.in.db.BasketItem;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.AlrafenUtils;
import ru.alrafen.in.receiver.PayResendReceiver;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.net.NetConstants;

public class OrderReceiver<T extends OrderResponse> extends CommonResultReceiver<T> implements NetConstants {

    private BasketActivity activity;
	/**
	 * The JSON order body kept for a resend on failure; while it is null, nothing is queued.
	 */
	private String orderParams;

    public void setOrder(String orderParams) {
		this.orderParams = orderParams;
	}

	public OrderReceiver(@NotNull BasketActivity context) {
        super(context);
        activity = context;
    }

    public OrderReceiver(@NotNull Context context) {
        // Only the base receiver gets the context here; activity is not assigned.
        super(context);
    }

    @Override
    public void onSuccess(T responce) {

        // The basket that OrderTask.fillJsonItems stored on the activity before sending, read back
        // so the saved record matches what was ordered.
        BasketData basketData = activity.getCurrentBasketData();
        String currentBasketDataJsonString = basketData.getJsonString();

        BasketItem basketItem = new BasketItem();
        basketItem.setJsonString(currentBasketDataJsonString);
        // The record takes the server's order id as its id.
        basketItem.setId(Long.valueOf(responce.getOrder_id()));
        basketItem.setDate(AlrafenUtils.createDateString(new Date(), AlrafenUtils.ShortDateFormat));
        if (activity.getShopId() != null) {
            // The shop id is held as a string and must be a decimal integer, or parseInt throws
            // NumberFormatException.
            basketItem.setShop_id(Integer.parseInt(activity.getShopId()));
        }
        BasketDBFacade basketDbFacade = new BasketDBFacade();
        basketDbFacade.insertObject(basketItem);


        // The success text sits in a ScrollView, so a long message can scroll inside the dialog.
        ScrollView scroller = new ScrollView(activity);
        TextView text = new TextView(activity);
        text.setText(responce.getSuccess());

        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        scroller.addView(text);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle("");
        alert.setView(scroller);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                // The back stack is checked from the top. For example, with 5 entries, entries 4,
                // 3, 2 and 1 must be named InfoFragment, BasketFragment, OrderFragment and
                // HistoryFragment, in that order.
                int numOfFragments = fragmentManager.getBackStackEntryCount();

                // Ordering from history: leave Info, Basket and Order screens
                if (numOfFragments >= 4
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 1) != null
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 2) != null
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 3) != null
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 4) != null
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 1).getName().equals("InfoFragment")
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 2).getName().equals("BasketFragment")
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 3).getName().equals("OrderFragment")
                        && fragmentManager.getBackStackEntryAt(numOfFragments - 4).getName().equals("HistoryFragment")) {
                    // Both branches empty the basket and save it before popping screens; they
                    // differ only in the number of goBack calls: three here, two in the other
                    // branch.
                    activity.setBasketData(new BasketData());
                    activity.saveBasketToPreferences();
                    activity.goBack();
                    activity.goBack();
                    activity.goBack();
                } else {
                    activity.setBasketData(new BasketData());
                    activity.saveBasketToPreferences();
                    activity.goBack();
                    activity.goBack();
                }

            }
        });

        alert.create().show();

    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
        // Drops the basket data that fillJsonItems stored for this order.
        activity.setCurrentBasketData(null);
        // The order is queued and sent again later by PayResendReceiver.
        if (orderParams != null) {
            PayResendReceiver.addParams(activity, "orderTask", orderParams);
            PayResendReceiver.startResend(activity);
        }
    }
}
