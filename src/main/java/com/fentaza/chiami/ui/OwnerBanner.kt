/*
 * Attaches a tap listener to the owner banner that opens OwnerInfoActivity, and shows a toast
 * instead if the launch throws.
 */
package com.fentaza.chiami.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.fentaza.chiami.R
import app.databinding.FragmentBannerOwnerBinding

/**
 * Shared tap handling for the owner banner: tapping it opens
 * [OwnerInfoActivity].
 */
object OwnerBanner {
    /** Wires the banner's tap listener. */
    fun bind(banner: FragmentBannerOwnerBinding) {
        // The tapped view is passed on so that its context starts the activity.
        banner.root.setOnClickListener { open(it) }
    }

    /** The banner's tap, as the Java click holder (OwnerBannerClickListener) calls it. */
    @JvmStatic
    fun onBannerClick(view: View) = open(view)

    private fun open(anchor: View) {
        val context = anchor.context
        try {
            // Any exception from startActivity is caught, so a failed launch produces a long toast
            // rather than a crash.
            context.startActivity(Intent(context, OwnerInfoActivity::class.java))
        } catch (e: Exception) {
            // Tell the user when the screen can't be opened.
            Toast.makeText(context, R.string.err_all_files_required, Toast.LENGTH_LONG).show()
        }
    }
}
