package app.util;

public final class StringUtils {
    /**
     * Checks if the string is null or empty.
     * <pre class="prettyprint">
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param string the string to check
     * @return {@code true} if the string is null or empty. {@code false}, otherwise.
     */
    public static boolean isEmpty(final CharSequence string) {
        // Whitespace is not trimmed, so " " is non-empty. The null check must come first so
        // length() is never called on null.
        return (string == null || string.length() == 0);
    }
}
