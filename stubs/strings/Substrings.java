package strings;

/**
 * Stand-in for the string helpers the capture code calls: the part before or after the first
 * delimiter, or the whole text when there is none.
 */
public final class Substrings {
    private Substrings() {
    }

    public static String substringBefore(String text, String delimiter) {
        int at = text.indexOf(delimiter);
        return at < 0 ? text : text.substring(0, at);
    }

    public static String substringAfter(String text, String delimiter) {
        int at = text.indexOf(delimiter);
        return at < 0 ? text : text.substring(at + delimiter.length());
    }
}
