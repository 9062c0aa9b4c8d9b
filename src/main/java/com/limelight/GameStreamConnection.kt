/*
 * Holds one TCP connection to the game machine carrying newline-delimited JSON both ways. start
 * spawns a daemon reader thread that connects, queues a hello with the stream profile and then
 * loops reading lines, while every outgoing message, input or ping, is written in order on one
 * writer thread. The reader counts frames, sequence gaps, bytes and ping round trips, reports them
 * each second and sends a new ping stamped with the current nanoTime. The volatile closed flag is
 * shared across threads: close sets it to stop sends, end the read loop and silence
 * onStreamClosed.
 */
package com.limelight

import com.android.xcompute.synos.core.model.input.GameInputEvent
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * The link to the game machine at the session's host and port: input events go out and frames come
 * back as JSON lines. The figures the HUD shows are measured here from that traffic, once a second.
 */
internal class GameStreamConnection(
    private val host: String,
    private val port: Int,
    private val listener: Listener,
) {
    /**
     * All three callbacks run on the reader thread, so receivers must hop to the UI thread
     * themselves.
     */
    interface Listener {
        fun onFirstFrame()
        fun onStreamStats(fps: Int, rttMs: Double, rttVarMs: Double, bytesRecv: Long, bitrateMbps: Double, framesLost: Double, totalFrames: Double)
        fun onStreamClosed(error: IOException?)
    }

    /**
     * Unconnected until run; closing it from another thread makes a blocked read fail, which the
     * closed flag turns into a quiet exit.
     */
    private val socket = Socket()
    // Writes leave the caller's thread (input arrives on the main thread, where sockets may not be used).
    private val writer = Executors.newSingleThreadExecutor { Thread(it, "game-stream-writer").apply { isDaemon = true } }
    /**
     * Null until the reader connects, so writes queued before then do nothing.
     */
    private var out: OutputStreamWriter? = null
    @Volatile private var closed = false

    /** Connects and says hello with the session's stream profile, then reads until closed. */
    fun start(sessionId: String, fps: Int, bitrateMbps: Int, resolution: String) {
        // Returns at once; connecting and reading happen on the new thread.
        Thread({ run(sessionId, fps, bitrateMbps, resolution) }, "game-stream-reader").apply { isDaemon = true }.start()
    }

    fun send(event: GameInputEvent) {
        send(event.toJson())
    }

    /**
     * The flag is set before closing the socket so the reader's resulting failure is not reported;
     * writes already queued may still run and fail, and are only logged.
     */
    fun close() {
        closed = true
        writer.shutdown()
        runCatching { socket.close() }
    }

    private fun send(json: JSONObject) {
        // Returning here keeps execute off the shut-down writer after close.
        if (closed) return
        writer.execute {
            try {
                out?.apply { write(json.toString()); write("\n"); flush() }
            } catch (e: IOException) {
                LimeLog.warning("Stream write failed: ${e.message}")
            }
        }
    }

    /**
     * The read timeout equals the stats interval, so readLine wakes at least once a second even
     * without traffic; a bad JSON line ends the stream like an I/O error, and a clean end of
     * stream reports a null error.
     */
    private fun run(sessionId: String, fps: Int, bitrateMbps: Int, resolution: String) {
        var error: IOException? = null
        try {
            socket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            socket.soTimeout = STATS_INTERVAL_MS
            out = OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)
            send(JSONObject().put("type", "hello").put("session_id", sessionId).put("fps", fps).put("bitrate_mbps", bitrateMbps).put("resolution", resolution))
            read(BufferedReader(InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
        } catch (e: IOException) {
            if (!closed) error = e
        } catch (e: JSONException) {
            if (!closed) error = IOException(e)
        } finally {
            runCatching { socket.close() }
        }
        if (!closed) listener.onStreamClosed(error)
    }

    /**
     * Window counters reset after each report; bytesRecv, totalFrames and framesLost stay
     * cumulative for the whole connection.
     */
    private fun read(reader: BufferedReader) {
        var windowStart = System.nanoTime()
        var windowFrames = 0
        var windowBytes = 0L
        var bytesRecv = 0L
        var totalFrames = 0L
        var framesLost = 0L
        var lastSeq = -1L
        var smoothedRtt = 0.0
        var rttVar = 0.0
        var lastRtt = 0.0
        while (!closed) {
            val line = try {
                reader.readLine() ?: return
            } catch (_: SocketTimeoutException) {
                null
            }
            if (line != null) {
                // UTF-8 length plus one for the newline readLine strips.
                val bytes = line.toByteArray(StandardCharsets.UTF_8).size + 1L
                windowBytes += bytes
                bytesRecv += bytes
                val json = JSONObject(line)
                when (json.optString("type")) {
                    "frame" -> {
                        val seq = json.optLong("seq")
                        // A gap in the sequence counts the frames that never arrived.
                        if (lastSeq >= 0 && seq > lastSeq + 1) framesLost += seq - lastSeq - 1
                        // Taking the maximum keeps a late or repeated frame from moving lastSeq
                        // back, though it still counts; after seq 10, seq 14 adds 3 lost frames.
                        lastSeq = maxOf(lastSeq, seq)
                        // The post-increment compares the old total, so onFirstFrame fires only
                        // for the first frame.
                        windowFrames++
                        if (totalFrames++ == 0L) listener.onFirstFrame()
                    }
                    "pong" -> {
                        // Milliseconds since the pong's t, which is meant to be the nanoTime stamp
                        // of an earlier ping from this reader.
                        lastRtt = (System.nanoTime() - json.optLong("t")) / 1_000_000.0
                        // Smoothed the way TCP smooths its round-trip estimate.
                        if (smoothedRtt == 0.0) {
                            // A first sample of 40 ms gives smoothed 40 and variance 20; a next
                            // sample of 60 then gives variance 0.75 * 20 + 0.25 * 20 = 20 and
                            // smoothed 35 + 7.5 = 42.5.
                            smoothedRtt = lastRtt
                            rttVar = lastRtt / 2
                        } else {
                            rttVar = 0.75 * rttVar + 0.25 * abs(smoothedRtt - lastRtt)
                            smoothedRtt = 0.875 * smoothedRtt + 0.125 * lastRtt
                        }
                    }
                }
            }
            val now = System.nanoTime()
            val elapsedMs = (now - windowStart) / 1_000_000
            // Checked after every line or timeout, so a report comes as soon as a second has
            // passed.
            if (elapsedMs >= STATS_INTERVAL_MS) {
                val seconds = elapsedMs / 1000.0
                // 61 frames in 1.017 s reports 59 fps after truncation; 1,250,000 bytes in 1.0 s
                // reports 10.0 Mbps.
                listener.onStreamStats(
                    (windowFrames / seconds).toInt(),
                    smoothedRtt,
                    rttVar,
                    bytesRecv,
                    windowBytes * 8 / seconds / 1_000_000,
                    framesLost.toDouble(),
                    totalFrames.toDouble(),
                )
                // Queued on the writer like input, with the same clock reading the window restarts
                // from.
                send(JSONObject().put("type", "ping").put("t", now))
                windowStart = now
                windowFrames = 0
                windowBytes = 0
            }
        }
    }

    /**
     * Floats are widened to double for JSONObject; the when has no else branch, so it must cover
     * every GameInputEvent subtype.
     */
    private fun GameInputEvent.toJson(): JSONObject = when (this) {
        is GameInputEvent.KeyPress -> JSONObject().put("type", "key").put("key_code", keyCode).put("down", isPressed)
            .put("meta_state", metaState).put("keysym", keysym).put("js_code", jsCode).put("physical_gamepad", fromPhysicalGamepad)
        is GameInputEvent.MouseMove -> JSONObject().put("type", "mouse_move").put("x", x.toDouble()).put("y", y.toDouble())
        is GameInputEvent.MouseClick -> JSONObject().put("type", "mouse_click").put("x", x.toDouble()).put("y", y.toDouble())
            .put("button", button).put("pressed", isPressed)
        is GameInputEvent.JoystickMove -> JSONObject().put("type", "joystick").put("left_x", leftX.toDouble()).put("left_y", leftY.toDouble())
            .put("right_x", rightX.toDouble()).put("right_y", rightY.toDouble()).put("physical_gamepad", fromPhysicalGamepad)
        is GameInputEvent.MouseWheel -> JSONObject().put("type", "mouse_wheel").put("x", x.toDouble()).put("y", y.toDouble()).put("delta", delta)
        is GameInputEvent.MouseDelta -> JSONObject().put("type", "mouse_delta").put("dx", dx).put("dy", dy)
    }

    private companion object {
        /**
         * The stats interval doubles as the socket read timeout.
         */
        const val CONNECT_TIMEOUT_MS = 5000
        const val STATS_INTERVAL_MS = 1000
    }
}
