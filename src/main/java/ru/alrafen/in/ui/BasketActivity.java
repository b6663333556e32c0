/*
 * Hosts every basket screen in the single fl_main container. Each show method replaces the current
 * screen and pushes a back-stack entry named after the fragment, so popBackStack by name and the
 * back key walk the same stack. onCreate turns the intent extras into shop, colour and
 * repeat-order state before the first BasketFragment appears. The action-bar icons reach barClick
 * through onTouch, and it acts on whichever fragment is current. The public setters hold state
 * shared with the screens: history, order reply, basket data and the card transaction id.
 */
package ru.alrafen.in.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lid.android.commons.log.AppLog;

import java.util.ArrayList;
import java.util.Map;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.fragments.BasketFragment;
import ru.alrafen.in.ui.fragments.CardD3SFragment;
import ru.alrafen.in.ui.fragments.CardPaymentFragment;
import ru.alrafen.in.ui.fragments.HistoryFragment;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.in.ui.fragments.OrderFragment;
import ru.alrafen.starlinestore.R;

/**
 * The basket and everything after it: the order form, card payment with 3-D Secure, and the
 * shop's order history with repeating an order. Started by MainActivity with the shop id, sid,
 * shop colour, the whole shop response and the fields of an order to repeat (or null).
 */
public class BasketActivity extends CommonActivity implements View.OnTouchListener {

    private int selectColor;
    /**
     * Fields of the order to repeat, from CART_FIELDS; null for a fresh basket.
     */
    private ArrayList<HistoryResponse.Order.Field> fields;

    /**
     * showOrderFragment indexes into this, and ignores positions while it is null.
     */
    private HistoryResponse historyResponse;
    private OrderResponse orderResponse;
    private BasketData currentBasketData;
    /**
     * null, "-1" while the order of a card payment is being sent, then the payment's id.
     */
    private String transactionId;

