/*
 * Opens the loyalty web page through UrlFragment, overriding only setBars to select the loyalty
 * tab and set its action bar.
 */
package ru.alrafen.in.ui.fragments;

import ru.alrafen.in.ui.MainActivity;

/**
 * The loyalty tab: the web page of the shop's loyalty programme ("url" argument).
 */
public class LoyaltyFragment extends UrlFragment {

    @Override
    protected void setBars() {
        activity.setSelectedTab(MainActivity.TAB_LOYALTY);
        activity.updateActionBar(false, false, true, true, false, false, false, false);
    }
}
