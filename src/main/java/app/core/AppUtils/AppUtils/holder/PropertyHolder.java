package app.core.AppUtils.AppUtils.holder;

/** A type that the listener interfaces name; they use no member of it. */
public class PropertyHolder {
}
