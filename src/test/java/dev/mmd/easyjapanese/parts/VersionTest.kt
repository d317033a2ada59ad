/*
 * Plain JUnit tests, with no Robolectric runner, that check how Version parses and orders version
 * strings. A version is read as leading numeric dot segments followed by a suffix. Missing
 * segments count as zero, and numbers compare numerically. A pre-release ranks below its release,
 * ordered by kind and then by number. isNewerThan holds only for a strictly greater version.
 */
package dev.mmd.easyjapanese.parts

import app.version.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {
    @Test
    fun parsesNumericSegmentsThenKeepsTheRestAsSuffix() {
        // The leading space is skipped, and parsing stops at the first segment that is not purely
        // numeric, giving [1, 2] with suffix "rc3.4". "v1.2" starts with a letter, so it has no
        // segments.
        val version = Version(" 1.2rc3.4")
        assertEquals(listOf(1, 2), version.segments)
        assertEquals("rc3.4", version.suffix)
        assertTrue(Version("v1.2").segments.isEmpty())
        assertTrue(Version(null).segments.isEmpty())
    }

    @Test
    fun missingSegmentsCountAsZeroAndNumbersCompareNumerically() {
        assertEquals(0, Version("1.2").compareTo(Version("1.2.0")))
        assertEquals(Version("1.2"), Version("1.2.0"))
        // Comparing numerically puts 10 above 9, which a text comparison would reverse.
        assertEquals(1, Version("1.10").compareTo(Version("1.9")))
        assertEquals(-1, Version("0.8.1").compareTo(Version("0.9")))
    }

    @Test
    fun aReleaseRanksAbovePreReleasesWhichRankByKindThenNumber() {
        val ordered = listOf("1.0-alpha2", "1.0-beta1", "1.0-rc2", "1.0-rc10", "1.0").map { Version(it) }
        // Random(7) gives the same shuffle on every run. rc10 sorting after rc2 shows that the
        // pre-release number is compared as a number.
        assertEquals(ordered, ordered.shuffled(java.util.Random(7)).sorted())
        assertNotEquals(Version("1.0-rc1"), Version("1.0"))
    }

    @Test
    fun isNewerThanIsStrict() {
        assertTrue(Version("0.9.0").isNewerThan("0.8.1"))
        assertTrue(Version("0.8.1").isNewerThan("0.8.1-beta"))
        assertFalse(Version("0.8.1").isNewerThan("0.8.1"))
        assertFalse(Version("0.8.0").isNewerThan("0.8.1"))
        assertFalse(Version(null).isNewerThan("0.8.1"))
    }
}
