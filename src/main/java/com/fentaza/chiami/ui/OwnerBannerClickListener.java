/*
 * Stateless click listener that passes every click straight to OwnerBanner.onBannerClick.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class OwnerBannerClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        OwnerBanner.onBannerClick(view);
    }
}
