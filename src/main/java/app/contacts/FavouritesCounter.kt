package app.contacts

import com.fentaza.chiami.ui.FavouritesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Minutes the kids apps were used today, the limit, and whether the limit is reached.
  *  Usage is only read when a limit is set or usage access is granted. */
internal class FavouritesCounter(private val activity: FavouritesActivity) {

  suspend fun count(): GameTimerState {
    val limit = KidsSafety.getDailyLimitMinutes(activity)
    var usedMinutes: Int? = null
    // With no limit and no usage access, usage isn't read and usedMinutes stays null.
    if (limit > 0 || KidsSafety.hasUsageAccess(activity)) {
      usedMinutes = withContext(Dispatchers.IO) { UsageMinutesLoader(activity).load() }
    }

    // Unknown usage never ends time. Limit 60 with 60 used gives true.
    val timeUp = limit > 0 && usedMinutes != null && usedMinutes >= limit
    return GameTimerState(limit, usedMinutes, timeUp)
  }
}
