/*
 * Runs one blocking mDNS scan for adb services and reports what it saw. discover starts a listener
 * for each service type at once and queues every found service for a one-at-a-time resolve.
 * Resolved endpoints, seen names and the first error go into thread-safe holders that the
 * NsdManager callbacks share. The calling thread waits out the timeout, then the finally block
 * stops every listener and releases the multicast lock before the Diag is built.
 */
package com.callalor.client.adb

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Browses NSD for the adb service types and collects resolved host+port pairs
 * for the whole timeout; the first error seen is kept.
 */
object AdbNsdDiscovery {
    private val types = listOf(
        "_adb-tls-connect._tcp",
        "_adb-tls-pairing._tcp",
        "_adb._tcp",
    )

    /**
     * serviceType is the browsed type from the list, not the one reported by the resolve, and name
     * is empty when the resolve gives none.
     */
    data class Hit(val host: String, val port: Int, val serviceType: String, val name: String)

    /**
     * error is empty when nothing failed, otherwise the first failure tag, for example
     * start_fail:<type>:<code>; typesTried is always the full types list.
     */
    data class Diag(val hits: List<Hit>, val foundNames: List<String>, val error: String, val typesTried: List<String>)

    fun discover(ctx: Context, timeoutMs: Long = 4000): Diag {
        // Without an NsdManager the scan returns at once, tagged no_nsd and with nothing tried.
        val nsd = ctx.getSystemService(Context.NSD_SERVICE) as? NsdManager
            ?: return Diag(emptyList(), emptyList(), "no_nsd", emptyList())
        val hits = ConcurrentLinkedQueue<Hit>()
        val names = ConcurrentLinkedQueue<String>()
        // Only the first failure is kept: every writer uses compareAndSet from the empty string,
        // so later errors are dropped.
        val err = AtomicReference("")
        val listeners = mutableListOf<NsdManager.DiscoveryListener>()
        // Android before 14 refuses a resolve while another is active, so found services wait here
        // and are resolved one at a time; each answer starts the next.
        val pending = ArrayDeque<() -> Unit>()
        var resolving = false
        // Clears the busy flag when a resolve has just finished, then claims the next queued job
        // only if none is running; the job runs after the lock is released. For example, if A and
        // B are found close together, A starts and B waits, and A's callback calling
        // resolveNext(true) starts B.
        fun resolveNext(done: Boolean) = synchronized(pending) {
            if (done) resolving = false
            if (resolving) null else pending.removeFirstOrNull()?.also { resolving = true }
        }?.invoke()
        // Nothing counts this latch down, so the await below always waits the full timeout unless
        // the thread is interrupted, which ends as wait_throw.
        val latch = CountDownLatch(1)
        var mcast: WifiManager.MulticastLock? = null
        // Wi-Fi may filter the multicast packets that mDNS replies need, so a lock is held for the
        // scan; if it can't be made, the scan goes on without it.
        try {
            val wifi = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            mcast = wifi?.createMulticastLock("callalor-adb-nsd")?.apply {
                setReferenceCounted(true)
                acquire()
            }
        } catch (_: Exception) { }
        try {
            for (type in types) {
                val l = object : NsdManager.DiscoveryListener {
                    override fun onDiscoveryStarted(serviceType: String) { }
                    override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
                        if (serviceInfo == null) return
                        // Every found service is recorded as type|name even if its resolve later
                        // fails; duplicates are removed at the end.
                        names.add("${serviceInfo.serviceType}|${serviceInfo.serviceName}")
                        synchronized(pending) {
                            pending.addLast {
                                try {
                                    nsd.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                                        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                                            err.compareAndSet("", "resolve_fail:$errorCode")
                                            resolveNext(true)
                                        }
                                        override fun onServiceResolved(si: NsdServiceInfo?) {
                                            // Frees the resolve slot before the null check, so a
                                            // null answer still lets the next queued service
                                            // start.
                                            resolveNext(true)
                                            if (si == null) return
                                            @Suppress("DEPRECATION")
                                            val host = si.host?.hostAddress ?: "127.0.0.1"
                                            val p = si.port
                                            // Ports outside 1..65535 are dropped, so a resolve
                                            // that gives port 0 adds no hit.
                                            if (p in 1..65535) {
                                                hits.add(Hit(host, p, type, si.serviceName ?: ""))
                                            }
                                        }
                                    })
                                } catch (e: Exception) {
                                    // A resolve call that throws counts as finished, so the queue
                                    // keeps moving.
                                    err.compareAndSet("", "resolve_throw:${e.javaClass.simpleName}")
                                    resolveNext(true)
                                }
                            }
                        }
                        // Kicks the queue; this job starts now only if no resolve is already
                        // running.
                        resolveNext(false)
                    }
                    override fun onServiceLost(serviceInfo: NsdServiceInfo?) { }
                    override fun onDiscoveryStopped(serviceType: String) { }
                    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                        err.compareAndSet("", "start_fail:$serviceType:$errorCode")
                    }
                    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) { }
                }
                // The listener is kept even if starting discovery throws, so the finally block
                // tries to stop it too.
                listeners.add(l)
                try {
                    nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, l)
                } catch (e: Exception) {
                    err.compareAndSet("", "discover_throw:$type:${e.javaClass.simpleName}")
                }
            }
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            err.compareAndSet("", "wait_throw:${e.javaClass.simpleName}")
        } finally {
            // Each stop and the lock release are wrapped separately, so one failure doesn't skip
            // the rest.
            for (l in listeners) {
                try { nsd.stopServiceDiscovery(l) } catch (_: Exception) { }
            }
            try { mcast?.release() } catch (_: Exception) { }
        }
        return Diag(
            hits = hits.toList().distinctBy { "${it.host}:${it.port}" },
            foundNames = names.toList().distinct(),
            error = err.get(),
            typesTried = types,
        )
    }
}
