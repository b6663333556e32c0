/*
 * Abstract Sherlock fragment activity requiring subclasses to implement openFragment for showing a
 * DetailFragment.
 */
package ru.alrafen.starlinestore.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity {
    public abstract void openFragment(DetailFragment fragment);
}
