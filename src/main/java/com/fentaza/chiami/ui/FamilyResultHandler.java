/*
 * Result callback for FamilyActivity: kind 0 treats the result as the ActivityResult of adding a
 * member, and any other kind treats it as a permission Map.
 */
package com.fentaza.chiami.ui;

import java.util.Map;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FamilyResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    public final FamilyActivity activity;

    public FamilyResultHandler(FamilyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object it) {
        switch (kind) {
            case 0:
                FamilyActivity.onAddMemberResult(activity, (ActivityResult) it);
                return;
        }
        // The raw Map cast is unchecked, so key and value types are not verified here.
        FamilyActivity.onPermissionsResult(activity, (Map) it);
    }
}
