/*
 * Each instance is fixed to one action by kind: 0 calls showTopics, and any other value calls
 * openAndroidSettings on the stored activity.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/**
 * Deferred AndroidHelpActivity action. invoke() returns the chosen action's result.
 */
public final class AndroidHelpValueSupplier implements Function0<Object> {
    public final AndroidHelpActivity activity;
    public final int kind;

    public AndroidHelpValueSupplier(AndroidHelpActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AndroidHelpActivity.showTopics(this.activity);
            default:
                return AndroidHelpActivity.openAndroidSettings(this.activity);
        }
    }
}
