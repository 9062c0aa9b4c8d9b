/*
 * Shows a full-screen loading overlay while a game session starts, drawn with Compose inside an
 * Android View that other code drives through showLoading, updateStatus, markGameReady and
 * hideLoading. The first three write snapshot-state fields, and Content passes them to
 * GameViewLoading inside a key on a session counter, so each showLoading begins a fresh
 * composition. GameViewLoading turns the status into a progress plan from loadingProgressPlan,
 * which animates a 36-cell bar, and into a growing timestamped log kept by the upsertMessage
 * helpers. Once the game is marked ready, the bar is driven to full, and when it gets there the
 * overlay hides itself through hideLoading.
 */
package com.limelight.ui.hud

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.limelight.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Its methods only write the snapshot fields below or the View visibility; the log and bar are
 * reset only when loadingSession changes.
 */
class SynosGameLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AbstractComposeView(context, attrs) {
    /**
     * Snapshot state, so a write from any method below schedules a recomposition of Content with
     * the new value.
     */
    private var sessionStatus by mutableStateOf(SynosLoadingStatus.Preparing)
    private var isGameReady by mutableStateOf(false)
    /**
     * Read only as the key in Content; every increment discards the previous session's
     * composition.
     */
    private var loadingSession by mutableStateOf(0)

    /**
     * Resets both fields and starts a new loading session, so no status, ready flag or progress
     * from an earlier session carries over.
     */
    fun showLoading() {
        sessionStatus = SynosLoadingStatus.Preparing
        isGameReady = false
        loadingSession++
        visibility = VISIBLE
        // Moves this view to the end of its parent's child order, so it draws over siblings added
        // after it.
        bringToFront()
    }

    /**
     * Changes the status without touching loadingSession, so the bar and log carry on from where
     * they are; it also shows the overlay again if hideLoading had made it GONE.
     */
    fun updateStatus(status: SynosLoadingStatus) {
        if (visibility != VISIBLE) {
            visibility = VISIBLE
        }
        sessionStatus = status
        bringToFront()
    }

    /**
     * Sets both fields in one step; the ready flag starts the finishing sequence in
     * GameViewLoading, and Running puts the link label on its secure text.
     */
    fun markGameReady() {
        sessionStatus = SynosLoadingStatus.Running
        isGameReady = true
        bringToFront()
    }

    /**
     * Only hides the view; status, flag and session are kept, so a later updateStatus shows the
     * same session again, while showLoading starts over.
     */
    fun hideLoading() {
        visibility = GONE
    }

    @Composable
    override fun Content() {
        // Composes nothing while the view is not visible.
        if (visibility != VISIBLE) return
        // A new key value disposes everything remembered inside, including the Animatable, the log
        // list and the start time, and cancels their effects, which then restart from scratch.
        key(loadingSession) {
            GameViewLoading(
                sessionStatus = sessionStatus,
                isGameReady = isGameReady,
                onTransitionFinished = {
                    hideLoading()
                },
            )
        }
    }
}

/**
 * Draws one session: a black screen with a scrolling timestamped log, a dimmed background image
 * and logo, a 36-cell bar with a percentage, and status and link labels; it calls
 * onTransitionFinished after the game is ready and the bar reaches 100%.
 */
