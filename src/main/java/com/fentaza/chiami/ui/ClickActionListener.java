/*
 * Click listener with two shapes set by which constructor runs: a sticker pack button bound to its
 * activity and pack config, or a dialog choice bound to its AlertDialog and activity.
 */
package com.fentaza.chiami.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    /**
     * target and extra are typed Object so both shapes share the same fields; onClick casts them
     * back according to kind.
     */
    public final Object target;
    public final Object extra;
    /**
     * Passed through unchanged to whichever handler runs.
     */
    public final boolean flag;

    public ClickActionListener(boolean flag, MoreStickersActivity target, app.contacts.StickerPackConfig extra) {
        this.kind = 0;
        this.flag = flag;
        this.target = target;
        this.extra = extra;
    }

    public ClickActionListener(AlertDialog target, Activity extra, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MoreStickersActivity.onPackButtonClick(this.flag, (MoreStickersActivity)this.target, (app.contacts.StickerPackConfig)this.extra, view);
                return;
            default:
                PhoneSettingsActivity.onDialogChoiceClick((AlertDialog)this.target, (Activity)this.extra, this.flag, view);
                return;
        }
    }
}
