package util;

/** Small checks used by the billing client. */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** True when nothing is given, or when any value is null or an empty string. */
    public static boolean isEmpty(Object... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (Object value : values) {
            if (value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0) {
                return true;
            }
        }
        return false;
    }
}
