/*
 * Renders the in-game control settings tab: a soft-keyboard button, a sideways-scrolling row of
 * control-scheme cards, three sliders, an optional debug network picker and two switches, all
 * inside a vertical scroll area with an animated scroll hint. Nothing is stored here. Settings
 * edits leave as a copy of InputState.settings through onUpdateSettings, and scheme taps go to a
 * callback for each card kind. The card list comes from the InputState extension builders further
 * down, which pick the official, managed-default and custom profiles, decide which cards look
 * selected, and place custom profiles just before the create card. Slider values live in local
 * drafts while dragging and are committed only when a drag ends.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.domain.debug.DebugNetworkProfile
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputProfileType
import com.android.xcompute.synos.core.model.input.MouseMode
import com.android.xcompute.synos.feature.play.overlay.dialog.components.MenuOptionCard
import com.android.xcompute.synos.feature.play.overlay.dialog.components.SliderRow
import com.android.xcompute.synos.feature.play.overlay.dialog.components.SwitchRow
import com.android.xcompute.synos.feature.play.overlay.dialog.components.SettingsSection
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens.Brushes
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens.Colors
import com.android.xcompute.synos.feature.play.viewmodel.state.InputProfileUiModel
import com.android.xcompute.synos.feature.play.viewmodel.state.InputState
import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings
import com.android.xcompute.synos.feature.play.viewmodel.state.hasBuiltInKeyboardMousePresetSelection
import com.android.xcompute.synos.feature.play.viewmodel.state.shouldShowOfficialKeyboardMouseProfile
import com.limelight.R
import kotlinx.coroutines.launch

/**
 * Holds only scroll positions, dialog visibility and slider drafts. Switches, cards and the debug
 * picker read straight from the parameters, so they change only when the caller passes new state
 * after a callback fires.
 */
