/*
 * Builds the rows of the order form for a list view, reads each field's starting value from the
 * ParamHandler and reports every change back to it. getItemViewType sorts the templates into
 * choice rows (price and list) and text rows. getView builds each row once, on first request, and
 * returns the same row from rows after that. Text rows report the typed text, or null when
 * emptied; choice rows report the chosen OrderTemplateParam object itself.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.R;

/**
 * The order form: one row per order template, in the order given. Price and list templates pick
 * one of their options (the option itself is the value); every other type is typed in (the text
 * is the value, and an emptied field removes it).
 */
public class InfoAdapter extends BaseAdapter {

    /**
     * These type strings make a row a choice row; they are compared with equals, so case matters.
     */
    private static final String PRICE_TYPE = "price";
    private static final String LIST_TYPE = "list";
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_CHOICE = 1;

    private final BasketActivity activity;
    private final ShopResponse.ShopInfo.OrderTemplate[] templates;
    private final InfoFragment.ParamHandler handler;
    private final LayoutInflater inflater;
    /**
     * Each row is built once and kept, so a field keeps its focus and text when the list is laid
     * out again (as when the keyboard opens).
     */
    private final View[] rows;

    public InfoAdapter(BasketActivity activity, ShopResponse.ShopInfo.OrderTemplate[] templates,
                       InfoFragment.ParamHandler handler) {
        this.activity = activity;
        this.templates = templates;
        this.handler = handler;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rows is sized from getCount, so a null templates array gives an empty array. Rows are
        // built from the templates as they stand when first shown, and later changes to a template
        // do not reach a row already built.
        rows = new View[getCount()];
    }

    @Override
    public int getCount() {
        return templates == null ? 0 : templates.length;
    }

    @Override
    public Object getItem(int position) {
        return templates[position];
    }

    @Override
    public long getItemId(int position) {
        return templates[position].getId();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching TYPE_TEXT and TYPE_CHOICE; getItemViewType must return only
        // values below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String type = templates[position].getType();
        // Any other type, null included, gives a text row; the constants are on the left so a null
        // type does not throw.
        return PRICE_TYPE.equals(type) || LIST_TYPE.equals(type) ? TYPE_CHOICE : TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never used. Each position keeps its own cached row, so a recycled row
        // from another position never shows here.
        if (rows[position] == null) {
            ShopResponse.ShopInfo.OrderTemplate template = templates[position];
            if (getItemViewType(position) == TYPE_CHOICE) {
                rows[position] = createChoiceRow(template);
            } else {
                rows[position] = createTextRow(template);
            }
        }
        return rows[position];
    }

    private void setTitle(View row, ShopResponse.ShopInfo.OrderTemplate template) {
        TextView titleTextView = (TextView) row.findViewById(R.id.infoTitleTextView);
        // Required fields get " *" after the title; for example, a required "Phone" shows as
        // "Phone *".
        titleTextView.setText(template.isRequired() ? template.getTitle() + " *" : template.getTitle());
    }

    private View createTextRow(final ShopResponse.ShopInfo.OrderTemplate template) {
        // Inflated without a parent, so the layout params of the XML root are not resolved against
        // the list.
        View row = inflater.inflate(R.layout.info_item_text, null);
        setTitle(row, template);
        EditText valueEditText = (EditText) row.findViewById(R.id.infoValueEditText);
        // The stored value is filled in before the watcher is attached, so restoring it does not
        // call handleParam.
        Object value = handler.getValue(template.getId());
        if (value != null) {
            valueEditText.setText(value.toString());
        }
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke sends the whole current text, and
                // deleting the last character sends null.
                handler.handleParam(template.getId(), s.length() == 0 ? null : s.toString());
            }
        });
        return row;
    }

    private View createChoiceRow(final ShopResponse.ShopInfo.OrderTemplate template) {
        View row = inflater.inflate(R.layout.info_item_choice, null);
        setTitle(row, template);
        RadioGroup group = (RadioGroup) row.findViewById(R.id.infoValuesRadioGroup);
        Object value = handler.getValue(template.getId());
        ShopResponse.ShopInfo.OrderTemplateParam[] params = template.getParams();
        // A template with no params gets a row with only its title and an empty group.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                final ShopResponse.ShopInfo.OrderTemplateParam param = params[i];
                RadioButton button = new RadioButton(activity);
                // The group tells its buttons apart by id.
                button.setId(i + 1);
                String label = param.getName();
                // Price options show what they add to the total.
                if (PRICE_TYPE.equals(template.getType()) && param.getValue() != null && param.getValue().length() > 0) {
                    // The label is the name followed by the formatted price in brackets; an option
                    // with a null or empty value shows its name alone.
                    label += " (" + activity.getPriceString(param.getValue()) + ")";
                }
                button.setText(label);
                button.setTextColor(activity.getResources().getColor(R.color.info_field_color2));
                group.addView(button);
                // The stored value is the param object that an earlier check passed to
                // handleParam, so equals finds it when a new adapter builds this row.
                if (param.equals(value)) {
                    // The button is checked before its listener is attached, so restoring the
                    // choice does not report it again.
                    button.setChecked(true);
                }
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The group unchecks the previous button, which also fires with false;
                        // only the newly checked option is reported.
                        if (isChecked) {
                            handler.handleParam(template.getId(), param);
                        }
                    }
                });
            }
        }
        return row;
    }
}
