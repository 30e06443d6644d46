/*
 * Shows sponsors in a RecyclerView, one row each, with a name, an optional note and a call button.
 * submit swaps in the whole list and redraws every row. A call button appears only for sponsors
 * with a phone number, and tapping it passes that sponsor to the onCall callback given to the
 * constructor.
 */
package com.fentaza.chiami.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.chiami.R
import app.contacts.Sponsor
import app.databinding.ButtonRowViews

class SponsorAdapter(
    private val onCall: (Sponsor) -> Unit,
) : RecyclerView.Adapter<SponsorAdapter.Holder>() {

    private var items: List<Sponsor> = emptyList()

    class Holder(val binding: ButtonRowViews) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ButtonRowViews.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sponsor = items[position]

        val context = holder.itemView.context
        holder.binding.firstText.text = sponsor.name
        // Visibility is set in both branches because rows are recycled, and a row hidden for one
        // sponsor must reappear for the next.
        if (sponsor.note.isNullOrBlank()) {
            holder.binding.secondText.visibility = View.GONE
        } else {
            holder.binding.secondText.visibility = View.VISIBLE
            holder.binding.secondText.text = sponsor.note
        }
        if (sponsor.phone.isBlank()) {
            holder.binding.actionButton.visibility = View.GONE
            // Removing the listener keeps a recycled row from calling a sponsor it showed earlier.
            holder.binding.actionButton.setOnClickListener(null)
        } else {
            holder.binding.actionButton.visibility = View.VISIBLE
            // The description includes the sponsor's name, so screen readers can tell the call
            // buttons apart.
            holder.binding.actionButton.contentDescription =
                context.getString(R.string.cd_action_call, sponsor.name)
            holder.binding.actionButton.setOnClickListener { onCall(sponsor) }
        }
    }

    fun submit(sponsors: List<Sponsor>) {
        items = sponsors
        // The list is replaced as a whole, so every visible row is rebound.
        notifyDataSetChanged()
    }

    companion object {
        /** A tap on a sponsor's call button, as the Java click dispatcher calls it. */
        @JvmStatic
        fun dispatchCall(adapter: SponsorAdapter, sponsor: Sponsor, view: View) = adapter.onCall(sponsor)
    }
}
