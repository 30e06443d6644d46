package com.fentaza.chiami.ui;

import java.util.Map;
import e.b_2;
import e.c_2;

/**
 * Result callback for FamilyActivity. Kind 0 takes the add-member result, and any other kind takes
 * a Map of permission results.
 */
public final class FamilyResultHandler implements c_2 {
    public final int kind;
    public final FamilyActivity activity;

    public FamilyResultHandler(FamilyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void f(Object it) {
        switch (kind) {
            case 0:
                FamilyActivity.onAddMemberResult((FamilyActivity) activity, (b_2) it);
                return;
        }
        FamilyActivity.onPermissionsResult((FamilyActivity) activity, (Map) it);
    }
}
