/*
 * Sends a View click to one of thirteen static handlers on activities and a sponsor bar, chosen by
 * kind, passing the stored target and the tapped view. Target is held as Object and cast only
 * inside onClick. A listener built with the wrong target type therefore fails with
 * ClassCastException on the first tap, not when it is attached.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Owner of the handler, cast per case. Kind 9 expects a SponsorBar rather than an activity.
     */
    public final Object target;

    public ActivityClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AndroidHelpActivity.onButtonClick((AndroidHelpActivity) this.target, view);
                return;
            case 1:
                AppDrawerActivity.onButtonClick((AppDrawerActivity) this.target, view);
                return;
            case 2:
                ChiamiAppsActivity.onButtonClick((ChiamiAppsActivity) this.target, view);
                return;
            case 3:
                EmergencyInfoActivity.onButtonClick((EmergencyInfoActivity) this.target, view);
                return;
            case 4:
                FaceLookActivity.onBackClicked((FaceLookActivity) this.target, view);
                return;
            case 5:
                HealthReadingsActivity.onButtonClick((HealthReadingsActivity) this.target, view);
                return;
            case 6:
                KidsSettingsActivity.onButtonClick((KidsSettingsActivity) this.target, view);
                return;
            case 7:
                MoreStickersActivity.onCloseClick((MoreStickersActivity) this.target, view);
                return;
            case 8:
                SettingsActivity.onButtonClick((SettingsActivity) this.target, view);
                return;
            case 9:
                SponsorBar.onBarClick((SponsorBar) this.target, view);
                return;
            case 10:
                SponsorsActivity.onButtonClick((SponsorsActivity) this.target, view);
                return;
            case 11:
                UtilitiesActivity.finishFromButton((UtilitiesActivity) this.target, view);
                return;
            // Kind 12 and every unlisted value, negatives included, end up here, so target must
            // then be a WebAppActivity.
            default:
                WebAppActivity.onButtonClick((WebAppActivity) this.target, view);
                return;
        }
    }
}
