/*
 * Carries a minute limit, optional minutes used and a time-up flag.
 */
package app.contacts

data class GameTimerState(val limitMinutes: Int, val usedMinutes: Int?, val timeUp: Boolean)
