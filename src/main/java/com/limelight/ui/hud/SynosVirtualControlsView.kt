/*
 * Hosts a Compose layer of virtual gamepad or keyboard-and-mouse keys over the stream. It lets the
 * user edit that layer and stores layouts as JSON in one SharedPreferences file. The active
 * profile decides where keys come from. Official profiles are rebuilt from the screen size and
 * never written. Custom profiles load from and save to keys_profile_<id>. Managed profiles come
 * from a per-game payload that applyGameInputDefaults parses, and they are drawn on that payload's
 * canvas at half scale. Key input, editor visibility and touches that land off the keys leave
 * through InputListener. Call configureGameDefaults before selecting a managed profile, and note
 * that no keys appear until a nonzero size has been measured.
 */
package com.limelight.ui.hud

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.android.xcompute.synos.core.designsystem.common.LocalVideoBounds
import com.android.xcompute.synos.core.designsystem.common.VideoBounds
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.KeyStyle
import com.android.xcompute.synos.core.model.input.KeyTransform
import com.android.xcompute.synos.core.model.input.KeyTriggerMode
import com.android.xcompute.synos.core.model.input.KeyVisuals
import com.android.xcompute.synos.core.model.input.KeyboardBindingSpec
import com.android.xcompute.synos.core.model.input.ManagedInputProfile
import com.android.xcompute.synos.core.model.input.NativeIcon
import com.android.xcompute.synos.core.model.input.ShapeType
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyBindingDisplay
import com.android.xcompute.synos.core.model.input.VirtualKeyLayoutCalculator
import com.android.xcompute.synos.core.model.input.VirtualKeyPlacement
import com.android.xcompute.synos.core.model.input.VirtualKeyType
import com.android.xcompute.synos.core.model.input.VirtualKeyViewport
import com.android.xcompute.synos.feature.play.editor.logic.EditorLogic
import com.android.xcompute.synos.feature.play.editor.model.DraggingState
import com.android.xcompute.synos.feature.play.editor.model.DropResult
import com.android.xcompute.synos.feature.play.editor.model.EditorMode
import com.android.xcompute.synos.feature.play.editor.model.EditorToolBarState
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState
import com.android.xcompute.synos.feature.play.editor.ui.GameEditorLayer
import com.android.xcompute.synos.feature.play.editor.ui.dialog.KeyConfigDialog
import com.android.xcompute.synos.feature.play.input.ui.GameInputLayer
import com.android.xcompute.synos.feature.play.screen.hasConnectedPhysicalGamepad
import com.android.xcompute.synos.feature.play.viewmodel.state.EditorState
import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent
import com.limelight.preferences.PreferenceConfiguration
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Compose state fields (virtualKeys, editorState, inputSettings and the rest) are read during
 * composition, so assigning them redraws the layers. Plain fields record which profile is loaded,
 * where its keys are saved, and the hit-test cache used for touch forwarding.
 */
class SynosVirtualControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbstractComposeView(context, attrs) {

    /**
     * Receives everything the view sends out: key input from GameInputLayer, editor show and hide
     * from enterEditor and exitEditor, and forwarded touches.
     */
    interface InputListener {
        fun onSynosInputEvent(event: GameInputEvent)
        fun onSynosEditorVisibleChanged(visible: Boolean)

        /**
         * The event passed here is recycled as soon as this returns, so an implementation that
         * keeps it must copy it first, for example with MotionEvent.obtain(event).
         */
        fun onSynosPassthroughTouchEvent(event: MotionEvent)

    }

    /**
     * The companion's custom-profile functions open this same file by name. It holds per-profile
     * key lists, the custom profile list and one defaults payload per game.
     */
    private val prefs = context.getSharedPreferences("synos_virtual_controls", Context.MODE_PRIVATE)
    private val initialControlFamily = InputControlFamily.Gamepad

    private var listener: InputListener? = null
    /**
     * True when the current keys came from storage or from resetLayout. While it is true,
     * initializeDefaultKeysIfNeeded leaves even an empty list empty.
     */
    private var hasSavedLayout = false
    /**
     * saveKeys writes to this prefs key. Only selectControlProfile changes it, and only after the
     * outgoing keys have been saved under the old value.
     */
    private var currentProfilePrefsKey: String = prefsKeyForOfficial(initialControlFamily)
    private var currentProfileIsOfficial = true
    /**
     * True only for a non-official profile whose id exists in gameDefaults. It turns on the
     * payload canvas, the 0.5 display scale, the area offsets and overlap avoidance, and it turns
     * saving off.
     */
    private var currentProfileIsManagedDefault = false
    private var currentManagedProfileId: String? = null
    /**
     * Stays zero until onSizeChanged or an UpdateScreenInfo intent reports a size, and a zero size
     * holds back default key generation.
     */
    private var latestScreenSize = IntSize.Zero
    /**
     * Starts at the display density and is replaced by the composition density on every size
     * update.
     */
    private var latestDensity = resources.displayMetrics.density

    private var currentControlFamily by mutableStateOf(initialControlFamily)
    private var inputSettings by mutableStateOf(InputUiSettings())
    /**
     * Every edit made in this class assigns a new list (filter, map, plus). cachedHitTestLayout
     * relies on that when it compares lists by reference.
     */
    private var virtualKeys by mutableStateOf<List<VirtualKey>>(emptyList())
    private var editorState by mutableStateOf(EditorState())
    /**
     * KeyConfigDialog shows only while both this and keyConfigDraft are set. The draft gathers
     * edits and replaces the key with the same id only when the dialog saves.
     */
    private var selectedConfigKey by mutableStateOf<VirtualKey?>(null)
    private var keyConfigDraft by mutableStateOf<VirtualKey?>(null)
    private var allowAddingKeysInEditor by mutableStateOf(false)
    /**
     * These two counters are passed straight into GameInputLayer. Because they are Compose state,
     * bumping them in releaseAllInputs recomposes that layer.
     */
    private var releaseAllVersion by mutableLongStateOf(0L)
    private var toggleHoldResetVersion by mutableLongStateOf(0L)
    /** The HUD's keyboard action opens the system keyboard, whose text goes to the stream. */
    var systemKeyboardVisible by mutableStateOf(false)
    /** Where the video is drawn, in this view's px; null means the video fills the view. */
    var videoBounds by mutableStateOf<VideoBounds?>(null)
    // Pointer id -> down time of pointers forwarded to the stream below
    private val passthroughPointers = mutableMapOf<Int, Long>()
    /**
     * -1 means no game has been configured. applyGameInputDefaults accepts a payload only when its
     * id equals this value.
     */
    private var defaultsGameId = -1L
    /**
     * Maps each managed profile id (managed_<layout id>) to its keys, taken from the last payload
     * that parsed.
     */
    private var gameDefaults: Map<String, List<VirtualKey>> = emptyMap()
    private var gameDefaultProfiles: List<ManagedInputProfile> = emptyList()
    /**
     * Held as Compose state, so a new coordinate config from applyGameInputDefaults or
     * configureGameDefaults is seen by Content, which reads it through the current* getters.
     */
    private var managedCoordinateConfig by mutableStateOf(CoordinateConfig())
    private var gameDefaultProfileId: String? = null
    /**
     * These fields store the inputs of the last resolved hit-test layout. cachedHitTestLayout
     * recomputes the placements only when one of them differs from the current value.
     */
    private var hitTestLayoutKeys: List<VirtualKey>? = null
    private var hitTestLayoutViewport: VirtualKeyViewport? = null
    private var hitTestLayoutDensity = 0f
    private var hitTestLayoutScale = 0f
    private var hitTestLayoutAvoidOverlaps = false
    private var hitTestLayoutPlacements: Map<String, VirtualKeyPlacement> = emptyMap()

