/*
 * Lists the sponsors in a RecyclerView that is filled once from contextFetchTask in
 * lifecycleScope. Tapping a sponsor tries to call its phone number and shows a toast if the call
 * cannot be started. The back button finishes the screen.
 */
package com.fentaza.chiami.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.Sponsor
import app.contacts.contextFetchTask
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import kotlinx.coroutines.launch

/** The list of sponsors (SponsorAdapter); a sponsor's button calls it. None in kids mode. */
class SponsorsActivity : BaseActivity() {

    /**
     * The adapter exists from construction, before onCreate; its click lambda forwards to the
     * companion handler.
     */
    private val adapter = SponsorAdapter { onSponsorClicked(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        requireViewById<TextView>(R.id.screenTitle).setText(R.string.sponsors_title)
        requireViewById<View>(R.id.screenBackButton).setOnClickListener(ActivityClickListener(10, this))
        requireViewById<RecyclerView>(R.id.screenList).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The list stays empty until the fetch returns; it is submitted once per creation of the
        // activity.
        lifecycleScope.launch { adapter.submit(contextFetchTask(this@SponsorsActivity)) }
    }

    companion object {
        @JvmStatic fun onButtonClick(a: SponsorsActivity, view: View) = a.finish()

        @JvmStatic fun onSponsorClicked(a: SponsorsActivity, sponsor: Sponsor): Any {
            if (!PhoneLauncher.callNumber(a, sponsor.phone)) PhoneLauncher.showToast(a)
            return Unit
        }
    }
}
