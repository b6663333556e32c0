// Stand-in for the com.lid commons library (not served by any registry): a server response.
package com.lid.android.commons.net;

import org.jetbrains.annotations.Nullable;

/**
 * LoadingTask hands a response with isSuccess() false to the receiver's onFailure, with
 * getErrorMessage() as the text.
 */
public interface AbstractResponse {
    boolean isSuccess();

    @Nullable
    String getErrorMessage();
}
