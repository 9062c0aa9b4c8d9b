/*
 * Decides whether the network is fit for launching a session by sending six UDP echo packets to a
 * chosen node and measuring average round-trip time and loss. ensureForLaunch first checks a
 * per-account pass flag in shared preferences; otherwise ensureFreshResult, under a mutex on the
 * IO dispatcher, loads a remote admission config cached for 60 seconds. It then bypasses the probe
 * when disabled, reuses a result under 4 seconds old, or calls runProbe. runProbe fetches the node
 * list, picks a target, measures, and stores the outcome in latestResult, which the bypass and
 * failure paths also overwrite.
 */
package com.android.xcompute.synos.core.platform.network

import android.content.Context
import android.os.Build
import android.os.SystemClock
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CentralControlClient
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

object StartupNetworkProbe {
    /**
     * Both TTLs are compared against SystemClock.elapsedRealtime, so they keep counting through
     * deep sleep and are unaffected by wall-clock changes.
     */
    private const val PROBE_TTL_MS = 4_000L
    private const val CONFIG_TTL_MS = 60_000L
    private const val PROBE_COUNT = 6
    /**
     * This is the read timeout per packet, so a run where every echo is lost waits about 6 × 800
     * ms plus 5 × 120 ms of gaps, roughly 5.4 s, before DNS time.
     */
    private const val TIMEOUT_MS = 800
    private const val PACKET_GAP_MS = 120L
    private const val PREFS_NAME = "startup_network_probe_state"
    private const val PREFS_KEY_PASSED_TOKEN = "passed_access_token"

    /**
     * Serializes ensureFreshResult so concurrent callers do not send overlapping bursts; a caller
     * that waited finds the first caller's result within the 4 s TTL and reuses it.
     */
    private val probeMutex = Mutex()

    /**
     * Volatile because it is written on the IO dispatcher and read from other threads.
     */
    @Volatile
    internal var latestResult: StartupNetworkProbeResult? = null

    @Volatile
    private var latestConfig: NetworkAdmissionConfig = NetworkAdmissionConfig()

    /**
     * Zero means the config was never fetched, so the first ensureFreshConfig call always goes to
     * the network.
     */
    @Volatile
    private var configMeasuredAtMs: Long = 0L

    val currentConfig: NetworkAdmissionConfig
        get() = latestConfig

