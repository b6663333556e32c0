/*
 * Hosts one ShopFilterFragment in the shared container and, on request, replaces it with further
 * fragments, each pushed on the back stack so back returns to the previous one.
 */
package ru.alrafen.starlinestore.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;
import ru.alrafen.starlinestore.ui.fragments.ShopFilterFragment;

/**
 * The sort filter of one tab on its own screen; "type" is the tab index, 0 delivery, 1 pickup.
 */
public class FiltersActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        // On recreation the fragment manager restores the fragment itself, and adding another here
        // would stack a second one.
        if (savedInstanceState == null) {
            ShopFilterFragment shopFilterFragment = new ShopFilterFragment();
            // Without the extra the type is 0, delivery.
            shopFilterFragment.setType(getIntent().getIntExtra("type", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, shopFilterFragment).commit();
        }
    }

    @Override
    public void openFragment(DetailFragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets the replace go through even after the state was saved.
            // If the activity is then recreated, that change is lost.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
