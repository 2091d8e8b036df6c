/*
 * Runs the probe of U01ProbeActivity against loopback ports through RunU01.probe and checks its
 * text report. The report must start with model= and hold a host:port line with ok= and a U01_GATE
 * verdict. The first test also checks that Robolectric created App from the manifest.
 */
package com.callalor.client.u01

import com.callalor.client.App

import java.net.InetAddress
import java.net.ServerSocket

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class U01ProbeActivityTest {
    /**
     * A fresh activity for each call, so two probes in one test share neither field nor output.
     */
    private fun open() = Robolectric.buildActivity(U01ProbeActivity::class.java).setup().get()

    @Test
    fun appStartsAndAnOpenPortPasses() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val text = RunU01.probe(open(), server.localPort.toString())
            assertTrue(text, text.startsWith("model="))
            assertTrue(text, text.contains("127.0.0.1:${server.localPort} ok=true"))
            assertTrue(text, text.contains("U01_GATE=PASS"))
        }
    }

    @Test
    fun aClosedPortFailsAndAnEmptyFieldProbes5555() {
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val text = RunU01.probe(open(), closed.toString())
        assertTrue(text, text.contains("127.0.0.1:$closed ok=false"))
        assertTrue(text, text.contains("U01_GATE=FAIL"))
        // An empty field makes the probe use port 5555; only the ok= prefix is checked, since
        // whether 5555 is open depends on the machine.
        val empty = RunU01.probe(open(), "")
        assertTrue(empty, empty.contains("127.0.0.1:5555 ok="))
    }
}
