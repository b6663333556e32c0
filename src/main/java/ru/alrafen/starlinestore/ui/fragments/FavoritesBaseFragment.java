/*
 * Extends UpdatedBaseFragment with a getter and setter for a favorites list typed as
 * PopularResponse.
 */
package ru.alrafen.starlinestore.ui.fragments;

import ru.alrafen.in.ui.fragments.UpdatedBaseFragment;
import ru.alrafen.starlinestore.net.popular.PopularResponse;

public interface FavoritesBaseFragment extends UpdatedBaseFragment {

    PopularResponse getFavoriteResponse();

    void setFavoriteResponse(PopularResponse favoriteResponse);
}
