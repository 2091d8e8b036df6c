/*
 * Tests WsOutbound, which sends text and binary frames over an attached OkHttp WebSocket from a
 * worker thread. The first test uses a real socket against MockWebServer and checks frame order
 * and that nothing is sent after detach. The others use a fake Socket whose queueSize the test
 * controls. They check that binary frames wait out a large backlog while text does not, that
 * detach drops what is still queued, and that a worker held inside queueSize ends once released
 * after detach.
 */
package com.callalor.client.relay

import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import okio.ByteString

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WsOutboundTest {
    @Test
    fun framesArriveInOrderAndNothingIsSentAfterDetach() {
        val got = LinkedBlockingQueue<String>()
        // The relay: records each frame it receives.
        val relay = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { got.add("text:$text") }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) { got.add("binary:${bytes.utf8()}") }
            // Answers a close by closing back, so the handshake completes when the test closes its
            // socket.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
        }
        val server = MockWebServer()
        server.enqueue(MockResponse().withWebSocketUpgrade(relay))
        server.start(InetAddress.getLoopbackAddress(), 0)
        val client = OkHttpClient()
        try {
            // The client's own listener ignores everything; only the relay side records frames.
            val ws = client.newWebSocket(Request.Builder().url(server.url("/relay")).build(), object : WebSocketListener() {})
            val out = WsOutbound()
            out.attach(ws)
            out.sendText("one")
            out.sendBinary("two".toByteArray())
            out.sendText("three")
            // Each poll waits up to 5 s, so a missing frame shows up as null in the list instead
            // of a hang.
            assertEquals(listOf("text:one", "binary:two", "text:three"), List(3) { got.poll(5, TimeUnit.SECONDS) })

            out.detach()
            out.sendText("late")
            out.sendBinary("late".toByteArray())
            // Nothing arriving within 500 ms counts as nothing sent after detach.
            assertNull(got.poll(500, TimeUnit.MILLISECONDS))
            ws.close(1000, null)
        } finally {
            // Shuts down OkHttp's dispatcher threads so the test leaves none running.
            client.dispatcher.executorService.shutdown()
            server.shutdown()
        }
    }

    /** A socket whose outgoing backlog the test sets; it records what is sent. */
    private open class Socket(@Volatile var backlog: Long) : WebSocket {
        /**
         * A blocking queue, so the test thread can wait with a timeout for frames the worker
         * thread sends.
         */
        val sent = LinkedBlockingQueue<String>()
        override fun request() = Request.Builder().url("http://127.0.0.1/").build()
        override fun queueSize() = backlog
        /**
         * Returns the add result, true, so every frame counts as accepted.
         */
        override fun send(text: String) = sent.add("text:$text")
        override fun send(bytes: ByteString) = sent.add("binary:${bytes.utf8()}")
        override fun close(code: Int, reason: String?) = true
        override fun cancel() {}
    }

    @Test
    fun binaryWaitsOutALargeBacklogTextDoesNotAndDetachDropsTheQueue() {
        val out = WsOutbound()
        // 5 MiB counts as a large backlog here, and 0 as none.
        val busy = Socket(backlog = 5L * 1024 * 1024)
        out.attach(busy)
        out.sendText("status")
        assertEquals("text:status", busy.sent.poll(2, TimeUnit.SECONDS))
        out.sendBinary("frame".toByteArray())
        // The binary frame is held while the backlog stays large and goes out once it drops to 0,
        // so the wait must read queueSize again and not decide once.
        assertNull(busy.sent.poll(300, TimeUnit.MILLISECONDS))
        busy.backlog = 0
        assertEquals("binary:frame", busy.sent.poll(2, TimeUnit.SECONDS))

        busy.backlog = 5L * 1024 * 1024
        // stuck waits on the backlog, and the queued text behind it waits too, since it never
        // reaches busy.
        out.sendBinary("stuck".toByteArray())
        out.sendText("queued")
        // Gives the worker time to take stuck and start waiting before detach.
        Thread.sleep(100)
        out.detach()
        val next = Socket(backlog = 0)
        out.attach(next)
        out.sendText("fresh")
        assertEquals("text:fresh", next.sent.poll(2, TimeUnit.SECONDS))
        // Neither stuck nor queued reaches the new socket or the old one: detach discarded them.
        assertNull(next.sent.poll(300, TimeUnit.MILLISECONDS))
        assertTrue(busy.sent.isEmpty())
    }

    @Test
    fun detachWhileTextWaitsEndsTheOldWorker() {
        val entered = Semaphore(0)
        val gate = Semaphore(0)
        var worker: Thread? = null
        // Holds the worker in its backlog read until the test has detached and attached again.
        val held = object : Socket(backlog = 5L * 1024 * 1024) {
            override fun queueSize(): Long {
                worker = Thread.currentThread()
                entered.release()
                gate.acquireUninterruptibly()
                return backlog
            }
        }
        val out = WsOutbound()
        out.attach(held)
        out.sendText("status")
        // Returns once the worker is inside queueSize; the semaphore also makes the worker's write
        // to the worker variable visible here.
        assertTrue(entered.tryAcquire(2, TimeUnit.SECONDS))
        out.detach()
        out.attach(Socket(backlog = 0))
        // Released only after another socket is attached, so the old worker leaves queueSize into
        // a WsOutbound it no longer serves, and it must end.
        gate.release()
        worker!!.join(1000)
        // The old worker must have finished within a second.
        assertFalse(worker!!.isAlive)
        out.detach()
    }
}
