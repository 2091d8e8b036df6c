/*
 * Checks which TCP ports accept a connection, one blocking probe at a time.
 */
package com.callalor.client.adb

import java.net.InetSocketAddress
import java.net.Socket

object AdbReachability {
    fun probe(host: String, port: Int, timeoutMs: Int = 2000): ProbeResult {
        // Elapsed time is measured on failure too, so a probe that times out shows about
        // timeoutMs.
        val t0 = System.currentTimeMillis()
        return try {
            Socket().use { s ->
                s.connect(InetSocketAddress(host, port), timeoutMs)
                val ms = System.currentTimeMillis() - t0
                ProbeResult(host, port, true, "TCP connect OK", ms)
            }
        } catch (e: Exception) {
            val ms = System.currentTimeMillis() - t0
            // An exception with no message reports its class name instead.
            ProbeResult(host, port, false, e.message ?: e.javaClass.simpleName, ms)
        }
    }

    /** Which (host, port) pairs accept TCP right now, on loopback and, if given, on the LAN address. */
    fun runMatrix(lanIp: String?, ports: IntArray = (5555..5585).toList().toIntArray()): List<ProbeResult> {
        val out = mutableListOf<ProbeResult>()
        // Probes run one after another at up to 400 ms each, so with the default 31 ports and a
        // LAN address an all-closed scan can take about 62 × 0.4 = 24.8 s.
        for (p in ports) {
            out.add(probe("127.0.0.1", p, 400))
            if (!lanIp.isNullOrBlank()) {
                out.add(probe(lanIp, p, 400))
            }
        }
        return out
    }
}
