package com.fentaza.chiami.ui

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.contacts.InstalledAppsLoader
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app chooser: a list of the installed launcher apps, by name; a tap hands the app back. */
object AppPicker {
    /** An installed app as the picker offers it. */
    data class PhoneApp(val packageName: String, val label: String)

    /** With [games], the apps the system files as games come first. */
    fun show(activity: AppCompatActivity, title: String, games: Boolean = false, onPick: (PhoneApp) -> Unit) {
        activity.lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) {
                val all = InstalledAppsLoader(activity).load().map { PhoneApp(it.packageName, it.label) }
                if (games) all.sortedByDescending { isGame(activity, it.packageName) } else all
            }
            if (activity.isFinishing) return@launch
            val list = ListView(activity)
            list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, apps.map { it.label })
            val dialog = MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .create()
            list.setOnItemClickListener { parent, view, position, id ->
                onItemClick(dialog, onPick, apps, parent, view, position, id)
            }
            dialog.show()
        }
    }

    /** A tap on a row: close the list and hand the app back. */
    @JvmStatic
    fun onItemClick(dialog: AlertDialog, onPick: (PhoneApp) -> Unit, items: List<PhoneApp>, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        dialog.dismiss()
        onPick(items[position])
    }

    private fun isGame(activity: AppCompatActivity, packageName: String): Boolean {
        val info = runCatching { activity.packageManager.getApplicationInfo(packageName, 0) }.getOrNull() ?: return false
        return info.category == ApplicationInfo.CATEGORY_GAME
    }
}
