/*
 * Builds a list dialog whose rows each open a screen: five fixed rows, one row per custom bin
 * saved in BinStore, and a last row that asks for a new bin name. Each Row pairs its label with
 * the action it runs, and only custom rows carry an id, which the long-press path needs to offer
 * deletion. Deleting a bin rewrites the saved list without it, clears its stored app entry, then
 * closes the dialog and rebuilds it through show. Creating a bin saves it and opens it at once.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.contacts.CustomItem
import app.core.BinStore

/** Builds the bin-selector dialog from the built-in bins and the saved custom bins. */
object BinSelector {

    /**
     * customId stays null for the fixed rows and the new-bin row, which is how onRowLongClick
     * tells that they cannot be deleted.
     */
    class Row(val label: String, val open: () -> Unit, val customId: String? = null)

    fun show(activity: AppCompatActivity) {
        val rows = ArrayList<Row>()
        rows.add(Row(activity.getString(R.string.bin_favotitles), { openFavourites(activity) }))
        rows.add(Row(activity.getString(R.string.bin_utilities), { openUtilities(activity) }))
        rows.add(Row(activity.getString(R.string.bin_chiamiapps), { openChiamiApps(activity) }))
        rows.add(Row(activity.getString(R.string.bin_games_backgammon), { openGames(activity) }))
        rows.add(Row(activity.getString(R.string.bin_uris), { openLinks(activity) }))
        for (bin in BinStore.loadCustomBins(activity)) {
            rows.add(Row(bin.itemName, { openBin(activity, bin) }, bin.itemId))
        }
        rows.add(Row("+  " + activity.getString(R.string.new_bin_dialog), { askNewBin(activity) }))

        val list = ListView(activity)
        /**
         * The labels are mapped from rows in the same order, so a clicked list position indexes
         * rows directly.
         */
        list.setAdapter(ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
            rows.map { it.label }))

        val dlg = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.bin_selector_title)
            .setView(list)
            .setNegativeButton(R.string.close, null)
            .show()

        list.setOnItemClickListener { _, _, pos, _ ->
            dlg.dismiss()
            rows[pos].open()
        }
        /**
         * Both listeners are set after show because they capture dlg, which exists only once the
         * dialog has been built.
         */
        list.setOnItemLongClickListener { parent, view, pos, rowId -> onRowLongClick(rows, activity, dlg, parent, view, pos, rowId) }
    }

    // The handlers the Java dispatchers call (BinSelectorSupplier, ActivityCallSupplier,
    // ItemLongClickListener, DialogClickDispatcher); the rows above run the same ones.
    @JvmStatic fun openFavourites(activity: AppCompatActivity): Any = activity.startActivity(Intent(activity, FavouritesActivity::class.java))
    @JvmStatic fun openUtilities(activity: AppCompatActivity): Any = activity.startActivity(UtilitiesActivity.intent(activity))
    @JvmStatic fun openChiamiApps(activity: AppCompatActivity): Any = activity.startActivity(Intent(activity, ChiamiAppsActivity::class.java))
    @JvmStatic fun openGames(activity: AppCompatActivity): Any = activity.startActivity(AppBinActivity.intent(activity, "games"))
    @JvmStatic fun openLinks(activity: AppCompatActivity): Any = activity.startActivity(Intent(activity, LinksActivity::class.java))
    @JvmStatic fun openBin(activity: AppCompatActivity, bin: CustomItem): Any = activity.startActivity(AppBinActivity.intent(activity, bin.itemId))
    @JvmStatic fun openNewBinDialog(activity: AppCompatActivity): Any = askNewBin(activity)

    @JvmStatic
    fun onRowLongClick(rows: ArrayList<Row>, activity: AppCompatActivity, dlg: AlertDialog, parent: AdapterView<*>?, view: View?, pos: Int, rowId: Long): Boolean {
        // Returning false leaves the long press unhandled, so nothing happens for rows without an
        // id.
        val id = rows[pos].customId ?: return false // built-ins can't be deleted
        MaterialAlertDialogBuilder(activity)
            .setMessage(activity.getString(R.string.del_from_chiamapps_dialog, rows[pos].label))
            .setPositiveButton(R.string.delete) { d, which -> removeBin(activity, id, dlg, d, which) }
            .setNegativeButton(R.string.cancel, null)
            .show()
        // Returning true marks the long press as handled once the confirmation is shown.
        return true
    }

    @JvmStatic
    fun removeBin(activity: AppCompatActivity, id: String, dlg: AlertDialog, dialog: DialogInterface, which: Int) {
        val kept = ArrayList<CustomItem>()
        // Every saved bin with a matching id is dropped, so duplicates of that id go too.
        for (bin in BinStore.loadCustomBins(activity)) if (bin.itemId != id) kept.add(bin)
        BinStore.saveCustomBins(activity, kept)
        // A bin's apps are stored under a key built from its id, so id c123 clears apps_c123 in
        // the chiami_bins preferences.
        activity.getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).edit().remove("apps_$id").apply()
        // Calling show again reloads the bins from BinStore, so the deleted row is gone from the
        // new dialog.
        dlg.dismiss(); show(activity)
    }

    private fun askNewBin(activity: AppCompatActivity) {
        val input = EditText(activity)
        input.hint = activity.getString(R.string.bin_name_hint)
        input.setSingleLine(true)
        // This converts 20 dp to pixels: at density 2.0, pad is 40 px and the top padding is 20
        // px.
        val pad = (20 * activity.getResources().getDisplayMetrics().density).toInt()
        val box = FrameLayout(activity)
        box.setPadding(pad, pad / 2, pad, 0)
        box.addView(input)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.new_bin_dialog)
            .setView(box)
            .setPositiveButton(R.string.create, DialogInterface.OnClickListener { _, _ ->
                val name = input.getText().toString().trim()
                // A blank or whitespace-only name creates nothing, though the dialog still closes.
                if (name.length > 0) {
                    // The id is c followed by the click time in milliseconds, so a click at 1234
                    // ms gives c1234.
                    val id = "c" + System.currentTimeMillis()
                    val all = BinStore.loadCustomBins(activity)
                    // The new bin is appended, so it shows last among the custom rows the next
                    // time the selector opens.
                    BinStore.saveCustomBins(activity, all + CustomItem(id, name.trim()))
                    activity.startActivity(AppBinActivity.intent(activity, id))
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
