/*
 * Shows the values of one parameter filter as tappable rows with check marks. The filter is picked
 * by the index paramNumber from the activity's filter response, so setParamNumber must be called
 * before onStart runs updateViews. Selection state lives in activity.getParamFilters(), a map from
 * filter id string to a map from value text to a boolean. updateViews reads it to show the marks.
 * Each tap flips one mark, then updateFilterParams writes every row's mark back into that map.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alrafen.in.net.filters.FiltersResponse;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.other.FilterParam;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class FilterCustomFragment extends BaseFragment {

    private LinearLayout customItemsLinearLayout;
    private TextView titleFilterCustomTextView;
    private int paramNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_custom, null);
        // Both fields are assigned only here. If inflation gave null they would stay null and
        // updateViews would fail.
        if (view != null) {
            titleFilterCustomTextView = (TextView) view.findViewById(R.id.titleFilterCustomTextView);
            customItemsLinearLayout = (LinearLayout) view.findViewById(R.id.customItemsLinearLayout);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        updateViews();
    }

    public void updateViews() {
        FiltersResponse filterResponse = activity.getFilterResponse();
        FiltersResponse.ParamFilter paramFilter = filterResponse.getParam_filters()[paramNumber];
        titleFilterCustomTextView.setText(paramFilter.getTitle());
        Drawable dr = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
        // setBackgroundDrawable can replace a view's padding with the drawable's own padding, so
        // the old values are saved and restored after it.
        int saveLeft = titleFilterCustomTextView.getPaddingLeft();
        int saveRight = titleFilterCustomTextView.getPaddingRight();
        int saveTop = titleFilterCustomTextView.getPaddingTop();
        int saveBottom = titleFilterCustomTextView.getPaddingBottom();
        titleFilterCustomTextView.setBackgroundDrawable(dr);

        titleFilterCustomTextView.setPadding(saveLeft, saveTop, saveRight, saveBottom);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are rebuilt on each onStart, and clearing first stops them from piling up.
        customItemsLinearLayout.removeAllViews();
        if (paramFilter.getValues().length > 0) {
            for (int j = 0; j < paramFilter.getValues().length; j++) {
                View view = inflater.inflate(R.layout.item_filter_checkbox, null);
                TextView itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
                itemNameTextView.setText(paramFilter.getValues()[j].getValue());
                ImageView itemSelectedImageView = (ImageView) view.findViewById(R.id.itemSelectedImageView);
                // Each row's image carries the filter id as a string. updateFilterParams reads it
                // back to find which map to write into.
                itemSelectedImageView.setTag(paramFilter.getId() + "");
                // Unboxing requires the activity map to hold an entry for this filter id and for
                // every value text, otherwise this line throws.
                if (activity.getParamFilters().get(paramFilter.getId() + "").get(paramFilter.getValues()[j].getValue())) {
                    itemSelectedImageView.setVisibility(View.VISIBLE);
                } else {
                    itemSelectedImageView.setVisibility(View.GONE);
                }
                view.findViewById(R.id.itemLinearLayout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // v is the clicked itemLinearLayout, and findViewById searches v and its
                        // children, so the check image must sit inside that layout.
                        ImageView itemSelectedImageView = ((ImageView) v.findViewById(R.id.itemSelectedImageView));
                        if (itemSelectedImageView.getVisibility() == View.VISIBLE) {
                            itemSelectedImageView.setVisibility(View.GONE);
                        } else {
                            itemSelectedImageView.setVisibility(View.VISIBLE);
                        }
                        // Only the visible marks change on a tap. The shared map is updated by
                        // rewriting every row, not just the tapped one.
                        updateFilterParams();
                    }
                });
                customItemsLinearLayout.addView(view);
            }
        }
    }

    public void setParamNumber(int paramNumber) {
        this.paramNumber = paramNumber;
    }

    /**
     * Обновление пользовательских фильтров параметров
     */
    public void updateFilterParams() {
        // The id is taken from any tagged row and carries over to the following rows. Since
        // updateViews tags every row with the same filter id, all writes go to one map.
        String id = null;
        for (int i = 0; i < customItemsLinearLayout.getChildCount(); i++) {
            View view = customItemsLinearLayout.getChildAt(i);
            TextView itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
            ImageView itemSelectedImageView = (ImageView) view.findViewById(R.id.itemSelectedImageView);

            if (itemSelectedImageView.getTag() != null) {
                id = (String) itemSelectedImageView.getTag();
            }

            FilterParam filterParam = new FilterParam();
            filterParam.setId(id);
            filterParam.setValue(itemNameTextView.getText().toString());

            // Keys are the displayed value texts, so two values with identical text share one
            // entry, and the last row written decides its state.
            if (itemSelectedImageView.getVisibility() == View.VISIBLE) {
                activity.getParamFilters().get(id).put(itemNameTextView.getText().toString(), true);
            } else {
                activity.getParamFilters().get(id).put(itemNameTextView.getText().toString(), false);
            }

        }
    }

}
