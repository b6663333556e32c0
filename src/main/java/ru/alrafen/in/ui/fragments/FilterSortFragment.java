/*
 * Offers five sort options, each a tappable row with a marker image, and shows the marker only on
 * the current choice. The codes are 10 default, 0 title, 1 price, 2 second title variant, and 3
 * second price variant, the same codes FilterFragment maps to its sort text. sortSelected is
 * loaded from preferences in onCreate. Each tap stores the new code in both the field and
 * preferences, then redraws.
 */
package ru.alrafen.in.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class FilterSortFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleFilterSortTextView;

    private LinearLayout defaultSortLinearLayout;
    private LinearLayout titleSortLinearLayout;
    private LinearLayout priceSortLinearLayout;
    private LinearLayout titleSortLinearLayout2;
    private LinearLayout priceSortLinearLayout2;

    private ImageView defaultImageView;
    private ImageView titleImageView;
    private ImageView priceImageView;
    private ImageView titleImageView2;
    private ImageView priceImageView2;

    /**
     * The current sort code, kept equal to the stored preference after each tap.
     */
    private int sortSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Assumes the activity and its preferences exist when the fragment is created; there is no
        // null check here.
        sortSelected = activity.getPreferences().getSort();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.filter_sort, null);
        if (view != null) {
            titleFilterSortTextView = (TextView) view.findViewById(R.id.titleFilterSortTextView);

            defaultSortLinearLayout = (LinearLayout) view.findViewById(R.id.ll_default_sort);
            titleSortLinearLayout = (LinearLayout) view.findViewById(R.id.ll_title_sort);
            priceSortLinearLayout = (LinearLayout) view.findViewById(R.id.ll_price_sort);
            titleSortLinearLayout2 = (LinearLayout) view.findViewById(R.id.ll_title_sort_2);
            priceSortLinearLayout2 = (LinearLayout) view.findViewById(R.id.ll_price_sort_2);

            defaultImageView = (ImageView) view.findViewById(R.id.iv_default);
            titleImageView = (ImageView) view.findViewById(R.id.iv_title);
            priceImageView = (ImageView) view.findViewById(R.id.iv_price);
            titleImageView2 = (ImageView) view.findViewById(R.id.iv_title_2);
            priceImageView2 = (ImageView) view.findViewById(R.id.iv_price_2);

            defaultSortLinearLayout.setOnClickListener(this);
            titleSortLinearLayout.setOnClickListener(this);
            priceSortLinearLayout.setOnClickListener(this);
            titleSortLinearLayout2.setOnClickListener(this);
            priceSortLinearLayout2.setOnClickListener(this);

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

        // Preferences are written at the moment of the tap, so FilterFragment sees the new code
        // the next time it renders, with no further save step.
        switch (v.getId()) {

            case R.id.ll_default_sort:
                sortSelected = 10;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_title_sort:
                sortSelected = 0;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_price_sort:
                sortSelected = 1;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_title_sort_2:
                sortSelected = 2;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_price_sort_2:
                sortSelected = 3;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            default:
                break;
        }
    }

    private void updateViews() {

        Drawable backgroundDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);

        // The padding is saved before the themed background is set and restored after, because the
        // new background can change the view's padding.
        int paddingLeft = titleFilterSortTextView.getPaddingLeft();
        int paddingRight = titleFilterSortTextView.getPaddingRight();
        int paddingTop = titleFilterSortTextView.getPaddingTop();
        int paddingBottom = titleFilterSortTextView.getPaddingBottom();
        titleFilterSortTextView.setBackgroundDrawable(backgroundDrawable);
        titleFilterSortTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


        // At most one marker is visible. For example, sortSelected 2 shows only titleImageView2,
        // and a code outside 0–3 and 10 hides all five.
        defaultImageView.setVisibility(sortSelected == 10 ? View.VISIBLE : View.GONE);
        titleImageView.setVisibility(sortSelected == 0 ? View.VISIBLE : View.GONE);
        priceImageView.setVisibility(sortSelected == 1 ? View.VISIBLE : View.GONE);
        titleImageView2.setVisibility(sortSelected == 2 ? View.VISIBLE : View.GONE);
        priceImageView2.setVisibility(sortSelected == 3 ? View.VISIBLE : View.GONE);

    }

    public int getSortSelected() {
        return sortSelected;
    }

    /**
     * Changes only the field; it does not save to preferences or redraw. A value set before
     * onCreate is overwritten there by the stored preference.
     */
    public void setSortSelected(int sortSelected) {
        this.sortSelected = sortSelected;
    }
}
