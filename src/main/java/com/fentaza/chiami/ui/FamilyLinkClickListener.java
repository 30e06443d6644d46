package com.fentaza.chiami.ui;

import android.view.View;

/**
 * Click listener for FamilyLinkRequiredActivity. Kinds 0 to 2 run the open, install and help
 * handlers, and any other kind runs the close handler.
 */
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
                FamilyLinkRequiredActivity.onOpenFamilyLinkClicked((FamilyLinkRequiredActivity) activity, (View) view);
                return;
            case 1:
                FamilyLinkRequiredActivity.onInstallFamilyLinkClicked((FamilyLinkRequiredActivity) activity, (View) view);
                return;
            case 2:
                FamilyLinkRequiredActivity.onHelpClicked((FamilyLinkRequiredActivity) activity, (View) view);
                return;
        }
        FamilyLinkRequiredActivity.onCloseClicked((FamilyLinkRequiredActivity) activity, (View) view);
    }
}