    /**
     * Stacks three layers in one box: the live input layer, the editor layer while editing, and
     * the key dialog while a key is selected. Every callback writes back into this view's state.
     */
    @Composable
    override fun Content() {
        // The density is captured here so that onSizeChanged can pass both size and density to
        // updateScreenInfo.
        val screenDensity = LocalDensity.current.density
        Box(
            Modifier
                .fillMaxSize()
                .onSizeChanged { updateScreenInfo(it, screenDensity) }
        ) {
            // onDeleteKey and onSaveKey change only the in-memory list. They reach prefs through a
            // later saveKeys call, for example exitEditor(save = true).
            // The video fills this view unless the host gives its own bounds; mouse positions map
            // onto that rect.
            val bounds = videoBounds ?: latestScreenSize.let {
                // Without host bounds the rect is built only from the last measured width and
                // height, so before the first measurement every value is zero.
                VideoBounds(0f, 0f, it.width.toFloat(), it.height.toFloat(), it.width.toFloat(), it.height.toFloat())
            }
            CompositionLocalProvider(LocalVideoBounds provides bounds) {
            // The canvas size, scale, invalid area and centre offset passed here come from the
            // same getters that isPointOnVirtualKey uses, so hit-testing for forwarding matches
            // these arguments.
            GameInputLayer(
                virtualKeys = virtualKeys,
                isEditable = editorState.isActive,
                controlFamily = currentControlFamily,
                hasPhysicalGamepadConnected = hasConnectedPhysicalGamepad(),
                inputSettings = inputSettings,
                isSystemKeyboardVisible = systemKeyboardVisible,
                toggleHoldResetVersion = toggleHoldResetVersion,
                releaseAllVersion = releaseAllVersion,
                suppressVirtualMouseLayer = systemKeyboardVisible,
                onSelectKey = { key ->
                    if (editorState.isActive) {
                        // Selection only opens the dialog while editing. The draft starts equal to
                        // the selected key, so resetting the draft restores the original.
                        selectedConfigKey = key
                        keyConfigDraft = key
                        editorState = editorState.copy(selectedKeyId = key.id)
                    }
                },
                onRemoveKey = { key -> virtualKeys = virtualKeys.filter { it.id != key.id } },
                onUpdateKey = { updated ->
                    virtualKeys = virtualKeys.map { existing -> if (existing.id == updated.id) updated else existing }
                },
                onSystemKeyboardVisibilityChange = { systemKeyboardVisible = it },
                onInputEvent = { event -> listener?.onSynosInputEvent(event) },
                onMouseModeChangeRequest = { mode -> inputSettings = inputSettings.copy(mouseMode = mode) },
                onDropToRoulette = { key ->
                    // A key on screen dropped on the roulette being built becomes one of its items.
                    if (editorState.toolbarState == EditorToolBarState.RouletteKey) {
                        // The on-screen key is removed and re-added as a blueprint built from its
                        // name, mapping, visuals, trigger mode and binding display. Its position,
                        // scale and id are not carried into the roulette item.
                        virtualKeys = virtualKeys.filter { it.id != key.id }
                        handleEditorIntent(
                            PlayIntent.Editor.Builder.Roulette.Add(
                                KeyBlueprint(key.name, key.mapping, key.visuals, key.triggerMode, key.bindingDisplay),
                            ),
                        )
                    }
                },
                activeRouletteCenter = editorState.rouletteCenter,
                displayScale = currentDisplayScale,
                layoutWidthPx = currentLayoutCanvasWidth,
                layoutHeightPx = currentLayoutCanvasHeight,
                invalidAreaWidthPercent = currentInvalidAreaWidthPercent,
                centerXOffsetPercent = currentCenterXOffsetPercent,
                avoidVirtualKeyOverlaps = currentProfileIsManagedDefault
            )
            }

            // Key adding is offered only when the host allowed it and the keyboard-and-mouse
            // family is active. Gamepad editing never offers it.
            if (editorState.isActive) {
                GameEditorLayer(
                    editorState,
                    false,
                    allowAddingKeysInEditor && currentControlFamily == InputControlFamily.KeyboardMouse,
                    onIntent = EditorIntentForwarder(this@SynosVirtualControlsView),
                )
            }

            // The five callbacks, in order, are: update the draft, reset the draft to the selected
            // key, close without changes, save, and delete.
            selectedConfigKey?.let { selected ->
                keyConfigDraft?.let { draft ->
                    KeyConfigDialog(
                        selected,
                        draft,
                        currentControlFamily == InputControlFamily.KeyboardMouse,
                        { keyConfigDraft = it },
                        { keyConfigDraft = selected },
                        {
                            // Closing clears both fields, which removes the dialog and keeps
                            // virtualKeys unchanged.
                            selectedConfigKey = null
                            keyConfigDraft = null
                        },
                        {
                            // Saving swaps in the draft by id and writes the list at once, unlike
                            // drags in the editor, which stay in memory until a later saveKeys.
                            virtualKeys = virtualKeys.map { existing ->
                                if (existing.id == draft.id) draft else existing
                            }
                            selectedConfigKey = null
                            keyConfigDraft = null
                            saveKeys()
                        },
                        {
                            // Deleting removes the key by the draft's id and saves immediately.
                            // For official or managed profiles that save writes nothing.
                            virtualKeys = virtualKeys.filter { it.id != draft.id }
                            selectedConfigKey = null
                            keyConfigDraft = null
                            saveKeys()
                        }
                    )
                }
            }
        }
    }

    /**
     * Clears every managed-layout field before loading, so layouts from the previous game never
     * survive a game change. Ids of zero or below leave managed layouts off. A payload stored
     * earlier for this game is parsed again here, which is how managed layouts come back after a
     * restart.
     */
    fun configureGameDefaults(gameId: Long) {
        defaultsGameId = gameId
        gameDefaults = emptyMap()
        gameDefaultProfiles = emptyList()
        gameDefaultProfileId = null
        currentManagedProfileId = null
        currentProfileIsManagedDefault = false
        managedCoordinateConfig = CoordinateConfig()
        if (gameId <= 0L) return
        prefs.getString("defaults_game_$gameId", null)?.let { payload ->
            applyGameInputDefaults(gameId, payload)
        }
    }

    /**
     * Parses the whole payload inside runCatching. A failed require, a missing required field or a
     * wrong type rejects the entire payload, keeps the previous defaults and returns false. If
     * configureGameDefaults was not called with this id first, it returns false without parsing.
     */
    fun applyGameInputDefaults(gameId: Long, payload: String): Boolean {
        if (gameId <= 0L || gameId != defaultsGameId) return false
        val parsed = runCatching {
            val root = JSONObject(payload)
            // Only schema 1 payloads that name this same game are accepted. Any other value throws
            // and rejects the payload.
            require(root.optInt("schema_version") == 1)
            require(root.optLong("game_id") == gameId)
            val items = root.getJSONArray("items")
            val defaultLayoutId = root.optLong("default_layout_id", -1L)
            val defaultFamily = root.optString("default_family").trim()
            val coordinateJson = root.optJSONObject("coordinate_config") ?: JSONObject()
            // Each value is clamped. An invalid area of 150 becomes 100, a centre offset of -250
            // becomes -100 and a canvas width of 200 becomes 360. Missing fields give 0, 0, 1920
            // and 1080, which match the CoordinateConfig defaults.
            val coordinateConfig = CoordinateConfig(
                invalidAreaWidthPercent = coordinateJson.optDouble("invalid_area_width_percent", 0.0).toFloat()
                    .coerceIn(0f, 100f),
                centerXOffsetPercent = coordinateJson.optDouble("center_x_offset_percent", 0.0).toFloat()
                    .coerceIn(-100f, 100f),
                canvasWidthPx = coordinateJson.optDouble("canvas_width", 1920.0).toFloat().coerceIn(360f, 10000f),
                canvasHeightPx = coordinateJson.optDouble("canvas_height", 1080.0).toFloat().coerceIn(360f, 10000f)
            )
            // Receives one profile per accepted item, in payload order, alongside the key map
            // built next.
            val profiles = mutableListOf<ManagedInputProfile>()
            val defaults = buildMap<String, List<VirtualKey>> {
                for (index in 0 until items.length()) {
                    val item = items.getJSONObject(index)
                    // Items of unknown families are skipped
                    val family = when (item.getString("family")) {
                        "gamepad" -> InputControlFamily.Gamepad
                        "keyboard_mouse" -> InputControlFamily.KeyboardMouse
                        else -> continue
                    }
                    val keys = item.getJSONArray("keys")
                    // Every item of a known family must carry 1 to 300 keys. An empty or longer
                    // array throws and rejects the whole payload, not just that item.
                    require(keys.length() in 1..300)
                    val id = item.getLong("id")
                    // A blank name falls back to a fixed prefix followed by the item id. A
                    // non-empty source game name is appended after two spaces.
                    val profileName = item.optString("name").trim().ifEmpty { "\u5e03\u5c40 $id" }
                    val sourceGameName = item.optString("source_game_name").trim()
                    val displayName = if (sourceGameName.isNotEmpty()) "$profileName  $sourceGameName" else profileName
                    val profileId = managedProfileId(id)
                    profiles += ManagedInputProfile(
                        id = profileId,
                        family = family,
                        displayName = displayName
                    )
                    // Keys are read with the same reader used for saved layouts, in array order.
                    // Two items with the same id map to one profile id: the later item's keys
                    // replace the earlier ones in the map, while profiles lists both entries.
                    put(profileId, List(keys.length()) { keys.getJSONObject(it).toVirtualKey() })
                }
            }
            // Explicit default layout first, then the item flagged as default, then the first item of the default family
            val defaultProfile = defaultLayoutId.takeIf { it > 0L }
                ?.let { managedProfileId(it) }
                ?.takeIf { defaults.containsKey(it) }
                ?: (0 until items.length()).asSequence()
                    .map { items.getJSONObject(it) }
                    .firstOrNull { it.optBoolean("is_default", false) }
                    ?.optLong("id", -1L)
                    ?.takeIf { it > 0L }
                    ?.let { managedProfileId(it) }
                    ?.takeIf { defaults.containsKey(it) }
                ?: (0 until items.length()).asSequence()
                    .map { items.getJSONObject(it) }
                    .firstOrNull { defaultFamily.isNotEmpty() && it.optString("family") == defaultFamily }
                    ?.optLong("id", -1L)
                    ?.takeIf { it > 0L }
                    ?.let { managedProfileId(it) }
                    ?.takeIf { defaults.containsKey(it) }
            // Example: default_layout_id 7 with no accepted item 7 falls through. Only the first
            // is_default item is checked, and if its family was skipped, its id is not in defaults
            // either. The first item whose family string equals default_family is tried last. If
            // that also fails, defaultProfileId is null.
            GameInputDefaultsPayload(
                defaults = defaults,
                profiles = profiles,
                coordinateConfig = coordinateConfig,
                defaultProfileId = defaultProfile
            )
        }
        // A parse error is logged and reported as false. Nothing has been assigned yet, so the
        // earlier state remains in effect.
        val state = parsed.getOrElse { error ->
            Timber.w("Cannot parse game input defaults for %s: %s", gameId, error.message)
            return false
        }
        // These four assignments happen only after a full successful parse, so the fields always
        // come from one consistent payload.
        gameDefaults = state.defaults
        gameDefaultProfiles = state.profiles
        managedCoordinateConfig = state.coordinateConfig
        gameDefaultProfileId = state.defaultProfileId
        // The raw text is persisted only once it has parsed, under a key that includes the game
        // id, for configureGameDefaults to replay later.
        prefs.edit().putString("defaults_game_$gameId", payload).apply()
        // A managed layout already on screen is rebuilt from the new keys immediately, but not
        // while the editor is open. configureGameDefaults clears the managed flag, so this branch
        // only runs for payloads applied after a managed profile was selected.
        if (currentProfileIsManagedDefault && !editorState.isActive) {
            releaseAllInputs()
            virtualKeys = emptyList()
            hasSavedLayout = false
            // virtualKeys is empty and hasSavedLayout is false at this point. This call reloads
            // the managed keys, or generated ones if the profile is missing from the new payload,
            // provided the screen size is known.
            initializeDefaultKeysIfNeeded()
        }
        return true
    }

