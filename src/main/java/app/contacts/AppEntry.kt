/*
 * Holds an entry string with an optional label, icon and subtitle.
 */
package app.contacts

import android.graphics.drawable.Drawable

class AppEntry(
    val entry: String,
    val label: String?,
    val icon: Drawable?,
    val subtitle: String?
)