@Composable
fun GameViewLoading(
    sessionStatus: SynosLoadingStatus,
    isGameReady: Boolean,
    onTransitionFinished: () -> Unit
) {
    // Kept for the plain helper functions below, which format log lines with getString outside
    // composition.
    val context = LocalContext.current
    // The number in each name is not the log order: the log shows 1, 2, 3, 6, then 4, 5, 7 and
    // finally 8.
    val progressMessage1 = stringResource(R.string.game_loading_log_verify_profile)
    val progressMessage2 = stringResource(R.string.game_loading_log_init_node)
    val progressMessage3 = stringResource(R.string.game_loading_log_prepare_desktop)
    val progressMessage4 = stringResource(R.string.game_loading_log_load_game)
    val progressMessage5 = stringResource(R.string.game_loading_log_optimize_hardware)
    val progressMessage6 = stringResource(R.string.game_loading_log_secure_channel)
    val progressMessage7 = stringResource(R.string.game_loading_log_find_network)
    val progressMessage8 = stringResource(R.string.game_loading_log_complete)

    // 使用 Animatable 来控制进度，支持平滑动画
    val progress = remember { Animatable(loadingProgressPlan(sessionStatus, isGameReady).milestone) }

    // Each entry pairs the milliseconds since startTime at which it was first added with its
    // formatted line; within a session, entries are only appended or rewritten in place, never
    // removed.
    val messageHistory = remember { mutableStateListOf<Pair<Long, String>>() }
    // Remembered once, so every timestamp counts from when this session first composed, not from the
    // latest status.
    val startTime = remember { mutableStateOf(System.currentTimeMillis()) }

    // 进度与阶段绑定映射
    LaunchedEffect(sessionStatus, isGameReady) {
        // Both steps only move forward, so the bar never goes back: a status whose plan is lower,
        // or the all-zero plan of statuses such as Finalizing or Error, leaves it where it is.
        val progressPlan = loadingProgressPlan(sessionStatus, isGameReady)
        // On the first run the Animatable already equals the milestone it was created with, so
        // only the glide runs. A status change cancels this effect mid-animation, and the next run
        // starts from wherever the bar stopped.
        if (progressPlan.milestone > progress.value) {
            progress.animateTo(progressPlan.milestone, tween(350, easing = LinearEasing))
        }
        // When ready, milestone and glide target are both 1.0, so after the 350 ms step this check
        // is false and nothing more animates.
        if (progressPlan.glideTarget > progress.value && progressPlan.glideDurationMillis > 0) {
            progress.animateTo(
                progressPlan.glideTarget,
                tween(durationMillis = progressPlan.glideDurationMillis, easing = LinearEasing)
            )
        }
    }

    // 消息流逻辑：按会话阶段合成日志消息。
    LaunchedEffect(sessionStatus, isGameReady) {
        // Marks the label at active as executing and every other label as OK; the default makes
        // the last label the executing one, and null marks them all OK.
        fun syncMessages(labels: List<String>, active: Int? = labels.lastIndex) {
            labels.forEachIndexed { index, message ->
                val isActive = active != null && index == active
                upsertMessage(messageHistory, context, startTime, message, isActive)
            }
        }

        // The order of these lists is the display order, because missing labels are appended in
        // list order.
        val preparedMessages = listOf(
            progressMessage1,
            progressMessage2,
            progressMessage3,
            progressMessage6
        )
        val runningMessages = preparedMessages + listOf(
            progressMessage4,
            progressMessage5,
            progressMessage7
        )

        // Each status lists every label up to its step, so a jump such as Preparing straight to
        // Running appends all the missing labels at once, with nearly the same timestamp. Statuses
        // with no branch here, such as Error or Stopped while not ready, leave the log as it is.
        when {
            // Being ready overrides any status and turns every line, including the final one, to
            // OK.
            isGameReady -> syncMessages(runningMessages + progressMessage8, null)
            sessionStatus == SynosLoadingStatus.Preparing ||
                sessionStatus == SynosLoadingStatus.Starting -> syncMessages(listOf(progressMessage1))
            sessionStatus == SynosLoadingStatus.WaitReady -> syncMessages(listOf(progressMessage1, progressMessage2))
            sessionStatus == SynosLoadingStatus.WaitGameWindowReady -> syncMessages(listOf(progressMessage1, progressMessage2, progressMessage3))
            // Example: going from WaitGameWindowReady to Ready keeps 1 and 2 as OK, rewrites 3
            // from executing to OK in place, and appends 6 as executing.
            sessionStatus == SynosLoadingStatus.Ready -> syncMessages(preparedMessages)
            sessionStatus == SynosLoadingStatus.WaitGameProcessReady -> syncMessages(preparedMessages + progressMessage4)
            sessionStatus == SynosLoadingStatus.Running ||
                sessionStatus == SynosLoadingStatus.Finalizing -> syncMessages(runningMessages)
        }
    }

    // 退出逻辑：只有在 isGameReady 之后才执行 onTransitionFinished
    LaunchedEffect(isGameReady) {
        // Polls instead of awaiting the animation, because the animation runs in the other effect;
        // the 200 ms pause leaves the full bar on screen before onTransitionFinished, which in
        // SynosGameLoadingView hides the view.
        if (isGameReady) {
            // 等待进度走满，再短暂停留后结束
            while (isActive && progress.value < 1.0f) {
                delay(50)
            }
            delay(200)
            onTransitionFinished()
        }
    }

    val scrollState = rememberScrollState()

    // Keyed on size, so it fires only when a line is appended, not when one is rewritten in place;
    // the 100 ms delay gives layout time to measure the new row, so maxValue includes it.
    LaunchedEffect(messageHistory.size) {
        delay(100)
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    val infiniteTransition = rememberInfiniteTransition(label = "cursor")
    // The keyframes hold full opacity for the first 500 ms and zero for the rest, so the cursor
    // blinks on and off once a second instead of fading; initial and target values are both 1
    // because the keyframes alone shape the curve.
    val cursorAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 1000
                1f at 0
                1f at 500
                0f at 501
                0f at 1000
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "cursorBlink"
    )

    // isGameReady takes priority; the five connection steps share one label and
    // WaitGameProcessReady has its own. For example, Running while not yet ready shows
    // game_loading_status_running, and Error shows game_loading_status_error.
    val currentStatus = when {
        isGameReady -> stringResource(R.string.game_loading_status_ready)
        sessionStatus == SynosLoadingStatus.Preparing ||
            sessionStatus == SynosLoadingStatus.Starting ||
            sessionStatus == SynosLoadingStatus.WaitReady ||
            sessionStatus == SynosLoadingStatus.WaitGameWindowReady ||
            sessionStatus == SynosLoadingStatus.Ready -> stringResource(R.string.game_loading_status_connecting_cloud_pc)
        sessionStatus == SynosLoadingStatus.WaitGameProcessReady -> stringResource(R.string.game_loading_status_launching_game)
        else -> when (sessionStatus) {
            SynosLoadingStatus.Preparing -> stringResource(R.string.game_loading_status_preparing)
            SynosLoadingStatus.Starting -> stringResource(R.string.game_loading_status_starting)
            SynosLoadingStatus.WaitReady -> stringResource(R.string.game_loading_status_wait_ready)
            SynosLoadingStatus.WaitGameWindowReady -> stringResource(R.string.game_loading_status_wait_window)
            SynosLoadingStatus.Ready -> stringResource(R.string.game_loading_status_ready)
            SynosLoadingStatus.WaitGameProcessReady -> stringResource(R.string.game_loading_status_wait_process)
            SynosLoadingStatus.Running -> stringResource(R.string.game_loading_status_running)
            SynosLoadingStatus.Idle -> stringResource(R.string.game_loading_status_idle)
            SynosLoadingStatus.Stopped -> stringResource(R.string.game_loading_status_stopped)
            SynosLoadingStatus.UploadSave -> stringResource(R.string.game_loading_status_upload_save)
            SynosLoadingStatus.Finalizing -> stringResource(R.string.game_loading_status_finalizing)
            SynosLoadingStatus.Completed -> stringResource(R.string.game_loading_status_completed)
            SynosLoadingStatus.Error -> stringResource(R.string.game_loading_status_error)
        }
    }

    // Depends on the status alone: WaitGameProcessReady, Running, Finalizing and Completed read
    // secure, the rest read connecting; markGameReady also sets Running, so a ready session reads
    // secure.
    val currentLink = when (sessionStatus) {
        SynosLoadingStatus.WaitGameProcessReady,
        SynosLoadingStatus.Running,
        SynosLoadingStatus.Finalizing,
        SynosLoadingStatus.Completed -> stringResource(R.string.game_loading_link_secure)
        else -> stringResource(R.string.game_loading_link_connecting)
    }

    // Children draw in order, later ones on top: black fill, log, background image at half
    // opacity, dimmed logo, then the bar and status rows, which BottomCenter alignment places at
    // the bottom, 50 dp and 20 dp up.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black))

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            // The 80 dp bottom padding keeps the log above the two bottom rows, and clipToBounds
            // stops scrolled lines from drawing outside the column.
            Column(
                modifier = Modifier
                    .padding(start = 60.dp, top = 0.dp, end = 40.dp, bottom = 80.dp)
                    .fillMaxHeight()
                    .clipToBounds()
            ) {
                Text(
                    text = stringResource(R.string.game_loading_header),
                    modifier = Modifier.fillMaxWidth().alpha(0.7f).padding(vertical = 24.dp),
                    color = Color(0xFF444444),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 4.sp,
                    textAlign = TextAlign.Center
                )

                // weight(1f) gives the log all the height left under the header, so the header
                // stays put while only this part scrolls.
                Column(
                    modifier = Modifier.weight(1f).clipToBounds().verticalScroll(scrollState)
                ) {
                    // Each line is the elapsed stamp directly followed by the formatted message;
                    // the newest line is full white with a blinking block cursor, and older ones
                    // are half transparent.
                    messageHistory.forEachIndexed { index, (elapsed, msg) ->
                        val isLatest = index == messageHistory.lastIndex
                        val baseText = formatElapsedTime(elapsed)
                        Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "$baseText$msg",
                                color = if (isLatest) Color.White else Color.White.copy(alpha = 0.5f),
                                fontSize = 15.sp,
                                fontFamily = FontFamily.Monospace,
                                lineHeight = 33.sp
                            )
                            if (isLatest) {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 6.dp)
                                        .width(12.dp)
                                        .height(15.dp)
                                        .alpha(cursorAlpha)
                                        .background(Color(0xFF666666))
                                )
                            }
                        }
                    }
                }
            }
        }

        // Drawn over the log and stretched with FillBounds, which ignores the image's aspect
        // ratio, so the log shows through it at reduced contrast.
        Image(
            painter = painterResource(id = R.drawable.bg_loading),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(0.5f),
            contentScale = ContentScale.FillBounds
        )

        // Center App Logo
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.5f)
                .background(Color(0x80000000)),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.app_icon),
                contentDescription = null,
                modifier = Modifier
                    .width(300.dp)
                    .height(90.dp)
                    .alpha(0.5f),
                contentScale = ContentScale.Fit
            )
        }

        // Progress Bar with brackets
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 40.dp, top = 0.dp, end = 40.dp, bottom = 50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左端 [
            Text(text = "[", color = Color.White, fontSize = 18.sp, fontFamily = FontFamily.Monospace)

            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val totalUnits = 36
                // Example: progress 0.5 gives 18, so cells 0 to 17 are solid, cell 18 shows the
                // placeholder image and cells 19 to 35 are at 10% alpha; at 1.0 the value is 36,
                // which matches no index, so every cell is solid and no placeholder shows.
                val filledUnits = (progress.value * totalUnits).toInt().coerceIn(0, totalUnits)

                repeat(totalUnits) { index ->
                    if (index == filledUnits) {
                        // 当前进度位置：占位单元
                        Image(
                            painter = painterResource(id = R.drawable.ic_progress_prehold),
                            contentDescription = null,
                            modifier = Modifier.weight(1f).height(14.dp),
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.ic_progress_bar_unit),
                            contentDescription = null,
                            modifier = Modifier.weight(1f).height(14.dp),
                            contentScale = ContentScale.FillBounds,
                            alpha = if (index < filledUnits) 1.0f else 0.1f
                        )
                    }
                }
            }

            Text(text = "]", color = Color.White, fontSize = 18.sp, fontFamily = FontFamily.Monospace)

            Spacer(modifier = Modifier.width(12.dp))
            // Passes the fraction times 100 as a Float format argument, so 0.46 becomes 46.0;
            // rounding is left to the format in the string resource.
            Text(
                text = stringResource(R.string.game_loading_progress_complete, progress.value * 100),
                color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace
            )
        }

        // 底部状态 / 链接
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 40.dp, top = 0.dp, end = 40.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.game_loading_status_label, currentStatus),
                color = Color(0xFF666666), fontSize = 14.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp
            )
            Text(
                text = stringResource(R.string.game_loading_link_label, currentLink),
                color = Color(0xFF666666), fontSize = 14.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp
            )
        }
    }
}