    /**
     * Returns the profile list from the last accepted payload, empty until one parses.
     */
    fun managedInputProfiles(): List<ManagedInputProfile> = gameDefaultProfiles

    fun gameDefaultProfileId(): String? = gameDefaultProfileId

    fun setInputListener(listener: InputListener?) {
        this.listener = listener
    }

    /**
     * Percentage inputs are clamped to 0..100 before becoming floats, so 130 is stored as 100f and
     * -5 as 0f. controlsVisible is stored inverted as isHideGameBtn, and joystickSensitivity feeds
     * the right joystick setting.
     */
    fun configureSettings(
        controlsVisible: Boolean,
        buttonOpacity: Int,
        vibrationEnabled: Boolean,
        joystickSensitivity: Int,
        mouseSensitivity: Int
    ) {
        inputSettings = inputSettings.copy(
            mouseSensitivity = mouseSensitivity.coerceIn(0, 100).toFloat(),
            btnOpacity = buttonOpacity.coerceIn(0, 100).toFloat(),
            isVibrationEnabled = vibrationEnabled,
            isHideGameBtn = !controlsVisible,
            rightJoystickSensitivity = joystickSensitivity.coerceIn(0, 100).toFloat()
        )
    }

    fun setControlsVisible(visible: Boolean) {
        // Visibility is stored inverted. selectControlProfile resets it to visible on every
        // profile switch.
        inputSettings = inputSettings.copy(isHideGameBtn = !visible)
    }

    fun setVibrationEnabled(enabled: Boolean) {
        inputSettings = inputSettings.copy(isVibrationEnabled = enabled)
    }

    fun setButtonOpacity(percent: Int) {
        inputSettings = inputSettings.copy(btnOpacity = percent.coerceIn(0, 100).toFloat())
    }

    fun setRightJoystickSensitivity(percent: Int) {
        inputSettings = inputSettings.copy(rightJoystickSensitivity = percent.coerceIn(0, 100).toFloat())
    }

    fun setEditorKeyAddingAllowed(allowed: Boolean) {
        // Content combines this flag with a keyboard-and-mouse check, so it has no effect on the
        // gamepad family.
        allowAddingKeysInEditor = allowed
    }

    fun setControlFamily(family: InputControlFamily) {
        // Switches to the official profile of the family, whose keys are generated from the screen
        // size rather than loaded.
        selectControlProfile(
            profileId = null,
            family = family,
            isOfficial = true
        )
    }

    /**
     * Switches the loaded layout. The order matters: save the outgoing keys, release inputs, set
     * the profile identity and prefs key, load or clear the keys, reset the editor mode, then fill
     * in defaults.
     */
    fun selectControlProfile(
        profileId: String?,
        family: InputControlFamily,
        isOfficial: Boolean
    ) {
        // Saving must run before currentProfilePrefsKey changes. Otherwise the outgoing keys would
        // be stored under the incoming profile's key.
        saveKeys()
        // Bumps the release counters before the old keys are replaced, so the input layer is told
        // to release them.
        releaseAllInputs()
        currentControlFamily = family
        currentProfileIsOfficial = isOfficial
        // A non-official id that the current game defaults do not contain is treated as an
        // ordinary custom profile with its own prefs key.
        currentProfileIsManagedDefault = !isOfficial && profileId != null && gameDefaults.containsKey(profileId)
        currentManagedProfileId = profileId.takeIf { currentProfileIsManagedDefault }
        currentProfilePrefsKey = if (isOfficial) {
            prefsKeyForOfficial(family)
        } else {
            // A custom selection with a null id is stored under the family name, for example
            // keys_profile_Gamepad.
            prefsKeyForCustom(profileId ?: family.name)
        }
        // Only custom profiles read prefs. Official and managed keys start empty here and are
        // rebuilt by initializeDefaultKeysIfNeeded below.
        val savedKeys = if (isOfficial || currentProfileIsManagedDefault) null else loadSavedKeys(currentProfilePrefsKey)
        // A stored empty array still counts as saved, so a custom profile whose keys were all
        // deleted reopens empty instead of with defaults.
        hasSavedLayout = savedKeys != null
        virtualKeys = savedKeys ?: emptyList()
        inputSettings = inputSettings.copy(isHideGameBtn = false)
        // The editor mode and palette follow the family even when the editor is closed, so
        // entering it later starts in the matching mode.
        editorState = editorState.copy(
            mode = if (family == InputControlFamily.Gamepad) EditorMode.Controller else EditorMode.Keyboard,
            paletteState = if (family == InputControlFamily.Gamepad) KeyPaletteState.Controller else KeyPaletteState.MouseOr,
            selectedKeyId = null
        )
        // Does nothing until a nonzero size is known. updateScreenInfo repeats this call after the
        // first measurement.
        initializeDefaultKeysIfNeeded()
    }

    fun enterCurrentEditor() {
        enterEditor(currentControlFamily)
    }

    fun enterEditor(family: InputControlFamily) {
        // Asking for a different family drops to that family's official profile, after saving the
        // current one, before the editor opens.
        if (family != currentControlFamily) {
            setControlFamily(family)
        }
        // Every entry starts with the main toolbar expanded, with no drag and no selection,
        // whatever was left over from the last session.
        editorState = editorState.copy(
            isActive = true,
            mode = if (family == InputControlFamily.Gamepad) EditorMode.Controller else EditorMode.Keyboard,
            toolbarState = EditorToolBarState.Main,
            paletteState = if (family == InputControlFamily.Gamepad) KeyPaletteState.Controller else KeyPaletteState.MouseOr,
            isToolBarExpanded = true,
            dragging = null,
            selectedKeyId = null
        )
        // Raises this view above its siblings, so the editor layer sits on top while editing.
        bringToFront()
        listener?.onSynosEditorVisibleChanged(true)
    }

    /**
     * Clears the editor state and the dialog state first, so no open dialog or half-finished drag
     * survives leaving the editor.
     */
    fun exitEditor(save: Boolean) {
        editorState = editorState.copy(
            isActive = false,
            toolbarState = EditorToolBarState.None,
            paletteState = KeyPaletteState.None,
            dragging = null,
            selectedKeyId = null
        )
        selectedConfigKey = null
        keyConfigDraft = null
        // With save true, official and managed profiles still write nothing, because saveKeys
        // returns early for them.
        if (save) {
            saveKeys()
        }
        // The listener hears about the hidden editor only after inputs have been released.
        releaseAllInputs()
        listener?.onSynosEditorVisibleChanged(false)
    }

    fun saveLayout() {
        // Saves once here, then exits with save false so the list is not written twice.
        saveKeys()
        exitEditor(false)
    }

    fun resetLayout() {
        // For custom profiles the generated defaults are written straight away. Setting
        // hasSavedLayout keeps them from being regenerated if the list is emptied later.
        virtualKeys = defaultKeys()
        hasSavedLayout = true
        saveKeys()
        releaseAllInputs()
    }

    fun releaseAllInputs() {
        // Incrementing changes the values, and the new values are what reach GameInputLayer. The
        // counts themselves are not read anywhere in this class.
        releaseAllVersion++
        toggleHoldResetVersion++
    }

    fun setMouseSensitivity(percent: Int) {
        inputSettings = inputSettings.copy(mouseSensitivity = percent.coerceIn(0, 100).toFloat())
    }

    /**
     * Managed layouts draw at half scale against the payload's canvas, invalid area and centre
     * offset. Every other profile gets scale 1 and zeros, so canvas, area and offset are not
     * applied.
     */
    private val currentDisplayScale: Float
        get() = if (currentProfileIsManagedDefault) 0.5f else 1f

    private val currentLayoutCanvasWidth: Float
        get() = if (currentProfileIsManagedDefault) managedCoordinateConfig.canvasWidthPx else 0f

    private val currentLayoutCanvasHeight: Float
        get() = if (currentProfileIsManagedDefault) managedCoordinateConfig.canvasHeightPx else 0f

    private val currentInvalidAreaWidthPercent: Float
        get() = if (currentProfileIsManagedDefault) managedCoordinateConfig.invalidAreaWidthPercent else 0f

    private val currentCenterXOffsetPercent: Float
        get() = if (currentProfileIsManagedDefault) managedCoordinateConfig.centerXOffsetPercent else 0f

