/*
 * Declares one binding operation that takes a Property and two PropertyHolder instances, all
 * non-null.
 */
package app.core.AppUtils.AppUtils.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.core.AppUtils.AppUtils.AppUtils.Property;
import app.core.AppUtils.AppUtils.holder.PropertyHolder;

public interface ViewUtils {
    /**
     * Lint flags callers outside the library, its group or subclasses.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void bindPreferences (
            @NonNull Property property,
            @NonNull PropertyHolder preferenceStore,
            @NonNull PropertyHolder others
    );
}
