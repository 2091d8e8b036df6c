/*
 * Drives U01ProbeActivity through its widgets. probe is shared with U01ProbeActivityTest, and
 * start builds the activity and prints what probe returns.
 */
package com.callalor.client.u01

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.callalor.client.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here: Robolectric creates App from the manifest, the
 * launcher activity opens, the port given as -Dport is typed (none given: the field keeps its text),
 * Run is pressed and the screen's text is printed. Asserts nothing.
 * `mvn -q test -Dtest=RunU01 -Dport=5555`
 */
@RunWith(RobolectricTestRunner::class)
class RunU01 {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(U01ProbeActivity::class.java).setup().get()
        println(probe(activity, System.getProperty("port")))
    }

    companion object {
        /** Types [port] unless null, presses Run and idles the main looper until the gate shows. */
        fun probe(activity: U01ProbeActivity, port: String?): String {
            // An empty string is still typed, clearing the field; only null leaves the field's
            // text.
            if (port != null) activity.findViewById<EditText>(R.id.portField).setText(port)
            activity.findViewById<Button>(R.id.runProbe).performClick()
            val out = activity.findViewById<TextView>(R.id.probeOut)
            // Idles the paused main looper so that posted work runs, checking every 20 ms until
            // the text holds U01_GATE= or 30 s pass; on timeout it returns whatever text is there.
            val deadline = System.currentTimeMillis() + 30_000
            while (!out.text.contains("U01_GATE=") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return out.text.toString()
        }
    }
}