    internal fun handleEditorIntent(intent: PlayIntent) {
        // Each branch replaces editorState with a copy instead of changing it in place, so Compose
        // sees every step. Intents not listed are ignored. Keys added here live only in memory
        // until saveKeys runs.
        when (intent) {
            is PlayIntent.UpdateScreenInfo -> updateScreenInfo(intent.size, intent.density)
            is PlayIntent.Editor.Mode.Exit -> exitEditor(save = true)
            is PlayIntent.Profile.RequestSaveDraft -> exitEditor(save = true)
            is PlayIntent.Editor.Toolbar.Toggle -> {
                editorState = editorState.copy(isToolBarExpanded = !editorState.isToolBarExpanded)
            }
            PlayIntent.Editor.Toolbar.EnterMain -> {
                editorState = editorState.copy(toolbarState = EditorToolBarState.Main)
            }
            is PlayIntent.Editor.Toolbar.SwitchTab -> {
                // The combo and roulette tabs open their own toolbars to build the key.
                editorState = editorState.copy(
                    toolbarState = when (intent.targetPalette) {
                        // Combo and roulette open their builder toolbars. Every other palette uses
                        // the normal key toolbar.
                        KeyPaletteState.Combo -> EditorToolBarState.ComboKey
                        KeyPaletteState.Roulette -> EditorToolBarState.RouletteKey
                        else -> EditorToolBarState.NormalKey
                    },
                    paletteState = intent.targetPalette,
                    // Until its hub is dragged, the roulette being built sits at the screen centre.
                    rouletteCenter = editorState.rouletteCenter
                        ?: Offset(editorState.screenSize.width / 2f, editorState.screenSize.height / 2f)
                            .takeIf { intent.targetPalette == KeyPaletteState.Roulette },
                )
            }
            // Resetting from the editor toolbar writes at once for custom profiles, without
            // waiting for the editor to exit.
            PlayIntent.Editor.Toolbar.ResetLayout -> resetLayout()
            is PlayIntent.AddKey -> addKey(intent.key)
            is PlayIntent.Editor.Dragging.Start -> {
                // The start position is used for both the start and the current point, so the drag
                // ghost begins under the finger.
                editorState = editorState.copy(
                    dragging = DraggingState(intent.blueprint, intent.pos, intent.pos)
                )
            }
            is PlayIntent.Editor.Dragging.Move -> {
                // A move with no drag in progress is ignored. The return leaves handleEditorIntent
                // entirely. Example: a current point of (100, 200) with a delta of (5, -3) becomes
                // (105, 197).
                val dragging = editorState.dragging ?: return
                editorState = editorState.copy(
                    dragging = dragging.copy(currentPos = dragging.currentPos + intent.delta)
                )
            }
            is PlayIntent.Editor.Dragging.End -> {
                val dragging = editorState.dragging ?: return
                // The drop is judged against the screen size, the density, the roulette centre
                // (null when none) and whether the roulette toolbar is open.
                val result = EditorLogic.INSTANCE.calculateDropResult(
                    intent.dropPos.x,
                    intent.dropPos.y,
                    editorState.screenSize.width,
                    editorState.screenSize.height,
                    editorState.rouletteCenter?.x,
                    editorState.rouletteCenter?.y,
                    editorState.toolbarState == EditorToolBarState.RouletteKey,
                    editorState.density
                )
                // An on-screen result adds a key and a drop on the roulette adds an item to it;
                // the drag ends either way.
                if (result is DropResult.OnScreen) {
                    // The blueprint becomes a key at the returned position, and a plain button
                    // with no style gets its name as its text label.
                    addKey(dragging.blueprint.toVirtualKey(result.x, result.y))
                } else if (result is DropResult.IntoRoulette) {
                    // Reuses the Roulette.Add branch, so a drag into the roulette appends to
                    // rouletteBuilder exactly as a dropped on-screen key does.
                    handleEditorIntent(PlayIntent.Editor.Builder.Roulette.Add(dragging.blueprint))
                }
                // The drag is cleared whatever the result, so a drop that lands nowhere simply
                // discards it.
                editorState = editorState.copy(dragging = null)
            }
            is PlayIntent.Editor.Builder.Combo.Add -> {
                // Appends to the end of the list, so combo triggers keep the order in which they
                // were added.
                editorState = editorState.copy(comboBuilder = editorState.comboBuilder + intent.blueprint)
            }
            is PlayIntent.Editor.Builder.Combo.Remove -> {
                // Removal is by position. An index outside the list matches nothing and leaves the
                // builder unchanged.
                editorState = editorState.copy(
                    comboBuilder = editorState.comboBuilder.filterIndexed { index, _ -> index != intent.index }
                )
            }
            is PlayIntent.Editor.Builder.Combo.Clear -> {
                editorState = editorState.copy(comboBuilder = emptyList())
            }
            is PlayIntent.Editor.Builder.Roulette.Add -> {
                editorState = editorState.copy(rouletteBuilder = editorState.rouletteBuilder + intent.blueprint)
            }
            is PlayIntent.Editor.Builder.Roulette.Remove -> {
                editorState = editorState.copy(
                    rouletteBuilder = editorState.rouletteBuilder.filterIndexed { index, _ -> index != intent.index }
                )
            }
            is PlayIntent.Editor.Builder.Roulette.UpdateCenter -> {
                editorState = editorState.copy(rouletteCenter = intent.center)
            }
            PlayIntent.Editor.Builder.Roulette.Create -> {
                // Falls back to the screen centre when no hub position was set.
                val anchor = editorState.rouletteCenter
                    ?: Offset(editorState.screenSize.width / 2f, editorState.screenSize.height / 2f)
                // Pixels become fractions of the screen. A hub at (1200, 540) on a 2400 x 1080
                // screen gives (0.5, 0.5), and an unknown size of zero gives 0.5 instead of
                // dividing by zero.
                val keyX = if (editorState.screenSize.width > 0) {
                    anchor.x / editorState.screenSize.width
                } else {
                    0.5f
                }
                val keyY = if (editorState.screenSize.height > 0) {
                    anchor.y / editorState.screenSize.height
                } else {
                    0.5f
                }
                addKey(
                    VirtualKey(
                        name = "Roulette",
                        mapping = InputMapping.Roulette(editorState.rouletteBuilder),
                        visuals = KeyVisuals(type = VirtualKeyType.Roulette),
                        transform = KeyTransform(x = keyX, y = keyY)
                    )
                )
                // Clearing both the items and the centre means the next roulette starts empty and
                // centred again.
                editorState = editorState.copy(rouletteBuilder = emptyList(), rouletteCenter = null)
            }
            else -> Unit
        }
    }

    private fun addKey(key: VirtualKey) {
        // Appends without saving. The new key reaches prefs only through a later saveKeys.
        virtualKeys = virtualKeys + key
    }

    // The Compose root view never calls a touch listener, so the input layer's mouse listener is
    // kept here and asked first, as View.dispatchTouchEvent would.
    private var touchListener: OnTouchListener? = null

    override fun setOnTouchListener(l: OnTouchListener?) {
        // Stores the listener instead of registering it, so dispatchTouchEvent can call it by
        // hand.
        touchListener = l
    }

