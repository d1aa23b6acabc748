package info.lanmebex.deviceatlas.deviceinfo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Utility class for supporting String's and other data.
 */
class StrUtil {
    /**
     * Method responsible for converting all theObject types to String,
     * especially for arrays.
     *
     * @param theObject object to be converted
     * @return String representing the object, especially for array objects
     */
    public static String asString(Object theObject) {
        // Null gives the four-letter text "null", not a null reference.
        if (theObject == null) {
            return "null";
        } else if (isArray(theObject)) {
            // deepToString also renders nested arrays, e.g. {"a", {"b"}} becomes "[a, [b]]". The
            // array is wrapped so that primitive arrays render too, e.g. int {1, 2} as "[1, 2]".
            String wrapped = Arrays.deepToString(new Object[] {theObject});
            return wrapped.substring(1, wrapped.length() - 1);
        } else {
            return theObject.toString();
        }
    }

    public static boolean isArray(Object theValue) {
        return theValue != null && theValue.getClass().isArray();
    }

    /**
     * Converts string to camel case.
     *
     * @param str string to convert
     * @return input string converted to camel case
     */
    public static String toCamelCase(String str, Locale locale) {
        // Splits on underscore, hyphen and space and skips empty parts from repeated separators.
        // For example, "SCREEN__width-px" gives "screenWidthPx". Input made only of separators
        // gives "".
        StringBuilder sb = new StringBuilder();
        String[] parts = str.split("[_\\- ]");

        boolean isFirst = true;
        for (String part : parts) {
            if (!part.equals("")) {
                if (isFirst) {
                    sb.append(part.toUpperCase(locale).toLowerCase(locale));
                    isFirst = false;
                } else {
                    sb.append(part.substring(0, 1).toUpperCase(locale));
                    sb.append(part.toUpperCase(locale).substring(1).toLowerCase(locale));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Checks if string is empty.
     *
     * @param string the string to be check
     * @return true if string is null or is empty, else returns false
     */
    public static boolean isEmpty(String string) {
        return string == null || string.equals("");
    }
}
