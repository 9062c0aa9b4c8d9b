package com.android.xcompute.synos.core.designsystem.themes;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.VectorResources_androidKt;

import com.limelight.R$drawable;

public final class AppIcons {

    public static final AppIcons INSTANCE = new AppIcons();

    /**
     * The caller's change mask arrives as i and is only used for tracing here.
     */
    public final ImageVector getBack(Composer composer, int i) {
        // The same group key opens the group and names the trace. endReplaceGroup must run on
        // every path before returning.
        composer.startReplaceGroup(174264287);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(174264287, i, -1, "com.android.xcompute.synos.core.designsystem.themes.AppIcons.<get-Back> (Icons.kt:13)");
        }
        // The last argument is the Compose change mask for vectorResource.
        ImageVector vectorResource = VectorResources_androidKt.vectorResource(ImageVector.Companion, R$drawable.ic_back, composer, 8);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return vectorResource;
    }

    private AppIcons() {
    }
}
