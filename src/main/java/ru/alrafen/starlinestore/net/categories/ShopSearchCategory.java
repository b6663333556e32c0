package ru.alrafen.starlinestore.net.categories;

/**
 * A shop found by an item search; the row has the same shape as a category's shop.
 */
public class ShopSearchCategory extends ShopCategory {
}
