/*
 * start fetches the sponsors in the caller's scope, resets the position and shows the first one.
 * From then on showNextSponsor advances the index round-robin and, when there are two or more
 * sponsors, reposts itself through the next runnable every TURN_MS. A tap calls the sponsor at the
 * current index. Detaching from the window removes the pending post, so no rotation keeps running.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.contacts.Sponsor
import app.contacts.contextFetchTask
import app.lock.PhoneLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A strip that shows the sponsors in turn; a tap calls the one shown. Hidden while there are none. */
class SponsorBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var sponsors: List<Sponsor> = emptyList()
    /**
     * -1 means nothing is shown yet; the first advance makes it 0.
     */
    private var index = -1
    private val next = ActionRunnable(3, this)

    init {
        setOnClickListener(ActivityClickListener(9, this))
    }

    /** Loads the sponsors (none in kids mode) and starts the rotation. */
    fun start(scope: CoroutineScope) {
        scope.launch {
            sponsors = contextFetchTask(context)
            index = -1
            visibility = if (sponsors.isEmpty()) View.GONE else View.VISIBLE
            // Any pending turn is removed before restarting, so a second start does not run two
            // rotations at once.
            removeCallbacks(next)
            if (sponsors.isNotEmpty()) showNextSponsor(this@SponsorBar)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    companion object {
        /** How long each sponsor stays on the bar. */
        private const val TURN_MS = 8000L

        @JvmStatic fun showNextSponsor(bar: SponsorBar) {
            if (bar.sponsors.isEmpty()) return
            // The index wraps around: with three sponsors, index 2 becomes 0.
            bar.index = (bar.index + 1) % bar.sponsors.size
            val sponsor = bar.sponsors[bar.index]
            // A null name or note is dropped, so a sponsor with only a name shows just the name,
            // without the separator.
            showSponsorText(bar, listOfNotNull(sponsor.name, sponsor.note).joinToString(" · "))
            // A single sponsor stays on the bar and nothing is reposted.
            if (bar.sponsors.size > 1) bar.postDelayed(bar.next, TURN_MS)
        }

        @JvmStatic fun onBarClick(bar: SponsorBar, view: View) {
            // getOrNull also covers index -1, before any sponsor has been shown.
            val sponsor = bar.sponsors.getOrNull(bar.index) ?: return
            if (!PhoneLauncher.callNumber(bar.context, sponsor.phone)) PhoneLauncher.showToast(bar.context)
        }

        @JvmStatic fun showSponsorText(bar: SponsorBar, text: String) {
            bar.text = text
            bar.contentDescription = text
        }
    }
}