/**
 * Gives each status the plan that the progress effect animates by, and being ready overrides the
 * status with a plan at 1.0 for both fractions. The listed statuses, in this order, use rising
 * ranges that do not overlap, so a normal start moves the bar steadily forward. Statuses not
 * listed, including Finalizing, Completed and Error, get an all-zero plan, which never moves the
 * bar.
 */
fun loadingProgressPlan(sessionStatus: SynosLoadingStatus, isGameReady: Boolean): LoadingProgressPlan {
    if (isGameReady) return LoadingProgressPlan(1.0f, 1.0f, 200)
    return when (sessionStatus) {
        SynosLoadingStatus.Preparing -> LoadingProgressPlan(0.03f, 0.12f, 8000)
        SynosLoadingStatus.Starting -> LoadingProgressPlan(0.14f, 0.24f, 10000)
        SynosLoadingStatus.WaitReady -> LoadingProgressPlan(0.26f, 0.36f, 15000)
        SynosLoadingStatus.WaitGameWindowReady -> LoadingProgressPlan(0.38f, 0.45f, 12000)
        SynosLoadingStatus.Ready -> LoadingProgressPlan(0.46f, 0.49f, 15000)
        SynosLoadingStatus.WaitGameProcessReady -> LoadingProgressPlan(0.52f, 0.96f, 60000)
        SynosLoadingStatus.Running -> LoadingProgressPlan(0.97f, 0.99f, 4000)
        else -> LoadingProgressPlan(0f, 0f, 0)
    }
}

