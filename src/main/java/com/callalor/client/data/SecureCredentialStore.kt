package com.callalor.client.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyStore
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

/**
 * Encrypted-at-rest store for enrolment credentials.
 *
 *  - A missing blob means a fresh install (Ok with empty credentials).
 *  - An existing blob that cannot be decrypted, or whose decoded JSON is
 *    malformed, is reported as [ReadResult.Corrupt] and is never silently
 *    replaced by empty credentials through the read path.
 *  - Legacy plaintext migrates only for a missing blob, never to overwrite corruption.
 *
 * The safe write path is [update]:
 *  read -> blocks if corrupt -> mutate -> encrypt -> write. Use
 *  [clearCorruptCredentials] to delete an unrecoverable blob.
 */
class SecureCredentialStore(private val context: Context) {

    data class Credentials(
        val deviceId: String = "",
        val deviceToken: String = "",
        val relayUrl: String = "",
        val adbHost: String = "127.0.0.1",
        val adbPort: Int = 5555,
        val remoteEnabled: Boolean = false,
        // Default off.
        val allowInsecureTls: Boolean = false,
        // Default off.
        val advancedUnlocked: Boolean = false,
        val technicianCode: String = "",
        val firstName: String = "",
        val lastName: String = "",
        val email: String = "",
    )

    /** Result of reading the secure store. Corrupt never means "empty credentials". */
    sealed class ReadResult {
        data class Ok(val credentials: Credentials) : ReadResult()
        data class Corrupt(val reason: String) : ReadResult()
    }

