/*
 * Passes the Application to FireVpnController.init as soon as the process creates it, before any
 * other component runs.
 */
package com.callalor.client

import android.app.Application
import com.callalor.client.vpn.FireVpnController

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FireVpnController.init(this)
    }
}
