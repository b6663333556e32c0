/*
 * Lets the user pick the variant of a merged item by one param. onStart reads the item from the
 * activity's buy fragment and stops unless its id matches the "PARAM_ITEM" argument and a current
 * variant is set. The first param of mergedParams, or this param when there are none, gets a list
 * of its distinct values; any other param gets the variants that share the current variant's value
 * of the first param. Either choice calls setMergeCurrent on that shared item and goes back.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.adapters.ParamAdapter;
import ru.alrafen.in.adapters.ParamOtherAdapter;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * Chooses the variant of a merged item by one param. For the first differing param the values
 * are listed; for the second, the variants that share the current value of the first.
 */
public class MergeParamFragment extends BaseFragment {

    /**
     * The same object the buy fragment holds, so changing its current variant changes that
     * fragment's item.
     */
    private ItemsResponse.Item item;
    /**
     * The name of the param being chosen, read from the "PARAM_PARAM" argument and shown as the
     * title.
     */
    private String param;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merge_param, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_param_title);
        activity.setUnderlineTextView(titleTextView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_merge_param);
        param = getArguments().getString("PARAM_PARAM");
        // the item of the card this list was opened from
        item = activity.getBuyFragment() == null ? null : activity.getBuyFragment().getItem();
        // Returning here leaves the list empty, for example when the buy fragment now shows
        // another item.
        if (item == null || !item.getId().equals(getArguments().getString("PARAM_ITEM")) || item.getMergeCurrent() == null) {
            return;
        }
        updateViews();
    }

    private void updateViews() {
        ((TextView) getView().findViewById(R.id.tv_param_title)).setText(param);
        ListView listView = (ListView) getView().findViewById(R.id.lv_params);
        List<ItemsResponse.Item.Param> mergedParams = item.getMergedParams();
        // Without merged params, the param itself counts as the first one.
        String firstParam = (mergedParams == null || mergedParams.isEmpty()) ? param : mergedParams.get(0).getParam();
        if (firstParam.equals(param)) {
            List<String> values = new ArrayList<String>();
            for (ItemsResponse.Item mergeItem : item.getMergeItems()) {
                String value = getValue(mergeItem, param);
                // Variants lacking the param give "" and are left out, and each value appears
                // once, in the order first met.
                if (!value.isEmpty() && !values.contains(value)) {
                    values.add(value);
                }
            }
            listView.setAdapter(new ParamAdapter(activity, item, param, values, new ParamAdapter.ParamListener() {
                @Override
                public void select(String value) {
                    selectValue(value);
                }
            }));
        } else {
            // the variants with the chosen value of the first param
            String firstValue = getValue(item.getMergeCurrent(), firstParam);
            List<ItemsResponse.Item> items = new ArrayList<ItemsResponse.Item>();
            for (ItemsResponse.Item mergeItem : item.getMergeItems()) {
                if (getValue(mergeItem, firstParam).equals(firstValue)) {
                    items.add(mergeItem);
                }
            }
            listView.setAdapter(new ParamOtherAdapter(activity, items, param, new ParamOtherAdapter.ParamOtherListener() {
                @Override
                public void select(ItemsResponse.Item selected) {
                    item.setMergeCurrent(selected);
                    activity.goBack();
                }
            }));
        }
    }

    /**
     * The variant with this value; one that keeps the other params of the current variant wins.
     */
    private void selectValue(String value) {
        // The first variant with the value is the fallback when none keeps the other params.
        ItemsResponse.Item selected = null;
        for (ItemsResponse.Item mergeItem : item.getMergeItems()) {
            if (getValue(mergeItem, param).equals(value)) {
                if (selected == null) {
                    selected = mergeItem;
                }
                // For example, if the current variant is red/M and blue is chosen, blue/M is
                // picked when it exists; otherwise the first blue variant is.
                if (sameOtherParams(mergeItem, item.getMergeCurrent())) {
                    selected = mergeItem;
                    break;
                }
            }
        }
        // With no match the current variant stays as it was, but the screen still closes.
        if (selected != null) {
            item.setMergeCurrent(selected);
        }
        activity.goBack();
    }

    private boolean sameOtherParams(ItemsResponse.Item a, ItemsResponse.Item b) {
        // Without merged params, any two variants count as alike.
        if (item.getMergedParams() == null) {
            return true;
        }
        for (ItemsResponse.Item.Param other : item.getMergedParams()) {
            // The chosen param itself is skipped, and a param missing from both variants compares
            // "" with "" and counts as equal.
            if (!other.getParam().equals(param) && !getValue(a, other.getParam()).equals(getValue(b, other.getParam()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first value listed under name in the variant's params, or "" when the variant
     * has no params or lacks that one.
     */
    private String getValue(ItemsResponse.Item mergeItem, String name) {
        if (mergeItem.getParams() != null) {
            for (ItemsResponse.Item.Param p : mergeItem.getParams()) {
                if (p.getParam().equals(name)) {
                    return p.getValue();
                }
            }
        }
        return "";
    }
}
