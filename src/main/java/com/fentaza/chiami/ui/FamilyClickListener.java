/*
 * Click listener for the family screen: kind 0 calls the add-member handler and any other kind the
 * back handler, each with the activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FamilyClickListener implements View.OnClickListener {
    public final int kind;
    public final FamilyActivity activity;

    public FamilyClickListener(FamilyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FamilyActivity.onAddMemberClicked(activity, view);
                return;
        }
        FamilyActivity.onBackClicked(activity, view);
    }
}
