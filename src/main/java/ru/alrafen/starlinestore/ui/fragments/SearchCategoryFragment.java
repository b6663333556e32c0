/*
 * Hosts two tabs, delivery and pickup, each a ShopSearchCategoryFragment given a mode number and
 * the host activity's search term, under an action bar titled with that term and carrying a filter
 * menu. The host must be a SearchByItemActivity, since onCreateView casts it and later reads the
 * term from it. The filter item opens a ShopFilterFragment whose type is the index of the current
 * tab.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.ui.BaseFragmentActivity;
import ru.alrafen.starlinestore.ui.SearchByItemActivity;

public class SearchCategoryFragment extends DetailFragment {

	private SearchByItemActivity activity;

	private FragmentTabHost tabHost;
	private ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// Throws ClassCastException if the fragment is placed in any other activity.
		activity = (SearchByItemActivity) getSherlockActivity();

		View view = inflater.inflate(R.layout.category_activity, container,
				false);

		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup has to run before addTab; the child fragment manager nests the tab fragments
		// inside this one, and they are shown in realtabcontent.
		tabHost.setup(getSherlockActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "fonts/Roboto-Bold.ttf");

		// Each tab gets its own inflated indicator with a bold title, inflated without a parent.
		View tabIndicator_delivery = getSherlockActivity()
				.getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo,
						null);
		TextView title = (TextView) tabIndicator_delivery
				.findViewById(android.R.id.title);
		title.setText(R.string.delivery);
		title.setTypeface(typeface);
		View tabIndicator_pickup = getSherlockActivity()
				.getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo,
						null);
		title = (TextView) tabIndicator_pickup.findViewById(android.R.id.title);
		title.setText(R.string.pickup);
		title.setTypeface(typeface);

		Bundle bundle = new Bundle();
		// Mode 0 is delivery and mode 1 is pickup, matching the tab indexes 0 and 1 that follow
		// from the order in which the tabs are added.
		bundle.putInt("mode", 0);
		bundle.putSerializable("PARAM_TERM", activity.getTerm());
		tabHost.addTab(
				tabHost.newTabSpec("delivery").setIndicator(tabIndicator_delivery),
				ShopSearchCategoryFragment.class, bundle);

		// A separate Bundle is made for the second tab so the first tab's arguments stay
		// unchanged.
		bundle = new Bundle();
		bundle.putInt("mode", 1);
		bundle.putSerializable("PARAM_TERM", activity.getTerm());
		tabHost.addTab(
				tabHost.newTabSpec("pickup").setIndicator(tabIndicator_pickup),
				ShopSearchCategoryFragment.class, bundle);

		tabHost.setCurrentTabByTag("delivery");

		initActionBar();

		return view;
	}

	private void initActionBar() {
		actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Passing a color resource to getDrawable yields a plain color drawable for the bar
		// background.
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.blue_alrafen_bar));
		actionBar.setTitle(activity.getTerm());
		actionBar.setIcon(R.drawable.ic_action_bar_logo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.category_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			getSherlockActivity().onBackPressed();
			res = true;
			break;
		// For the filter item res stays false, so the method reports the event as not consumed.
		case R.id.filter_button:
			startFilterActivity();
			break;
		default:
			break;
		}

		return res;
	}

	private void startFilterActivity() {
		ShopFilterFragment shopFilterFragment = new ShopFilterFragment();
		// The current tab index (0 delivery, 1 pickup) is passed as the filter type.
		shopFilterFragment.setType(tabHost.getCurrentTab());
		((BaseFragmentActivity) getSherlockActivity())
				.openFragment(shopFilterFragment);
	}

}
