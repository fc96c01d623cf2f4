/*
 * Joins the property-event and preference-store contracts and adds no members.
 */
package app.core.AppUtils.AppUtils.listener;

public interface StringUtils extends PropertyEventListener, PreferenceStore {}
