/*
 * Shows a filter screen with a reset button and two radio buttons, and keeps the sort choice for
 * one filter type in the AlrafenModel singleton in step with them. Checking a radio button writes
 * its value to the model at once. The reset button clears the model's value and then calls
 * updateViews to read it back. setType has to be called before onCreateView, because every
 * listener and updateViews passes type to the model.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.BaseActivity;

/**
 * Lets the user pick the sort order stored in AlrafenModel for one filter type, either "popular"
 * or "distance".
 */
public class ShopFilterFragment extends DetailFragment{
    private Button reset;
    private RadioButton byPopular;
    private RadioButton byDistance;

    /**
     * Key used for every model read and write; it stays 0 if setType is never called.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    private ActionBar actionBar;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.filters_activity, container, false);

        reset = (Button)view.findViewById(R.id.resetButton);
        // The model is reset first so that updateViews checks whichever button the model now
        // reports, instead of keeping the old selection.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlrafenModel.getInstance().resetFiltersFor(type);
                updateViews();
            }
        });
        byPopular = (RadioButton)view.findViewById(R.id.byFavorites);
        // Each listener acts only when its button becomes checked, so the button being unchecked
        // at the same moment does not overwrite the value.
        byPopular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlrafenModel.getInstance().setFiltersFor(type, "popular");
                }
            }
        });
        byDistance = (RadioButton)view.findViewById(R.id.byDistance);
        byDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlrafenModel.getInstance().setFiltersFor(type, "distance");
                }
            }
        });
        initActionBar();
        updateViews();
        return view;
    }

    /**
     * The home icon behaves like the back key; any other item returns false so it can be handled
     * elsewhere.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        // The drawer indicator is only turned off when the host is a BaseActivity; other hosts
        // keep theirs.
        if(getSherlockActivity() instanceof BaseActivity) { ((BaseActivity)getSherlockActivity()).getMenuDrawer().setDrawerIndicatorEnabled(false); }
        actionBar.setTitle(getString(R.string.filters));
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    /**
     * Any value other than "distance", including null after a reset, selects popular. Because
     * setChecked fires the change listener when the state actually changes, this can also write
     * "popular" back into the model.
     */
    @Override public void updateViews() {
        if ("distance".equals(AlrafenModel.getInstance().getFiltersFor(type))) {
            byDistance.setChecked(true);
        } else {
            byPopular.setChecked(true);
        }
    }
}
