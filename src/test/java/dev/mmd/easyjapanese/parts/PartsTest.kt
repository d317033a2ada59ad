/*
 * Robolectric tests of small shared helpers: the object pools in app.pool, the ResettableLazy
 * delegate with its ResetRegistry, AdMetadataListener fed through the ad-library stubs, and
 * MutableLiveDataFactory. Item is a minimal Poolable whose ReleaseTracker records whether the pool
 * currently holds it. adapter() builds an AbstractAdViewAdapter around an AdView and a lambda that
 * appends each bundle to received, so a test can read what was sent.
 */
package dev.mmd.easyjapanese.parts

import android.os.Bundle
import android.os.RemoteException
import app.ads.AdMetadataListener
import app.lazy.ResetRegistry
import app.lazy.ResettableLazy
import app.pool.ArrayListFactory
import app.pool.FactoryPools
import app.pool.ListResetter
import app.pool.Releasable
import androidx.core.util.Pools
import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.ads.AdView
import h.d.b.b.h.a.dh
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.lazy.MutableLiveDataFactory

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private class Item : FactoryPools.Poolable {
        val tracker = Releasable.ReleaseTracker()
        override fun getReleaseTracker() = tracker
    }

    @Test
    fun poolCreatesWhenEmptyAndTracksRelease() {
        var created = 0
        // The pool has one slot, and its factory counts its calls, so acquiring from the empty
        // pool must create exactly one item.
        val pool = FactoryPools.create(1, FactoryPools.Factory { created++; Item() })
        val item = pool.acquire()!!
        assertEquals(1, created)
        // Releasing the item succeeds and marks its tracker as released, so assertNotReleased
        // throws. A second item is refused while the only slot is taken.
        assertTrue(pool.release(item))
        assertTrue(runCatching { item.tracker.assertNotReleased() }.isFailure)
        assertFalse(pool.release(Item()))

        // acquire hands back the pooled item without calling the factory and clears its released
        // mark.
        assertSame(item, pool.acquire())
        item.tracker.assertNotReleased()
        assertEquals(1, created)
    }

    @Test
    fun listPoolHandsBackEmptiedLists() {
        // The casts to Any fit ArrayListFactory and ListResetter into the generic
        // FactoryBackedPool, which holds up to two items.
        @Suppress("UNCHECKED_CAST")
        val pool = FactoryPools.FactoryBackedPool(Pools.SimplePool<Any>(2), ArrayListFactory() as FactoryPools.Factory<Any>,
            ListResetter() as FactoryPools.Resetter<Any>)
        val list = pool.acquire() as ArrayList<String>
        list.add("word")
        pool.release(list)
        // The same list comes back, and ListResetter has emptied it by the time it is acquired
        // again.
        assertSame(list, pool.acquire())
        assertTrue(list.isEmpty())
    }

    @Test
    fun resettableLazyRebuildsAfterAReset() {
        val registry = ResetRegistry()
        var built = 0
        // The value is built on first read and then cached. reset() drops it, and the next read
        // builds it again. Two resets in a row still cause one rebuild, giving 3 rather than 4,
        // because building happens only on read.
        val holder = object {
            val value by ResettableLazy(registry) { ++built }
        }
        assertEquals(1, holder.value)
        assertEquals(1, holder.value)
        registry.reset()
        assertEquals(2, holder.value)
        registry.reset()
        registry.reset()
        assertEquals(3, holder.value)
    }

    private fun adapter(view: AdView, received: MutableList<Bundle>) =
        object : AbstractAdViewAdapter(view, dh { received.add(it) }) {}

    @Test
    fun adMetadataIsForwardedOrAnEmptyBundleSent() {
        val view = AdView(RuntimeEnvironment.getApplication(), null)
        val received = ArrayList<Bundle>()
        val listener = AdMetadataListener(adapter(view, received))

        listener.e()
        assertTrue(received.last().isEmpty)
        // Three calls follow. With no remote set, an empty bundle is sent. With a remote that
        // returns a bundle, that bundle is forwarded. With a remote that throws RemoteException,
        // an empty bundle is sent again. The final size of 3 shows one bundle per call.
        view.a.e = h.d.b.b.h.a.ti2.Remote { Bundle().apply { putString("campaign", "spring") } }
        listener.e()
        assertEquals("spring", received.last().getString("campaign"))
        view.a.e = h.d.b.b.h.a.ti2.Remote { throw RemoteException() }
        listener.e()
        assertTrue(received.last().isEmpty)
        assertEquals(3, received.size)
    }

    @Test
    fun liveDataFactoryGivesAFreshHolderPerCallAndRejectsOtherKinds() {
        // ZERO and ONE each give a new holder whose value starts as null. Any other kind, here 2,
        // must throw NullPointerException.
        val first = MutableLiveDataFactory.ZERO.invoke()
        assertNotSame(first, MutableLiveDataFactory.ONE.invoke())
        assertNull(first.value)
        assertTrue(runCatching { MutableLiveDataFactory(2).invoke() }.exceptionOrNull() is NullPointerException)
    }
}
