/*
 * Lets the shop screens open image connections with any CommonActivity. The activity goes
 * unchanged to the aggregator's image connection, which does all the work.
 */
package ru.alrafen.in.net.base;

import com.lid.android.commons.net.AbstractResponse;

import ru.alrafen.in.ui.CommonActivity;

/**
 * Image connection of the shop screens, for any CommonActivity (MainActivity and BasketActivity).
 */
public class BaseImageConnection<T extends AbstractResponse> extends ru.alrafen.starlinestore.net.base.BaseImageConnection<T> {

    public BaseImageConnection(CommonActivity activity) {
        super(activity);
    }
}
