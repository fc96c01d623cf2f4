/*
 * Callback contract that receives a non-null Property through onEvent.
 */
package app.core.AppUtils.AppUtils.listener;

import androidx.annotation.NonNull;

import app.core.AppUtils.AppUtils.AppUtils.Property;

public interface PropertyEventListener {
    void onEvent(@NonNull Property property);
}
