package com.android.xcompute.synos.feature.play.input.ui.registry;

import androidx.compose.ui.geometry.Offset;

import com.android.xcompute.synos.core.model.input.GameInputEvent;
import com.android.xcompute.synos.feature.play.input.ui.components.JoystickHaloState;

public interface VirtualInputScope {
    void beginJoystickInteraction(boolean isRightStick);

    void endJoystickInteraction(boolean isRightStick);

    /**
     * position is an Offset in packed long form, while updateRoulette takes an Offset object.
     */
    void finishRoulette_Uv8p0NA(String keyId, long position);

    void sendEvent(GameInputEvent gameInputEvent);

    void updateHaloState(String keyId, JoystickHaloState joystickHaloState);

    void updateJoystick(boolean isRightStick, float x, float y);

    void updateRoulette_MZcJ67o(String keyId, Offset offset);
}
