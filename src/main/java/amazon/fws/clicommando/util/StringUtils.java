/*
 * Null-safe emptiness checks: null and a zero-length string count as empty, whitespace does not.
 */
package amazon.fws.clicommando.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notEmpty(String value) {
        return !isEmpty(value);
    }
}
