/*
 * A card-payment screen hosted by BasketActivity. It shows the basket count and price, collects
 * the card number, owner, CVV and expiry month and year, and on a tap of the send view checks the
 * fields, creates an order with OrderTask, then charges the card with ChargeTask. ChargeTask
 * reports back through the ChargeTaskListener methods: success saves the masked card and its token
 * as the purchase data of the AlrafenModel singleton and leaves the screen, while error shows a
 * dialog. When saved purchase data with a token exists, the fields start prefilled, and editing
 * the number, CVV, owner or a differing expiry drops that saved card. The host activity's
 * transaction id is set to "-1" while an order is in flight.
 */
package ru.alrafen.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lid.android.commons.auth.Params;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ru.cloudpayments.sdk.Card;
import ru.alrafen.in.net.order.OrderReceiver;
import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.in.net.order.OrderTask;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.demo.ChargeTask;
import ru.alrafen.in.other.demo.ChargeTaskListener;
import ru.alrafen.in.other.demo.business.CardConstants;
import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthConfirmResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsChargeResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenModel.PurchaseData;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

/**
 * Implements ChargeTaskListener so that ChargeTask reports its result through error and the two
 * success overloads below. The host must be a BasketActivity, because onCreate casts getActivity()
 * to it.
 */
public class CardPaymentFragment extends DetailFragment implements ChargeTaskListener {

    private BasketActivity activity;
    public static final String PARAM_PRICE = "PARAM_PRICE";
    public static final String PARAM_PROXY_MESSAGE = "PARAM_PROXY_MESSAGE";
    private AQuery aq;
    /**
     * Read from the PARAM_PRICE argument; Bundle.getFloat gives 0 when the key is absent. It is
     * shown as the total and passed unchanged to every ChargeTask.
     */
    private float price;
    private String proxyMessage;
    /**
     * Both watchers are kept in fields so that code writing to the field can detach them first; a
     * setText with the watcher attached would re-enter the watcher's own callbacks.
     */
    private TextWatcher cardNumberWatcher;
    private EditText cardNumber;
    private TextWatcher cvvWatcher;
    private EditText cvv;
    /**
     * Set from outside through setParams and handed to OrderTask.fillJsonItems; it stays null if
     * setParams is never called before the send tap.
     */
    private Map<Integer, Object> params;

    /**
     * Becomes true at the first send tap and returns to false only when order creation fails; see
     * the branch in startCardPaymentTask.
     */
    private boolean isSendRequest = false;

