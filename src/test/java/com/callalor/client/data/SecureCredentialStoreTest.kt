/*
 * Tests SecureCredentialStore through the two SharedPreferences files it uses: callalor_secure,
 * which holds the base64 blob under cred_blob_v1, and callalor, which holds legacy plaintext
 * values. Helpers read and plant the blob, so a test can tamper with it between store calls. The
 * tests cover a round trip that leaves no plaintext token stored, corrupt blobs that block updates
 * until they are cleared on purpose, and a one-time migration of legacy values that never
 * overwrites a corrupt blob.
 */
package com.callalor.client.data

import android.content.Context
import android.util.Base64

import com.callalor.client.data.SecureCredentialStore.Credentials
import com.callalor.client.data.SecureCredentialStore.ReadResult

import keystore.InMemoryAndroidKeyStore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureCredentialStoreTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private val secure get() = ctx.getSharedPreferences("callalor_secure", Context.MODE_PRIVATE)
    private val legacy get() = ctx.getSharedPreferences("callalor", Context.MODE_PRIVATE)
    private fun blob() = secure.getString("cred_blob_v1", null)
    /**
     * commit writes synchronously, so the store's next read sees the planted blob.
     */
    private fun putBlob(b64: String) = secure.edit().putString("cred_blob_v1", b64).commit()

    @Before
    fun installKeyStore() = InMemoryAndroidKeyStore.install()

    @Test
    fun writeThenReadGivesEveryFieldBackAndStoresNoPlaintext() {
        val c = Credentials("dev-1", "secret-token", "wss://relay.test/ws", "localhost", 5601, true, true, true,
            "T-42", "Ana", "Lima", "ana@test.invalid")
        SecureCredentialStore(ctx).write(c)
        // A new store instance reads the credentials, so the values come from the saved blob and
        // not from state kept by the writer.
        assertEquals(ReadResult.Ok(c), SecureCredentialStore(ctx).readResult())
        val stored = blob()!!
        assertFalse(stored.contains("secret-token"))
        // The token is looked for in the base64 text and in the decoded bytes, read as ISO-8859-1
        // so that each byte maps to one char.
        assertFalse(String(Base64.decode(stored, Base64.NO_WRAP), Charsets.ISO_8859_1).contains("secret-token"))
    }

    @Test
    fun anUnreadableBlobIsCorruptUntilClearedExplicitly() {
        val store = SecureCredentialStore(ctx)
        store.write(Credentials(deviceId = "dev-1"))
        val good = Base64.decode(blob(), Base64.NO_WRAP)
        // Changes the last byte of a valid blob; the store must report Corrupt rather than return
        // altered values.
        val tampered = good.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        // A tampered blob and a 12-byte blob the store never wrote must both read as Corrupt.
        for (bad in listOf(tampered, ByteArray(12))) {
            val b64 = Base64.encodeToString(bad, Base64.NO_WRAP)
            putBlob(b64)
            assertTrue(store.readResult() is ReadResult.Corrupt)
            assertTrue(store.hasCorruptBlob())
            // read gives default Credentials instead of throwing, while update throws
            // credentials_corrupt and leaves the stored blob unchanged.
            assertEquals(Credentials(), store.read())
            val e = assertThrows(IllegalStateException::class.java) { store.update { it.copy(deviceId = "new") } }
            assertEquals("credentials_corrupt", e.message)
            assertEquals(b64, blob())
        }
        // Only this explicit call removes the blob; afterwards a read is Ok again with defaults.
        store.clearCorruptCredentials()
        assertNull(blob())
        assertFalse(store.hasCorruptBlob())
        assertEquals(ReadResult.Ok(Credentials()), store.readResult())
    }

    @Test
    fun legacyPlaintextMigratesOnceButNeverOverACorruptBlob() {
        legacy.edit().putString("device_id", "old-id").putString("device_token", "old-token")
            .putInt("adb_port", 5602).putBoolean("remote_enabled", true).commit()
        val store = SecureCredentialStore(ctx)
        // The first read moves the legacy values into the store and empties the legacy file.
        val migrated = store.read()
        assertEquals(listOf("old-id", "old-token", "5602", "true"),
            listOf(migrated.deviceId, migrated.deviceToken, "${migrated.adbPort}", "${migrated.remoteEnabled}"))
        assertTrue(legacy.all.isEmpty())

        // A corrupt blob beside new legacy values: migration must not run, so the legacy value
        // stays where it is.
        putBlob(Base64.encodeToString(ByteArray(40), Base64.NO_WRAP))
        legacy.edit().putString("device_id", "other-id").commit()
        assertTrue(store.readResult() is ReadResult.Corrupt)
        assertEquals("other-id", legacy.getString("device_id", null))
    }
}