    /**
     * Because of the ||, a touch listener that returns true keeps the event from the Compose
     * content completely. Compose sees the event only when there is no listener or the listener
     * returns false.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The touch listener, then the Compose content, see the event first. Forwarding runs
        // afterwards and never changes the returned result.
        val handled = touchListener?.onTouch(this, event) == true || super.dispatchTouchEvent(event)
        // Runs for every event, whether or not it was handled, so fingers off the keys are
        // forwarded even while the input layer also sees them.
        forwardPassthroughTouchEvent(event)
        return handled
    }

    // Forwards secondary pointers that land outside every virtual key to the listener as single-pointer events
    private fun forwardPassthroughTouchEvent(event: MotionEvent) {
        // In the editor, or with no keys, nothing is forwarded, and any pointers still tracked are
        // forgotten.
        if (editorState.isActive || virtualKeys.isEmpty()) {
            passthroughPointers.clear()
            return
        }
        // ACTION_DOWN has no branch, so the first finger is never forwarded. Only later fingers
        // that land off the keys are tracked.
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                val actionIndex = event.actionIndex
                val pointerId = event.getPointerId(actionIndex)
                // A finger that lands on a key is never added to the map, so its later moves and
                // its up stay with the keys.
                if (!isPointOnVirtualKey(event.getX(actionIndex), event.getY(actionIndex))) {
                    // The down time is recorded so that every forwarded event of this finger
                    // reports the same down time.
                    passthroughPointers[pointerId] = event.eventTime
                    dispatchSinglePointerPassthrough(event, actionIndex, MotionEvent.ACTION_DOWN)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // One MOVE carries every finger at once. Each tracked finger becomes its own
                // event. With finger 0 on a key and finger 1 tracked, one MOVE is forwarded, for
                // finger 1.
                for (index in 0 until event.pointerCount) {
                    val pointerId = event.getPointerId(index)
                    if (passthroughPointers.containsKey(pointerId)) {
                        dispatchSinglePointerPassthrough(event, index, MotionEvent.ACTION_MOVE)
                    }
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val actionIndex = event.actionIndex
                val pointerId = event.getPointerId(actionIndex)
                // Lifting a tracked finger sends its UP and then forgets it. Untracked fingers
                // lifting produce nothing.
                if (passthroughPointers.containsKey(pointerId)) {
                    dispatchSinglePointerPassthrough(event, actionIndex, MotionEvent.ACTION_UP)
                    passthroughPointers.remove(pointerId)
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // The last finger lifting, or a cancel, ends every tracked finger still in the
                // event, with UP or CANCEL to match. The map is then cleared.
                if (passthroughPointers.isNotEmpty()) {
                    val action = if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                        MotionEvent.ACTION_CANCEL
                    } else {
                        MotionEvent.ACTION_UP
                    }
                    for (index in 0 until event.pointerCount) {
                        val pointerId = event.getPointerId(index)
                        if (passthroughPointers.containsKey(pointerId)) {
                            dispatchSinglePointerPassthrough(event, index, action)
                        }
                    }
                    passthroughPointers.clear()
                }
            }
        }
    }

    private fun dispatchSinglePointerPassthrough(event: MotionEvent, sourceIndex: Int, action: Int) {
        val pointerId = event.getPointerId(sourceIndex)
        // Falls back to the gesture's down time for a finger that is no longer in the map.
        val downTime = passthroughPointers[pointerId] ?: event.downTime
        // The simple obtain overload builds a one-pointer event with pointer id 0 at this finger's
        // coordinates. Each forwarded finger therefore reaches the listener as a lone first
        // finger.
        val singlePointerEvent = MotionEvent.obtain(
            downTime,
            event.eventTime,
            action,
            event.getX(sourceIndex),
            event.getY(sourceIndex),
            event.metaState
        )
        // The source is copied so the listener can still tell which input device produced the
        // touch.
        singlePointerEvent.source = event.source
        // The copy is recycled in finally, so it is returned to the pool even if the listener
        // throws.
        try {
            listener?.onSynosPassthroughTouchEvent(singlePointerEvent)
        } finally {
            singlePointerEvent.recycle()
        }
    }

    private fun isPointOnVirtualKey(x: Float, y: Float): Boolean {
        // Uses the measured size, falling back to the view's own width and height when nothing has
        // been measured yet.
        val screenWidth = latestScreenSize.width.takeIf { it > 0 }?.toFloat() ?: width.toFloat()
        val screenHeight = latestScreenSize.height.takeIf { it > 0 }?.toFloat() ?: height.toFloat()
        // With no size at all, no point counts as a key, so every secondary finger is forwarded.
        if (screenWidth <= 0f || screenHeight <= 0f) return false

        // Built from the same canvas, invalid area and offset values that Content passes to
        // GameInputLayer, so hit-testing matches the keys as drawn. The centre offset is zero
        // except for managed profiles.
        val viewport = VirtualKeyViewport(
            widthPx = screenWidth,
            heightPx = screenHeight,
            edgePaddingPx = VirtualKeyLayoutCalculator.edgePaddingPx(latestDensity),
            layoutWidthPx = currentLayoutCanvasWidth,
            layoutHeightPx = currentLayoutCanvasHeight,
            invalidAreaWidthPercent = currentInvalidAreaWidthPercent,
            centerXOffsetPercent = if (currentProfileIsManagedDefault) {
                managedCoordinateConfig.centerXOffsetPercent
            } else {
                0f
            }
        )
        // Keys get a margin of 8 dp on every side. At density 3 that is 24 px, so a touch 20 px
        // left of a key's edge still counts as on the key.
        val touchPaddingPx = 8f * latestDensity
        return cachedHitTestLayout(viewport).values.any { placement ->
            val bounds = placement.bounds
            x >= bounds.leftPx - touchPaddingPx &&
                x <= bounds.rightPx + touchPaddingPx &&
                y >= bounds.topPx - touchPaddingPx &&
                y <= bounds.bottomPx + touchPaddingPx
        }
    }

    private fun cachedHitTestLayout(viewport: VirtualKeyViewport): Map<String, VirtualKeyPlacement> {
        // Keys are compared by reference with !==. Edits in this class assign new lists, so a new
        // reference is taken as changed keys without comparing content.
        val needsRefresh =
            hitTestLayoutKeys !== virtualKeys ||
                hitTestLayoutViewport != viewport ||
                hitTestLayoutDensity != latestDensity ||
                hitTestLayoutScale != currentDisplayScale ||
                hitTestLayoutAvoidOverlaps != currentProfileIsManagedDefault
        if (needsRefresh) {
            hitTestLayoutKeys = virtualKeys
            hitTestLayoutViewport = viewport
            hitTestLayoutDensity = latestDensity
            hitTestLayoutScale = currentDisplayScale
            hitTestLayoutAvoidOverlaps = currentProfileIsManagedDefault
            // Placements are resolved only on a cache miss. Otherwise each forwarded finger down
            // would repeat the full layout.
            hitTestLayoutPlacements = VirtualKeyLayoutCalculator.resolveLayout(
                keys = virtualKeys,
                viewport = viewport,
                density = latestDensity,
                displayScale = currentDisplayScale,
                avoidOverlaps = currentProfileIsManagedDefault
            )
        }
        return hitTestLayoutPlacements
    }

    /**
     * Adds no id, so the key gets whatever VirtualKey assigns by default. The position comes from
     * the drop.
     */
    private fun KeyBlueprint.toVirtualKey(x: Float, y: Float): VirtualKey {
        return VirtualKey(
            name = name,
            mapping = mapping,
            visuals = visuals.ensureTextLabel(name),
            transform = KeyTransform(x = x, y = y),
            triggerMode = triggerMode,
            bindingDisplay = bindingDisplay
        )
    }

    private fun KeyVisuals.ensureTextLabel(name: String): KeyVisuals {
        // Only a Button with no style gains a text label. Styled buttons and other key types are
        // returned unchanged.
        if (type != VirtualKeyType.Button || style != null) return this
        return copy(style = KeyStyle.TextButton(label = name))
    }

    private fun updateScreenInfo(size: IntSize, density: Float) {
        latestScreenSize = size
        latestDensity = density
        // The editor state keeps its own copy of size and density for drop judgement and the
        // roulette centre, so the two must be updated together.
        editorState = editorState.copy(screenSize = size, density = density)
        initializeDefaultKeysIfNeeded()
    }

    private fun initializeDefaultKeysIfNeeded() {
        // Defaults are built only for an empty, unsaved layout on a measured screen. A first 0 x 0
        // size does nothing, and the next real size fills the list.
        if (hasSavedLayout || virtualKeys.isNotEmpty() || latestScreenSize.width <= 0 || latestScreenSize.height <= 0) return
        virtualKeys = defaultKeys()
    }

    private fun defaultKeys(): List<VirtualKey> {
        if (currentProfileIsManagedDefault) {
            // A managed profile missing from gameDefaults falls through to the generated layout
            // for the current family.
            val gameKey = profileIdForCurrentManagedLayout()?.let(gameDefaults::get)
            if (gameKey != null) return gameKey
        }
        // The size falls back from the measured size, to the view size, to the full display size,
        // so defaults can be built before layout.
        val rawWidthPx = (
            latestScreenSize.width.takeIf { it > 0 }
                ?: width.takeIf { it > 0 }
                ?: resources.displayMetrics.widthPixels
            ).toFloat()
        val rawHeightPx = (
            latestScreenSize.height.takeIf { it > 0 }
                ?: height.takeIf { it > 0 }
                ?: resources.displayMetrics.heightPixels
            ).toFloat()
        // Width is forced to the longer side. A portrait 1080 x 2400 reading becomes 2400 x 1080,
        // so defaults are always laid out for landscape.
        val widthPx = maxOf(rawWidthPx, rawHeightPx)
        val heightPx = minOf(rawWidthPx, rawHeightPx)
        // Preferences are read fresh each time, so a changed face-button or guide setting applies
        // to the next generated layout.
        val config = PreferenceConfiguration.readPreferences(context)

        return if (currentControlFamily == InputControlFamily.KeyboardMouse) {
            createStandardKeyboardMouseLayout(widthPx, heightPx, latestDensity)
        } else {
            createLegacyGuideLayout(rawWidthPx, rawHeightPx, widthPx, heightPx, latestDensity, config)
        }
    }

    private fun profileIdForCurrentManagedLayout(): String? = currentManagedProfileId

    private fun createStandardKeyboardMouseLayout(
        widthPx: Float,
        heightPx: Float,
        density: Float
    ): List<VirtualKey> {
        // This viewport has only edge padding and no canvas size, unlike the hit-test viewport.
        val viewport = VirtualKeyViewport(
            widthPx = widthPx,
            heightPx = heightPx,
            edgePaddingPx = VirtualKeyLayoutCalculator.edgePaddingPx(density)
        )

        return buildList {
            add(
                VirtualKey(
                    name = "Move",
                    mapping = InputMapping.Directional(
                        up = KeyEvent.KEYCODE_W,
                        left = KeyEvent.KEYCODE_A,
                        down = KeyEvent.KEYCODE_S,
                        right = KeyEvent.KEYCODE_D
                    ),
                    visuals = KeyVisuals(type = VirtualKeyType.Joystick),
                    transform = keyboardMouseClampedTransform(
                        viewport = viewport,
                        density = density,
                        visuals = KeyVisuals(type = VirtualKeyType.Joystick),
                        defaultX = 0.18f,
                        defaultY = 0.79f,
                        defaultScale = 0.96f
                    )
                )
            )
            // Both click buttons share one row at 80% of the height. Their mouse button ids are
            // passed to InputMapping.Mouse as given.
            add(keyboardMouseIconButton("PrimaryClick", InputMapping.Mouse(0), 0.76f, 0.80f, 1.0f, NativeIcon.MOUSE_LEFT_CLICK, viewport, density))
            add(keyboardMouseIconButton("SecondaryClick", InputMapping.Mouse(2), 0.88f, 0.80f, 1.0f, NativeIcon.MOUSE_RIGHT_CLICK, viewport, density))
        }
    }

