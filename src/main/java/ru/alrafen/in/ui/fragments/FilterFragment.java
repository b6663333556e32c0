/*
 * Renders the filter summary screen: the chosen sort order, the price range, and one tappable row
 * per parameter filter, each of which opens a detail screen through the activity. The filter state
 * itself lives on the hosting MainActivity, which holds the filter response, the price bounds and
 * the parameter selections, and in its preferences, which hold the sort code and the filter id.
 * This fragment only reads that state and draws it. onStart asks the activity to run the filters
 * task for catalogId, but it does not call updateViews itself. The reset button clears the state
 * through the activity and then redraws at once.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alrafen.in.net.filters.FiltersResponse;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.other.AlrafenStateListDrawable;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class FilterFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout sortLinearLayout;
    private LinearLayout priceLinearLayout;
    private TextView setDefaultTextView;

    private TextView filtersTextView;
    private TextView sortSelectedTextView;
    private TextView priceSelectedTextView;
    private TextView itemSelectedTextView;
    private TextView itemNameTextView;
    private LinearLayout itemsLinearLayout;
    private LinearLayout itemLinearLayout;

    /**
     * Seeded from preferences in onCreate. In updateViews it is used only to look up the shop
     * filter with the same id.
     */
    private String filterId;
    /**
     * Passed to the activity's filters task on every onStart. It stays null unless setCatalogId
     * runs before the fragment starts.
     */
    private String catalogId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is not declared here, so it comes from BaseFragment. If the preferences are
        // unavailable, filterId keeps its current value, which is null on a fresh instance.
        activity = ((MainActivity) getSherlockActivity());
        if (activity != null && activity.getPreferences() != null)
            filterId = activity.getPreferences().getFilterId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter, null);
        filtersTextView = (TextView) view.findViewById(R.id.tv_filters);


        sortLinearLayout = (LinearLayout) view.findViewById(R.id.sortLinearLayout);
        sortSelectedTextView = (TextView) view.findViewById(R.id.sortSelectedTextView);

        priceLinearLayout = (LinearLayout) view.findViewById(R.id.priceLinearLayout);
        priceSelectedTextView = (TextView) view.findViewById(R.id.priceSelectedTextView);
        itemSelectedTextView = (TextView) view.findViewById(R.id.itemSelectedTextView);
        itemsLinearLayout = (LinearLayout) view.findViewById(R.id.itemsLinearLayout);


        setDefaultTextView = (TextView) view.findViewById(R.id.setDefaultTextView);

        // All three views share this fragment as their listener; onClick tells them apart by view
        // id.
        sortLinearLayout.setOnClickListener(this);
        priceLinearLayout.setOnClickListener(this);
        setDefaultTextView.setOnClickListener(this);

        setOnClickListener(view);

        return view;
    }

    private void setOnClickListener(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();


        // onStart runs each time the fragment returns to the foreground, so the tab is reselected
        // and the filters task is started again on every return.
        activity.setSelectedTab(MainActivity.TAB_HOME);

        activity.startFiltersTask(FilterFragment.this, catalogId);

        activity.updateActionBar(true, false, false, false, false,
                false, false, false);
    }


    /**
     * Does nothing until the view exists and is visible, so calls that come too early or while
     * hidden are dropped. It requires a shop response whose info and params are non-null.
     * Color.parseColor throws IllegalArgumentException for a malformed colour string; a value such
     * as "#FF8800" parses.
     */
    public void updateViews() {

        if (getView() != null) {

            if (isVisible()) {

                int buttonColor = Color.parseColor(activity.getShopResponse().getInfo().getParams().getButton_color());

                LayerDrawable backgroundUnPressedLD = (LayerDrawable) getResources().getDrawable(R.drawable.to_basket_background_not_pressed);
                LayerDrawable backgroundPressedLD = (LayerDrawable) getResources().getDrawable(R.drawable.to_basket_background_pressed);

                AlrafenStateListDrawable drawable = new AlrafenStateListDrawable(buttonColor);
                // The pressed state must be added before the empty state set. A StateListDrawable
                // uses the first entry that matches, and an empty set matches every state, so in
                // the other order the pressed layer would never show.
                drawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressedLD);
                drawable.addState(new int[]{}, backgroundUnPressedLD);
                drawable.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
                setDefaultTextView.setBackgroundDrawable(drawable);

                // The dimension is converted to pixels and truncated to int. Padding is set after
                // the background because setting a background drawable can replace the view's
                // padding.
                int pTopBottom = (int) activity.getResources().getDimension(R.dimen.dp5);
                setDefaultTextView.setPadding(0, pTopBottom, 0, pTopBottom);


                String sortString = "." ;

                // The sort codes match those written by FilterSortFragment: 0 title, 1 price, 2
                // and 3 the second title and price variants, 10 default. For example, a stored 1
                // shows sort_by_price. Any other code leaves the initial text in place.
                int sort = activity.getPreferences().getSort();

                switch(sort) {
                    case 0:
                        sortString = activity.getString(R.string.sort_by_title);
                        break;
                    case 1:
                        sortString = activity.getString(R.string.sort_by_price);
                        break;
                    case 2:
                        sortString = activity.getString(R.string.sort_by_title_2);
                        break;
                    case 3:
                        sortString = activity.getString(R.string.sort_by_price_2);
                        break;
                    case 10:
                        sortString = activity.getString(R.string.sort_by_default);
                        break;
                    default:
                        break;
                }

                sortSelectedTextView.setText(sortString);


                ShopResponse.ShopInfo.Filter[] filters = activity.getShopResponse().getInfo().getFilters();
                // The filters header is hidden only when the shop lists no filters at all.
                if (filters != null && filters.length > 0) {
                    ShopResponse.ShopInfo.Filter filter_ = activity.getShopResponse().getInfo().getFilterById(filterId);
                    if (filter_ != null) {
                    }
                } else {
                    filtersTextView.setVisibility(View.GONE);
                }


                Drawable backgroundDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);

                // The padding is read before the background is set and restored after, because
                // setBackgroundDrawable may replace it with the drawable's own padding.
                int paddingLeft = filtersTextView.getPaddingLeft();
                int paddingRight = filtersTextView.getPaddingRight();
                int paddingTop = filtersTextView.getPaddingTop();
                int paddingBottom = filtersTextView.getPaddingBottom();
                filtersTextView.setBackgroundDrawable(backgroundDrawable);
                filtersTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


                FiltersResponse filtersResponse = activity.getFilterResponse();
                // The row is hidden when there is no response or no price filter. Otherwise, a
                // bound the user chose on the activity (non-null) overrides the server's bound.
                // For example, with a server range of 100–5000, a saved start of 300 and no saved
                // end, the row shows 300 to 5000.
                if (filtersResponse != null) {
                    if (filtersResponse.getPrice_filter() == null) {
                        priceLinearLayout.setVisibility(View.GONE);
                    } else {
                        float priceStart = activity.getFilterPriceStart() == null ? filtersResponse.getPrice_filter().getStart() : activity.getFilterPriceStart();
                        float priceEnd = activity.getFilterPriceEnd() == null ? filtersResponse.getPrice_filter().getEnd() : activity.getFilterPriceEnd();
                        updatePriceTextView(priceStart, priceEnd);
                        priceSelectedTextView.setTextColor(buttonColor);
                    }
                } else {
                    priceLinearLayout.setVisibility(View.GONE);
                }

                updateItemsLayout();
            }
        }
    }

    /**
     * Builds the text as the formatted start, a dash, the formatted end, then the current currency
     * string with no separator before it.
     */
    public void updatePriceTextView(float priceStart, float priceEnd) {
        priceSelectedTextView.setText(AlrafenUtils.fmtDoubleNumber(priceStart) + "-" + AlrafenUtils.fmtDoubleNumber(priceEnd) + activity._getCurrentCurrency());
    }


    /**
     * Creates the activity's parameter selections from the filter response the first time, when
     * none exist yet. It then rebuilds every row from scratch; removeAllViews keeps repeated calls
     * from stacking duplicate rows.
     */
    public void updateItemsLayout() {

        if (activity.getParamFilters() == null) {
            activity.resetParamFilters(activity.getFilterResponse());
        }


        FiltersResponse filtersResponse = activity.getFilterResponse();

        if (filtersResponse != null && filtersResponse.getParam_filters() != null) {
            itemsLinearLayout.setVisibility(View.VISIBLE);
            itemsLinearLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int dip5 = (int) activity.getResources().getDimension(R.dimen.dip5);


            // One inflated row per ParamFilter, in array order. The right-hand text is the
            // activity's summary for that filter, keyed by the filter id turned into a string.
            for (int i = 0; i < filtersResponse.getParam_filters().length; i++) {
                FiltersResponse.ParamFilter pf = filtersResponse.getParam_filters()[i];

                View view = inflater.inflate(R.layout.item_filter, null);
                // Both fields are overwritten on each pass, so after the loop they point at the
                // last row's views.
                itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
                itemSelectedTextView = (TextView) view.findViewById(R.id.itemSelectedTextView);

                itemNameTextView.setText(pf.getTitle());
                itemSelectedTextView.setText(activity.getParamsString(pf.getId() + ""));


                // The index is copied into a final local so the anonymous listener can capture it.
                // Tapping row i opens the custom filter screen for param_filters[i].
                final int index = i;
                view.findViewById(R.id.itemLinearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showFilterCustomFragment(index);
                    }
                });

                itemsLinearLayout.addView(view);
            }
        } else {
            itemsLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sortLinearLayout:
                activity.showFilterSortFragment();
                break;

            case R.id.priceLinearLayout:
                activity.showFilterPriceFragment();
                break;

            case R.id.setDefaultTextView:
                // The reset goes through the activity, and the redraw follows straight after so
                // the summary shows the cleared values.
                activity.resetFilter();
                updateViews();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, handing the activity this fragment, its root view and the
        // ll_filter id.
        activity.updateBottomBar(FilterFragment.this, getView(), R.id.ll_filter);
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }


    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogId() {
        return catalogId;
    }

}
