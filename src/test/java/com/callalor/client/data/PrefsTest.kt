/*
 * Tests Prefs as a property view over SecureCredentialStore. The first test sets every property,
 * then reads back through the store and through a fresh Prefs. The second plants an unreadable
 * blob under the store's key. It expects Prefs to report corrupt, drop writes to three boolean
 * flags, throw on a deviceId write, and accept writes again after clearCorrupt.
 */
package com.callalor.client.data

import android.content.Context

import com.callalor.client.data.SecureCredentialStore.Credentials

import keystore.InMemoryAndroidKeyStore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each store finds a provider named AndroidKeyStore.
     */
    @Before
    fun installKeyStore() = InMemoryAndroidKeyStore.install()

    @Test
    fun everyPropertyWritesThroughTheStore() {
        Prefs(ctx).apply {
            deviceId = "dev-1"; deviceToken = "tok"; relayUrl = "wss://relay.test/ws"; adbHost = "localhost"
            adbPort = 5601; remoteEnabled = true; allowInsecureTls = true; advancedUnlocked = true
            technicianCode = "T-42"; firstName = "Ana"; lastName = "Lima"; email = "ana@test.invalid"
        }
        val expected = Credentials("dev-1", "tok", "wss://relay.test/ws", "localhost", 5601, true, true, true,
            "T-42", "Ana", "Lima", "ana@test.invalid")
        assertEquals(expected, SecureCredentialStore(ctx).read())
        assertEquals("T-42", Prefs(ctx).technicianCode)
    }

    @Test
    fun aCorruptBlobDropsTheGuardedWritesUntilCleared() {
        // commit writes synchronously, so the Prefs built next sees the planted blob.
        ctx.getSharedPreferences("callalor_secure", Context.MODE_PRIVATE).edit()
            .putString("cred_blob_v1", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit()
        val prefs = Prefs(ctx)
        assertTrue(prefs.corrupt)
        prefs.remoteEnabled = true
        prefs.allowInsecureTls = true
        prefs.advancedUnlocked = true
        assertTrue(prefs.corrupt)
        assertFalse(prefs.remoteEnabled || prefs.allowInsecureTls || prefs.advancedUnlocked)
        // Other properties throw instead of being dropped, because the store refuses updates over
        // a corrupt blob.
        assertThrows(IllegalStateException::class.java) { prefs.deviceId = "dev-1" }

        prefs.clearCorrupt()
        assertFalse(prefs.corrupt)
        prefs.remoteEnabled = true
        assertTrue(prefs.remoteEnabled)
    }
}
