/*
 * Builds the shop settings screen and keeps its favourite checkbox in step with the server. In
 * city mode the screen shows only a city-change button; otherwise it fills an about block with a
 * logo, text and two link buttons. When the shop has no about data, the whole about layout is
 * hidden and no checkbox is wired. On each start a favourites request sets the checkbox to whether
 * the current shop's sid is among the favourites. Toggling the checkbox then sends an add or
 * delete for this shop, and the checkbox is re-synced from the reply or reverted on failure.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lid.android.commons.settings.PreferenceSettings;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.ScopesActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.favorite.FavoriteReceiver;
import ru.alrafen.starlinestore.net.favorite.FavoriteResponse;
import ru.alrafen.starlinestore.net.favorite.FavoriteTask;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.other.IntentUtils;

public class ShopSettingsFragment extends BaseFragment {

	private CompoundButton.OnCheckedChangeListener listener;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host to be a MainActivity, and later code chains
		// getShopResponse().getInfo() with no null checks.
		activity = (MainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_shop_settings,
				null);
		// When about is null, checkBox and listener stay null, and the success handler in
		// startLoadingSettingsTask checks checkBox for that case.
		final ShopResponse.ShopInfo.About about = activity.getShopResponse().getInfo().getAbout();
		if(about != null){
			view.findViewById(R.id.aboutLayout).setVisibility(View.VISIBLE);
			
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			// The listener is not attached here; it is attached only after a favourites request
			// succeeds, so taps before then send nothing.
			listener = new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeFavoriteTask(isChecked);
				}
			};

			final Button cityButton = (Button) view.findViewById(R.id.selectCityButton);
			cityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCities();
				}
			});
			// City mode shows only the city button, and every part of the about block below is
			// shown in the opposite case.
			cityButton.setVisibility(activity.isCityMode() ? View.VISIBLE : View.GONE);
			
			
			final ImageView logo = (ImageView) view.findViewById(R.id.logo);
			logo.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			final TextView text = (TextView) view.findViewById(R.id.text);
			text.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			final Button button1 = (Button) view.findViewById(R.id.button1);
			final Button button2 = (Button) view.findViewById(R.id.button2);
			button1.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			button2.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			// The about block is only visible outside city mode, so fill it there
			if(!activity.isCityMode()){
				AlrafenModel.getInstance().displayImage(about.getLogourl(), logo);
				text.setText(about.getText());
				button1.setText(about.getTextlink1());
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Any exception from opening the link is printed and swallowed, so a
							// bad link leaves the screen unchanged.
							IntentUtils.openUrl(activity, about.getUrllink1());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				button2.setText(about.getTextlink2());
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// The second link is passed as an email address, with an empty subject
							// and body.
							IntentUtils.openEmail(activity, about.getUrllink2(), "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			view.findViewById(R.id.aboutLayout).setVisibility(View.GONE);
		}
		return view;
	}

	private void showCities() {
		// The stored city selection is cleared before ScopesActivity opens, and finish() removes
		// MainActivity so Back does not return here.
		PreferenceSettings settings = new PreferenceSettings(activity);
		settings.set("CITY_SELECTED_ITEM", "");
		Intent intent = new Intent(activity, ScopesActivity.class);
		startActivity(intent);
		activity.finish();
	}

	/**
	 * isChecked picks the command: true sends ADD and false sends DELETE, for the catalog built
	 * from the current shop info.
	 */
	private void changeFavoriteTask(final boolean isChecked){
		FavoriteReceiver favoriteReceiver = new FavoriteReceiver(activity) {
			@Override
			public void onSuccess(FavoriteResponse favoriteResponse) {
				// The launcher's lists show the changed favourites
				AlrafenModel.getInstance().setFavoriteResponse(favoriteResponse);
				// The listener is detached around setChecked so the programmatic change does not
				// call changeFavoriteTask again and start another request.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(favoriteResponse.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
				checkBox.setOnCheckedChangeListener(listener);
			}
			@Override
			public void onFailure(String message) {
				AlrafenUtils.showToastMsg(activity, message);
				checkBox.setOnCheckedChangeListener(null);
				// On failure the tap is undone: for example, a box the user just checked becomes
				// unchecked again, and no request is sent.
				checkBox.setChecked(!isChecked);
				checkBox.setOnCheckedChangeListener(listener);
			}
		};
		Catalog catalog = FavoriteTask.getCatalogFromShopInfo(activity.getShopResponse().getInfo());
		FavoriteTask favoriteTask = new FavoriteTask(activity, favoriteReceiver, R.string.loading_settings, catalog, isChecked ? FavoriteTask.Command.ADD : FavoriteTask.Command.DELETE);
		favoriteTask.setNeedBaseBehaviour(true);
		favoriteTask.execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		activity.updateActionBar(true, false, true, false, false, false, false, false);
		// This runs on every start, so returning to the fragment re-reads favourites and re-syncs
		// the checkbox.
		startLoadingSettingsTask();
	}
	
	private void startLoadingSettingsTask() {
		FavoriteReceiver favoriteReceiver = new FavoriteReceiver(activity) {
			@Override
			public void onSuccess(FavoriteResponse favoriteResponse) {
				// A shop without an about block has no checkbox to show the result in.
				if (checkBox != null) {
					checkBox.setOnCheckedChangeListener(null);
					checkBox.setChecked(favoriteResponse.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
					checkBox.setOnCheckedChangeListener(listener);
				}
			}
			@Override
			public void onFailure(String message) {
				AlrafenUtils.showToastMsg(activity, message);
			}
		};
		// This constructor takes no catalog or command, and the reply is only read to set the
		// checkbox.
		FavoriteTask favoriteTask = new FavoriteTask(activity, favoriteReceiver, R.string.loading_settings);
		favoriteTask.setNeedBaseBehaviour(true);
		favoriteTask.execute();
	}
}
