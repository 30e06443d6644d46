package app.lock

import android.telephony.PhoneNumberUtils as TextMatch

/**
 * ListMatcher — exact-or-[TextMatch.compare] match against a list of allowed numbers.
 */

object ListMatcher {

    /** True if any of [container] equals, or matches by [TextMatch.compare], one of [need]. An empty [container] matches nothing. */

    @JvmStatic
    fun containsAny (container: ArrayList<String>, vararg need: String): Boolean =
        container.any { element -> need.any { one -> element == one || TextMatch.compare (element, one) } }
}
