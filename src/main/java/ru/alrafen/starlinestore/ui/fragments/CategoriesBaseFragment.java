/*
 * Extends UpdatedBaseFragment with a getter and setter for the CategoriesResponse a fragment
 * holds.
 */
package ru.alrafen.starlinestore.ui.fragments;

import ru.alrafen.in.ui.fragments.UpdatedBaseFragment;
import ru.alrafen.starlinestore.net.categories.CategoriesResponse;

public interface CategoriesBaseFragment extends UpdatedBaseFragment {

    CategoriesResponse getCategoriesResponse();

    void setCategoriesResponse(CategoriesResponse categoriesResponse);
}
