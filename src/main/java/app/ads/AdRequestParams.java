/*
 * Deprecated holder that keeps only the location; birthday, gender, keywords and the test-device
 * flag are accepted but not stored.
 */
package app.ads;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class AdRequestParams
{
    public final Location location;

    public AdRequestParams(Date birthday, h.d.a.b gender, Set<String> keywords, boolean isTestDevice, Location location)
    {
        this.location = location;
    }
}
