/*
 * Exposes device, relay, ADB, technician and user settings as Kotlin properties backed by one
 * credentials record held in SecureCredentialStore. Each getter calls store.read() and picks one
 * field, and each setter copies the record with one field changed and hands it back to the store.
 * Setting several properties therefore runs several separate read-modify-write cycles. The corrupt
 * and clearCorrupt members let callers detect an unreadable record and reset it.
 */
package com.callalor.client.data

import android.content.Context

/**
 * Facade pública das preferências.
 * Internamente cada propriedade lê/escreve o blob único via [SecureCredentialStore].
 */
class Prefs(ctx: Context) {

    /**
     * This is the only store instance, and every property below goes through it, so Prefs keeps no
     * field values of its own.
     */
    private val store = SecureCredentialStore(ctx)

    /**
     * Re-evaluated on each access rather than cached.
     */
    val corrupt: Boolean get() = store.hasCorruptBlob()
    fun clearCorrupt() = store.clearCorruptCredentials()

    var deviceId: String
        get() = store.read().deviceId
        set(v) { store.update { it.copy(deviceId = v) } }

    var deviceToken: String
        get() = store.read().deviceToken
        set(v) { store.update { it.copy(deviceToken = v) } }

    var relayUrl: String
        get() = store.read().relayUrl
        set(v) { store.update { it.copy(relayUrl = v) } }

    var adbHost: String
        get() = store.read().adbHost
        set(v) { store.update { it.copy(adbHost = v) } }

    var adbPort: Int
        get() = store.read().adbPort
        set(v) { store.update { it.copy(adbPort = v) } }

    /**
     * Unlike the update-based setters, this setter and the next two read through readResult and
     * write only on Ok. A change made while the record is unreadable is dropped without any error.
     */
    var remoteEnabled: Boolean
        get() = store.read().remoteEnabled
        set(v) {
            val r = store.readResult()
            if (r is SecureCredentialStore.ReadResult.Ok) {
                store.write(r.credentials.copy(remoteEnabled = v))
            }
        }

    var allowInsecureTls: Boolean
        get() = store.read().allowInsecureTls
        set(v) {
            // Só aplica se o blob for legível; caso contrário não escreve nada
            val r = store.readResult()
            if (r is SecureCredentialStore.ReadResult.Ok) {
                store.write(r.credentials.copy(allowInsecureTls = v))
            }
        }

    var advancedUnlocked: Boolean
        get() = store.read().advancedUnlocked
        set(v) {
            val r = store.readResult()
            if (r is SecureCredentialStore.ReadResult.Ok) {
                store.write(r.credentials.copy(advancedUnlocked = v))
            }
        }

    var technicianCode: String
        get() = store.read().technicianCode
        set(v) { store.update { it.copy(technicianCode = v) } }

    var firstName: String
        get() = store.read().firstName
        set(v) { store.update { it.copy(firstName = v) } }

    var lastName: String
        get() = store.read().lastName
        set(v) { store.update { it.copy(lastName = v) } }

    var email: String
        get() = store.read().email
        set(v) { store.update { it.copy(email = v) } }
}
