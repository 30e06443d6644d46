/*
 * Single ActivityResultCallback for several BaseActivity screens: kind picks the screen's static
 * result method, and the untyped result is cast to what that launcher delivers, an ActivityResult,
 * a permission Map, a Set or a Uri.
 */
package com.fentaza.chiami.ui;

import android.net.Uri;

import java.util.Map;
import java.util.Set;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BaseResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    public final BaseActivity activity;

    public BaseResultHandler(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object it) {
        switch (kind) {
            case 0:
                FamilyLinkRequiredActivity.onFamilyLinkResult((FamilyLinkRequiredActivity) activity, (ActivityResult) it);
                return;
            case 1:
                FavouritesActivity.onPinCheckResult((FavouritesActivity) activity, (ActivityResult) it);
                return;
            case 2:
                FindMeActivity.onLocationPermissionsResult((FindMeActivity) activity, (Map) it);
                return;
            case 3:
                HealthSettingsActivity.onHealthPermissionsResult((HealthSettingsActivity) activity, (Set) it);
                return;
            case 4:
                KidsSettingsActivity.onSettingsResult((KidsSettingsActivity) activity, (ActivityResult) it);
                return;
            case 5:
                ShareToChiamiActivity.onShareResult((ShareToChiamiActivity) activity, (ActivityResult) it);
                return;
        }
        // Kind 6 and every other unlisted value handle a chosen file Uri.
        WebAppActivity.onFileChosen((WebAppActivity) activity, (Uri) it);
    }
}
