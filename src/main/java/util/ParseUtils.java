package util;

/**
 * Number parsing that falls back to a default.
 */
public abstract class ParseUtils {

    /**
     * @return the number in text (surrounding blanks ignored), or defaultValue when there is none
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the number in text (surrounding blanks ignored), or defaultValue when there is none
     */
    public static long parseLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
