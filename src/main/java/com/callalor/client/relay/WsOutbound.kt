package com.callalor.client.relay

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import okhttp3.WebSocket

import okio.ByteString

/**
 * Single-writer WebSocket output. All sends run on one daemon thread.
 */
internal class WsOutbound {
    @Volatile private var running = false
    private var worker: Thread? = null

    private val socket = AtomicReference<WebSocket?>(null)
    /**
     * Bounded to 96 items. sendBinary blocks the caller while the queue is full; sendText gives up
     * after two seconds.
     */
    private val q = LinkedBlockingQueue<Any>(96)

    fun attach(ws: WebSocket) {
        socket.set(ws)
        // A repeat attach only swaps the socket, and the running worker picks it up on its next
        // item.
        if (running) return
        running = true
        val t = Thread({
            loop@ while (running) {
                try {
                    // The timeout makes the loop recheck running at least every 250 ms.
                    val item = q.poll(250, TimeUnit.MILLISECONDS) ?: continue
                    val w = socket.get() ?: continue
                    when (item) {
                        is ByteArray -> {
                            var sent = false
                            var tries = 0
                            // Gives up after 400 tries, about 10 s of 25 ms waits, or once the
                            // socket is swapped or detached. The frame is then dropped.
                            while (!sent && tries < 400 && running && socket.get() === w) {
                                val backlog =
                                    try {
                                        // A failed size read returns -1, which skips the backlog
                                        // check and goes straight to send.
                                        w.queueSize()
                                    } catch (_: Exception) {
                                        -1L
                                    }
                                if (backlog >= 0 && backlog > WS_HIGH_WATER) {
                                    try {
                                        Thread.sleep(25)
                                    } catch (_: InterruptedException) {
                                        break@loop
                                    }
                                    tries++
                                    continue
                                }
                                sent =
                                    try {
                                        w.send(ByteString.of(*item))
                                    } catch (_: Exception) {
                                        false
                                    }
                                if (!sent) {
                                    try {
                                        Thread.sleep(25)
                                    } catch (_: InterruptedException) {
                                        break@loop
                                    }
                                }
                                tries++
                            }
                        }
                        is String -> {
                            try {
                                val backlog = w.queueSize()
                                // Text waits at most one 25 ms pause and is sent once. Any failure
                                // drops it.
                                if (backlog > WS_HIGH_WATER) Thread.sleep(25)
                                w.send(item)
                            } catch (_: InterruptedException) {
                                break@loop
                            } catch (_: Exception) {
                            }
                        }
                    }
                } catch (_: InterruptedException) {
                    break@loop
                }
            }
        }, "callalor-ws-out")
        t.isDaemon = true
        t.start()
        worker = t
    }

    fun detach() {
        running = false
        socket.set(null)
        // Queued items are discarded, not carried over to a later socket.
        q.clear()
        worker?.interrupt()
        worker = null
    }

    fun sendBinary(data: ByteArray) {
        if (!running || socket.get() == null) return
        try {
            // The copy keeps later caller writes to the array from changing the queued frame.
            q.put(data.copyOf())
        } catch (_: InterruptedException) {
        }
    }

    /** Text is sent after at most one short wait, even when the backlog is high. */
    fun sendText(text: String) {
        if (!running || socket.get() == null) return
        try {
            // If the queue stays full for the whole timeout, offer returns false and the text is
            // dropped.
            q.offer(text, 2, TimeUnit.SECONDS)
        } catch (_: Exception) {
        }
    }

    companion object {
        /** When OkHttp’s WS outgoing queue exceeds this, binary backs off; text still published. */
        private const val WS_HIGH_WATER = 4L * 1024 * 1024
    }
}
