package com.android.xcompute.synos.core.model.input

/** The name the input layer's handler pieces use for [GameInputEvent]. */
typealias InputEvent = GameInputEvent
