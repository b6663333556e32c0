package ru.alrafen.in.net.basket;

import ru.alrafen.in.net.favorites.FavoritesResponse;

/**
 * Fresh data of the items in the basket, as the item request returns them.
 */
public class BasketResponse extends FavoritesResponse {
}