@Composable
fun ControlTabContent(
    inputState: InputState,
    isKeyboardShow: Boolean,
    onUpdateSettings: (InputUiSettings) -> Unit,
    onEnterEditor: () -> Unit,
    onResetLayout: () -> Unit,
    onOpenKeyboard: () -> Unit,
    onSelectOfficialGamepad: () -> Unit,
    onSelectOfficialKeyboardMouse: () -> Unit,
    onSelectManagedDefault: (String) -> Unit,
    onCreateCustom: () -> Unit,
    onEditCustom: (String) -> Unit,
    isLocalBuild: Boolean = false,
    debugNetworkProfile: DebugNetworkProfile = DebugNetworkProfile.AUTO,
    onSelectDebugNetworkProfile: (DebugNetworkProfile) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Gap between stacked sections, scaled by the same 0.72 factor that each SettingsSection
    // receives as scale. It is reused as the top padding of the debug and switch blocks, so every
    // block is spaced alike.
    val sectionSpacing = refBaselineDp(50.625f) * 0.72f
    val settings = inputState.settings
    // The card list is rebuilt only when one of these three keys changes. Other InputState fields
    // that the builders read do not trigger a rebuild by themselves.
    val controlSchemeItems = remember(
        inputState.profiles,
        inputState.selectedBuiltInPresetId,
        inputState.officialKeyboardMouseAvailable
    ) { inputState.buildControlSchemeItems() }
    // Three separate scroll states: the vertical scroll of the whole content and the two
    // horizontal card rows, so each row keeps its own position.
    val contentScrollState = rememberScrollState()
    val schemeListState = rememberScrollState()
    val debugNetworkListState = rememberScrollState()
    // Scope tied to this composition, used by the hint click because animateScrollTo suspends. Any
    // running scroll is cancelled when the tab leaves composition.
    val scope = rememberCoroutineScope()
    // True only while the content overflows and the user is not yet at the bottom. For example,
    // maxValue 300 with value 120 gives true, while value 300 or maxValue 0 gives false. It is
    // read during composition, so the hint appears and disappears as the position changes.
    val canScrollHint = contentScrollState.maxValue > 0 && contentScrollState.value < contentScrollState.maxValue
    // Visibility flag for the reset-layout confirm dialog composed at the end of this function.
    var showResetConfirmDialog = remember { mutableStateOf(false) }

    // ====== 滑块状态 ======
    var btnOpacity = remember { mutableFloatStateOf(settings.btnOpacity) }
    // Seeded once from settings like btnOpacity. Because remember has no key, later outside
    // changes reach this draft only through the LaunchedEffect below.
    var mouseSensitivity = remember { mutableFloatStateOf(settings.mouseSensitivity) }
    var rightJoystickSensitivity = remember { mutableFloatStateOf(settings.rightJoystickSensitivity) }

    // Keeps the mouse mode pinned to Relative: whenever settings arrive with any other mode, a
    // copy with Relative is sent back. Keyed on mouseMode, so it runs on entry and again only when
    // that field changes, not on every recomposition.
    LaunchedEffect(settings.mouseMode) {
        if (settings.mouseMode != MouseMode.Relative) {
            onUpdateSettings(settings.copy(mouseMode = MouseMode.Relative))
        }
    }

    // Resyncs the draft when settings change from elsewhere, because the unkeyed remember would
    // otherwise keep the first value. After this tab's own commit it simply writes back the value
    // the draft already holds.
    LaunchedEffect(settings.btnOpacity) {
        btnOpacity.floatValue = settings.btnOpacity
    }
    LaunchedEffect(settings.mouseSensitivity) {
        mouseSensitivity.floatValue = settings.mouseSensitivity
    }
    LaunchedEffect(settings.rightJoystickSensitivity) {
        rightJoystickSensitivity.floatValue = settings.rightJoystickSensitivity
    }

    // The keyboard button stays fixed at the top, and the weighted Box below takes the remaining
    // height.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SettingsSection(
            title = "",
            scale = 0.72f,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            // The whole row is the tap target. clip comes before background and clickable, so both
            // the fill and the press ripple follow the 8 dp corners, and the trailing padding
            // keeps the touch area covering the inner spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Brushes.primary)
                    .clickable { onOpenKeyboard() }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_input_keybord),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = stringResource(R.string.game_open_soft_keyboard),
                    color = Colors.textPrimary,
                    fontSize = refBaselineSp(16f),
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        // weight(1f) gives this box all the height left under the keyboard button. That bounds the
        // vertical scroll and lets the hint image float over the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(contentScrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Start, top and end padding only, with no bottom padding; the spacing after this
                // block comes from the next block's top padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = refBaselineDp(42.1875f),
                            top = refBaselineDp(42.1875f),
                            end = refBaselineDp(42.1875f),
                        ),
                    verticalArrangement = Arrangement.spacedBy(sectionSpacing),
                    horizontalAlignment = Alignment.Start
                ) {
                    SettingsSection(title = "", scale = 0.72f) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(refBaselineDp(16.875f)),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(end = refBaselineDp(16.875f)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = stringResource(R.string.game_ctrl_scheme),
                                    color = Colors.textSectionTitle,
                                    fontSize = refBaselineSp(29.53125f)
                                )
                            }
                            // Scrolls sideways when the cards are wider than the screen. The end
                            // padding is applied inside the scroll, so the last card can be
                            // scrolled clear of the edge.
                            Row(
                                modifier = Modifier
                                    .horizontalScroll(schemeListState)
                                    .padding(end = refBaselineDp(16.875f)),
                                horizontalArrangement = Arrangement.spacedBy(refBaselineDp(25.3125f)),
                                verticalAlignment = Alignment.Top
                            ) {
                                // One card per built item, in builder order: official gamepad,
                                // official keyboard/mouse, managed defaults, custom profiles, then
                                // the create card. Cards whose profile is absent are simply not in
                                // the list.
                                controlSchemeItems.forEach { item ->
                                    MenuOptionCard(
                                        label = when (item.kind) {
                                            ControlSchemeMenuItemKind.OfficialGamepad -> stringResource(
                                                R.string.game_ctrl_scheme_official_gamepad
                                            )

                                            ControlSchemeMenuItemKind.OfficialKeyboardMouse -> stringResource(
                                                R.string.game_ctrl_scheme_official_keyboard_mouse
                                            )

                                            ControlSchemeMenuItemKind.ManagedDefault -> item.displayName

                                            ControlSchemeMenuItemKind.CreateCustom -> stringResource(
                                                R.string.game_ctrl_scheme_custom
                                            )

                                            ControlSchemeMenuItemKind.CustomProfile -> item.displayName
                                        },
                                        iconPainter = painterResource(
                                            when (item.kind) {
                                                ControlSchemeMenuItemKind.OfficialGamepad,
                                                ControlSchemeMenuItemKind.CustomProfile -> iconResId(item.controlFamily)

                                                ControlSchemeMenuItemKind.OfficialKeyboardMouse,
                                                ControlSchemeMenuItemKind.ManagedDefault -> iconResId(item.controlFamily)

                                                ControlSchemeMenuItemKind.CreateCustom -> R.drawable.ic_add
                                            }
                                        ),
                                        iconColorFilter = when (item.kind) {
                                            ControlSchemeMenuItemKind.CreateCustom -> ColorFilter.tint(Colors.textPrimary)
                                            else -> null
                                        },
                                        iconModifier = Modifier.size(
                                            refBaselineDp(139.21875f),
                                            refBaselineDp(105.46875f)
                                        ),
                                        isSelected = item.isSelected,
                                        onClick = when (item.kind) {
                                            ControlSchemeMenuItemKind.OfficialGamepad -> onSelectOfficialGamepad
                                            ControlSchemeMenuItemKind.OfficialKeyboardMouse -> onSelectOfficialKeyboardMouse
                                            ControlSchemeMenuItemKind.ManagedDefault -> {
                                                ManagedDefaultSelectAction(item, onSelectManagedDefault)
                                            }

                                            ControlSchemeMenuItemKind.CreateCustom -> onCreateCustom
                                            ControlSchemeMenuItemKind.CustomProfile -> {
                                                CustomEditAction(item, onEditCustom)
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }

                    SettingsSection(
                        title = "",
                        modifier = Modifier.padding(end = refBaselineDp(52.734375f)),
                        scale = 0.72f
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(refBaselineDp(33.75f)),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The draft changes on every drag step, and settings go out once, in
                            // onValueChangeFinished, as a copy of the settings captured at the
                            // latest composition. The dpad icon's alpha follows the draft, so 40
                            // gives 0.4 and the preview fades live while dragging.
                            SliderRow(
                                label = stringResource(R.string.game_key_opacity),
                                value = btnOpacity.floatValue,
                                range = 0f..100f,
                                onValueChange = { btnOpacity.floatValue = it },
                                onValueChangeFinished = {
                                    onUpdateSettings(
                                        settings.copy(
                                            btnOpacity = btnOpacity.floatValue
                                        )
                                    )
                                },
                                endIconPainter = painterResource(id = R.drawable.ic_setting_dpad),
                                endIconAlpha = btnOpacity.floatValue / 100f,
                                enablePressHaptic = settings.isVibrationEnabled
                            )
                            // Same draft-then-commit pattern on a 0 to 100 range, without an end
                            // icon. The press haptic follows the vibration switch below.
                            SliderRow(
                                label = stringResource(R.string.game_mouse_swipe_sensitivity),
                                value = mouseSensitivity.floatValue,
                                range = 0f..100f,
                                onValueChange = { mouseSensitivity.floatValue = it },
                                onValueChangeFinished = {
                                    onUpdateSettings(
                                        settings.copy(
                                            mouseSensitivity = mouseSensitivity.floatValue
                                        )
                                    )
                                },
                                enablePressHaptic = settings.isVibrationEnabled
                            )
                            // Third slider with the same pattern. Its commit copies only
                            // rightJoystickSensitivity, so the other slider fields keep their
                            // committed values.
                            SliderRow(
                                label = stringResource(R.string.game_right_joystick_sensitivity),
                                value = rightJoystickSensitivity.floatValue,
                                range = 0f..100f,
                                onValueChange = { rightJoystickSensitivity.floatValue = it },
                                onValueChangeFinished = {
                                    onUpdateSettings(
                                        settings.copy(
                                            rightJoystickSensitivity = rightJoystickSensitivity.floatValue
                                        )
                                    )
                                },
                                enablePressHaptic = settings.isVibrationEnabled
                            )
                        }
                    }
                }

                // The debug network picker is composed only when isLocalBuild is true. Otherwise
                // the switch block follows the slider section directly.
                if (isLocalBuild) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = refBaselineDp(42.1875f),
                                top = sectionSpacing,
                                end = refBaselineDp(42.1875f),
                            ),
                        verticalArrangement = Arrangement.spacedBy(refBaselineDp(16.875f)),
                        horizontalAlignment = Alignment.Start
                    ) {
                        SettingsSection(
                            title = stringResource(R.string.debug_fake_network_title),
                            scale = 0.72f
                        ) {
                            Text(
                                text = stringResource(R.string.debug_fake_network_hint),
                                color = Color(0xFF9A9A9A),
                                fontSize = refBaselineSp(20f),
                                modifier = Modifier.padding(
                                    bottom = refBaselineDp(16.875f)
                                )
                            )
                            Row(
                                modifier = Modifier
                                    .horizontalScroll(debugNetworkListState)
                                    .padding(end = refBaselineDp(16.875f)),
                                horizontalArrangement = Arrangement.spacedBy(refBaselineDp(25.3125f)),
                                verticalAlignment = Alignment.Top
                            ) {
                                // One card per DebugNetworkProfile entry, in declaration order.
                                // Only the entry equal to debugNetworkProfile shows as selected,
                                // and a tap just reports that entry, so the highlight moves only
                                // when the caller passes a new value.
                                DebugNetworkProfile.entries.forEach { profile ->
                                    MenuOptionCard(
                                        label = stringResource(labelResId(profile)),
                                        iconPainter = painterResource(iconResId(profile)),
                                        isSelected = profile == debugNetworkProfile,
                                        onClick = { onSelectDebugNetworkProfile(profile) }
                                    )
                                }
                            }
                        }
                    }
                }

                // This block has no horizontal padding, so the divider lines span edge to edge;
                // the switch row inside adds its own side padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = sectionSpacing,
                            bottom = refBaselineDp(50.625f)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(refBaselineDp(1.0546875f))
                            .background(Colors.backgroundActionBarDivider)
                    )

                    // ========== 开关行 ==========
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = refBaselineDp(42.1875f)
                            )
                            .height(refBaselineDp(151.875f)),
                        horizontalArrangement = Arrangement.spacedBy(refBaselineDp(42.1875f)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each toggle sends a settings copy right away with no local draft, and
                        // checked reads settings directly. Each switch takes weight 1f, so the two
                        // split the row width equally on either side of the divider.
                        SwitchRow(
                            label = stringResource(R.string.game_hide_keys),
                            checked = settings.isHideGameBtn,
                            onCheckedChange = { onUpdateSettings(settings.copy(isHideGameBtn = it)) },
                            modifier = Modifier.weight(1f)
                        )

                        // Vertical divider as tall as the switch row, separating the two switches.
                        Box(
                            modifier = Modifier
                                .height(refBaselineDp(151.875f))
                                .width(refBaselineDp(2.109375f))
                                .background(Colors.backgroundActionBarDivider)
                        )

                        SwitchRow(
                            label = stringResource(R.string.game_key_vibe),
                            checked = settings.isVibrationEnabled,
                            onCheckedChange = { onUpdateSettings(settings.copy(isVibrationEnabled = it)) },
                            modifier = Modifier.weight(1f)
                        )

                    }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(refBaselineDp(1.0546875f))
                            .background(Colors.backgroundActionBarDivider)
                    )
                }
            }

            // The hint is composed only while canScrollHint holds. Its infinite transition is
            // created and dropped with it and restarts whenever the hint reappears.
            if (canScrollHint) {
                val hintTransition = rememberInfiniteTransition(label = "control_scroll_hint")
                // The offset moves from 6 to -6 over 900 ms and then reverses. One full bob
                // therefore takes 1800 ms and travels 12 dp.
                val hintOffsetDp by hintTransition.animateFloat(
                    initialValue = 6f,
                    targetValue = -6f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 900),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "control_scroll_hint_offset"
                )
                // The offset comes after the padding, so the bob is measured from a fixed spot 16
                // dp above the bottom. Once the scroll to bottom finishes, value equals maxValue,
                // canScrollHint turns false and the hint disappears.
                Image(
                    painter = painterResource(R.drawable.ic_setting_scroll),
                    contentDescription = null,
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 16.dp)
                        .offset(y = hintOffsetDp.dp)
                        .clickable {
                            // animateScrollTo suspends, so the click launches it in the
                            // composition scope instead of calling it inline.
                            scope.launch {
                                contentScrollState.animateScrollTo(contentScrollState.maxValue)
                            }
                        }
                )
            }
        }
    }

    val resetConfirmTitle = stringResource(R.string.game_layout_reset_confirm_title)
    val resetConfirmMessage = stringResource(R.string.game_layout_reset_confirm_message)
    val resetText = stringResource(R.string.reset)
    val cancelText = stringResource(R.string.cancel)

    // The dialog is composed on every pass but shown only while the flag is true. Confirming calls
    // onResetLayout before clearing the flag, while cancel, back press and outside taps only clear
    // it.
    CommonDialog(
        show = showResetConfirmDialog.value,
        title = resetConfirmTitle,
        message = resetConfirmMessage,
        content = null,
        confirmText = resetText,
        dismissText = cancelText,
        showDismissButton = true,
        dismissOnBackPress = true,
        dismissOnClickOutside = true,
        onConfirm = {
            onResetLayout()
            showResetConfirmDialog.value = false
        },
        onDismiss = { showResetConfirmDialog.value = false }
    )
}