    /**
     * Builds a circular icon button with no background, whose transform is run through the same
     * clamp as the joystick.
     */
    private fun keyboardMouseIconButton(
        name: String,
        mapping: InputMapping,
        x: Float,
        y: Float,
        scale: Float,
        icon: NativeIcon,
        viewport: VirtualKeyViewport,
        density: Float
    ): VirtualKey {
        val visuals = KeyVisuals(
            type = VirtualKeyType.Button,
            style = KeyStyle.IconButton(icon = icon, shape = ShapeType.Circle, showBackground = false)
        )
        return VirtualKey(
            name = name,
            mapping = mapping,
            visuals = visuals,
            transform = keyboardMouseClampedTransform(viewport, density, visuals, x, y, scale)
        )
    }

    private fun keyboardMouseClampedTransform(
        viewport: VirtualKeyViewport,
        density: Float,
        visuals: KeyVisuals,
        defaultX: Float,
        defaultY: Float,
        defaultScale: Float
    ): KeyTransform {
        // The key's estimated pixel size at this scale is passed to clampTransform along with the
        // viewport. The returned transform replaces the raw default position.
        val sizePx = VirtualKeyLayoutCalculator.estimateSizePx(visuals, defaultScale, density)
        return VirtualKeyLayoutCalculator.clampTransform(KeyTransform(defaultX, defaultY, defaultScale), sizePx, viewport)
    }

    /**
     * Places gamepad controls on a grid of units scaled to fit the landscape screen. Right-hand
     * controls move right by all the spare width, and centre controls by half of it. rawWidthPx
     * and rawHeightPx are used only in the log line.
     */
    private fun createLegacyGuideLayout(
        rawWidthPx: Float,
        rawHeightPx: Float,
        widthPx: Float,
        heightPx: Float,
        density: Float,
        config: PreferenceConfiguration
    ): List<VirtualKey> {
        Timber.d("layout rawWidthPx=$rawWidthPx rawHeightPx=$rawHeightPx widthPx=$widthPx heightPx=$heightPx density=$density")
        val metrics = legacyLayoutMetrics(widthPx, heightPx, density)
        val rightDisplacementPx = metrics.rightDisplacementPx
        // Centre buttons move by half the spare width, so they stay centred between the left and
        // right groups.
        val shiftXPx = rightDisplacementPx / 2f

        return buildList {
            // With onlyL3R3 set, only the stick-click buttons, plus the guide button if enabled,
            // are generated.
            if (!config.onlyL3R3) {
                add(dpadKey("D-Pad", 50f, 56f, 16f, metrics))
                add(joystickKey("LS_analog", true, 12f, 45f, 32f, metrics))
                // Right stick, face buttons, RT and RB get the full shift. D-pad, left stick, LT
                // and LB stay anchored at the left.
                add(joystickKey("RS_analog", false, 62f, 58f, 16f, metrics, rightDisplacementPx))

                // Flipped face buttons swap A with B and X with Y
                val flip = config.flipFaceButtons
                add(buttonKey(if (flip) "B" else "A", if (flip) KeyEvent.KEYCODE_BUTTON_B else KeyEvent.KEYCODE_BUTTON_A, ShapeType.Circle, 88f, 55f, 12f, metrics, shiftXUnits = rightDisplacementPx))
                add(buttonKey(if (flip) "A" else "B", if (flip) KeyEvent.KEYCODE_BUTTON_A else KeyEvent.KEYCODE_BUTTON_B, ShapeType.Circle, 98f, 47f, 12f, metrics, shiftXUnits = rightDisplacementPx))
                add(buttonKey(if (flip) "Y" else "X", if (flip) KeyEvent.KEYCODE_BUTTON_Y else KeyEvent.KEYCODE_BUTTON_X, ShapeType.Circle, 78f, 47f, 12f, metrics, shiftXUnits = rightDisplacementPx))
                add(buttonKey(if (flip) "X" else "Y", if (flip) KeyEvent.KEYCODE_BUTTON_X else KeyEvent.KEYCODE_BUTTON_Y, ShapeType.Circle, 88f, 39f, 12f, metrics, shiftXUnits = rightDisplacementPx))

                // Triggers and bumpers are wider than tall, so their height is given in units
                // apart from their width.
                add(buttonKey("LT", KeyEvent.KEYCODE_BUTTON_L2, ShapeType.TopStartRect, 14f, 2f, 18f, metrics, heightUnits = 16f))
                add(buttonKey("RT", KeyEvent.KEYCODE_BUTTON_R2, ShapeType.TopEndRect, 90f, 2f, 18f, metrics, heightUnits = 16f, shiftXUnits = rightDisplacementPx))
                add(buttonKey("LB", KeyEvent.KEYCODE_BUTTON_L1, ShapeType.RoundRect, 15f, 20f, 14f, metrics, heightUnits = 9f))
                add(buttonKey("RB", KeyEvent.KEYCODE_BUTTON_R1, ShapeType.RoundRect, 93f, 20f, 14f, metrics, heightUnits = 9f, shiftXUnits = rightDisplacementPx))

                add(iconButtonKey("View", KeyEvent.KEYCODE_BUTTON_SELECT, NativeIcon.GAMEPAD_SELECT, 35f, 1f, 9f, metrics, shiftXUnits = shiftXPx))
                add(iconButtonKey("Menu", KeyEvent.KEYCODE_BUTTON_START, NativeIcon.GAMEPAD_START, 57f, 1f, 9f, metrics, shiftXUnits = shiftXPx))
                // A circular button with a fixed key code and a smaller 11-point label, shifted
                // with the centre group.
                add(
                    buttonKey(
                        label = "T",
                        keyCode = 217,
                        shape = ShapeType.Circle,
                        leftUnits = 46f,
                        topUnits = 1f,
                        widthUnits = 9f,
                        metrics = metrics,
                        fontSize = 11,
                        shiftXUnits = shiftXPx
                    )
                )
            }

            // The left stick click is the only generated key that uses ToggleHold.
            add(
                buttonKey(
                    label = "LS",
                    keyCode = KeyEvent.KEYCODE_BUTTON_THUMBL,
                    shape = ShapeType.RoundRect,
                    leftUnits = 56f,
                    topUnits = 68f,
                    widthUnits = 8f,
                    metrics = metrics,
                    heightUnits = 6f,
                    shiftXUnits = shiftXPx,
                    triggerMode = KeyTriggerMode.ToggleHold
                )
            )
            add(buttonKey("RS", KeyEvent.KEYCODE_BUTTON_THUMBR, ShapeType.RoundRect, 67f, 68f, 8f, metrics, heightUnits = 6f, shiftXUnits = shiftXPx))
            if (config.showGuideButton) {
                add(
                    buttonKey(
                        label = "G",
                        keyCode = KeyEvent.KEYCODE_BUTTON_MODE,
                        shape = ShapeType.Circle,
                        leftUnits = 68f,
                        topUnits = 1f,
                        widthUnits = 9f,
                        metrics = metrics,
                        fontSize = 11,
                        shiftXUnits = shiftXPx
                    )
                )
            }
        }
    }

    private fun buttonKey(
        label: String,
        keyCode: Int,
        shape: ShapeType,
        leftUnits: Float,
        topUnits: Float,
        widthUnits: Float,
        metrics: LegacyLayoutMetrics,
        heightUnits: Float = widthUnits,
        fontSize: Int = 16,
        shiftXUnits: Float = 0f,
        triggerMode: KeyTriggerMode = KeyTriggerMode.Momentary
    ): VirtualKey {
        // Left and top edges in units become a centre point as a screen fraction. The scale is
        // taken from the larger side.
        val centerX = legacyCenterX(leftUnits, widthUnits, metrics, shiftXUnits)
        val centerY = legacyCenterY(topUnits, heightUnits, metrics)
        val scale = legacyButtonScale(shape, widthUnits, heightUnits, metrics)
        return VirtualKey(
            name = label,
            mapping = InputMapping.Keyboard(keyCode),
            visuals = KeyVisuals(
                type = VirtualKeyType.Button,
                style = KeyStyle.TextButton(
                    label = label,
                    textSize = fontSize,
                    shape = shape,
                )
            ),
            transform = KeyTransform(
                x = centerX,
                y = centerY,
                scale = scale,
            ),
            triggerMode = triggerMode,
        )
    }

    private fun iconButtonKey(
        label: String,
        keyCode: Int,
        icon: NativeIcon,
        leftUnits: Float,
        topUnits: Float,
        sizeUnits: Float,
        metrics: LegacyLayoutMetrics,
        shiftXUnits: Float = 0f
    ): VirtualKey {
        val centerX = legacyCenterX(leftUnits, sizeUnits, metrics, shiftXUnits)
        val centerY = legacyCenterY(topUnits, sizeUnits, metrics)
        // The icon scale is the pixel size over 44 dp. With unitPx 12.78 at density 3, 9 units
        // give about 115 px over 132 px, a scale of about 0.87.
        val scale = scaledUnits(sizeUnits, metrics) / (44f * max(metrics.density, 0.1f))
        return VirtualKey(
            name = label,
            mapping = InputMapping.Keyboard(keyCode),
            visuals = KeyVisuals(
                type = VirtualKeyType.Button,
                style = KeyStyle.IconButton(
                    icon = icon,
                    shape = ShapeType.Circle,
                )
            ),
            transform = KeyTransform(
                x = centerX,
                y = centerY,
                scale = scale,
            ),
        )
    }

