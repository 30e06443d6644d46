/*
 * Moves or adds an entry near the front of the Home row, writes the new order straight to shared
 * preferences as a JSON array, and tells the user whether it was already there.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.widget.Toast

import com.fentaza.chiami.R
import app.contacts.FrontRowEntries

import org.json.JSONArray

/**
 * Puts the entry at the front of Home, moving it there when it is already present.
 */
fun putOnHome(context: Context, entry: String, label: String) {
  val current = FrontRowEntries.loadEntries(context)
  val onHome = entry in current
  // A leading `google` entry stays first; the entry goes right after it.
  val updated = (current - entry).toMutableList().apply {
    // For example, ["google","a","b"] with entry "b" becomes ["google","b","a"], while ["a","b"]
    // becomes ["b","a"].
    add(if (firstOrNull() == "google") 1 else 0, entry)
  }
  context.getSharedPreferences("chiami_front_row", Context.MODE_PRIVATE)
      .edit().putString("entries", JSONArray(updated).toString()).apply()
  // onHome was taken before the update, so the message reflects the earlier state.
  val message = if (onHome) R.string.home_already else R.string.home_added
  Toast.makeText(context, context.getString(message, label), Toast.LENGTH_LONG).show()
}
