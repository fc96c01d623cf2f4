/*
 * Groups the property-event and preference-binding contracts with operations that show, animate,
 * move, resize, enable and measure toast and view targets.
 */
package app.core.AppUtils.AppUtils.listener;

import app.core.AppUtils.AppUtils.AppUtils.ToastUtils;
import app.core.AppUtils.AppUtils.AppUtils.ViewTarget;

public interface PermissionKt extends StringUtils, ViewUtils {
    void showToast(ToastUtils toast, boolean observeForever);
    /**
     * Takes a visibility flag, a float vertical offset and three integer position and size values.
     */
    void animateView(ViewTarget view, boolean isVisible, float translateY,
                     int x, int y, int width);
    void measureView(ViewTarget view, int seconds, int sizeInSeconds);
    /**
     * Unlike animateView, this takes the horizontal position as a float.
     */
    void animateToast(ToastUtils toast, boolean visible, float x, int y,
                      int width, int height);
    void moveToast(ToastUtils toast, int x1, int y1);
    void resizeToast(ToastUtils toast, int newWidthDp, int newHeightDp);
    void setViewEnabled(ViewTarget view, boolean enabled);
    void moveView(ViewTarget view, int newX, int newY);
}
