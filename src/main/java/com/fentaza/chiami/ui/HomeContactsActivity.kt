/*
 * Shows the device's contacts in a searchable list and reaches a tapped contact in the way picked
 * on a four-chip selector. onCreate paints the screen from theme colours, wires the chips, search
 * field and add button, then loads contacts once READ_CONTACTS is held. Each load replaces the
 * full list, and each load or search edit runs it through an accent- and case-folding filter into
 * the adapter. A tap goes to reach, which either looks up an email address itself or asks
 * ContactMethods for the contact's methods and opens one through PhoneLauncher. The companion's
 * static handlers forward to these same instance members.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.contacts.Contact
import app.contacts.ContactMethods
import app.contacts.FaceLook
import app.contacts.FrameShape
import app.contacts.Mode
import app.contacts.ThemeColors
import app.contacts.getThemeColour
import app.contacts.ContactsLoader.loadContacts
import app.core2.EdgeToEdgeHelper
import app.databinding.FaceDetailViews
import app.databinding.HomeContactsBinding
import app.databinding.ListItemViews
import app.lock.Initials
import app.lock.PhoneLauncher
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home contact list.
 *
 * Shows the people the device system address book
 * ([loadContacts]) knows. The Phone/Message/Video/Email selector
 * picks how a tapped card is reached; [reach] hands the contact's
 * reach methods to [PhoneLauncher].
 *
 * Contacts permission: READ_CONTACTS check → request → finish() on
 * denial.
 */
class HomeContactsActivity : AppCompatActivity() {

    /** How a tapped contact is reached. */
    enum class How { CALL, MESSAGE, VIDEO, EMAIL }

    /**
     * Set in onCreate before anything reads it; the row views are inflated once and reused for the
     * activity's lifetime.
     */
    private lateinit var binding: HomeContactsBinding
    /**
     * Must be assigned before bind, setHow, paint or any row binding runs, since each of them
     * reads it and a lateinit read before assignment throws.
     */
    private lateinit var colors: ThemeColors

    /**
     * The current reach mode; it starts as CALL and changes only through setHow.
     */
    private var how: How = How.CALL

    /**
     * The unfiltered result of the last load; filter always starts from this, so the search query
     * survives a reload.
     */
    private var all: List<Contact> = emptyList()

