/*
 * Shows family members as two-line rows, name over number, and reports a tap as an adapter
 * position. Setting members replaces the whole list. Each row's click listener gets the row's
 * holder and this adapter, and onHolderClick turns that holder into a position.
 */
package com.fentaza.chiami.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contacts.FamilyMember
import com.fentaza.chiami.R

/** The rows of the family members list (FamilyActivity); a tap hands the row's position to [onSelected]. */
class FamilyAdapter(private val onSelected: (Int) -> Any) : RecyclerView.Adapter<FamilyAdapter.Holder>() {
    var members: List<FamilyMember> = emptyList()
        set(value) {
            field = value
            // Without this the list keeps showing the old rows. It redraws every row, even
            // unchanged ones.
            notifyDataSetChanged()
        }

    /** One member's row: the name over the number. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.primaryText)!!.apply { textSize = 20f }
        val number: TextView = view.findViewById<TextView>(R.id.secondaryText)!!.apply { visibility = View.VISIBLE }
    }

    override fun getItemCount() = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.two_line, parent, false))
        holder.itemView.setOnClickListener(MultiTargetClickListener(holder, 14, this))
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val member = members[position]
        // An empty name falls back to the number, so such a row shows it twice: a name "" and a
        // number 555 give 555 on both lines.
        holder.name.text = member.name.ifEmpty { member.phoneNumber }
        holder.number.text = member.phoneNumber
    }

    companion object {
        @JvmStatic fun onHolderClick(holder: Holder, adapter: FamilyAdapter, view: View) {
            // The position is read at tap time. It is NO_POSITION while the row is being removed,
            // or after a full data change before the next layout, so such taps are dropped.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) adapter.onSelected(position)
        }
    }
}