    private fun joystickKey(
        name: String,
        isLeft: Boolean,
        leftUnits: Float,
        topUnits: Float,
        sizeUnits: Float,
        metrics: LegacyLayoutMetrics,
        shiftXUnits: Float = 0f
    ): VirtualKey {
        val centerX = legacyCenterX(leftUnits, sizeUnits, metrics, shiftXUnits)
        val centerY = legacyCenterY(topUnits, sizeUnits, metrics)
        // A 32-unit stick at unitPx 12.78 and density 3 is about 409 px over 540 px (180 dp), a
        // scale of about 0.76.
        return VirtualKey(
            name = name,
            mapping = InputMapping.AnalogJoystick(isLeft = isLeft),
            visuals = KeyVisuals(
                type = VirtualKeyType.Joystick
            ),
            transform = KeyTransform(
                x = centerX,
                y = centerY,
                scale = scaledUnits(sizeUnits, metrics) / (180f * max(metrics.density, 0.1f)),
            ),
        )
    }

    private fun dpadKey(
        name: String,
        leftUnits: Float,
        topUnits: Float,
        sizeUnits: Float,
        metrics: LegacyLayoutMetrics
    ): VirtualKey {
        // The four direction codes are fixed values handed to InputMapping.Dpad.
        return VirtualKey(
            name = name,
            mapping = InputMapping.Dpad(
                up = 212,
                left = 214,
                down = 213,
                right = 215
            ),
            visuals = KeyVisuals(type = VirtualKeyType.Dpad),
            transform = KeyTransform(
                x = legacyCenterX(leftUnits, sizeUnits, metrics),
                y = legacyCenterY(topUnits, sizeUnits, metrics),
                scale = scaledUnits(sizeUnits, metrics) / (98f * max(metrics.density, 0.1f)),
            ),
        )
    }

    private fun legacyButtonScale(
        shape: ShapeType,
        widthUnits: Float,
        heightUnits: Float,
        metrics: LegacyLayoutMetrics
    ): Float {
        // Circles are measured against 44 dp and all rectangle shapes against 60 dp, so the same
        // units give rectangles a smaller scale.
        val baseSize = when (shape) {
            ShapeType.Circle -> 44f
            ShapeType.RoundRect,
            ShapeType.TopStartRect,
            ShapeType.TopEndRect -> 60f
        }
        // The larger side sets the scale. A 12-unit circle at unitPx 12.78 and density 3 is about
        // 153 px over 132 px, about 1.16. The 0.1 floor keeps a zero density from dividing by
        // zero.
        return max(scaledUnits(widthUnits, metrics), scaledUnits(heightUnits, metrics)) / (baseSize * max(metrics.density, 0.1f))
    }

    private fun legacyCenterX(leftUnits: Float, widthUnits: Float, metrics: LegacyLayoutMetrics, shiftXUnits: Float = 0f): Float {
        // Example: a button at 88 units with a width of 12 is centred at 94 units. At unitPx
        // 12.78, with 48 px of padding and a 668 px shift, that is about 1917 px, 0.80 of 2400.
        // The result is clamped to 0..1.
        return ((metrics.originX + scaledUnits(leftUnits + widthUnits / 2f, metrics) + shiftXUnits) / metrics.widthPx).coerceIn(0f, 1f)
    }

    private fun legacyCenterY(topUnits: Float, heightUnits: Float, metrics: LegacyLayoutMetrics): Float {
        // Same calculation vertically, with no shift. The result is clamped to 0..1, so a control
        // past the bottom edge sits on it.
        return ((metrics.originY + scaledUnits(topUnits + heightUnits / 2f, metrics)) / metrics.heightPx).coerceIn(0f, 1f)
    }

    /**
     * Converts grid units to pixels with the unit size that legacyLayoutMetrics chose.
     */
    private fun scaledUnits(units: Float, metrics: LegacyLayoutMetrics): Float = metrics.unitPx * units

    // The legacy layout is a 128 x 77 unit grid inside the padded screen; spare width shifts the right-hand controls
    private fun legacyLayoutMetrics(widthPx: Float, heightPx: Float, density: Float): LegacyLayoutMetrics {
        val edgePaddingPx = VirtualKeyLayoutCalculator.edgePaddingPx(density)
        val usableWidthPx = max(0f, widthPx - edgePaddingPx * 2f)
        val usableHeightPx = max(0f, heightPx - edgePaddingPx * 2f)
        // The grid takes the smaller of the two fits. With a 2400 x 1080 screen and 48 px padding,
        // the usable area is 2304 x 984. Width allows 18 px per unit and height allows about
        // 12.78, so 12.78 is used.
        val unitPx = min(usableWidthPx / 128f, usableHeightPx / 77f)
        val contentWidthPx = unitPx * 128f
        // The width the grid does not fill becomes the right shift. In the example above, 2304
        // minus about 1636 leaves about 668 px. A screen limited by width gets zero.
        val remainderWidthPx = max(0f, usableWidthPx - contentWidthPx)
        return LegacyLayoutMetrics(
            widthPx = widthPx,
            heightPx = heightPx,
            density = density,
            unitPx = unitPx,
            originX = edgePaddingPx,
            originY = edgePaddingPx,
            rightDisplacementPx = remainderWidthPx,
        )
    }

    /**
     * Describes one resolved grid: the screen size, the density, the pixel size of one unit, the
     * top-left origin after padding, and the spare width given to right-hand controls.
     */
    private data class LegacyLayoutMetrics(
        val widthPx: Float,
        val heightPx: Float,
        val density: Float,
        val unitPx: Float,
        val originX: Float,
        val originY: Float,
        val rightDisplacementPx: Float,
    )

    /**
     * Defaults equal the fallbacks used when a payload omits coordinate_config fields, so a
     * missing block and an empty block behave the same.
     */
    private data class CoordinateConfig(
        val invalidAreaWidthPercent: Float = 0f,
        val centerXOffsetPercent: Float = 0f,
        val canvasWidthPx: Float = 1920f,
        val canvasHeightPx: Float = 1080f,
    )

    /**
     * Holds one fully parsed payload, so applyGameInputDefaults assigns its fields only after
     * parsing succeeded.
     */
    private data class GameInputDefaultsPayload(
        val defaults: Map<String, List<VirtualKey>>,
        val profiles: List<ManagedInputProfile>,
        val coordinateConfig: CoordinateConfig,
        val defaultProfileId: String?,
    )

    private fun loadSavedKeys(keySetKey: String): List<VirtualKey>? {
        val raw = prefs.getString(keySetKey, null) ?: return null
        /**
         * Any corrupt entry makes the whole list null, which selectControlProfile treats as no
         * saved layout, so defaults are generated instead.
         */
        return runCatching {
            val array = JSONArray(raw)
            // The stick-click trigger mode is rewritten only when the prefs key is keys_gamepad.
            val normalizeLegacyToggleHold = keySetKey == "keys_gamepad"
            List(array.length()) { index -> array.getJSONObject(index).toVirtualKey(normalizeLegacyToggleHold) }
        }.getOrNull()
    }

    private fun saveKeys() {
        // Official and managed layouts are never written. Their keys are rebuilt on every
        // selection.
        if (currentProfileIsOfficial || currentProfileIsManagedDefault) return
        val array = JSONArray()
        virtualKeys.forEach { key -> array.put(key.toJson()) }
        // The whole list replaces the previous value. apply() writes to disk in the background and
        // returns at once.
        prefs.edit().putString(currentProfilePrefsKey, array.toString()).apply()
    }

    private fun prefsKeyForOfficial(family: InputControlFamily): String = when (family) {
        InputControlFamily.Gamepad -> "keys_gamepad"
        InputControlFamily.KeyboardMouse -> "keys_keyboard_mouse"
    }

    private fun prefsKeyForCustom(profileId: String): String = "keys_profile_$profileId"

    // Server layouts get their own id space, so a managed id never meets a custom one.
    private fun managedProfileId(layoutId: Long): String = "managed_$layoutId"

    /**
     * JSONObject.put with a null value removes the name. A key without a binding display, or a
     * display without a code or label, therefore lacks that field, and the reader's defaults
     * restore null.
     */
    private fun VirtualKey.toJson(): JSONObject =
        JSONObject()
            .put("id", id)
            .put("name", name)
            .put("x", transform.x)
            .put("y", transform.y)
            .put("scale", transform.scale)
            .put("trigger", triggerMode.name)
            .put("visuals", visuals.toJson())
            .put("mapping", mapping.toJson())
            // The arrow-key D-pad is told apart by its binding display, so it is saved too.
            .put("binding_display", bindingDisplay?.let { display ->
                JSONObject()
                    .put("key_code", display.keyboardBinding?.androidKeyCode)
                    .put("label", display.displayLabel)
                    .put("description", display.description)
            })

