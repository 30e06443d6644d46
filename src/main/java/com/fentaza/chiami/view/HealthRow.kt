package com.fentaza.chiami.view

import android.content.Context
import app.contacts.HealthLoader
import app.contacts.MarketItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loader for [HealthRowView].
 *
 * Reads the readings from [HealthLoader] off the main thread and returns at
 * most three of them.
 */
object HealthRow {

    /**
     * The first readings, at most three, or an empty list.
     *
     * @param context any [Context]
     * @return ordered segments to pass to [HealthRowView.bind]
     */
    suspend fun load(context: Context): List<MarketItem> {
        // The readings call runs on the IO dispatcher, so the calling thread, often main, is not
        // blocked.
        val items = withContext(Dispatchers.IO) { HealthLoader(context).load() }
        // The cap matches HealthRowView's limit of three segments.
        return items.take(3)
    }
}
