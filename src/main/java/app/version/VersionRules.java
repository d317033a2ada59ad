package app.version;

import java.util.List;

/**
 * Parsing and ordering rules of app.version.Version.
 */
public final class VersionRules
{
    private VersionRules()
    {
    }

    /**
     * True when the string, white space removed, starts with a digit.
     */
    public static boolean startsWithDigit(String raw)
    {
        // White space does not count: " 1.0" starts with a digit, while "" and "   " do not.
        String s = raw.replaceAll("\\s", "");
        return !s.isEmpty() && Character.isDigit(s.charAt(0));
    }

    /**
     * The digits as a number.
     */
    public static int parseNumber(String digits)
    {
        // A digit run above 2147483647 throws NumberFormatException.
        return Integer.parseInt(digits);
    }

    /**
     * Compares segment by segment; a missing segment counts as 0, so 1.2 equals 1.2.0.
     */
    public static int compareSegments(List<Integer> a, List<Integer> b)
    {
        for (int i = 0, len = Math.max(a.size(), b.size()); i < len; i++)
        {
            // For example, [1,2] against [1,2,0] gives 0, and [1,2] against [1,10] gives -1.
            int x = i < a.size() ? a.get(i) : 0;
            int y = i < b.size() ? b.get(i) : 0;
            if (x != y)
            {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Compares suffixes: no suffix ranks above any pre-release, pre-releases rank alpha, beta,
     * then rc (any other suffix below alpha), and within one kind the number in the suffix
     * decides ("rc2" before "rc10").
     */
    public static int compareSuffixes(String a, String b)
    {
        if (a.isEmpty() || b.isEmpty())
        {
            // false sorts before true, so an empty suffix ranks highest: "" against "beta" gives
            // 1.
            return Boolean.compare(a.isEmpty(), b.isEmpty());
        }
        int kind = Integer.compare(kind(a), kind(b));
        return kind != 0 ? kind : Integer.compare(number(a), number(b));
    }

    private static int kind(String suffix)
    {
        String s = suffix.toLowerCase();
        // The order of checks matters: "alpha-beta" counts as alpha, and a suffix matching none
        // gives -1.
        return s.contains("alpha") ? 0 : s.contains("beta") ? 1 : s.contains("rc") ? 2 : -1;
    }

    private static int number(String suffix)
    {
        int start = 0;
        while (start < suffix.length() && !Character.isDigit(suffix.charAt(start)))
        {
            start++;
        }
        int end = start;
        while (end < suffix.length() && Character.isDigit(suffix.charAt(end)))
        {
            end++;
        }
        // Only the first digit run counts: "rc2.1" gives 2, and "beta" gives 0.
        return start == end ? 0 : parseNumber(suffix.substring(start, end));
    }
}