/**
 * Puts the custom profile cards directly before the create card and leaves every other item in
 * place. For example, primary [Gamepad, KeyboardMouse, DefaultA, Create] with customs [C1, C2]
 * gives [Gamepad, KeyboardMouse, DefaultA, C1, C2, Create]. The primary builder adds exactly one
 * create card, so each custom appears once. With no customs the list is unchanged.
 */
fun InputState.buildControlSchemeItems(): List<ControlSchemeMenuItem> {
    val customItems = buildCustomProfileMenuItems()
    return buildPrimaryControlSchemeItems().flatMap { item ->
        when (item.kind) {
            ControlSchemeMenuItemKind.CreateCustom -> customItems + item
            else -> listOf(item)
        }
    }
}

/**
 * Builds the fixed cards and their selection. The gamepad card is selected only when its profile
 * is selected and no built-in keyboard/mouse preset is selected. The keyboard/mouse card is
 * selected when either holds. Managed defaults keep their own flag, and the create card lights up
 * whenever any custom profile is selected.
 */
fun InputState.buildPrimaryControlSchemeItems(): List<ControlSchemeMenuItem> {
    // Only the first Official profile of each family is used; further ones are ignored, and if
    // none exists no card is added.
    val officialGamepad = profiles.firstOrNull {
        it.type == InputProfileType.Official && it.controlFamily == InputControlFamily.Gamepad
    }
    val officialKeyboardMouse = profiles.firstOrNull {
        it.type == InputProfileType.Official && it.controlFamily == InputControlFamily.KeyboardMouse
    }
    val managedDefaults = profiles.filter { it.type == InputProfileType.ManagedDefault }
    val hasCustomSelected = profiles.any {
        it.type == InputProfileType.Custom && it.isSelected
    }
    val items = mutableListOf<ControlSchemeMenuItem>()

    // Example: the official gamepad profile is flagged selected, but a built-in keyboard/mouse
    // preset is also selected. The gamepad card then shows unselected while the keyboard/mouse
    // card shows selected, so only one of the two is highlighted.
    officialGamepad?.let { profile ->
        val selected = profile.isSelected && !hasBuiltInKeyboardMousePresetSelection()
        items += profile.toControlSchemeMenuItem(
            kind = ControlSchemeMenuItemKind.OfficialGamepad,
            selected = selected
        )
    }
    // The keyboard/mouse card needs both a matching profile and
    // shouldShowOfficialKeyboardMouseProfile() returning true; if either is missing, no card is
    // added.
    officialKeyboardMouse
        ?.takeIf { shouldShowOfficialKeyboardMouseProfile() }
        ?.let { profile ->
            // 已选内置键鼠预设时，官方键鼠卡片同样显示为选中
            val selected = profile.isSelected || hasBuiltInKeyboardMousePresetSelection()
            items += profile.toControlSchemeMenuItem(
                kind = ControlSchemeMenuItemKind.OfficialKeyboardMouse,
                selected = selected
            )
        }
    // Managed defaults are added in profiles order, and each keeps its own isSelected through the
    // mapper's default argument.
    managedDefaults.forEach { profile ->
        items += profile.toControlSchemeMenuItem(
            kind = ControlSchemeMenuItemKind.ManagedDefault
        )
    }
    // The create card has no profile id or name and takes the current control family. It is always
    // added last, so the splice above finds it, and it shares its selected state with whichever
    // custom profile is selected.
    items += ControlSchemeMenuItem(
        kind = ControlSchemeMenuItemKind.CreateCustom,
        isSelected = hasCustomSelected,
        controlFamily = currentControlFamily
    )
    return items
}

