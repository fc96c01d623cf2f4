/*
 * Declares one operation that accepts a non-null Property to bind.
 */
package app.core.AppUtils.AppUtils.listener;

import androidx.annotation.NonNull;

import app.core.AppUtils.AppUtils.AppUtils.Property;

public interface PreferenceStore {
    void bindPreference(@NonNull Property property);
}
