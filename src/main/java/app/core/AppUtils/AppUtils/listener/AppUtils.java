/*
 * Declares a single visibility callback that takes two boolean flags.
 */
package app.core.AppUtils.AppUtils.listener;

public interface AppUtils {
    void setVisible(boolean visible, boolean whenItsInvisible);
}
