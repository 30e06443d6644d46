package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.contacts.AppHelpers
import app.contacts.ItemSpec
import app.contacts.RemoteHelpTopic
import app.contacts.SettingsTile
import app.contacts.SettingsTiles
import app.core.LocalizedParser
import app.lock.PhoneLauncher
import com.fentaza.chiami.R

/**
 * How-to help on using Android, by topic: the guide of each phone-settings tile (as an ItemSpec)
 * and the topics of the config's "android_help" list (question, answer, and what to open: a
 * tile's key or an https address).
 */
class AndroidHelpActivity : BaseActivity() {
    /** A help topic as shown in the list: its title, its text, and what its Open button does. */
    class ShownTopic(val title: String, val text: String, val open: () -> Any?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_android_help)
        setContentView(R.layout.android_help)
        findViewById<View>(R.id.helpCloseButton)!!.setOnClickListener(ActivityClickListener(0, this))
        findViewById<View>(R.id.helpOpenSettings)!!.setOnClickListener { AndroidHelpValueSupplier(this, 1).invoke() }
        AndroidHelpValueSupplier(this, 0).invoke()
    }

    /** Starts the first of [intents] the phone has. */
    private fun open(intents: List<Intent>) = intents.any { PhoneLauncher.startIntent(this, it) }

    private fun openTile(action: Any?) = tileIntents(action, this)?.let(::open) ?: false

    private fun addTopic(list: LinearLayout, topic: ShownTopic) {
        val view = layoutInflater.inflate(R.layout.setting_row, list, false)
        view.findViewById<TextView>(R.id.settingTitle)!!.text = topic.title
        view.setOnClickListener(MultiTargetClickListener(this, 0, topic))
        list.addView(view)
    }

    companion object {
        @JvmStatic fun onButtonClick(a: AndroidHelpActivity, view: View) = a.finish()

        /** A tile's guide: its onClick opens the tile's Android screen. */
        @JvmStatic fun onItemSpecChosen(a: AndroidHelpActivity, spec: ItemSpec): Any = spec.onClick?.invoke(a) ?: false

        /** A config topic: opens the tile named by its key, or its https address. */
        @JvmStatic fun onRemoteTopicChosen(a: AndroidHelpActivity, topic: RemoteHelpTopic): Any {
            val tile = SettingsTiles.TILES.firstOrNull { (it as SettingsTile).key == topic.open } as SettingsTile?
            if (tile != null) return a.openTile(tile.mainAction)
            if (!topic.open.startsWith("https://")) return false
            return PhoneLauncher.startIntent(a, Intent(Intent.ACTION_VIEW, Uri.parse(topic.open)))
        }

        /** Lays out the topics: the tiles' guides, then the config's topics. */
        @JvmStatic fun showTopics(a: AndroidHelpActivity): Any {
            val list = a.findViewById<LinearLayout>(R.id.helpTopics)!!
            list.removeAllViews()
            for (tile in SettingsTiles.TILES) {
                tile as SettingsTile
                val style = tile.resources ?: continue
                val spec = ItemSpec(tile.key, 0, 0, style, { _: Any? -> a.openTile(tile.mainAction) }, null, 0)
                val text = listOf(style.textRes, style.stepsRes, style.noteRes).joinToString("\n\n") { a.getString(it) }
                a.addTopic(list, ShownTopic(a.getString(style.titleRes), text) { ActivityCallSupplier(a, 0, spec).invoke() })
            }
            val remote = AppHelpers.loadConfig(a).optJSONArray("android_help")
            for (i in 0 until (remote?.length() ?: 0)) {
                val entry = remote!!.optJSONObject(i) ?: continue
                val topic = RemoteHelpTopic(LocalizedParser.from(entry.opt("question")).resolve().ifEmpty { null },
                    LocalizedParser.from(entry.opt("answer")).resolve().ifEmpty { null }, entry.optString("open"))
                val question = topic.question ?: continue
                a.addTopic(list, ShownTopic(question, topic.answer.orEmpty()) { ActivityCallSupplier(a, 1, topic).invoke() })
            }
            return list.childCount
        }

        /** Android's own settings. */
        @JvmStatic fun openAndroidSettings(a: AndroidHelpActivity): Any = a.open(listOf(Intent(Settings.ACTION_SETTINGS)))

        @JvmStatic fun onTopicDialogClick(topic: ShownTopic, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            topic.open()
        }

        @JvmStatic fun onTopicClick(a: AndroidHelpActivity, topic: ShownTopic, view: View) {
            AlertDialog.Builder(a).setTitle(topic.title).setMessage(topic.text)
                .setPositiveButton(R.string.phone_open, DialogClickListener(0, topic))
                .setNegativeButton(R.string.close, null)
                .show()
        }
    }
}