    /**
     * getArguments() must be non-null here, so the fragment has to be created with an arguments
     * Bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
        price = getArguments().getFloat(PARAM_PRICE);
        proxyMessage = getArguments().getString(PARAM_PROXY_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_payment, null);

        aq = new AQuery(view);

        activity.setUnderlineTextView(aq.id(R.id.title1).getTextView());
        activity.setUnderlineTextView(aq.id(R.id.title2).getTextView());

        TextView totalCountTextView = (TextView) view.findViewById(R.id.tv_total_count);
        totalCountTextView.setText(activity.getBasketData().getTotalCount());
        totalCountTextView.setTextColor(activity.getSelectColor());
        TextView totalPriceTextView = (TextView) view.findViewById(R.id.tv_total_price);
        // The float is turned into text by concatenation before formatting, so 1500f reaches
        // getPriceString as "1500.0".
        totalPriceTextView.setText(activity.getPriceString("" + price));
        totalPriceTextView.setTextColor(activity.getSelectColor());

        // This prefill runs before any watcher is attached further down, so writing into the
        // fields here does not clear the saved card. The stored number needs at least 12
        // characters for the substring calls; a stored "123456******3456" keeps the same form and
        // is shown as "1234 56** **** 3456 ", with no trim here.
        PurchaseData purchaseData = AlrafenModel.getInstance().getPurchaseData();
        if (purchaseData != null && purchaseData.token != null){
            String cardNumberText =  purchaseData.cardNumber;
            aq.id(R.id.cardNumber).text(updateCardNumber(cardNumberText.substring(0, 6) + "******" + cardNumberText.substring(12)));
            aq.id(R.id.ownerName).text(purchaseData.owner);
            // A non-empty CVV lets isFieldsOK pass for a saved card without the user typing one.
            aq.id(R.id.cvv).text("000");
            aq.id(R.id.cardMonth).text(purchaseData.month);
            aq.id(R.id.cardYear).text(purchaseData.year);
        }

        // Returns true for every event, so this listener alone drives the button. ACTION_DOWN
        // tints the parent, which must be a FrameLayout, and ACTION_UP restores the colour and
        // submits.
        aq.id(R.id.sendOrderTextView).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                        v.invalidate();
                        // Moves focus off the edited field and hides the keyboard before the field
                        // values are read.
                        clearFocus();
                        // Only emptiness is checked here; the card number itself is checked later,
                        // in startCardPaymentTask.
                        if (isFieldsOK()) {
                            startBaseOrderTask();
                            activity.hideKeyboard();
                        } else {
                            showError();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        cardNumber = aq.id(R.id.cardNumber).getEditText();
        cvv = aq.id(R.id.cvv).getEditText();

        cardNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires before any change to the number while a saved card exists. It drops the
                // saved card and empties both the number and the CVV, detaching each watcher
                // around its setText so the clearing does not trigger these callbacks again.
                if (AlrafenModel.getInstance().getPurchaseData() != null){
                    AlrafenModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNumberWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNumberWatcher);
                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every non-word character, which includes the spaces added earlier, then
                // regroups the digits in fours and trims the trailing space. Typing "5" after
                // "1234" gives "12345", which becomes "1234 5"; "1234" alone becomes "1234 " and
                // is trimmed to "1234". The cursor is always moved to the end.
                cardNumber.removeTextChangedListener(cardNumberWatcher);
                cardNumber.setText(updateCardNumber(s.toString().replaceAll("\\W", "")).trim());
                cardNumber.setSelection(cardNumber.getText().length());
                cardNumber.addTextChangedListener(cardNumberWatcher);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        cardNumber.addTextChangedListener(cardNumberWatcher);

        cvvWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (AlrafenModel.getInstance().getPurchaseData() != null){
                    AlrafenModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNumberWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNumberWatcher);
                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes the same text back and puts the cursor at the end, with the watcher
                // detached so the write does not call onTextChanged again.
                cvv.removeTextChangedListener(cvvWatcher);
                cvv.setText(s);
                cvv.setSelection(cvv.getText().length());
                cvv.addTextChangedListener(cvvWatcher);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        cvv.addTextChangedListener(cvvWatcher);

        // The owner field drops the saved card after a change rather than before it. It clears the
        // number and CVV, but the owner text itself is kept.
        aq.id(R.id.ownerName).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AlrafenModel.getInstance().getPurchaseData() != null){
                    AlrafenModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNumberWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNumberWatcher);
                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The month and year are chosen only through the picker dialogs opened from these click
        // listeners.
        EditText month = aq.id(R.id.cardMonth).getEditText();
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
            }
        });
        EditText year = aq.id(R.id.cardYear).getEditText();
        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear();
            }
        });

        return view;
    }

    /**
     * The same reset the watchers perform: it forgets the saved card and empties the number and
     * CVV, while the owner, month and year fields keep their text.
     */
    private void clearData() {
        AlrafenModel.getInstance().setPurchase(null);
        cardNumber.removeTextChangedListener(cardNumberWatcher);
        cardNumber.setText("");
        cardNumber.addTextChangedListener(cardNumberWatcher);
        cvv.removeTextChangedListener(cvvWatcher);
        cvv.setText("");
        cvv.addTextChangedListener(cvvWatcher);
    }

