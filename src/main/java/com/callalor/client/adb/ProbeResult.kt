/*
 * Outcome of one TCP connect attempt, with its target, message and duration.
 */
package com.callalor.client.adb

data class ProbeResult(
    val host: String,
    val port: Int,
    val ok: Boolean,
    val message: String,
    val elapsedMs: Long,
)