    private fun JSONObject.toVirtualKey(normalizeLegacyToggleHold: Boolean = false): VirtualKey {
        val name = optString("name")
        // Scroll keys named Scroll Up or Scroll Down, ignoring case, get a delta of 1 or -1
        // whatever delta was stored. Other scroll keys keep theirs.
        val mapping = getJSONObject("mapping").toInputMapping().let { inputMapping ->
            if (inputMapping !is InputMapping.Scroll) {
                inputMapping
            } else {
                when {
                    name.equals("Scroll Up", ignoreCase = true) -> InputMapping.Scroll(1)
                    name.equals("Scroll Down", ignoreCase = true) -> InputMapping.Scroll(-1)
                    else -> inputMapping
                }
            }
        }
        // A missing or unknown trigger name falls back to Momentary instead of failing the key.
        val triggerMode = runCatching { KeyTriggerMode.valueOf(optString("trigger")) }
            .getOrDefault(KeyTriggerMode.Momentary)
        // Older saved gamepad layouts stored LS as momentary
        val normalizedTriggerMode = if (normalizeLegacyToggleHold) {
            val keyboardMapping = mapping as? InputMapping.Keyboard
            // The rewrite needs both the LS name and the thumb-left keyboard code. An LS key
            // remapped to something else keeps its stored mode.
            if (
                name.equals("LS", ignoreCase = true) &&
                keyboardMapping?.keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL
            ) {
                KeyTriggerMode.ToggleHold
            } else triggerMode
        } else triggerMode
        // A key missing its position or scale is placed at the screen centre at scale 1. Missing
        // mapping or visuals objects throw.
        return VirtualKey(
            id = optString("id"),
            name = name,
            mapping = mapping,
            visuals = getJSONObject("visuals").toKeyVisuals(),
            transform = KeyTransform(
                x = optDouble("x", 0.5).toFloat(),
                y = optDouble("y", 0.5).toFloat(),
                scale = optDouble("scale", 1.0).toFloat(),
            ),
            triggerMode = normalizedTriggerMode,
            bindingDisplay = optJSONObject("binding_display")?.let { display ->
                val label = display.optString("label").takeIf { display.has("label") }
                // A negative or missing key code gives no keyboard binding. The label and
                // description are null when absent, not empty.
                VirtualKeyBindingDisplay(
                    keyboardBinding = display.optInt("key_code", -1).takeIf { it >= 0 }
                        ?.let { KeyboardBindingSpec(it, label.orEmpty()) },
                    displayLabel = label,
                    description = display.optString("description").takeIf { display.has("description") },
                )
            },
        )
    }

    /**
     * The style is left out when null, which reads back as no style.
     */
    private fun KeyVisuals.toJson(): JSONObject =
        JSONObject()
            .put("type", type.name)
            .apply { style?.let { put("style", it.toJson()) } }

    private fun JSONObject.toKeyVisuals(): KeyVisuals =
        KeyVisuals(
            type = runCatching { VirtualKeyType.valueOf(optString("type")) }.getOrDefault(VirtualKeyType.Button),
            style = optJSONObject("style")?.toKeyStyle()
        )

    private fun KeyStyle.toJson(): JSONObject {
        val json = JSONObject()
        // Text styles save label, size, shape and rotation. Icon styles also save the background
        // flag. The kind field selects the branch when reading back.
        when (this) {
            is KeyStyle.TextButton -> json
                .put("kind", "text")
                .put("label", label)
                .put("textSize", textSize)
                .put("shape", shape.name)
                .put("rotation", rotation)
            is KeyStyle.IconButton -> json
                .put("kind", "icon")
                .put("icon", icon.name)
                .put("shape", shape.name)
                .put("rotation", rotation)
                .put("showBackground", showBackground)
        }
        return json
    }

    private fun JSONObject.toKeyStyle(): KeyStyle? {
        // An unknown or missing shape falls back to Circle, and a missing rotation to 0.
        val shape = runCatching { ShapeType.valueOf(optString("shape")) }.getOrDefault(ShapeType.Circle)
        val rotation = optDouble("rotation", 0.0).toFloat()
        // Any kind other than text or icon yields no style, so the key is drawn with its type's
        // default look.
        return when (optString("kind")) {
            "text" -> KeyStyle.TextButton(
                label = optString("label"),
                textSize = optInt("textSize", 16),
                shape = shape,
                rotation = rotation
            )
            "icon" -> KeyStyle.IconButton(
                icon = runCatching { NativeIcon.valueOf(optString("icon")) }.getOrDefault(NativeIcon.NONE),
                shape = shape,
                rotation = rotation,
                // Mouse click icons have no background unless stored otherwise
                showBackground = if (has("showBackground")) {
                    optBoolean("showBackground", true)
                } else {
                    // With no stored flag, the left and right mouse click icons get no background
                    // and every other icon does.
                    runCatching { NativeIcon.valueOf(optString("icon")) }.getOrDefault(NativeIcon.NONE)
                        .let { it != NativeIcon.MOUSE_LEFT_CLICK && it != NativeIcon.MOUSE_RIGHT_CLICK }
                }
            )
            else -> null
        }
    }

    /**
     * Each mapping is written with a kind field that toInputMapping switches on. Combo triggers
     * are written recursively. Roulette items store their name, mapping, visuals and trigger.
     */
    private fun InputMapping.toJson(): JSONObject = when (this) {
        is InputMapping.Keyboard -> JSONObject().put("kind", "keyboard").put("keyCode", keyCode)
        is InputMapping.Mouse -> JSONObject().put("kind", "mouse").put("button", buttonId)
        is InputMapping.Directional -> JSONObject()
            .put("kind", "directional")
            .put("up", up)
            .put("left", left)
            .put("down", down)
            .put("right", right)
        is InputMapping.Scroll -> JSONObject().put("kind", "scroll").put("delta", delta)
        is InputMapping.AnalogJoystick -> JSONObject().put("kind", "analog").put("leftStick", isLeft)
        is InputMapping.Dpad -> JSONObject()
            .put("kind", "dpad")
            .put("up", up)
            .put("left", left)
            .put("down", down)
            .put("right", right)
        is InputMapping.Combo -> JSONObject().put("kind", "combo").put("triggers", JSONArray().also { array -> triggers.forEach { array.put(it.toJson()) } })
        is InputMapping.Roulette -> JSONObject().put("kind", "roulette").put("items", JSONArray().also { array ->
            items.forEach { blueprint ->
                array.put(
                    JSONObject()
                        .put("name", blueprint.name)
                        .put("mapping", blueprint.mapping.toJson())
                        .put("visuals", blueprint.visuals.toJson())
                        .put("trigger", blueprint.triggerMode.name)
                )
            }
        })
    }

    /**
     * Missing numeric fields read as 0, and a missing stick flag reads as left. An unknown kind
     * becomes Keyboard(0) instead of throwing.
     */
    private fun JSONObject.toInputMapping(): InputMapping = when (optString("kind")) {
        "keyboard" -> InputMapping.Keyboard(optInt("keyCode"))
        "mouse" -> InputMapping.Mouse(optInt("button"))
        "directional" -> InputMapping.Directional(optInt("up"), optInt("left"), optInt("down"), optInt("right"))
        "scroll" -> InputMapping.Scroll(optInt("delta"))
        "analog" -> InputMapping.AnalogJoystick(optBoolean("leftStick", true))
        "dpad" -> InputMapping.Dpad(optInt("up"), optInt("left"), optInt("down"), optInt("right"))
        "combo" -> {
            val triggers = optJSONArray("triggers") ?: JSONArray()
            // Each trigger is read with this same function, so combos nested inside combos
            // round-trip.
            InputMapping.Combo(List(triggers.length()) { index -> triggers.getJSONObject(index).toInputMapping() })
        }
        "roulette" -> {
            val items = optJSONArray("items") ?: JSONArray()
            // Roulette items must each carry mapping and visuals objects. A missing one throws,
            // and loadSavedKeys then drops the whole saved list.
            InputMapping.Roulette(List(items.length()) { index ->
                val item = items.getJSONObject(index)
                KeyBlueprint(
                    name = item.optString("name"),
                    mapping = item.getJSONObject("mapping").toInputMapping(),
                    visuals = item.getJSONObject("visuals").toKeyVisuals(),
                    triggerMode = runCatching { KeyTriggerMode.valueOf(item.optString("trigger")) }.getOrDefault(KeyTriggerMode.Momentary)
                )
            })
        }
        else -> InputMapping.Keyboard(0)
    }

    companion object {
        private const val CUSTOM_PROFILES_KEY = "custom_profiles"

        /**
         * The custom layouts the HUD lists live in the same prefs as their keys
         * (keys_profile_<id>), so the list outlives the activity like the keys do.
         */
        internal fun loadCustomProfiles(context: Context): List<LocalCustomProfile> {
            val prefs = context.getSharedPreferences("synos_virtual_controls", Context.MODE_PRIVATE)
            // With nothing stored this returns an empty list. Malformed JSON, a missing field or
            // an unknown family name throws out of this call.
            val array = JSONArray(prefs.getString(CUSTOM_PROFILES_KEY, null) ?: return emptyList())
            return List(array.length()) { index ->
                val item = array.getJSONObject(index)
                LocalCustomProfile(item.getString("id"), item.getString("name"), InputControlFamily.valueOf(item.getString("family")))
            }
        }

        /** A layout dropped from the list takes its saved keys with it. */
        internal fun saveCustomProfiles(context: Context, profiles: List<LocalCustomProfile>) {
            val editor = context.getSharedPreferences("synos_virtual_controls", Context.MODE_PRIVATE).edit()
            val keptIds = profiles.map { it.id }.toSet()
            // Compares against the stored list before it is overwritten. Each profile missing from
            // the new list loses its keys_profile entry.
            loadCustomProfiles(context).filter { it.id !in keptIds }.forEach { editor.remove("keys_profile_${it.id}") }
            val array = JSONArray()
            profiles.forEach { array.put(JSONObject().put("id", it.id).put("name", it.name).put("family", it.family.name)) }
            // Removals and the new list are committed in one apply, so they reach prefs together.
            editor.putString(CUSTOM_PROFILES_KEY, array.toString()).apply()
        }
    }
}
