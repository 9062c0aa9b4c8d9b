/*
 * An abstract class with no members, so it cannot be instantiated directly.
 */
package com.android.xcompute.synos.core.designsystem.common;

public abstract class AppRenderContext {
}
