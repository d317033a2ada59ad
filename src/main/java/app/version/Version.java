/*
 * Parses a dotted version string into integer segments plus a text suffix, and orders versions by
 * segments first, then suffix, through VersionRules. Whitespace is removed before splitting on
 * dots. A null string, or one VersionRules.startsWithDigit rejects, keeps no segments and an empty
 * suffix. compareTo and equals both use sameVersion for equality.
 */
package app.version;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Version implements Comparable<Object>
{
    @Nonnull
    public final List<Integer> segments = new ArrayList<Integer>();
    @Nonnull
    public String suffix = "";
    @Nullable
    public final String raw;

    public Version(@Nullable String raw)
    {
        this.raw = raw;
        if (raw != null && VersionRules.startsWithDigit(raw))
        {
            // Leading numeric parts become segments; from the first non-numeric part on, the rest is kept as suffix
            final String[] segments = this.raw.replaceAll("\\s", "").split("\\.");
            StringBuilder strBuilder = null;
            boolean strSuffix = false;
            for (String s : segments)
            {
                if (!strSuffix)
                {
                    boolean isIntOnly = false;
                    // Stops at the first non-digit; an empty part, as in "1..2", also leaves
                    // isIntOnly false and adds nothing, giving segments [1, 2].
                    for(int i = 0, len = s.length(); i<len && (isIntOnly = Character.isDigit(s.charAt(i))); i++);
                    if (isIntOnly)
                    {
                        this.segments.add(VersionRules.parseNumber(s));
                    }
                    else
                    {
                        // Splits a mixed part at its first non-digit: "3rc1" adds segment 3 and
                        // starts suffix "rc1"; "beta" adds no segment.
                        for (int i = 0; i < s.length(); i++)
                        {
                            if (!Character.isDigit(s.charAt(i)))
                            {
                                strBuilder = new StringBuilder();
                                if (i > 0)
                                {
                                    this.segments.add(VersionRules.parseNumber(s.substring(0, i)));
                                    strBuilder.append(s.substring(i));
                                }
                                else
                                {
                                    strBuilder.append(s);
                                }
                                strSuffix = true;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // Later parts are kept verbatim, so "1.2.3rc1.4" gives segments [1, 2, 3] and
                    // suffix "rc1.4".
                    strBuilder.append(".");
                    strBuilder.append(s);
                }
            }
            if (strBuilder != null)
            {
                this.suffix = strBuilder.toString();
            }
        }
    }

    @Override
    public int compareTo(@Nonnull Object o)
    {
        final Version other = (Version) o;
        if (sameVersion(other))
        {
            return 0;
        }
        final int segmentOrder = VersionRules.compareSegments(this.segments, other.segments);
        // Returns only -1, 0 or 1: segment order decides unless it ties, then suffix order.
        return (segmentOrder != 0 ? segmentOrder < 0 : VersionRules.compareSuffixes(this.suffix, other.suffix) < 0) ? -1 : 1;
    }

    public boolean equals(Object o)
    {
        return (o instanceof Version && sameVersion((Version) o)) || super.equals(o);
    }

    public boolean sameVersion(Version other)
    {
        return VersionRules.compareSegments(this.segments, other.segments) == 0 && VersionRules.compareSuffixes(this.suffix, other.suffix) == 0;
    }

    public boolean isNewerThan(String version)
    {
        // The argument is parsed with the same rules, so null counts as no segments and an empty
        // suffix.
        final Version other = new Version(version);
        final int segmentOrder = VersionRules.compareSegments(this.segments, other.segments);
        return segmentOrder != 0 ? segmentOrder > 0 : VersionRules.compareSuffixes(this.suffix, other.suffix) > 0;
    }
}