    /**
     * The last order opened from the history; the repeat dialog copies its basket.
     */
    private OrderFragment orderFragment;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket);
        initActionBar(R.layout.shop_title);
        updateActionBar(false, false, false, false, false, false, false, false);
        setActionBarTouchListener();

        readIntent();
        shopId = extras.getString(SHOP_ID);
        sid = extras.getString(SID);
        String color = extras.getString(SELECT_COLOR);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; only a
        // missing extra falls back to the default colour.
        selectColor = color == null ? getResources().getColor(R.color.action_bar_default) : Color.parseColor(color);
        fields = (ArrayList<HistoryResponse.Order.Field>) extras.getSerializable(CART_FIELDS);
        setShopResponse((ShopResponse) extras.getSerializable(SHOP_RESPONSE));

        createBasketData();

        // After a rotation the fragments come back by themselves.
        if (savedInstanceState == null) {
            showBasketFragment();
        }
    }

    public void setActionBarTouchListener() {
        findViewById(R.id.iv_back).setOnTouchListener(this);
        findViewById(R.id.iv_no).setOnTouchListener(this);
        findViewById(R.id.iv_yes).setOnTouchListener(this);
        findViewById(R.id.iv_basket).setOnTouchListener(this);
        findViewById(R.id.tv_history).setOnTouchListener(this);
        findViewById(R.id.iv_repeat).setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP and returns false, so the view keeps its own touch handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            barClick(v);
        }
        return false;
    }

    public void barClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_no:
                goBack();
                break;
            case R.id.tv_history:
                showHistoryFragment();
                break;
            case R.id.iv_basket:
                // Back to the basket shown last.
                getSupportFragmentManager().popBackStack("BasketFragment", 0);
                break;
            case R.id.iv_repeat:
                showRepeatDialog();
                break;
            case R.id.iv_yes:
                // Confirms the basket or the order form, whichever is shown.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_main);
                if (fragment instanceof BasketFragment) {
                    // An empty basket does nothing. Otherwise the total must reach the shop's
                    // minimal order: with a minimum of 500, a total of 499.5 shows the error and
                    // 500 opens the order form.
                    if (getBasketData().getGoodItems().size() > 0) {
                        if (getShopResponse().getInfo().getParams().getMinimal_order() <= getBasketData().getTotalPriceFloat()) {
                            showInfoFragment();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.error);
                            builder.setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), getShopResponse().getInfo().getParams().getMinimal_order(), _getCurrentCurrency()));
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                        }
                    }
                } else if (fragment instanceof InfoFragment) {
                    InfoFragment info = (InfoFragment) fragment;
                    // The order is sent only when the form validates; otherwise the form shows
                    // what is wrong.
                    if (info.isFieldsOK()) {
                        info.startOrderTask();
                        hideKeyboard();
                    } else {
                        info.showError();
                    }
                }
                break;
        }
    }

    /**
     * Leaves the activity at the last screen, so the order screens never show an empty frame.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        AppLog.d("alrafen", "basket back stack: " + fm.getBackStackEntryCount());
        // Basket then order form gives a count of 2, so back returns to the basket. Back at a
        // count of 1 closes the activity instead of popping the last screen.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, String name) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace, not add, so only one fragment sits in fl_main; the name serves as both the tag
        // and the back-stack name.
        ft.replace(R.id.fl_main, fragment, name);
        ft.addToBackStack(name);
        // Lets a screen change be committed after onSaveInstanceState, for example when a
        // background task finishes; such a change can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * A new basket screen each time: the one below an order stays on the back stack.
     */
    public void showBasketFragment() {
        showFragment(new BasketFragment(), "BasketFragment");
    }

    /**
     * The transaction runs before this returns, so the form is attached when the caller goes on.
     */
    public void showInfoFragment() {
        showFragment(new InfoFragment(), "InfoFragment");
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showHistoryFragment() {
        showFragment(new HistoryFragment(), "HistoryFragment");
    }

    /**
     * Shows the order at that position of the loaded history.
     */
    public void showOrderFragment(int position) {
        // A stale or out-of-range position is ignored instead of throwing.
        if (historyResponse == null || position < 0 || position >= historyResponse.getOrders().size()) {
            return;
        }
        orderFragment = new OrderFragment();
        // Kept in orderFragment so the repeat dialog can read this order's basket.
        orderFragment.setOrder(historyResponse.getOrders().get(position));
        showFragment(orderFragment, "OrderFragment");
    }

    public void showCardPaymentFragment(float price, String proxyMessage, Map<Integer, Object> params) {
        CardPaymentFragment fragment = new CardPaymentFragment();
        Bundle args = new Bundle();
        // Price and message travel in the arguments Bundle, which the framework restores with the
        // fragment.
        args.putFloat(CardPaymentFragment.PARAM_PRICE, price);
        args.putString(CardPaymentFragment.PARAM_PROXY_MESSAGE, proxyMessage);
        fragment.setArguments(args);
        fragment.setParams(params);
        showFragment(fragment, "CardPaymentFragment");
    }

    /**
     * The bank's 3-D Secure page; it closes itself and tells the listener the bank's answer.
     */
    public void showCardD3SFragment(String acs, String md, String pareq, String postback,
                                    CardD3SFragment.D3SDialogListener listener) {
        CardD3SFragment fragment = new CardD3SFragment();
        // Handed over as plain fields on the instance rather than as arguments, since the listener
        // is an object held by reference.
        fragment.acs = acs;
        fragment.md = md;
        fragment.pareq = pareq;
        fragment.postback = postback;
        fragment.authorizationListener = listener;
        showFragment(fragment, "CardD3SFragment");
    }

    /**
     * Yes puts the goods of the order shown into the basket and opens it.
     */
    public void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing happens when no order has been opened yet.
                if (orderFragment != null) {
                    // The basket is replaced and saved, then a new basket screen is pushed over
                    // the order.
                    setBasketData(orderFragment.getBasketData());
                    saveBasketToPreferences();
                    showBasketFragment();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.repeat_order_question);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Title underlined in the shop colour; the TextView must sit in a LinearLayout.
     */
    public void setUnderlineTextView(TextView textView) {
        Drawable titleBackDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, getSelectColor(), PorterDuff.Mode.MULTIPLY, this);
        textView.setBackgroundDrawable(titleBackDrawable);
        // getDimension already returns device pixels, and the cast drops the fraction.
        int dip5 = (int) getResources().getDimension(R.dimen.dip5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dip5, dip5, dip5, dip5);
        textView.setLayoutParams(layoutParams);
    }

    public int getSelectColor() {
        return selectColor;
    }

    public ArrayList<HistoryResponse.Order.Field> getFields() {
        return fields;
    }

    public void setHistoryResponse(HistoryResponse historyResponse) {
        this.historyResponse = historyResponse;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public OrderResponse getOrderResponse() {
        return orderResponse;
    }

    public void setOrderResponse(OrderResponse orderResponse) {
        this.orderResponse = orderResponse;
    }

    public BasketData getCurrentBasketData() {
        return currentBasketData;
    }

    public void setCurrentBasketData(BasketData currentBasketData) {
        this.currentBasketData = currentBasketData;
    }
}
