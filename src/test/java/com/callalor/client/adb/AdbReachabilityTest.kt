/*
 * Tests AdbReachability against loopback ServerSockets bound to port 0, so the system picks free
 * ports. One socket stays open to accept connections; another is closed at once, leaving a port
 * that nothing listens on. probe must report ok with the message TCP connect OK for the open port
 * and a non-empty message for the refused one.
 */
package com.callalor.client.adb

import java.net.InetAddress
import java.net.ServerSocket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdbReachabilityTest {
    @Test
    fun probeTellsAnOpenPortFromAClosedOne() {
        // Closed as soon as its port is read, so a connect to that port is refused.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val open = AdbReachability.probe("127.0.0.1", server.localPort, 1000)
            assertTrue(open.ok)
            assertEquals("TCP connect OK", open.message)
        }
        val refused = AdbReachability.probe("127.0.0.1", closed, 1000)
        assertFalse(refused.ok)
        assertTrue(refused.message.isNotEmpty())
    }

    @Test
    fun runMatrixProbesLoopbackAndTheLanAddressOnEachPort() {
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val open = server.localPort
            // 127.0.0.2 stands for the LAN address: the server listens on 127.0.0.1 alone.
            val rows = AdbReachability.runMatrix("127.0.0.2", intArrayOf(open, closed))
            // Rows run port by port, loopback first and then the given address.
            assertEquals(
                listOf("127.0.0.1:$open", "127.0.0.2:$open", "127.0.0.1:$closed", "127.0.0.2:$closed"),
                rows.map { "${it.host}:${it.port}" },
            )
            assertEquals(listOf(true, false, false, false), rows.map { it.ok })
            // With a null address, only loopback is probed.
            assertEquals(listOf("127.0.0.1"), AdbReachability.runMatrix(null, intArrayOf(open)).map { it.host })
        }
    }
}