    /**
     * The pass flag holds the access token it was saved under, so it is only true while the same
     * non-empty token is stored; a different token makes the account probe again.
     */
    fun hasPassed(context: Context): Boolean {
        val token = currentAccessToken(context)
        if (token.isEmpty()) return false
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_KEY_PASSED_TOKEN, "").orEmpty() == token
    }

    fun buildPoorNetworkMessage(context: Context): String {
        return context.getString(R.string.cloud_game_network_poor_summary)
    }

    /**
     * A zero average, which the bypass and pass results carry and which a run with no echoes
     * produces, shows the unavailable text instead of 0 ms.
     */
    fun formatProbeRttText(context: Context, result: StartupNetworkProbeResult): String {
        fun formatProbeRttText(): String = if (result.averageRttMs > 0) {
            context.getString(
                R.string.cloud_game_network_probe_rtt_value,
                result.averageRttMs
            )
        } else {
            context.getString(R.string.cloud_game_network_probe_unavailable)
        }

        return formatProbeRttText()
    }

    fun formatPacketLossText(result: StartupNetworkProbeResult): String {
        // Locale.US keeps a dot as the decimal separator; for example, one lost packet of six
        // gives "16.7%".
        fun formatPacketLossText(): String = String.format(Locale.US, "%.1f%%", result.packetLossPercent)

        return formatPacketLossText()
    }

    fun buildRetryHint(context: Context): String {
        return context.getString(R.string.cloud_game_network_poor_retry_hint, 4)
    }

    suspend fun warmUp(context: Context, nodeCode: String? = null): StartupNetworkProbeResult {
        return ensureForLaunch(context, nodeCode)
    }

    suspend fun ensureForLaunch(context: Context, nodeCode: String?): StartupNetworkProbeResult {
        // An account that already passed the probe skips it on later launches.
        if (hasPassed(context)) {
            return passedResult(nodeCode)
        }
        // The pass flag is saved only while the config is enabled, so a bypass result, which
        // measured nothing, never marks the account as passed.
        val result = ensureFreshResult(nodeCode)
        if (currentConfig.enabled && result.isUsable()) {
            persistPassed(context)
        }
        return result
    }

    /**
     * The lock is held across the config fetch and the whole probe, so a waiting caller blocks
     * until both finish.
     */
    suspend fun ensureFreshResult(nodeCode: String?): StartupNetworkProbeResult = probeMutex.withLock {
        withContext(Dispatchers.IO) {
            val config = ensureFreshConfig()
            if (!config.enabled) {
                return@withContext bypassResult(nodeCode)
            }
            // Reuse a recent measurement if it matches the requested node.
            latestResult?.let { cached ->
                val now = SystemClock.elapsedRealtime()
                // A null or empty nodeCode accepts a cached result for any node, while a specific
                // code must match the cached node exactly.
                if (cached.hasMeasurement && now - cached.measuredAtMs <= PROBE_TTL_MS &&
                    (nodeCode.isNullOrEmpty() || cached.nodeCode == nodeCode)
                ) {
                    return@withContext cached
                }
            }
            runProbe(nodeCode)
        }
    }

    /**
     * Unlike bypassResult this does not touch latestResult, so skipping the probe leaves the last
     * real measurement cached.
     */
    private fun passedResult(nodeCode: String?): StartupNetworkProbeResult {
        return StartupNetworkProbeResult(
            nodeCode = nodeCode.orEmpty(),
            averageRttMs = 0,
            packetLossPercent = 0.0,
            sendCount = 0,
            receiveCount = 1,
            measuredAtMs = SystemClock.elapsedRealtime(),
        )
    }

    private fun currentAccessToken(context: Context): String {
        return context.applicationContext.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
            .getString("access_token", "")
            .orEmpty()
    }

    private fun persistPassed(context: Context) {
        val token = currentAccessToken(context)
        if (token.isEmpty()) return
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(PREFS_KEY_PASSED_TOKEN, token)
            .apply()
        LimeLog.info("[StartupNetworkProbe] persisted passed state for current account")
    }

    internal fun bypassResult(nodeCode: String?): StartupNetworkProbeResult {
        val result = StartupNetworkProbeResult(
            nodeCode = nodeCode.orEmpty(),
            averageRttMs = 0,
            packetLossPercent = 0.0,
            sendCount = 0,
            receiveCount = 1,
            measuredAtMs = SystemClock.elapsedRealtime(),
        )
        latestResult = result
        return result
    }

    internal fun ensureFreshConfig(): NetworkAdmissionConfig {
        val now = SystemClock.elapsedRealtime()
        val cached = latestConfig
        // configMeasuredAtMs is also set after a failed fetch, so the defaults are then used for a
        // full 60 s before the next attempt.
        if (configMeasuredAtMs > 0L && now - configMeasuredAtMs <= CONFIG_TTL_MS) {
            return cached
        }
        val config = try {
            val remote = CentralControlClient().getStartupNetworkProbeConfig()
            NetworkAdmissionConfig(
                enabled = remote.enabled,
                maxPacketLossPercent = remote.maxPacketLossPercent.coerceAtLeast(0.0),
                maxRttMs = remote.maxRttMs.coerceAtLeast(0),
            )
        } catch (e: Exception) {
            LimeLog.warning("[StartupNetworkProbe] config load failed, using defaults: " + e.message)
            NetworkAdmissionConfig()
        }
        latestConfig = config
        configMeasuredAtMs = now
        return config
    }

    internal suspend fun runProbe(nodeCode: String?): StartupNetworkProbeResult {
        // Both failure branches store an error-only result as latestResult and return early
        // without sending any packet.
        val chosen = try {
            chooseNode(CentralControlClient().getNodes(), nodeCode)
        } catch (e: Exception) {
            val failed = StartupNetworkProbeResult(
                errorMessage = e.message ?: "network probe failed",
            )
            latestResult = failed
            LimeLog.warning("[StartupNetworkProbe] node list failed: ${failed.errorMessage}")
            return failed
        } ?: run {
            val failed = StartupNetworkProbeResult(
                errorMessage = "no node target for network probe",
            )
            latestResult = failed
            LimeLog.warning("[StartupNetworkProbe] no node target")
            return failed
        }

        val rtts = mutableListOf<Int>()
        var receiveCount = 0
        // Packets are sent one at a time, each waiting for its echo or timeout before the 120 ms
        // gap.
        repeat(PROBE_COUNT) { index ->
            val rtt = probeUdpEcho(chosen.moonlightHost, chosen.udpProbePort)
            if (rtt != null) {
                receiveCount++
                rtts += rtt
            }
            if (index < PROBE_COUNT - 1) {
                delay(PACKET_GAP_MS)
            }
        }

        // The average covers received packets only; echoes of 40, 45, 52 and 50 ms give 46.75,
        // rounded to 47.
        val averageRttMs = if (rtts.isEmpty()) 0 else rtts.average().roundToInt()
        // With 4 of 6 echoes received, loss is (6 − 4) / 6 × 100 = 33.3%.
        val lossPercent = ((PROBE_COUNT - receiveCount).toDouble() / PROBE_COUNT.toDouble()) * 100.0
        val result = StartupNetworkProbeResult(
            nodeCode = chosen.code,
            nodeName = chosen.name,
            averageRttMs = averageRttMs,
            packetLossPercent = lossPercent,
            sendCount = PROBE_COUNT,
            receiveCount = receiveCount,
            measuredAtMs = SystemClock.elapsedRealtime(),
        )
        latestResult = result
        val config = currentConfig
        LimeLog.info(
            "[StartupNetworkProbe] node=${chosen.code}, host=${chosen.moonlightHost}:${chosen.udpProbePort}, " +
                "rtt=${result.averageRttMs}ms, loss=${String.format("%.1f", result.packetLossPercent)}%, " +
                "maxLoss=${String.format("%.1f", config.maxPacketLossPercent)}%, " +
                "maxRtt=${config.maxRttMs}ms, usable=${result.isUsable()}"
        )
        return result
    }

    private fun chooseNode(list: List<CentralControlClient.NodeInfo>, nodeCode: String?): CentralControlClient.NodeInfo? {
        // Nodes without a host or probe port are dropped before the requested code is matched, so
        // a requested node lacking them falls through to a random pick.
        val usable = list.filter { it.moonlightHost.isNotBlank() && it.udpProbePort > 0 }
        if (!nodeCode.isNullOrEmpty()) {
            usable.firstOrNull { it.code == nodeCode }?.let { return it }
        }
        // Prefer available nodes, then online ones, then any probeable node.
        usable.filter { it.isAvailable() }.randomOrNull()?.let { return it }
        usable.filter { it.isOnline() }.randomOrNull()?.let { return it }
        return usable.randomOrNull()
    }

    private fun probeUdpEcho(host: String, port: Int): Int? {
        if (port <= 0) return null
        return try {
            // start is taken before the socket is created and the host resolved, so the measured
            // time includes the DNS lookup.
            val start = SystemClock.elapsedRealtime()
            DatagramSocket().use { socket ->
                socket.soTimeout = TIMEOUT_MS
                val address = InetAddress.getByName(host)
                // The payload embeds the send time and port, and the reply must match it byte for
                // byte to count.
                val payload = "${Build.FINGERPRINT}:$start:$port".toByteArray(Charsets.UTF_8)
                socket.send(DatagramPacket(payload, payload.size, address, port))
                val buffer = ByteArray(128)
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                // A mismatched echo throws and is treated as lost; a sub-millisecond echo is
                // reported as 1 so it never reads as the zero meaning no data.
                check(packet.data.copyOfRange(0, packet.length).contentEquals(payload)) { "udp probe echo mismatch" }
                (SystemClock.elapsedRealtime() - start).toInt().coerceAtLeast(1)
            }
        } catch (e: Exception) {
            // A timeout, resolution error, send failure or echo mismatch all return null, which
            // runProbe counts as a lost packet.
            null
        }
    }
}
