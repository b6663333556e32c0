/*
 * Lets the user pick a price range on a range seek bar whose ends are the server's price filter
 * bounds, with two labels showing the chosen lower and upper values. onStart calls updateViews,
 * which rebuilds the bar each time from the activity's filter response and restores any bounds
 * already stored on the activity. Every change reported by the bar is written straight back to the
 * activity as the price start and end. FilterFragment reads those same values when it renders its
 * price summary. The fragment keeps only view references, so the activity owns all of the range
 * state.
 */
package ru.alrafen.in.ui.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lid.android.commons.log.AppLog;

import ru.alrafen.in.net.filters.FiltersResponse;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.other.RangeSeekBar;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class FilterPriceFragment extends BaseFragment implements View.OnClickListener {


    private TextView titleFilterPriceTextView;

    private LinearLayout priceSeekBarLinearLayout;

    /**
     * The label showing the lower bound; doTextView below shows the upper bound.
     */
    private TextView otTextView;
    private TextView doTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_price, null);
        if (view != null) {

            priceSeekBarLinearLayout = (LinearLayout) view.findViewById(R.id.priceSeekBarLinearLayout);

            titleFilterPriceTextView = (TextView) view.findViewById(R.id.titleFilterPriceTextView);

            otTextView = (TextView) view.findViewById(R.id.otTextView);
            doTextView = (TextView) view.findViewById(R.id.doTextView);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.setSelectedTab(MainActivity.TAB_HOME);

        activity.updateActionBar(true, false, false, false, false,
                false, false, false);

        updateViews();
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Needs a non-null shop response with info and params, and a created view, because getView()
     * is dereferenced in both branches.
     */
    public void updateViews() {

        int buttonColor = Color.parseColor(activity.getShopResponse().getInfo().getParams().getButton_color());


        Drawable backgroundDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);

        // The padding is captured first and reapplied after the background is set, because a new
        // background drawable can override it.
        int paddingLeft = titleFilterPriceTextView.getPaddingLeft();
        int paddingRight = titleFilterPriceTextView.getPaddingRight();
        int paddingTop = titleFilterPriceTextView.getPaddingTop();
        int paddingBottom = titleFilterPriceTextView.getPaddingBottom();
        titleFilterPriceTextView.setBackgroundDrawable(backgroundDrawable);
        titleFilterPriceTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


        final FiltersResponse filterResponse = activity.getFilterResponse();

        // Without a price filter, both the title and the bar area are hidden and no bar is built.
        if (filterResponse != null && filterResponse.getPrice_filter() != null) {
            priceSeekBarLinearLayout.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.titleFilterPriceTextView).setVisibility(View.VISIBLE);

            float min = filterResponse.getPrice_filter().getStart();
            float max = filterResponse.getPrice_filter().getEnd();

            // The bar's full range is the server's start..end, typed as Float.
            final RangeSeekBar<Float> seekBar = new RangeSeekBar<Float>(min, max, activity, buttonColor);
            seekBar.setNotifyWhileDragging(true);
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                    updatePriceView(minValue, maxValue);

                }
            });

            // A null bound on the activity means the user never chose one. In that case the bar
            // keeps its default and the label shows the server bound. For example, a server range
            // of 100–5000 with a saved start of 300 puts the lower thumb at 300 and sets the label
            // to 300 plus the currency.
            if (activity.getFilterPriceStart() != null) {
                seekBar.setSelectedMinValue(activity.getFilterPriceStart());
                otTextView.setText(AlrafenUtils.fmtDoubleNumber(activity.getFilterPriceStart().floatValue()) + activity._getCurrentCurrency());
            } else {
                otTextView.setText(AlrafenUtils.fmtDoubleNumber(min) + activity._getCurrentCurrency());
            }

            if (activity.getFilterPriceEnd() != null) {
                seekBar.setSelectedMaxValue(activity.getFilterPriceEnd());
                doTextView.setText(AlrafenUtils.fmtDoubleNumber(activity.getFilterPriceEnd().floatValue()) + activity._getCurrentCurrency());
            } else {
                doTextView.setText(AlrafenUtils.fmtDoubleNumber(max) + activity._getCurrentCurrency());
            }

            // Clearing the container first means each onStart replaces the previous bar instead of
            // adding a second one.
            priceSeekBarLinearLayout.removeAllViews();
            priceSeekBarLinearLayout.addView(seekBar);
        } else {
            priceSeekBarLinearLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.titleFilterPriceTextView).setVisibility(View.GONE);
        }
    }


    /**
     * Writes both bounds on every change. After the first reported change, the activity's start
     * and end are therefore both non-null, even if only one thumb moved.
     */
    private void updatePriceView(Float minValue, Float maxValue) {
        AppLog.d("alrafen", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
        otTextView.setText(AlrafenUtils.fmtDoubleNumber(minValue.floatValue()) + activity._getCurrentCurrency());
        doTextView.setText(AlrafenUtils.fmtDoubleNumber(maxValue.floatValue()) + activity._getCurrentCurrency());

        activity.setFilterPriceStart(minValue);
        activity.setFilterPriceEnd(maxValue);
    }

}
