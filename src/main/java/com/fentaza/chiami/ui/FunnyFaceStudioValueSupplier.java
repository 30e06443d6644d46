/*
 * Wraps one no-argument FunnyFaceStudio action as a Kotlin Function0, fixed by kind when the
 * object is built. Crayon choices, stroke and mesh resets, sticker and face-look screens, shuffle
 * and undo-state refresh are reached through ten kinds, with the default covering the last.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/**
 * Deferred studio action with no argument. invoke() returns the chosen action's result.
 */
public final class FunnyFaceStudioValueSupplier implements Function0<Object> {
    public final FunnyFaceStudio studio;
    public final int kind;

    public FunnyFaceStudioValueSupplier(FunnyFaceStudio studio, int kind) {
        this.kind = kind;
        this.studio = studio;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FunnyFaceStudio.selectThinCrayon(this.studio);
            case 1:
                return FunnyFaceStudio.selectThickCrayon(this.studio);
            case 2:
                return FunnyFaceStudio.clearStrokes(this.studio);
            case 3:
                return FunnyFaceStudio.resetMesh(this.studio);
            case 4:
                return FunnyFaceStudio.openMoreStickers(this.studio);
            case 5:
                return FunnyFaceStudio.openFaceLook(this.studio);
            case 6:
                return FunnyFaceStudio.shuffleAction(this.studio);
            // Kind 7 re-runs updateUndoState rather than a user action, so this supplier can also
            // be used as a refresh callback.
            case 7:
                return FunnyFaceStudio.updateUndoState(this.studio);
            case 8:
                return FunnyFaceStudio.selectRainbowCrayon(this.studio);
            // Kind 9 and every other unlisted value select the glitter crayon.
            default:
                return FunnyFaceStudio.selectGlitterCrayon(this.studio);
        }
    }
}
