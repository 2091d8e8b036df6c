/*
 * Tests AdbNsdDiscovery.discover under Robolectric's NsdManager and WifiManager shadows. A
 * background thread acts as the network, waiting for the listeners that discover registers and
 * then firing found, resolved and failed events into them, while discover runs on the test thread.
 * The asserts check four things: which hits are kept, how found names and the first error are
 * recorded, that one lock is held only while browsing, and that every discovery listener is gone
 * at the end. The second test checks that two services found at once both resolve, even when a
 * concurrent resolve is refused.
 */
package com.callalor.client.adb

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager

import java.net.InetAddress

import kotlin.concurrent.thread

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdbNsdDiscoveryTest {
    /**
     * These are the types discover is expected to browse, in this order; typesTried must equal
     * this list, and the indexes below pick a type from it.
     */
    private val types = listOf("_adb-tls-connect._tcp", "_adb-tls-pairing._tcp", "_adb._tcp")

    /**
     * Polls every 10 ms until get gives non-null and fails after 5 s; the network thread needs it
     * because discover registers listeners on the other thread at no fixed time.
     */
    private fun <T : Any> waitFor(get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * The resolve result is on loopback, so every hit's host reads 127.0.0.1.
     */
    private fun resolved(name: String, port: Int) = NsdServiceInfo().apply {
        serviceName = name
        @Suppress("DEPRECATION")
        host = InetAddress.getLoopbackAddress()
        this.port = port
    }

    @Test
    fun discoverKeepsEachResolvedEndpointOnceAndStopsEverything() {
        val ctx = RuntimeEnvironment.getApplication()
        val nsd = shadowOf(ctx.getSystemService(NsdManager::class.java))
        val wifi = shadowOf(ctx.getSystemService(WifiManager::class.java))
        // Stays -1 if the network thread never gets that far, so the later assert fails; join
        // makes the written value visible to the test thread.
        var locksWhileBrowsing = -1
        // The network: fires what NSD would while discover waits on the test thread.
        val network = thread {
            // Waits until each of the three types has exactly one discovery listener; singleOrNull
            // keeps waiting while there are none or several.
            val listeners = types.map { t -> waitFor { nsd.getDiscoveryListeners(t)?.singleOrNull() } }
            // Read after every browse has started and before any event is fired, so it counts the
            // locks discover holds while browsing.
            locksWhileBrowsing = wifi.activeLockCount
            fun found(type: Int, name: String): NsdManager.ResolveListener {
                val info = NsdServiceInfo().apply { serviceName = name; serviceType = types[type] }
                listeners[type].onServiceFound(info)
                // Returns the listener discover registered to resolve this service, so each event
                // is fired only after discover has asked for that resolve.
                return waitFor { nsd.getResolveListeners(info)?.singleOrNull() }
            }
            // The same name at the same endpoint, found again under types[2], must not add a
            // second hit; only the first, under types[0], is kept.
            found(0, "phone").onServiceResolved(resolved("phone", 37001))
            found(2, "phone").onServiceResolved(resolved("phone", 37001))
            // A resolve at port 0 under the pairing type; the expected hits show that it yields
            // none.
            found(1, "pairing").onServiceResolved(resolved("pairing", 0))
            // Two failed resolves; the expected error keeps the first code, 3, not the later 4.
            found(2, "gone").onResolveFailed(null, 3)
            found(2, "gone-too").onResolveFailed(null, 4)
        }
        // The 1500 passed here is discover's second argument; join then ends the network thread
        // before anything is asserted.
        val diag = AdbNsdDiscovery.discover(ctx, 1500)
        network.join()

        // A Hit holds host, port, type and name; only the first phone endpoint appears.
        assertEquals(listOf(AdbNsdDiscovery.Hit("127.0.0.1", 37001, types[0], "phone")), diag.hits)
        // foundNames records every service found, as type|name in arrival order, including the
        // duplicate, the pairing service and both failures.
        assertEquals(
            listOf("${types[0]}|phone", "${types[2]}|phone", "${types[1]}|pairing", "${types[2]}|gone", "${types[2]}|gone-too"),
            diag.foundNames,
        )
        assertEquals("resolve_fail:3", diag.error)
        assertEquals(types, diag.typesTried)
        // One lock while browsing, none afterwards, and no discovery listener left show that
        // discover stops everything it started.
        assertEquals(1, locksWhileBrowsing)
        assertEquals(0, wifi.activeLockCount)
        for (t in types) assertTrue(nsd.getDiscoveryListeners(t).isNullOrEmpty())
    }

    @Test
    fun servicesFoundTogetherAreResolvedOneAtATime() {
        val ctx = RuntimeEnvironment.getApplication()
        val nsd = shadowOf(ctx.getSystemService(NsdManager::class.java))
        val infos = listOf("tv", "tablet").map { n -> NsdServiceInfo().apply { serviceName = n; serviceType = types[0] } }
        val network = thread {
            val browse = waitFor { nsd.getDiscoveryListeners(types[0])?.singleOrNull() }
            infos.forEach(browse::onServiceFound)
            // Android before 14 refuses a resolve asked while another is active.
            val refused = infos.flatMap { nsd.getResolveListeners(it).orEmpty() }.drop(1)
            // drop(1) spares the first resolve, so refused is empty when discover waits for one
            // resolve to end before asking for the next.
            refused.forEach { it.onResolveFailed(null, NsdManager.FAILURE_ALREADY_ACTIVE) }
            // Each service is then resolved through a listener that was not refused, so discover
            // must ask again after a refusal; tv gets port 37010 and tablet 37011.
            infos.forEachIndexed { i, info ->
                waitFor { nsd.getResolveListeners(info)?.singleOrNull()?.takeUnless { it in refused } }
                    .onServiceResolved(resolved(info.serviceName, 37010 + i))
            }
        }
        val diag = AdbNsdDiscovery.discover(ctx, 1500)
        network.join()

        assertEquals(infos.mapIndexed { i, s -> AdbNsdDiscovery.Hit("127.0.0.1", 37010 + i, types[0], s.serviceName) }, diag.hits)
        // An empty error shows that FAILURE_ALREADY_ACTIVE refusals are not reported as failures.
        assertEquals("", diag.error)
    }
}
