package ru.alrafen.in.net.favorites;

import ru.alrafen.in.net.items.ItemsResponse;

/**
 * The favourite items of a shop, as the item request returns them.
 */
public class FavoritesResponse extends ItemsResponse {
}