    /**
     * Offers the current calendar year and the five years after it, without wrapping, and writes
     * the chosen year in two-digit form into the year field.
     */
    private void selectYear() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
        View dialoglayout = activity.getLayoutInflater().inflate(R.layout.picker_purchase, null);
        final NumberPicker np = (NumberPicker) dialoglayout.findViewById(R.id.numberPicker1);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        np.setMinValue(year);
        np.setMaxValue(year + 5);
        np.setWrapSelectorWheel(false);

        alertDialogBuilder.setView(dialoglayout);
        alertDialogBuilder.setTitle(getString(R.string.select_year));
        alertDialogBuilder
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The picker value minus 2000 is padded to two digits, so a result
                                // of 7 becomes "07".
                                String year = doubleSymbol("" + (np.getValue() - 2000));
                                // Picking a year that differs from the saved card's year forgets
                                // the saved card before the new year is shown.
                                if (AlrafenModel.getInstance().getPurchaseData() != null &&  !AlrafenModel.getInstance().getPurchaseData().year.equals(year)){
                                    clearData();
                                }
                                aq.id(R.id.cardYear).text(year);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void selectMonth() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
        View dialoglayout = activity.getLayoutInflater().inflate(R.layout.picker_purchase, null);
        final NumberPicker np = (NumberPicker) dialoglayout.findViewById(R.id.numberPicker1);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The picker's values are the indexes 0 to length-1 of the purchase_month array, and the
        // array entries are shown as labels.
        String[] arrayString = activity.getResources().getStringArray(R.array.purchase_month);
        np.setMinValue(0);
        np.setMaxValue(arrayString.length - 1);
        np.setDisplayedValues(arrayString);
        np.setWrapSelectorWheel(false);

        alertDialogBuilder.setView(dialoglayout);
        alertDialogBuilder.setTitle(getString(R.string.select_month));
        alertDialogBuilder
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The index is made one-based and padded, so index 0 becomes "01"
                                // and index 9 becomes "10".
                                String month = doubleSymbol("" + (np.getValue() + 1));
                                if (AlrafenModel.getInstance().getPurchaseData() != null &&  !AlrafenModel.getInstance().getPurchaseData().month.equals(month)){
                                    clearData();
                                }
                                aq.id(R.id.cardMonth).text(month);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Pads only a one-character string with a leading zero: "5" becomes "05", while "" and "12"
     * are returned unchanged.
     */
    private String doubleSymbol(String s) {
        if (s.length() > 0 && s.length() < 2)
            return "0" + s;
        else
            return s;
    }

    /**
     * Appends a space after every fourth character, including the last one, so "123456789" becomes
     * "1234 5678 9" and "12345678" becomes "1234 5678 " with a trailing space.
     */
    private String updateCardNumber(String original) {
        String format = "";
        // digits per space-separated block
        final int insertSpace = 4;
        int currentLenghtBlock = 0;
        for (int i = 0; i < original.length(); i++) {
            format = format + original.charAt(i);
            if (++currentLenghtBlock >= insertSpace) {
                format = format + " ";
                currentLenghtBlock = 0;
            }
        }
        return format;
    }

    private void startBaseOrderTask() {
        startCardPaymentTask();
    }

    /**
     * Must be called before the first send tap, because startCardPaymentTask passes this map to
     * the order request.
     */
    public void setParams(Map<Integer, Object> params) {
        this.params = params;
    }

    public Map<Integer, Object> getParams() {
        return params;
    }