/**
 * Custom profiles in profiles order, each selected by its own flag. If none exist the result is
 * empty, and the create card still appears.
 */
fun InputState.buildCustomProfileMenuItems(): List<ControlSchemeMenuItem> {
    return profiles
        .filter { it.type == InputProfileType.Custom }
        .map { profile ->
            profile.toControlSchemeMenuItem(
                kind = ControlSchemeMenuItemKind.CustomProfile,
                selected = profile.isSelected
            )
        }
}

/**
 * Copies id, displayName and controlFamily unchanged. selected defaults to the profile's own flag,
 * but callers may pass a different value.
 */
private fun InputProfileUiModel.toControlSchemeMenuItem(
    kind: ControlSchemeMenuItemKind,
    selected: Boolean = isSelected
): ControlSchemeMenuItem {
    return ControlSchemeMenuItem(
        kind = kind,
        profileId = id,
        displayName = displayName,
        isSelected = selected,
        controlFamily = controlFamily
    )
}

/**
 * Keyboard/mouse gets its own icon, while gamepad and a null family share the gamepad icon, so a
 * card never lacks an icon.
 */
private fun iconResId(family: InputControlFamily?): Int = when (family) {
    InputControlFamily.KeyboardMouse -> R.drawable.ic_setting_keyboard
    InputControlFamily.Gamepad, null -> R.drawable.ic_setting_gamepad
}

/**
 * Maps each debug profile to its label. WEAK uses the fair signal string, and AUTO uses the
 * generic auto label.
 */
private fun labelResId(profile: DebugNetworkProfile): Int = when (profile) {
    DebugNetworkProfile.AUTO -> R.string.auto
    DebugNetworkProfile.EXCELLENT -> R.string.network_signal_excellent
    DebugNetworkProfile.GOOD -> R.string.network_signal_good
    DebugNetworkProfile.WEAK -> R.string.network_signal_fair
    DebugNetworkProfile.BAD -> R.string.network_signal_bad
}

/**
 * Icons pair with the labels above, one per entry, with AUTO shown as the no-signal icon.
 */
private fun iconResId(profile: DebugNetworkProfile): Int = when (profile) {
    DebugNetworkProfile.AUTO -> R.drawable.ic_network_none
    DebugNetworkProfile.EXCELLENT -> R.drawable.ic_network_excellent
    DebugNetworkProfile.GOOD -> R.drawable.ic_network_good
    DebugNetworkProfile.WEAK -> R.drawable.ic_network_fair
    DebugNetworkProfile.BAD -> R.drawable.ic_network_bad
}
