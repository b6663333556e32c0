/*
 * Collects the checkout details for the basket and sends the order. A map from order-template id
 * to value is filled from a past order's fields or from values saved per shop, overlaid with saved
 * contact data, and then edited through InfoAdapter via the ParamHandler callbacks. Each non-null
 * edit recalculates the total shown, which adds the values of chosen price options to the basket
 * total. Tapping the send button checks required templates, saves the contact data and the map to
 * preferences, and sends the order: first through a proxy request when the shop response asks for
 * one, then as a plain order, a card order or an update of an existing card order.
 */
package ru.alrafen.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ru.alrafen.in.adapters.InfoAdapter;
import ru.alrafen.in.db.BasketItem;
import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.order.OrderReceiver;
import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.in.net.order.OrderTask;
import ru.alrafen.in.net.order_proxy.OrderProxyReceiver;
import ru.alrafen.in.net.order_proxy.OrderProxyResponse;
import ru.alrafen.in.net.order_proxy.OrderProxyTask;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.order_update.OrderUpdateReceiver;
import ru.alrafen.starlinestore.net.order_update.OrderUpdateResponse;
import ru.alrafen.starlinestore.net.order_update.OrderUpdateTask;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Template type names compared with field and template types; price and list entries hold a
     * chosen option object rather than plain text.
     */
    private static final String PROMO_TYPE = "promo_code";
    private static final String PRICE_TYPE = "price";
    private static final String LIST_TYPE = "list";
    private static final String POINTS_TYPE = "apoints";
    /**
     * Template ids of the address, name, phone and email fields; their values are mirrored to and
     * from the activity's preferences.
     */
    private final int ADDRESS_PARAM_ID = 1;
    private final int NAME_PARAM_ID = 2;
    private final int PHONE_PARAM_ID = 3;
    private final int EMAIL_PARAM_ID = 4;

    private BasketActivity activity;

    private TextView totalPriceTextView;
    private TextView deliveryTextView;

    private ListView paramsListView;
    private TextView sendOrderTextView;

    /**
     * Order values keyed by template id. Each entry is either an OrderTemplateParam chosen from a
     * template's options or a plain value, and a missing key means the field is empty. setFields
     * and setParams replace the whole map; the adapter, the price code, the checks and the send
     * code read it.
     */
    private Map<Integer, Object> params = new HashMap<>();

    public LocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
        // Guarantees that later code reading basket totals and counts has a basket object, and
        // stores the new empty basket at once.
        if (activity.getBasketData() == null) {
            activity.setBasketData(new BasketData());
            activity.saveBasketToPreferences();
        }
        // Seeds the values from the activity's fields list; if that yields nothing, updateViews
        // falls back to the values saved for the shop.
        setFields(activity.getFields());
    }

    /**
     * Rebuilds the map from order fields. Fields whose id matches no template of the current shop
     * are dropped. For price and list fields the description is matched against the template's
     * options and only a found option is kept; other fields keep the description itself as their
     * value.
     */
    public void setFields(ArrayList<HistoryResponse.Order.Field> fields) {
        params = new HashMap<>();
        if (fields != null) {
            for (HistoryResponse.Order.Field field : fields) {
                ShopResponse.ShopInfo.OrderTemplate template = getTemplate((int) field.getId());
                if (template != null) {
                    if (PRICE_TYPE.equals(field.getType())) {
                        ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template, field.getDescription());
                        if (param != null) {
                            params.put((int) field.getId(), param);
                        }
                    } else if (LIST_TYPE.equals(field.getType())) {
                        ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template, field.getDescription());
                        if (param != null) {
                            params.put((int) field.getId(), param);
                        }
                    } else {
                        params.put((int) field.getId(), field.getDescription());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the map from values saved in preferences, whose keys are template ids as strings; a
     * non-numeric key makes Integer.valueOf throw. Keys with no template in the current shop are
     * dropped.
     */
    public void setParams(Map<String, Object> oldParams) {
        params = new HashMap<>();
        if (oldParams != null) {

            for (String paramId : oldParams.keySet()
            ) {
                ShopResponse.ShopInfo.OrderTemplate template = getTemplate(Integer.valueOf(paramId));
                if (template != null) {
                    // A saved option comes back as a map. Its "name" entry is cast to String, so
                    // it is matched by name against the template's current options, and an option
                    // that was renamed or removed is dropped.
                    if (oldParams.get(paramId) instanceof Map) {
                        ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template, (String) ((Map) oldParams.get(paramId)).get("name"));
                        if (param != null) {
                            params.put(Integer.valueOf(paramId), param);
                        }
                    } else {
                        // Saved values of promo, points, list and price fields are not restored
                        if (!PROMO_TYPE.equals(template.getType()) && !POINTS_TYPE.equals(template.getType())
                                && !LIST_TYPE.equals(template.getType()) && !PRICE_TYPE.equals(template.getType())) {
                            params.put(Integer.valueOf(paramId), oldParams.get(paramId));
                        }
                    }
                }

            }
        }
    }

    /**
     * Finds the option whose name and value, formatted as name(value), equal the description; for
     * name "Courier" and value "300" that string is "Courier(300)". Returns null if none matches.
     */
    private ShopResponse.ShopInfo.OrderTemplateParam templatePriceParam(ShopResponse.ShopInfo.OrderTemplate template, String description) {
        ShopResponse.ShopInfo.OrderTemplateParam result = null;
        for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()
        ) {
            if (String.format("%s(%s)", param.getName(), param.getValue()).equals(description)) {
                result = param;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first option whose name equals the description exactly, or null.
     */
    private ShopResponse.ShopInfo.OrderTemplateParam templateListParam(ShopResponse.ShopInfo.OrderTemplate template, String description) {
        ShopResponse.ShopInfo.OrderTemplateParam result = null;
        for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()
        ) {
            if (param.getName().equals(description)) {
                result = param;
                break;
            }
        }
        return result;
    }

    /**
     * Object overload: matches by the option's equals method, and returns null at once for a null
     * value.
     */
    private ShopResponse.ShopInfo.OrderTemplateParam templateListParam(ShopResponse.ShopInfo.OrderTemplate template, Object paramOld) {
        ShopResponse.ShopInfo.OrderTemplateParam result = null;
        if (paramOld != null) {
            for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()
                    ) {
                if (paramOld.equals(param)) {
                    result = param;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info, null);
        setOnClickListener(view);
        deliveryTextView = (TextView) view.findViewById(R.id.tv_delivery);
        activity.setUnderlineTextView(deliveryTextView);
        totalPriceTextView = (TextView) view.findViewById(R.id.tv_total_price);
        paramsListView = (ListView) view.findViewById(R.id.paramsListView);
        sendOrderTextView = (TextView) view.findViewById(R.id.sendOrderTextView);
        // Gives the send button press feedback by tinting its parent, which must be a FrameLayout.
        // Returning true consumes every touch, so no click listener fires, and the order is sent
        // from ACTION_UP only.
        sendOrderTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                        v.invalidate();
                        // Sends only when each required template has a value; otherwise lists the
                        // missing ones.
                        if (isFieldsOK()) {
                            startOrderTask();
                            activity.hideKeyboard();
                        } else {
                            showError();
                        }
                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
        activity.updateActionBar(true, false, false, false, false, false, false, true);
        // A pending transaction id sends the order again without a tap; for a card payment this
        // takes the update branch of startBaseOrderTask.
        if (activity.getTransactionId() != null) {
            startOrderTask();
        }
    }

    private void updateViews() {
        String address = activity.getPreferences().getAddress();
        String name = activity.getPreferences().getName();
        String email = activity.getPreferences().getEmail();
        String phone = activity.getPreferences().getPhone();

        // Saved shop values are restored only when nothing was seeded from order fields, so an
        // order's fields take precedence.
        if (params.isEmpty()) {
            setParams(activity.getPreferences().getShopParams(activity.getSid()));
        }
        // Non-empty saved contact data then overrides whatever the restored or seeded values held
        // for those four ids.
        if (!address.isEmpty()) {
            params.put(ADDRESS_PARAM_ID, address);
        }
        if (!name.isEmpty()) {
            params.put(NAME_PARAM_ID, name);
        }
        if (!email.isEmpty()) {
            params.put(EMAIL_PARAM_ID, email);
        }
        if (!phone.isEmpty()) {
            params.put(PHONE_PARAM_ID, phone);
        }

        ShopResponse.ShopInfo.OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
        if (templates != null) {
            // Sorts in place by ascending sort value, so the adapter shows the templates in that
            // order.
            Arrays.sort(templates, new Comparator<ShopResponse.ShopInfo.OrderTemplate>() {
                @Override
                public int compare(ShopResponse.ShopInfo.OrderTemplate lhs, ShopResponse.ShopInfo.OrderTemplate rhs) {
                    Integer sort1 = new Integer(lhs.getSort());
                    Integer sort2 = new Integer(rhs.getSort());
                    return sort1.compareTo(sort2);
                }
            });
        }
        // The adapter reads and writes the map only through this handler. A null value removes the
        // entry without repricing; any other value is stored and the total is recomputed.
        InfoAdapter adapter = new InfoAdapter(activity, templates, new ParamHandler() {

            @Override
            public void handleParam(Integer paramId, Object value) {
                if (value == null) {
                    params.remove(paramId);
                } else {
                    params.put(paramId, value);
                    updatePrice();
                }
            }

            @Override
            public Object getValue(Integer paramId) {
                return params.containsKey(paramId) ? params.get(paramId) : null;
            }
        });

        paramsListView.setAdapter(adapter);

        updatePrice();
    }

    private void updatePrice() {
        if (getView() != null) {
            // A flag of 1 hides prices and shows the by-request text instead of a total.
            if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                totalPriceTextView.setText(activity.getString(R.string.by_request));
            } else {
                float totalPrice = getPriceWithDelivery();
                // The float is turned to text by concatenation before formatting, so 1250.0f
                // becomes "1250.0".
                totalPriceTextView.setText(activity.getPriceString("" + totalPrice));
            }
            totalPriceTextView.setTextColor(activity.getSelectColor());
            TextView totalCountTextView = (TextView) getView().findViewById(R.id.tv_total_count);
            totalCountTextView.setText(activity.getBasketData().getTotalCount());
            totalCountTextView.setTextColor(activity.getSelectColor());
        }
    }

    /**
     * Sums the value of each chosen price option plus the basket total. Every price-type entry
     * must be an OrderTemplateParam, which setParams ensures for restored values by never keeping
     * plain ones. Example: a basket total of "1000" and a delivery option with value "250" give
     * 1250.0; an option with an empty value adds nothing. Non-numeric values throw
     * NumberFormatException.
     */
    private float getPriceWithDelivery() {
        float totalPrice = 0;
        for (Integer id : params.keySet()) {
            ShopResponse.ShopInfo.OrderTemplate template = getTemplate(id);
            if (template != null && PRICE_TYPE.equals(template.getType())) {
                ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) params.get(id);
                if (param.getValue() != null && !param.getValue().isEmpty()) {
                    totalPrice += Double.valueOf(param.getValue());
                }
            }
        }
        totalPrice += Float.parseFloat(activity.getBasketData().getTotalPrice());
        return totalPrice;
    }

    /**
     * Linear search of the shop's templates by id; returns null when the shop response, its info
     * or its template array is absent, or when no id matches.
     */
    private ShopResponse.ShopInfo.OrderTemplate getTemplate(int id) {
        if (activity.getShopResponse() != null && activity.getShopResponse().getInfo() != null
                && activity.getShopResponse().getInfo().getOrder_template() != null) {
            ShopResponse.ShopInfo.OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
            for (ShopResponse.ShopInfo.OrderTemplate template : templates
            ) {
                if (template.getId() == id) {
                    return template;
                }
            }
        }
        return null;
    }

    private void setOnClickListener(View view) {

    }

    @Override
    public void onClick(View v) {

    }

    public BasketItem setDeliveryData(BasketItem basketItem) {
        return basketItem;
    }

    /**
     * True when every required template has a non-null value. Only presence is checked, so an
     * empty string counts as filled. The template array must not be null here.
     */
    public boolean isFieldsOK() {
        boolean result = true;
        for (ShopResponse.ShopInfo.OrderTemplate template : activity.getShopResponse().getInfo().getOrder_template()) {
            Object value = params.get(template.getId());
            if (template.isRequired() && value == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Lists the titles of the same missing required templates that isFieldsOK looks for, each on
     * its own line after the params_empty text; with "Phone" and "Email" missing, the message ends
     * with a line for Phone and then a line for Email.
     */
    public void showError() {
        String result = "";
        for (ShopResponse.ShopInfo.OrderTemplate template : activity.getShopResponse().getInfo().getOrder_template()) {
            Object value = params.get(template.getId());
            if (template.isRequired() && value == null) {
                result += "\n" + template.getTitle();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setMessage(getResources().getString(R.string.params_empty) + result);

        builder.create().show();
    }

    /**
     * Saves the four contact values and the whole map before sending, so the next visit starts
     * from them; those four entries must be strings or the casts throw.
     */
    public void startOrderTask() {
        activity.getPreferences().setAddress((String) params.get(ADDRESS_PARAM_ID));
        activity.getPreferences().setName((String) params.get(NAME_PARAM_ID));
        activity.getPreferences().setEmail((String) params.get(EMAIL_PARAM_ID));
        activity.getPreferences().setPhone((String) params.get(PHONE_PARAM_ID));
        activity.getPreferences().setShopParams(activity.getSid(), params);
        // With a proxy, the proxy request runs first and the real order is sent only from its
        // success callback.
        if (activity.getShopResponse().isUseProxy()) {
            OrderProxyReceiver receiver = new OrderProxyReceiver(activity, this) {
                @Override
                public void onSuccess(OrderProxyResponse result) {
                    // Builds the text added to the final result: the proxy comment, then, when the
                    // proxy returns a sum, the discount against the local total and the new sum.
                    // Example: a local total of 1250 and a sum of "1000" give a discount of 250.0
                    // and a new sum of 1000.0.
                    String proxyMessage = result.getComment();
                    if (result.getSum() != null && !result.getSum().isEmpty()) {
                        float newPrice = Float.valueOf(result.getSum());
                        float price = getPriceWithDelivery();
                        float sale = price - newPrice;
                        proxyMessage += "\n\n" + InfoFragment.this.activity.getString(R.string.sum_format, InfoFragment.this.activity.getPriceString("" + sale), InfoFragment.this.activity.getPriceString("" + newPrice));
                    }
                    startBaseOrderTask(proxyMessage);
                }
            };
            OrderProxyTask orderTask = new OrderProxyTask(
                    activity, receiver, R.string.loading);
            // The request data is filled before it is handed to the receiver, so the receiver gets
            // the filled order.
            orderTask.fillJsonItems(activity.getShopResponse().getInfo().getId() + "",
                    params, activity.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(),
                    activity.getShopResponse().getInfo().getSid());
            receiver.setOrder(orderTask.getOrderData());
            orderTask.execute();
        } else {
            startBaseOrderTask("");
        }
    }

    /**
     * Chooses how to send the order. A card order with no transaction yet is created and then
     * opens the card payment screen; a card order with a transaction id updates the order already
     * created; any other order is sent directly. proxyMessage is empty when no proxy was used.
     */
    private void startBaseOrderTask(final String proxyMessage) {
        if (OrderTask.isCardPayment(params)) {
            if (activity.getTransactionId() == null) {
                OrderReceiver receiver = new OrderReceiver<OrderResponse>(activity) {
                    @Override
                    public void onSuccess(OrderResponse result) {
                        // Opens card payment with the local total, the proxy text and the current
                        // values.
                        InfoFragment.this.activity.showCardPaymentFragment(getPriceWithDelivery(), proxyMessage, InfoFragment.this.params);
                    }

                    @Override
                    public void onFailure(String message) {
                        AlrafenUtils.showToastMsg(InfoFragment.this.activity, message);
                    }
                };
                OrderTask orderTask = new OrderTask(
                        activity, receiver, R.string.loading);
                orderTask.fillJsonItems(activity.getShopResponse().getInfo().getId() + "",
                        params, activity.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(),
                        activity.getShopResponse().getInfo().getSid());
                receiver.setOrder(orderTask.getOrderData());
                orderTask.execute();
            } else {
                OrderUpdateReceiver receiver = new OrderUpdateReceiver(activity) {
                    @Override
                    public void onSuccess(OrderUpdateResponse result) {
                        // The update result takes the success text and order id of the order
                        // created earlier, with the proxy text appended, before the default
                        // handling runs.
                        String success = InfoFragment.this.activity.getOrderResponse().getSuccess();
                        if (proxyMessage != null && !proxyMessage.isEmpty()) {
                            success += "\n\n" + proxyMessage;
                        }
                        result.setSuccess(success);
                        result.setOrder_id(InfoFragment.this.activity.getOrderResponse().getOrder_id());
                        super.onSuccess(result);
                    }
                };
                OrderUpdateTask orderUpdateTask = new OrderUpdateTask(activity, receiver, R.string.loading);
                // Identifies the order by the earlier response's order id and the pending
                // transaction id.
                orderUpdateTask.fillJsonItems(activity.getShopResponse().getInfo().getSid(), activity.getOrderResponse().getOrder_id() + "",
                        activity.getTransactionId());
                orderUpdateTask.execute();
            }
        } else {
            OrderReceiver receiver = new OrderReceiver<OrderResponse>(activity) {
                @Override
                public void onSuccess(OrderResponse result) {
                    // The proxy's comment and discount follow the order's text.
                    if (proxyMessage != null && !proxyMessage.isEmpty()) {
                        result.setSuccess(result.getSuccess() + "\n\n" + proxyMessage);
                    }
                    super.onSuccess(result);
                }
            };
            OrderTask orderTask = new OrderTask(
                    activity, receiver, R.string.loading);
            orderTask.fillJsonItems(activity.getShopResponse().getInfo().getId() + "",
                    params, activity.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(),
                    activity.getShopResponse().getInfo().getSid());
            receiver.setOrder(orderTask.getOrderData());
            orderTask.execute();
        }
        // Cleared once any task has been started, so the next onStart does not send the order
        // again.
        activity.setTransactionId(null);
    }

    /**
     * Bridge through which InfoAdapter stores and reads values in the map by template id.
     */
    public interface ParamHandler {
        void handleParam(Integer paramId, Object value);

        Object getValue(Integer paramId);
    }

}
