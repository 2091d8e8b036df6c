/*
 * Inflates both view bindings under Robolectric and checks that they find their views: every
 * main-layout button listed has visible text, and three images have drawables. For the U01 layout,
 * bind on a view without its ids must throw NullPointerException naming the first missing id by
 * its full resource name.
 */
package com.callalor.client.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout

import com.callalor.client.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun mainBindingFindsEveryViewWithAWordOnEachButton() {
        val b = ActivityMainBinding.inflate(LayoutInflater.from(ctx))
        assertEquals(R.id.vpnStatusRow, b.vpnStatusRow.id)
        for (button in listOf(b.btnRemoteConnected, b.btnRemoteDisconnected, b.connectDevice, b.disable,
            b.disconnectCustomer, b.enable, b.openU01, b.recoverCredentials, b.save, b.versionTap)) {
            assertTrue(button.text.isNotBlank())
        }
        assertTrue(b.heroShield.drawable != null && b.brandWordmark.drawable != null && b.vpnStatusDot.drawable != null)
    }

    @Test
    fun u01BindingInflatesAndNamesTheFirstMissingView() {
        val b = ActivityU01Binding.inflate(LayoutInflater.from(ctx))
        assertEquals(R.id.probeOut, b.probeOut.id)
        // An empty LinearLayout has no children, so the first required lookup, portField, finds
        // nothing.
        val e = assertThrows(NullPointerException::class.java) { ActivityU01Binding.bind(LinearLayout(ctx)) }
        assertEquals("Missing required view with ID: com.callalor.client:id/portField", e.message)
    }
}
