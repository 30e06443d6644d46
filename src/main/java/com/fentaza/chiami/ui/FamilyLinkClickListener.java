/*
 * Click listener for FamilyLinkRequiredActivity: kinds 0, 1 and 2 select the open, install and
 * help handlers, and the activity plus the clicked view are passed on.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FamilyLinkClickListener implements View.OnClickListener {
    public final int kind;
    public final FamilyLinkRequiredActivity activity;

    public FamilyLinkClickListener(FamilyLinkRequiredActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FamilyLinkRequiredActivity.onOpenFamilyLinkClicked(activity, view);
                return;
            case 1:
                FamilyLinkRequiredActivity.onInstallFamilyLinkClicked(activity, view);
                return;
            case 2:
                FamilyLinkRequiredActivity.onHelpClicked(activity, view);
                return;
        }
        // Kind 3 and every other unlisted value, negative ones included, run the close handler.
        FamilyLinkRequiredActivity.onCloseClicked(activity, view);
    }
}
