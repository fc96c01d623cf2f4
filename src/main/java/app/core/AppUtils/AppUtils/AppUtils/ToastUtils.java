package app.core.AppUtils.AppUtils.AppUtils;

/** A type that the listener interfaces name; they use no member of it. */
public class ToastUtils {
}
