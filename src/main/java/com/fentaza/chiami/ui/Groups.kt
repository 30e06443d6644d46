/*
 * Keeps a list of chat groups and opens them: two fixed chats whose links sit under their own
 * preference keys, plus user-added ones stored as one JSON array string in the same private
 * preferences file. show builds a list dialog from groups(); a tap or long tap dismisses that list
 * and leads to the add, open, edit or delete dialogs, which end by writing through save or
 * saveCustom. A link is accepted only with a WhatsApp invite or Telegram prefix, and opening tries
 * the matching app first, then any app. The JvmStatic wrappers hand the same handlers to Java
 * callers.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.contacts.Face
import app.contacts.ThemeColors
import app.lock.PhoneLauncher
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

object Groups {
    private const val KEY_CUSTOM = "custom_groups"
    private const val KEY_FAMILY = "family_chat_link"
    private const val KEY_HELP = "help_chat_link"
    private const val PREFS = "chiami_home"

    fun show(c: Context) {
        val groups = groups(c)
        // The add row comes after all groups, so its index equals groups.size, which both click
        // handlers test for.
        val items = groups.map { it.name } + ("+  " + c.getString(R.string.groups_add))
        val list = ListView(c)
        list.adapter = ArrayAdapter(c, android.R.layout.simple_list_item_1, items)
        val listDialog = MaterialAlertDialogBuilder(c)
            .setTitle(R.string.groups_entry)
            .setView(list)
            .setNegativeButton(R.string.close, null)
            .show()
        // Listeners are set after show() because they need the dialog in order to dismiss it; the
        // captured groups list is the snapshot taken when the list opened, so every index refers
        // to that snapshot.
        list.setOnItemClickListener { _, _, i, _ -> onGroupListClick(listDialog, groups, c, i) }
        list.setOnItemLongClickListener { _, _, i, _ -> onGroupListLongClick(groups, c, listDialog, i) }
    }

    // The two fixed chats first, then the ones the user added.
    private fun groups(c: Context): List<Group> {
        val list = mutableListOf<Group>()
        // A fixed chat with no stored link reads as the empty string, which open() takes as the
        // cue to ask for a link first.
        list.add(Group(c.getString(R.string.help_chat_entry), prefs(c).getString(KEY_HELP, "") ?: "", KEY_HELP))
        list.add(Group(c.getString(R.string.family_chat_entry), prefs(c).getString(KEY_FAMILY, "") ?: "", KEY_FAMILY))
        // Missing name or link fields read as empty strings; i is the position among object
        // entries, which later edits and deletes use to find the stored entry.
        custom(c).forEachIndexed { i, obj -> list.add(Group(obj.optString("name"), obj.optString("link"), null, i)) }
        return list
    }

    /**
     * Any parse failure yields an empty list, so an unreadable stored value shows only the two
     * fixed chats, and the next custom save overwrites it.
     */
    private fun custom(c: Context): List<JSONObject> = runCatching {
        val array = JSONArray(prefs(c).getString(KEY_CUSTOM, "[]"))
        // Entries that are not JSON objects are dropped here, so indices count only object
        // entries.
        List(array.length()) { array.optJSONObject(it) }.filterNotNull()
    }.getOrDefault(emptyList())

    // The last row is the "add" entry.
    private fun onGroupListClick(listDialog: AlertDialog, groups: List<Group>, c: Context, i: Int) {
        listDialog.dismiss()
        if (i >= groups.size) {
            askNew(c)
        } else {
            open(c, groups[i])
        }
    }

    private fun askNew(c: Context) {
        // Twenty density-independent pixels in pixels; at density 2.0 that is 40 px on the sides
        // and 20 px on top.
        val dp = (c.resources.displayMetrics.density * 20).toInt()
        val name = EditText(c).apply { setHint(c.getString(R.string.groups_name)); isSingleLine = true }
        val link = EditText(c).apply { setHint(c.getString(R.string.groups_link)); isSingleLine = true }
        val box = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; setPadding(dp, dp / 2, dp, 0); addView(name); addView(link) }
        MaterialAlertDialogBuilder(c)
            .setTitle(R.string.groups_add).setMessage(R.string.groups_link_message).setView(box)
            .setPositiveButton(R.string.groups_save, DialogInterface.OnClickListener { _, _ -> saveNewGroupInput(name, link, c) })
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun saveNewGroupInput(name: EditText, link: EditText, c: Context) {
        val n = name.text.toString().trim()
        val l = link.text.toString().trim()
        // An empty name closes the dialog without saving and without a message.
        if (n.isEmpty()) { return }
        if (!valid(l)) { Toast.makeText(c, R.string.groups_link_invalid, Toast.LENGTH_LONG).show(); return }
        // The new group is appended at the end, taking the next index; the same name or link may
        // be added more than once.
        saveCustom(c, custom(c) + JSONObject().put("name", n).put("link", l))
    }

    private fun onGroupListLongClick(groups: List<Group>, c: Context, listDialog: AlertDialog, i: Int): Boolean {
        // Returning false for the add row leaves the long press unconsumed.
        if (i >= groups.size) { return false }
        val group = groups[i]
        // Fixed chats have customIndex -1 and only offer edit, so which other than 0 can only come
        // from a custom group and means delete.
        val items = if (group.customIndex >= 0) arrayOf<CharSequence>(c.getString(R.string.groups_edit), c.getString(R.string.delete))
            else arrayOf<CharSequence>(c.getString(R.string.groups_edit))
        MaterialAlertDialogBuilder(c).setTitle(group.name).setItems(items, DialogInterface.OnClickListener { _, which -> onGroupChoice(listDialog, c, group, which) })
            .setNegativeButton(R.string.cancel, null).show()
        return true
    }

    private fun onGroupChoice(listDialog: AlertDialog, c: Context, group: Group, which: Int) {
        listDialog.dismiss()
        if (which == 0) {
            // The edited link is saved and the group is opened right away with it.
            askLink(c, group.name, group.link) { saveAndReopen(c, group, it) }
        } else {
            confirmRemove(c, group)
        }
    }

    private fun confirmRemove(c: Context, group: Group) {
        MaterialAlertDialogBuilder(c).setMessage(c.getString(R.string.groups_delete_message, group.name))
            .setPositiveButton(R.string.delete, DialogInterface.OnClickListener { _, _ -> removeCustomGroup(c, group) })
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun removeCustomGroup(c: Context, group: Group) {
        val kept = mutableListOf<JSONObject>()
        // Keeps every entry except the one at the group's position, then rewrites the whole array.
        custom(c).forEachIndexed { i, obj -> if (i != group.customIndex) { kept.add(obj) } }
        saveCustom(c, kept)
    }

    private fun askLink(c: Context, name: String, link: String, onLink: (String) -> Unit) {
        val input = EditText(c).apply {
            setHint(c.getString(R.string.groups_link))
            isSingleLine = true
            // Prefilled with the current link so editing starts from it; open() passes an empty
            // string for a chat without one.
            setText(link)
        }
        val dp = (c.resources.displayMetrics.density * 20).toInt()
        val frame = FrameLayout(c).apply { setPadding(dp, dp / 2, dp, 0); addView(input) }
        MaterialAlertDialogBuilder(c)
            .setTitle(c.getString(R.string.groups_link_title, name))
            .setMessage(R.string.groups_link_message)
            .setView(frame)
            .setPositiveButton(R.string.save, DialogInterface.OnClickListener { _, _ -> submitLink(input, c, onLink) })
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun submitLink(input: EditText, c: Context, onLink: (String) -> Unit) {
        val link = input.text.toString().trim()
        // An invalid link only shows a toast; onLink is not called and nothing is saved.
        if (!valid(link)) {
            Toast.makeText(c, R.string.groups_link_invalid, Toast.LENGTH_LONG).show()
            return
        }
        onLink(link)
    }

    private fun valid(s: String): Boolean = s.startsWith("https://chat.whatsapp.com/") || s.isTelegram()

    // Without a link, asks for one first; otherwise tries the chat app, then any app, then gives up.
    private fun open(c: Context, group: Group) {
        if (group.link.isEmpty()) {
            askLink(c, group.name, "") { saveAndReopen(c, group, it) }
            return
        }
        // The launcher's toast is shown only when neither the app-specific nor the general intent
        // could be started.
        if (!openChat(c, group)) PhoneLauncher.showToast(c)
    }

    /** Opens the group's link; false when no app could. */
    private fun openChat(c: Context, group: Group): Boolean {
        val uri = Uri.parse(group.link)
        // The target package follows the link's prefix; anything that is not Telegram is sent to
        // WhatsApp.
        val app = if (group.link.isTelegram()) "org.telegram.messenger" else "com.whatsapp"
        // The second intent has no package, so any app handling the URI may take it; || tries it
        // only when the first start returns false.
        return PhoneLauncher.startIntent(c, Intent(Intent.ACTION_VIEW, uri).setPackage(app)) ||
            PhoneLauncher.startIntent(c, Intent(Intent.ACTION_VIEW, uri))
    }

    @JvmStatic
    fun saveAndReopen(c: Context, group: Group, link: String): Any = run {
        // The link is stored before opening, so it stays saved even if no app can open it.
        save(c, group, link)
        // Group fields are read-only, so a new Group carries the link; since it passed valid() it
        // is non-empty and open() goes straight to the chat.
        open(c, Group(group.name, link, group.key, group.customIndex))
    }

    /**
     * Reached from a group's face tile on the home screen (a person's face is reached the home's
     * own way): opens its chat as the group list does. False when the face could not be reached.
     */
    suspend fun activateFace(activity: AppCompatActivity, face: Face, scope: CoroutineScope, colors: ThemeColors): Boolean =
        openChat(activity, Group(face.displayName, face.address.trim(), null))

    /** True when the face stands for a chat group rather than one person: its address is a group's chat link. */
    fun isGroup(face: Face): Boolean = valid(face.address.trim())

    // Handlers the Java dispatchers call; each runs the dialog's own code for the action.
    @JvmStatic
    fun showItemClick(listDialog: AlertDialog, groups: List<Group>, c: Context, parent: AdapterView<*>?, view: View?, i: Int, id: Long) =
        onGroupListClick(listDialog, groups, c, i)

    /**
     * Passes back the consumed flag, false for the add row.
     */
    @JvmStatic
    fun showItemLongClick(listDialog: AlertDialog, groups: List<Group>, c: Context, parent: AdapterView<*>?, view: View?, i: Int, id: Long): Boolean =
        onGroupListLongClick(groups, c, listDialog, i)

    @JvmStatic
    fun chooseAction(listDialog: AlertDialog, c: Context, group: Group, dialog: DialogInterface, which: Int) = onGroupChoice(listDialog, c, group, which)

    /**
     * The dialog and button arguments are ignored; the call goes to the private three-argument
     * overload.
     */
    @JvmStatic
    fun submitLink(input: EditText, c: Context, onLink: (String) -> Unit, dialog: DialogInterface, which: Int) = submitLink(input, c, onLink)

    /**
     * The dialog and button arguments are ignored, as in the other wrappers.
     */
    @JvmStatic
    fun saveNewGroup(name: EditText, link: EditText, c: Context, dialog: DialogInterface, which: Int) = saveNewGroupInput(name, link, c)

    /** The Java's name for the link asked from open(), which saves it and reopens the group. */
    @JvmStatic
    fun saveAndOpen(c: Context, group: Group, link: String): Any = saveAndReopen(c, group, link)

    /**
     * All keys, fixed and custom, live in this one file, opened private to the app.
     */
    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun save(c: Context, group: Group, link: String) {
        val key = group.key
        // A fixed chat keeps its link under its own key and never touches the custom array.
        if (key != null) { prefs(c).edit().putString(key, link).apply(); return }
        val copy = custom(c).toMutableList()
        // An index outside the current array leaves the list unchanged, though it is still written
        // back.
        if (group.customIndex in copy.indices) { copy[group.customIndex] = JSONObject().put("name", group.name).put("link", link) }
        saveCustom(c, copy)
    }

    /**
     * The whole array is rebuilt and stored as one string; apply() writes in the background while
     * later reads already see the new value.
     */
    private fun saveCustom(c: Context, groups: List<JSONObject>) { val array = JSONArray(); groups.forEach { array.put(it) }; prefs(c).edit().putString(KEY_CUSTOM, array.toString()).apply() }

    /**
     * Both Telegram hosts are accepted, and only over https.
     */
    private fun String.isTelegram(): Boolean = startsWith("https://t.me/") || startsWith("https://telegram.me/")

    // key is the preference key of a fixed chat; customIndex is the position among the user's chats, -1 for fixed ones.
    class Group(val name: String, val link: String, val key: String?, val customIndex: Int = -1)
}