/**
 * Stamps the message with the milliseconds since the session's startTime; it is called only for
 * labels not yet in history.
 */
private fun addMessage(history: SnapshotStateList<Pair<Long, String>>, startTime: MutableState<Long>, message: String) {
    val elapsed = System.currentTimeMillis() - startTime.value
    history.add(elapsed to message)
}

/**
 * Wraps the label in the executing or OK format string; findMessageIndex needs the label to follow
 * "> " in both.
 */
private fun formatMessage(context: Context, message: String, isActive: Boolean): String =
    if (isActive) context.getString(R.string.game_loading_log_executing, message) else context.getString(R.string.game_loading_log_ok, message)

/**
 * Compares the text after the first "> " of each stored line (the whole line if it has none) with
 * the bare label, so a line is found again whichever wrapper it has, and -1 means absent; two
 * identical labels both resolve to the first line.
 */
private fun findMessageIndex(history: SnapshotStateList<Pair<Long, String>>, baseMessage: String): Int =
    history.indexOfFirst { it.second.substringAfter("> ", it.second) == baseMessage }

/**
 * Rewrites an existing line in place, keeping its original timestamp and position, or appends a
 * new one; lines whose text is unchanged are not rewritten.
 */
private fun upsertMessage(
    history: SnapshotStateList<Pair<Long, String>>,
    context: Context,
    startTime: MutableState<Long>,
    baseMessage: String,
    isActive: Boolean,
) {
    val formattedMessage = formatMessage(context, baseMessage, isActive)
    val index = findMessageIndex(history, baseMessage)
    if (index >= 0) {
        if (history[index].second != formattedMessage) {
            history[index] = history[index].copy(second = formattedMessage)
        }
    } else {
        addMessage(history, startTime, formattedMessage)
    }
}

/**
 * Example: 3,725,000 ms gives [01:02:05]; hours are not wrapped, so 25 hours shows as 25.
 */
private fun formatElapsedTime(ms: Long): String {
    val seconds = (ms / 1000) % 60
    val minutes = (ms / (1000 * 60)) % 60
    val hours = (ms / (1000 * 60 * 60))
    return String.format(Locale.ROOT, "[%02d:%02d:%02d]", hours, minutes, seconds)
}
