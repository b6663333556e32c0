/*
 * One settings screen with a checkbox that turns push notifications about favorites on or off.
 * Each click sends the checkbox's new state through a SettingsTask whose receiver is given this
 * fragment. On start, the stored settings are loaded with SettingsResponse.load if none are held
 * yet, and updateViews sets the checkbox from isPush().
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.settings.SettingsReceiver;
import ru.alrafen.starlinestore.net.settings.SettingsResponse;
import ru.alrafen.starlinestore.net.settings.SettingsTask;

public class SettingsFragment extends DetailFragment {

	private TextView title, favorite, favoriteDescription;
	private CheckBox pushFavorite;
	private SettingsResponse response;
	private ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// call before inflating layout
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);

		Typeface tfRR = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface tfRB = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Bold.ttf");

		title = (TextView) view.findViewById(R.id.titleTextView);
		title.setTypeface(tfRB);
		favorite = (TextView) view.findViewById(R.id.favoriteTextView);
		favorite.setTypeface(tfRR);
		favoriteDescription = (TextView) view
				.findViewById(R.id.favoriteDescriptionTextView);
		favoriteDescription.setTypeface(tfRR);

		pushFavorite = (CheckBox) view.findViewById(R.id.favoriteCheckBox);
		// The click callback runs after the checkbox has toggled, so isChecked already holds the
		// new state.
		pushFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// save it!
				if (pushFavorite != null)
					startPushTask(pushFavorite.isChecked());
			}
		});

		initActionBar();

		return view;
	}

	private void startPushTask(boolean isChecked) {
		// R.string.save_settings is the message resource passed to the task alongside the checked
		// state.
		SettingsReceiver<SettingsResponse> receiver = new SettingsReceiver<SettingsResponse>(
				getActivity(), this);

		SettingsTask settingPushTask = new SettingsTask(getActivity(),
				receiver, R.string.save_settings, isChecked);

		settingPushTask.execute();
	}

	private void initActionBar() {
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.settings);
		actionBar.setIcon(R.drawable.ic_action_bar_logo);
		actionBar.setDisplayShowCustomEnabled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only when no response is held, so a response already set through setResponse is
		// kept when the fragment restarts.
		if (response == null) {
			response = SettingsResponse.load(getActivity());
		}
		updateViews();
	}

	public SettingsResponse getResponse() {
		return response;
	}

	public void setResponse(SettingsResponse response) {
		this.response = response;
	}

	@Override
	public void updateViews() {
		// With no response, the checkbox keeps whatever state the layout or the last click left it
		// in.
		if (response != null)
			pushFavorite.setChecked(response.isPush());
	};
}
