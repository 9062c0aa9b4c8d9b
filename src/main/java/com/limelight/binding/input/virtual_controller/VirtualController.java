package com.limelight.binding.input.virtual_controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the on-screen controller elements, so a finger sliding off one button can press the
 * button it moves onto, and the main-thread handler their timers run on.
 */
public class VirtualController {
    private final List<VirtualControllerElement> elements = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public List<VirtualControllerElement> getElements() {
        return elements;
    }

    public Handler getHandler() {
        return handler;
    }
}
