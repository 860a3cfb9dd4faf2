package bratania.android.simpleprovider.utils;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * @return the string forms of <var>parts</var>, concatenated without separator.
     */
    public static String join(Object... parts) {
        final StringBuilder result = new StringBuilder();
        for (Object part : parts)
            result.append(part);
        return result.toString();
    }
}