    private val securePrefs = context.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE)

    /**
     * Read the store fail-closed. A present-but-unreadable blob yields
     * [ReadResult.Corrupt]; only a missing blob yields empty credentials.
     */
    fun readResult(): ReadResult {
        // Runs before the blob lookup so a legacy-only install reads its migrated values on the
        // first call.
        migrateLegacyIfNeeded()
        val b64 = securePrefs.getString(BLOB_KEY, null) ?: return ReadResult.Ok(Credentials())
        return try {
            ReadResult.Ok(decrypt(b64))
        } catch (e: Exception) {
            Log.w(TAG, "cred_store_decrypt_failed")
            // Only the exception class name is kept, so no decrypted content or message text
            // reaches the log or the caller.
            ReadResult.Corrupt(e.javaClass.simpleName)
        }
    }

    /**
     * Convenience read for callers that can safely operate with empty credentials.
     * A corrupt blob yields empty credentials; corruption is never overwritten here.
     */
    fun read(): Credentials = when (val r = readResult()) {
        is ReadResult.Ok -> r.credentials
        is ReadResult.Corrupt -> Credentials()
    }

    /** Explicit recovery: removes the secure blob and the legacy plaintext store. */
    fun clearCorruptCredentials() {
        securePrefs.edit().remove(BLOB_KEY).apply()
        clearLegacyPlaintext()
        Log.i(TAG, "cred_store_cleared_explicit")
    }

    /** True if a secure blob exists but cannot be decrypted. */
    fun hasCorruptBlob(): Boolean = readResult() is ReadResult.Corrupt

    /** Encrypts and stores [c], then clears the legacy plaintext store. */
    fun write(c: Credentials) {
        val json = JSONObject()
            .put("device_id", c.deviceId)
            .put("device_token", c.deviceToken)
            .put("relay_url", c.relayUrl)
            .put("adb_host", c.adbHost)
            .put("adb_port", c.adbPort)
            .put("remote_enabled", c.remoteEnabled)
            .put("allow_insecure_tls", c.allowInsecureTls)
            .put("advanced_unlocked", c.advancedUnlocked)
            .put("technician_code", c.technicianCode)
            .put("first_name", c.firstName)
            .put("last_name", c.lastName)
            .put("email", c.email)
            .toString()
        securePrefs.edit().putString(BLOB_KEY, encrypt(json.toByteArray(Charsets.UTF_8))).apply()
        // Runs only after the encrypted blob has been queued, so plaintext is not dropped before
        // its replacement is stored.
        clearLegacyPlaintext()
    }

    /**
     * Reads the current state fail-closed: if the existing blob is corrupt,
     * this refuses to write and throws. New credentials therefore can never
     * overwrite an unreadable blob.
     */
    fun update(block: (Credentials) -> Credentials) {
        when (val r = readResult()) {
            is ReadResult.Ok -> write(block(r.credentials))
            is ReadResult.Corrupt -> throw IllegalStateException("credentials_corrupt")
        }
    }

    /**
     * Encrypt [plain] with AES-256-GCM using a key in the Android Keystore.
     * Output layout: [IV][ciphertext with tag].
     */
    private fun encrypt(plain: ByteArray): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // The IV is chosen by the cipher during init, so it must be read after init and stored
        // with the output. Decrypt cannot recover it otherwise.
        val iv = cipher.iv
        val ct = cipher.doFinal(plain)
        val out = ByteArray(iv.size + ct.size).also {
            System.arraycopy(iv, 0, it, 0, iv.size)
            System.arraycopy(ct, 0, it, iv.size, ct.size)
        }
        // NO_WRAP must match the flag used in decrypt.
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }

    /** Reverse of [encrypt]. Throws on any authentication / decode failure. */
    private fun decrypt(b64: String): Credentials {
        val all = Base64.decode(b64, Base64.NO_WRAP)
        // A blob of IV_LEN bytes or fewer holds no ciphertext or tag. Throwing here makes
        // readResult report Corrupt instead of failing later inside the cipher.
        if (all.size <= IV_LEN) throw AEADBadTagException("short blob")
        val iv = all.copyOfRange(0, IV_LEN)
        val ct = all.copyOfRange(IV_LEN, all.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first 12 bytes are the IV and the rest is ciphertext followed by a 128-bit tag. For
        // example, a 100-byte JSON payload is stored as 12 + 100 + 16 = 128 bytes, which is 172
        // Base64 characters.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, iv))
        val pt = cipher.doFinal(ct)
        // Invalid UTF-8 JSON throws JSONException, which readResult reports as Corrupt. Missing
        // fields fall back to the same defaults as Credentials.
        val o = JSONObject(String(pt, Charsets.UTF_8))
        return Credentials(
            deviceId = o.optString("device_id"),
            deviceToken = o.optString("device_token"),
            relayUrl = o.optString("relay_url"),
            adbHost = o.optString("adb_host", "127.0.0.1"),
            adbPort = o.optInt("adb_port", 5555),
            remoteEnabled = o.optBoolean("remote_enabled", false),
            allowInsecureTls = o.optBoolean("allow_insecure_tls", false),
            advancedUnlocked = o.optBoolean("advanced_unlocked", false),
            technicianCode = o.optString("technician_code"),
            firstName = o.optString("first_name"),
            lastName = o.optString("last_name"),
            email = o.optString("email"),
        )
    }

    /** Get (or lazily generate) the AES-256 key in AndroidKeyStore. */
    private fun getOrCreateKey(): SecretKey {
        // load(null) is required before the AndroidKeyStore can be queried.
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (ks.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val builder = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Keeps the key usable while the device is locked. This setter is only called on API
            // 28 and above.
            builder.setUnlockedDeviceRequired(false)
        }
        gen.init(builder.build())
        return gen.generateKey()
    }

    /**
     * One-way migration: if no secure blob exists but legacy plaintext prefs
     * do, write the encrypted blob, which then clears the legacy store.
     */
    private fun migrateLegacyIfNeeded() {
        // Any existing blob, even a corrupt one, stops migration, so legacy values never overwrite
        // an unreadable blob.
        if (securePrefs.contains(BLOB_KEY)) return
        val sp = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        // Either identifier alone is enough to migrate. Only the fields written here are carried
        // over; the rest take their defaults.
        if (!sp.contains("device_id") && !sp.contains("device_token")) return
        val c = Credentials(
            deviceId = sp.getString("device_id", "") ?: "",
            deviceToken = sp.getString("device_token", "") ?: "",
            relayUrl = sp.getString("relay_url", "") ?: "",
            adbHost = sp.getString("adb_host", "127.0.0.1") ?: "127.0.0.1",
            adbPort = sp.getInt("adb_port", 5555),
            remoteEnabled = sp.getBoolean("remote_enabled", false),
        )
        // write() also clears the legacy prefs, so this migration runs at most once.
        write(c)
    }

    private fun clearLegacyPlaintext() {
        context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    companion object {
        private const val TAG = "CallaLorCreds"
        private const val SECURE_PREFS = "callalor_secure"
        private const val LEGACY_PREFS = "callalor"
        private const val BLOB_KEY = "cred_blob_v1"
        private const val KEY_ALIAS = "callalor_cred_aes"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * 12 bytes is the IV length that decrypt splits off the front of the blob.
         */
        private const val IV_LEN = 12
    }
}
