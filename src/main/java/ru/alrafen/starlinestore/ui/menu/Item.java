/*
 * Plain holder whose public fields the constructor sets. The row keeps one fragment instance
 * rather than a way to make one.
 */
package ru.alrafen.starlinestore.ui.menu;

import ru.alrafen.starlinestore.ui.fragments.DetailFragment;

/**
 * One row of the slide-out menu: a title, an icon and the fragment it opens.
 */
public class Item {
    public String mTitle;
    public int mIconRes;
    public DetailFragment mFragment;

    public Item(String title, int iconRes, DetailFragment fragment) {
        mTitle = title;
        mIconRes = iconRes;
        mFragment = fragment;
    }
}
