/*
 * Declares a memberless abstract class that nothing here extends or uses.
 */
package com.limelight.ui.profile

abstract class `SynosLanguageStore$$ExternalSyntheticApiModelOutline2`