    /**
     * Created with the activity and attached to the list in onCreate; it only ever holds the
     * filtered subset of all.
     */
    private val adapter = Adapter()

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * AndroidX requires of registerForActivityResult.
     */
    private val askContacts = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onPermissionResult(granted) }
    /**
     * A grant loads the list; a denial closes the screen, because nothing here works without
     * contacts access.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) load() else finish()
    }

    /** Returning from the system new-contact screen reloads the list. */
    private val addContact = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ -> load() }

    /**
     * Raises the font scale to at least 1.15 for this activity only. For example, a system scale
     * of 1.0 becomes 1.15, while 1.3 is kept as is; the change is applied before super so every
     * inflated view sees it.
     */
    override fun attachBaseContext(newBase: Context) {
        val cfg = newBase.resources.configuration
        val ctx = if (cfg.fontScale >= 1.15f) {
            newBase
        } else {
            val updated = Configuration(cfg)
            updated.fontScale = 1.15f
            newBase.createConfigurationContext(updated)
        }
        super.attachBaseContext(ctx)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opt in to edge-to-edge before inflating.
        EdgeToEdgeHelper.setupEdgeToEdge(this)
        // Inflates the binding and assigns the field in one expression, so binding is ready before
        // the inset helpers below read its views.
        setContentView(HomeContactsBinding.inflate(layoutInflater).also { binding = it }.root)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(binding.topBar, true, false, true)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(binding.contactList, false, true, true)

        colors = getThemeColour(this)

        // Keep the add-contact button clear of the nav bar.
        run {
            val view = binding.addButton
            // Captured once, outside the listener: each inset dispatch then sets the margin from
            // this base rather than adding to the last result. With a 16px margin and a 48px bar,
            // it stays at 64px however often insets arrive.
            val initialBottom = (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets -> applyBottomInset(initialBottom, v, insets) }
        }

        binding.backButton.setOnClickListener { finish() }

        // Selector: icon + label per mode, per-mode contentDescription.
        bind(binding.modeCall, R.drawable.lottie_phone, R.string.home_call, How.CALL)
        // Each chip gets its own icon, label and mode; bind also reads colors, which is why colors
        // is assigned above.
        bind(binding.modeMessage, R.drawable.lottie_message, R.string.home_message, How.MESSAGE)
        bind(binding.modeVideo, R.drawable.lottie_video_call, R.string.home_video, How.VIDEO)
        bind(binding.modeEmail, R.drawable.lottie_mail, R.string.home_mail, How.EMAIL)

        binding.contactList.layoutManager = LinearLayoutManager(this)
        binding.contactList.adapter = adapter

        // Only afterTextChanged acts, re-running the filter on every edit, including edits that
        // clear the field.
        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = filter()
        })

        binding.addButton.setOnClickListener { onAddContactClicked() }

        // Paint comes before setHow so the top bar and search field are coloured before the chips
        // get their selected tint.
        paint()
        setHow(How.CALL)

        // If the permission is already held the list loads at once; otherwise askContacts asks and
        // onPermissionResult decides.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) load() else askContacts.launch(Manifest.permission.READ_CONTACTS)
    }

    /**
     * Opens the system editor for a new contact; whatever result comes back, addContact reloads
     * the list.
     */
    private fun onAddContactClicked() {
        val intent = Intent(Intent.ACTION_INSERT)
            .setType(ContactsContract.RawContacts.CONTENT_TYPE)
            .putExtra("finishActivityOnSaveCompleted", true)
        // A catch of Throwable covers a missing contacts app as well as any other launch failure,
        // which then only shows a toast.
        try {
            addContact.launch(intent)
        } catch (e: Throwable) {
            // ActivityNotFoundException or SecurityException both
            // land here.
            Toast.makeText(this, R.string.home_no_contact_app, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Wires one selector chip; the label text doubles as its accessibility description so screen
     * readers announce the mode.
     */
    private fun bind(view: ListItemViews, icon: Int, label: Int, mode: How) {
        view.icon.setImageResource(icon)
        view.label.setText(label)
        view.root.contentDescription = getString(label)
        view.root.background = HomePaint.modeButton(this, colors)
        view.root.setOnClickListener { setHow(mode) }
    }

    /**
     * Walks all four chips on each call, so exactly one ends up selected and the others are reset,
     * whichever chip was selected before.
     */
    private fun setHow(mode: How) {
        how = mode
        val modes = listOf(
            binding.modeCall to How.CALL,
            binding.modeMessage to How.MESSAGE,
            binding.modeVideo to How.VIDEO,
            binding.modeEmail to How.EMAIL
        )
        for ((view, buttonMode) in modes) {
            val selected = buttonMode == mode
            view.root.isSelected = selected
            // Accent text/icon on the selected chip; text colour otherwise.
            val content = if (selected) colors.accent else colors.text
            view.label.setTextColor(content)
            ImageViewCompat.setImageTintList(view.icon, ColorStateList.valueOf(content))
        }
    }

    /**
     * Applies theme colours to the fixed parts of the screen; the status bar icons turn dark only
     * when the theme reports itself as light.
     */
    private fun paint() {
        binding.rootLayout.setBackgroundColor(colors.background)
        binding.topBar.setBackgroundColor(colors.accent)

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = colors.isLight()

        binding.titleText.setTextColor(colors.onAccent)
        ImageViewCompat.setImageTintList(binding.backButton, ColorStateList.valueOf(colors.onAccent))
        binding.searchField.background = HomePaint.search(this, colors)
        binding.searchField.setTextColor(colors.text)
        binding.searchField.setHintTextColor(colors.hint)
        TextViewCompat.setCompoundDrawableTintList(binding.searchField, ColorStateList.valueOf(colors.hint))
        binding.emptyText.setTextColor(colors.hint)

        binding.addButton.background = HomePaint.pill(this, colors)
        binding.addLabel.setTextColor(colors.text)
        ImageViewCompat.setImageTintList(binding.addIcon, ColorStateList.valueOf(colors.text))
    }

    /**
     * The contact query runs on the IO dispatcher, and the assignment and filter run back on the
     * main thread, where the views and the adapter may be touched.
     */
    private fun load() {
        lifecycleScope.launch {
            all = withContext(Dispatchers.IO) { loadContacts(this@HomeContactsActivity) }
            filter()
        }
    }

    /** Case- and accent-insensitive prefix match on the display name
     *  or on any of its words. */
    private fun filter() {
        // The query is trimmed and folded the same way as names, so "  JOSÉ " and "jose" give the
        // same result.
        val query = fold(binding.searchField.text?.toString()?.trim() ?: "")
        val list = if (query.isEmpty()) all else all.filter { contact ->
            val folded = fold(contact.displayName)
            // Matches the whole folded name or any space-separated word. For "José Álvarez", the
            // query "al" fails on "jose alvarez" but matches the word "alvarez"; names split on
            // other characters only match through the first test.
            folded.startsWith(query) || folded.split(' ').any { it.startsWith(query) }
        }
        adapter.submit(list)
        // The empty message shows only when a search removes every contact, not when the address
        // book is empty or still loading.
        binding.emptyText.visibility = if (list.isEmpty() && all.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * NFD splits letters from their accents, the regex strips the combining marks, and lowercase
     * removes case, so "Ärger" folds to "arger".
     */
    private fun fold(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()

    /**
     * EMAIL bypasses ContactMethods and runs its own lookup; the other three modes are mapped to a
     * Mode and filtered from the contact's methods.
     */
    private fun reach(contact: Contact) {
        if (how == How.EMAIL) {
            email(contact)
            return
        }
        // EMAIL has already returned above, so the else branch only ever receives CALL.
        val mode = when (how) {
            How.MESSAGE -> Mode.MESSAGE
            How.VIDEO -> Mode.VIDEO
            else -> Mode.CALL
        }
        lifecycleScope.launch {
            val methods = ContactMethods.loadMethods(this@HomeContactsActivity, contact.contactId)
            val eligible = ContactMethods.filterByPurpose(methods, mode)
            // No matching method: a dialog names the contact instead of launching anything.
            if (eligible.isEmpty()) {
                MaterialAlertDialogBuilder(this@HomeContactsActivity).apply {
                    setTitle(contact.displayName)
                    setMessage(R.string.home_no_methods)
                    setPositiveButton(android.R.string.ok, null)
                }.show()
                return@launch
            }
            // A single match opens at once, skipping the chooser; a false result from
            // PhoneLauncher shows its toast.
            if (eligible.size == 1) {
                if (!PhoneLauncher.openContactMethod(this@HomeContactsActivity, eligible[0])) {
                    PhoneLauncher.showToast(this@HomeContactsActivity)
                }
                return@launch
            }
            MaterialAlertDialogBuilder(this@HomeContactsActivity).apply {
                setTitle(contact.displayName)
                // Labels are built in the same order as eligible, so the tapped index i picks the
                // matching method.
                setItems(eligible.map { getString(it.stringResId()) }.toTypedArray()) { _, i ->
                    if (!PhoneLauncher.openContactMethod(this@HomeContactsActivity, eligible[i])) {
                        PhoneLauncher.showToast(this@HomeContactsActivity)
                    }
                }
                setNegativeButton(R.string.cancel, null)
            }.show()
        }
    }

    /** Looks up the contact's first email address and opens a mail
     *  app for it. */
    private fun email(contact: Contact) {
        // The query runs on the IO dispatcher inside runCatching, so any failure turns into a null
        // address and the dialog branch.
        lifecycleScope.launch {
            val address = withContext(Dispatchers.IO) {
                runCatching {
                    // No sort order is given, so "first" is whichever row the provider returns
                    // first for this contact.
                    contentResolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS),
                        "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?",
                        arrayOf(contact.contactId.toString()),
                        null
                    )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                }.getOrNull()
            }
            // A null or blank address shows the no-email dialog; otherwise the address is
            // URI-encoded into a mailto link.
            if (!address.isNullOrBlank()) {
                val intent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + Uri.encode(address))
                )
                // A false result from PhoneLauncher leads to the no-mail-app toast.
                if (!PhoneLauncher.startIntent(this@HomeContactsActivity, intent)) {
                    Toast.makeText(this@HomeContactsActivity, R.string.home_no_mail_app, Toast.LENGTH_LONG).show()
                }
            } else {
                MaterialAlertDialogBuilder(this@HomeContactsActivity).apply {
                    setMessage(getString(R.string.home_no_email, contact.displayName))
                    setPositiveButton(android.R.string.ok, null)
                }.show()
            }
        }
    }

    // region adapter

    inner class Adapter : RecyclerView.Adapter<Adapter.Holder>() {

        private var items: List<Contact> = emptyList()

        /**
         * Replaces the list and redraws every row; there is no diffing, so each search keystroke
         * rebinds all visible rows.
         */
        fun submit(list: List<Contact>) {
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(FaceDetailViews.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Resets each visual part of the recycled row before filling it, so nothing from a
         * previous contact shows through.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val contact = items[position]
            val view = holder.b

            view.detailsRow.background = HomePaint.card(this@HomeContactsActivity, colors)
            view.nameText.text = contact.displayName
            view.nameText.setTextColor(colors.text)
            view.detailsRow.contentDescription = contact.displayName

            view.faceView.setLook(FaceLook.DEFAULT.copy(frameShape = FrameShape.ROUND))
            view.faceView.setRing(colors.ring, 1.5f)
            view.faceView.setInitials(Initials.initials(contact.displayName))
            view.faceView.setInitialsColor(if (colors.isLight()) colors.text else colors.accent)
            // Clears any photo left by the previous contact so the initials show until this
            // contact's photo arrives, or stay if it never does.
            view.faceView.setFaceBitmap(null)

            // Load the contact photo off the main thread; the tag keeps a
            // late photo off a row that was recycled for another contact.
            view.detailsRow.tag = contact.contactId
            // Contacts without a photo URI keep the initials and start no load.
            contact.systemPhotoUri?.let { uri ->
                lifecycleScope.launch {
                    // Decoding happens off the main thread, and a failed open or decode yields
                    // null, which leaves the initials in place.
                    val bitmap = withContext(Dispatchers.IO) {
                        runCatching {
                            contentResolver.openInputStream(Uri.parse(uri))
                                ?.use { BitmapFactory.decodeStream(it) }
                        }.getOrNull()
                    }
                    // The coroutine belongs to the activity, not the row, so it keeps running
                    // after a recycle; the tag check drops a photo meant for a contact the row no
                    // longer shows.
                    if (bitmap != null && view.detailsRow.tag == contact.contactId) {
                        view.faceView.setFaceBitmap(bitmap)
                    }
                }
            }

            view.detailsRow.setOnClickListener { reach(contact) }
        }

        inner class Holder(val b: FaceDetailViews) : RecyclerView.ViewHolder(b.root)
    }

    // endregion

    companion object {
        /**
         * The only way into this screen shown here; it carries no extras, so the screen always
         * starts in CALL mode.
         */
        fun intent(context: Context): Intent = Intent(context, HomeContactsActivity::class.java)

        /** Keeps the add-contact button's bottom margin at its layout margin plus the bar height. */
        @JvmStatic
        fun applyBottomInset(initialBottom: Int, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // Only the bottom edge of the system bars is used; the margin is rebuilt from
            // initialBottom each time and the insets are returned unchanged, not consumed.
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                initialBottom + bars.bottom
            v.requestLayout()
            return insets
        }

        // Handlers the Java dispatchers call; each runs the screen's own code for the action.
        @JvmStatic fun onPermissionResult(a: HomeContactsActivity, granted: Boolean) = a.onPermissionResult(granted)
        /**
         * Ignores the result, like the addContact callback, and just reloads.
         */
        @JvmStatic fun onAddContactResult(a: HomeContactsActivity, result: ActivityResult) = a.load()
        @JvmStatic fun onCloseClicked(a: HomeContactsActivity, view: View) = a.finish()
        @JvmStatic fun onAddContactClicked(a: HomeContactsActivity, view: View) = a.onAddContactClicked()
        @JvmStatic fun onModeClicked(a: HomeContactsActivity, mode: How, view: View) = a.setHow(mode)
        /** The Java names it Adapter.onItemClicked; the inner Adapter cannot hold statics. */
        @JvmStatic fun onItemClicked(a: HomeContactsActivity, contact: Contact, view: View) = a.reach(contact)
    }
}

/** Opens the contact list ([HomeContactsActivity]). */
object HomeContacts {
    /**
     * Starts the contact list from any activity using the companion's intent.
     */
    fun open(activity: Activity) = activity.startActivity(HomeContactsActivity.intent(activity))
}
