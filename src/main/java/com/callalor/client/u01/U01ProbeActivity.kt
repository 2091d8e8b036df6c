package com.callalor.client.u01

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.callalor.client.R
import com.callalor.client.adb.AdbReachability
import com.callalor.client.adb.ProbeResult

import java.net.NetworkInterface
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class U01ProbeActivity : AppCompatActivity() {

    /**
     * A single thread keeps network probes off the main thread and runs them one at a time.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_u01)

        val out = findViewById<TextView>(R.id.probeOut)
        val portField = findViewById<EditText>(R.id.portField)
        val runBtn = findViewById<Button>(R.id.runProbe)

        portField.setText("5555")

        val info = deviceInfo()
        out.text = info

        runBtn.setOnClickListener {
            // Port text that is empty or not a number falls back to 5555.
            val port = portField.text.toString().toIntOrNull() ?: 5555
            // This is null when no non-loopback IPv4 address is found; it is passed through
            // unchanged.
            val ip = guessLanIp()
            runBtn.isEnabled = false
            out.text = info + "\n\nRunning U-01 matrix on background thread…"
            io.execute {
                val rows = AdbReachability.runMatrix(ip, intArrayOf(port))
                val text = formatReport(info, rows)
                // Views may only be touched on the main thread.
                runOnUiThread {
                    out.text = text
                    runBtn.isEnabled = true
                }
            }
        }
    }

    override fun onDestroy() {
        // Attempts to interrupt a probe that is still running.
        io.shutdownNow()
        super.onDestroy()
    }

    private fun deviceInfo(): String = buildString {
        append("model=").append(Build.MODEL).append('\n')
        append("device=").append(Build.DEVICE).append('\n')
        append("product=").append(Build.PRODUCT).append('\n')
        append("manufacturer=").append(Build.MANUFACTURER).append('\n')
        append("release=").append(Build.VERSION.RELEASE).append(" sdk=").append(Build.VERSION.SDK_INT).append('\n')
        append("fingerprint=").append(Build.FINGERPRINT).append('\n')
        append("lan=").append(guessLanIp() ?: "unknown").append('\n')
    }

    private fun formatReport(info: String, results: List<ProbeResult>): String {
        // A NetworkOnMainThread message in any row marks a tooling error. That outranks both pass
        // and fail.
        val networkBugOnMain = results.any { it.message.contains("NetworkOnMainThread", ignoreCase = true) }
        val anyOk = results.any { it.ok }
        return buildString {
            append(info).append('\n')
            append("--- U-01 RESULTS ---\n")
            for (r in results) {
                append("${r.host}:${r.port} ok=${r.ok} ${r.elapsedMs}ms ${r.message}\n")
            }
            if (networkBugOnMain) {
                append("U01_GATE=BLOCKED\n")
                append("Probe tooling error (network must not run on main thread). Re-run fixed APK.\n")
            } else if (anyOk) {
                append("U01_GATE=PASS\n")
            } else {
                append("U01_GATE=FAIL\n")
                append("Follow U-06 fallback sequence; do not expand tunnel until resolved.\n")
            }
        }
    }

    private fun guessLanIp(): String? {
        return try {
            val ifaces =
                NetworkInterface.getNetworkInterfaces()?.toList() ?: return null
            // Takes the first non-loopback address without ':', so IPv4 only, in interface
            // enumeration order.
            ifaces.flatMap { it.inetAddresses.toList() }
                .firstOrNull { addr ->
                    !addr.isLoopbackAddress && addr.hostAddress?.contains(':') == false
                }
                ?.hostAddress
        } catch (_: Exception) {
            // Any failure while enumerating interfaces is reported as no address.
            null
        }
    }
}
