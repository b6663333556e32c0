// Stand-in for the com.lid commons library (not served by any registry): a record with an id.
package com.lid.android.commons.db;

import org.jetbrains.annotations.Nullable;

public interface Identifiable {
    @Nullable
    Object getId();

    void setId(Object id);
}
