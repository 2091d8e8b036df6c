package com.callalor.client.net

/**
 * Result of a successful registration: device identity, token, relay URL and ADB endpoint.
 */
data class RegisterSuccess(
    val deviceId: String,
    val deviceToken: String,
    val relayWssUrl: String,
    val adbHost: String,
    val adbPort: Int,
)
