/*
 * Hosts a SearchCategoryFragment in the shared container and exposes the launch intent's search
 * term through getTerm. Further fragments replace the current one with a back stack entry.
 */
package ru.alrafen.starlinestore.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.ui.fragments.DetailFragment;
import ru.alrafen.starlinestore.ui.fragments.SearchCategoryFragment;

/**
 * Search of shops by item: the delivery and pickup tabs of SearchCategoryFragment for the term
 * given under "PARAM_TERM". No slide-out menu here.
 */
public class SearchByItemActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        // On recreation the fragment manager restores the fragment, so it is added only on a first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SearchCategoryFragment()).commit();
        }
    }

    public String getTerm() {
        // The term is read from the launch intent on every call and is null when no PARAM_TERM
        // extra was given.
        return getIntent().getStringExtra("PARAM_TERM");
    }

    /**
     * Back returns to the previous fragment; with none left it closes the activity.
     */
    @Override
    public void openFragment(DetailFragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            // The replace is committed even after the state was saved. It is then lost if the
            // activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
