package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's controller preferences that shape the on-screen gamepad layout, read from the default
 * shared preferences. Each is off unless the user turned it on.
 */
public class PreferenceConfiguration {
    private static final String ONLY_L3_R3_PREF_STRING = "only_l3r3";
    private static final String FLIP_FACE_BUTTONS_PREF_STRING = "flip_face_buttons";
    private static final String SHOW_GUIDE_BUTTON_PREF_STRING = "show_guide_button";

    public boolean onlyL3R3;
    public boolean flipFaceButtons;
    public boolean showGuideButton;

    @SuppressWarnings("deprecation")
    public static PreferenceConfiguration readPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceConfiguration config = new PreferenceConfiguration();
        config.onlyL3R3 = prefs.getBoolean(ONLY_L3_R3_PREF_STRING, false);
        config.flipFaceButtons = prefs.getBoolean(FLIP_FACE_BUTTONS_PREF_STRING, false);
        config.showGuideButton = prefs.getBoolean(SHOW_GUIDE_BUTTON_PREF_STRING, false);
        return config;
    }
}
