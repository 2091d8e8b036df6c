/*
 * The field is volatile, so a context that init stores on one thread is visible to reads on every
 * other thread.
 */
package com.callalor.client.vpn

import android.content.Context

/**
 * Process-wide holder for the VPN side of the client. [init] runs once per process from App and
 * keeps the application context.
 */
object FireVpnController {
    @Volatile
    private var appContext: Context? = null

    fun init(ctx: Context) {
        appContext = ctx.applicationContext
    }
}