    /**
     * Does nothing when the shop has no purchase settings, which is the case onStart reports in a
     * dialog. Otherwise it copies the shop's purchase id and key into static fields of
     * CardConstants, where every later cryptogram call reads them.
     */
    private void startCardPaymentTask() {
        final ShopResponse shopResponse = activity.getShopResponse();
        if (shopResponse.getInfo().getParams().getPurchase() != null){
            CardConstants.publicId = shopResponse.getInfo().getParams().getPurchase().getId();
            CardConstants.passApi = shopResponse.getInfo().getParams().getPurchase().getKey();

            final String ownerName = aq.id(R.id.ownerName).getText().toString();
            final String cardNumberText = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
            // The expiry is the month text followed by the year text, so "07" and "31" give
            // "0731".
            String extDate = aq.id(R.id.cardMonth).getText().toString() + aq.id(R.id.cardYear).getText().toString();
            final Card card = new Card(cardNumberText, extDate, aq.id(R.id.cvv).getText().toString());
            String currency =  shopResponse.getInfo().getParams().getDefault_currency();
            // Only "RUR" is rewritten, to "RUB"; every other currency code is passed through
            // unchanged.
            if ("RUR".equals(currency)){
                currency = "RUB";
            }
            // The anonymous receiver below can only capture final locals, hence this copy of the
            // reassigned currency.
            final String finalCurrency = currency;
            final PurchaseData purchaseData = AlrafenModel.getInstance().getPurchaseData();

            // An invalid number stops the payment only when no saved token exists, so a saved card
            // can be charged even when the text in the number field does not validate.
            if (!card.isValidNumber() && (purchaseData == null || purchaseData.token == null)) {
                AlrafenUtils.showToastMsg(activity, R.string.error_card_number_fail);
            } else {
                try {
                    // The first tap creates the order and charges the card from its onSuccess. Once
                    // the order exists, every later tap in this fragment instance skips order
                    // creation and charges straight away; a tap while the order is in flight does
                    // nothing.
                    if (!isSendRequest) {
                        isSendRequest = true;
                        OrderReceiver receiver = new OrderReceiver(activity) {
                            @Override
                            public void onSuccess(OrderResponse result) {
                                // Clearing the transaction id replaces the "-1" in-flight mark, so
                                // later taps take the direct-charge branch below.
                                activity.setOrderResponse(result);
                                activity.setTransactionId(null);
                                ChargeTask task = null;
                                try {
                                    task = new ChargeTask(activity, "accId", "invId", card.cardCryptogram(CardConstants.publicId), ownerName, price, finalCurrency, shopResponse.getInfo().getCompany_name(), shopResponse.getInfo().getCompany_url(), CardPaymentFragment.this);
                                    // With a saved card the token is attached to the charge as
                                    // well as the cryptogram built from the field values.
                                    if (purchaseData != null){
                                        task.setToken(purchaseData.token);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (NoSuchPaddingException e) {
                                    e.printStackTrace();
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (NoSuchProviderException e) {
                                    e.printStackTrace();
                                } catch (BadPaddingException e) {
                                    e.printStackTrace();
                                } catch (IllegalBlockSizeException e) {
                                    e.printStackTrace();
                                } catch (InvalidKeyException e) {
                                    e.printStackTrace();
                                }
                                task.execute();
                            }

                            @Override
                            public void onFailure(String message) {
                                // No order: the next tap creates it again (so it is not queued
                                // for resending either).
                                isSendRequest = false;
                                activity.setTransactionId(null);
                                AlrafenUtils.showToastMsg(activity, message);
                            }
                        };

                        // "-1" marks an order in flight; the else-if branch below refuses to
                        // charge while the id still equals it.
                        activity.setTransactionId("-1");
                        OrderTask orderTask = new OrderTask(activity, receiver, R.string.loading);
                        // The order is built from the shop id, params, basket, the init stamp and
                        // the shop sid, and the receiver is given the same order data before the
                        // task starts.
                        orderTask.fillJsonItems("" + activity.getShopResponse().getInfo().getId(), params, activity.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(), activity.getShopResponse().getInfo().getSid());
                        receiver.setOrder(orderTask.getOrderData());
                        orderTask.execute();
                    } else if (!"-1".equals(activity.getTransactionId())) {
                        ChargeTask task = new ChargeTask(activity, "accId", "invId", card.cardCryptogram(CardConstants.publicId), ownerName, price, currency, shopResponse.getInfo().getCompany_name(), shopResponse.getInfo().getCompany_url(), this);
                        if (purchaseData != null){
                            task.setToken(purchaseData.token);
                        }
                        task.execute();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Focusing the send view takes focus away from whichever field is being edited.
     */
    private void clearFocus() {
        activity.hideKeyboard();
        aq.id(R.id.sendOrderTextView).getView().requestFocus();
    }

    public void showError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.error_empty_field_exists);
        builder.create().show();
    }

    /**
     * True only when all five fields hold text; whitespace alone counts as text.
     */
    public boolean isFieldsOK() {
        return !(aq.id(R.id.cardNumber).getText().toString().isEmpty() || aq.id(R.id.ownerName).getText().toString().isEmpty() || aq.id(R.id.cvv).getText().toString().isEmpty() || aq.id(R.id.cardMonth).getText().toString().isEmpty() || aq.id(R.id.cardYear).getText().toString().isEmpty());
    }

    /**
     * When the shop has no purchase settings, a dialog that cannot be cancelled offers only a
     * close button, and that button leaves the screen through onBackPressed.
     */
    public void onStart() {
        super.onStart();
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        ShopResponse shopResponse = activity.getShopResponse();
        if (shopResponse.getInfo().getParams().getPurchase() == null){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
            alertDialogBuilder.setTitle(getString(R.string.error_fail_payment));
            alertDialogBuilder.setMessage(R.string.error_shop_fail_purchase_data)
                    .setCancelable(false).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.onBackPressed();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void error(CardBaseResponse response) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
        alertDialogBuilder.setTitle(getString(R.string.error_fail_payment));
        String error = getString(R.string.error_unknow);
        if (response instanceof CardsAuthConfirmResponse){
            CardsAuthConfirmResponse failResponse = (CardsAuthConfirmResponse) response;
            error = AlrafenUtils.getPaymentError(activity, failResponse.transaction.reasonCode);
        }else if (response instanceof CardsChargeResponse){
            CardsChargeResponse failResponse = (CardsChargeResponse) response;
            error = AlrafenUtils.getPaymentError(activity, failResponse.transaction.reasonCode);
        }else if (response != null && response.message != null){
            if (response.message.contains("Invalid Name")){
                error = getString(R.string.error_invalid_name);
            } else if (response.message.contains("Invalid token")){
                error = getString(R.string.error_invalid_token);
                clearData();
            }else{
                error = response.message;
            }
        }

        alertDialogBuilder.setMessage(error)
                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void success(CardsAuthConfirmResponse response) {
        activity.setTransactionId("" + response.transaction.transactionId);
        PurchaseData purchaseData = AlrafenModel.getInstance().getPurchaseData();
        if (purchaseData == null){
            String owner = aq.id(R.id.ownerName).getText().toString();
            String cardNumber = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
            String month = aq.id(R.id.cardMonth).getText().toString();
            String year = aq.id(R.id.cardYear).getText().toString();
            cardNumber = cardNumber.substring(0, 6) + "******" + cardNumber.substring(12);
            purchaseData = new PurchaseData(response.transaction.token, cardNumber, month, year, owner);
        }else{
            if (response.transaction.token != null){
                purchaseData.token = response.transaction.token;
            }
        }
        AlrafenModel.getInstance().setPurchase(purchaseData);
        activity.onBackPressed();
    }

    @Override
    public void success(CardsAuthResponse response) {
        activity.setTransactionId("" + response.auth.transactionId);
        PurchaseData purchaseData = AlrafenModel.getInstance().getPurchaseData();
        if (purchaseData == null){
            String owner = aq.id(R.id.ownerName).getText().toString();
            String cardNumber = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
            String month = aq.id(R.id.cardMonth).getText().toString();
            String year = aq.id(R.id.cardYear).getText().toString();
            cardNumber = cardNumber.substring(0, 6) + "******" + cardNumber.substring(12);
            purchaseData = new PurchaseData(response.auth.token, cardNumber, month, year, owner);
        }else{
            if (response.auth.token != null){
                purchaseData.token = response.auth.token;
            }
        }
        AlrafenModel.getInstance().setPurchase(purchaseData);
        activity.onBackPressed();
    }
}
