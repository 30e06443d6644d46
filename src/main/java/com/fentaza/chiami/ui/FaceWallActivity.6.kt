package com.fentaza.chiami.ui

import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmsActivity
import app.contacts.AppMode
import app.contacts.Face
import app.contacts.ThemeColors
import app.databinding.FaceWallBinding
import kotlinx.coroutines.launch
import app.lock.EmergencyContacts
import app.lock.PhoneLauncher
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding
    private lateinit var adapter: FaceGridAdapter
    private var searchText = ""
    private var faces: List<Face> = emptyList()
    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE
    private var appMode: AppMode = AppMode.STANDARD

    private fun layoutBottomRows() {
        fitBottomRow(binding.recordRow)
        fitBottomRow(binding.recordRow2)
        placeBottomTools()
    }

    private fun setUpPager() {
        adapter = FaceGridAdapter(
            scope = lifecycleScope,
            onActivate = { face ->
                lifecycleScope.launch {
                    // A false result means the face could not be reached. Groups and single
                    // contacts get different dialog titles.
                    if (!Groups.activateFace(this@FaceWallActivity, face, lifecycleScope, colors)) {
                        showCannotReach(
                            face,
                            getString(
                                if (Groups.isGroup(face)) {
                                    R.string.groups_call_failed_title
                                } else {
                                    R.string.cannot_reach_title
                                },
                            ),
                        )
                    }
                }
            },
            onSettings = { face ->
                if (!isFinishing) openFaceSettings(face)
            },
            onDragEnded = { orderedFaces -> saveOrder(orderedFaces) },
        )
        adapter.setSampleLabel(getString(R.string.sample_colors))
        binding.faceGrid.layoutManager = GridLayoutManager(this, 3)
        binding.faceGrid.adapter = adapter
        binding.faceGrid.itemAnimator = null
        binding.modeBar.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Trimming makes a whitespace-only query show the full wall.
                searchText = s?.toString()?.trim().orEmpty()
                showSearchClose()
                showFaces()
            }
        })
        setUpSearchKeyboard()
    }

    private fun setUpSearchKeyboard() {
        val input = binding.modeBar.inputField
        // The holder must be focusable in touch mode to take focus from the search field.
        binding.focusHolder.isFocusableInTouchMode = true
        input.setOnEditorActionListener { _, _, _ ->
            closeSearchKeyboard()
            true
        }
        input.setOnFocusChangeListener { _, _ ->
            showSearchClose()
            showBottomTools()
        }
        // Only ACTION_UP over the close icon clears the search. Returning true consumes that
        // touch.
        input.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP &&
                touchedSearchClose(v as EditText, event)
            ) {
                clearSearch()
                true
            } else {
                false
            }
        }
        // Drop focus from the search field once the keyboard has been hidden.
        var keyboardVisible = false
        binding.focusHolder.viewTreeObserver.addOnGlobalLayoutListener {
            val insets = ViewCompat.getRootWindowInsets(binding.focusHolder)
            val visible = insets?.isVisible(WindowInsetsCompat.Type.ime()) == true
            // Focus is dropped only on the change from keyboard shown to hidden. The flag carries
            // the last state across layout passes.
            if (keyboardVisible && !visible && input.hasFocus()) {
                input.clearFocus()
                binding.focusHolder.requestFocus()
            }
            keyboardVisible = visible
        }
        showSearchClose()
    }

    private fun setUpTopArea() {
        binding.modeBar.let { bar ->
            val mediumDate =
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
            bar.hintText.text = android.text.format.DateFormat.format(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMd"),
                System.currentTimeMillis(),
            ).toString().ifBlank { mediumDate }
            bar.hintText.setOnClickListener { openCalendar() }
            bar.clockView.setOnClickListener { openAlarms() }
            bar.subtitleLabel.setOnClickListener { openWeather() }
            bar.titleLabel.setOnClickListener { openWeather() }
            showWeather()
            bar.bottomBar.setOnClickListener { openFindMe() }
            paint911()
            bar.holdButton.apply {
                setGlowColor(0)
                label = EmergencyContacts.getEmergencyLabel(this@FaceWallActivity)
                subLabel = ""
                contentDescription = EmergencyContacts.getEmergencyTextFor(
                    this@FaceWallActivity,
                    R.string.call_emergency,
                )
                // The emergency call starts only after a 3-second hold.
                holdDurationMs = 3000L
                onHoldComplete = { ensureDialer() }
            }
            binding.settingsButton.setOnClickListener { openGroups() }
            bar.rightPanel.setOnClickListener { expandStatusBar() }
        }
    }

    private fun openCalendar() {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_APP_CALENDAR)
        if (!PhoneLauncher.startIntent(this, intent)) PhoneLauncher.showToast(this)
    }

    private fun openAlarms() {
        startActivity(Intent(this, AlarmsActivity::class.java))
    }

    private fun openWeather() {
        HomeWeather.open(this)
    }

    private fun openFindMe() {
        startActivity(Intent(this, FindMeActivity::class.java))
    }

    private fun ensureDialer() {
        if (!PhoneLauncher.dialEmergencyNumber(this)) PhoneLauncher.showToast(this)
    }

    private fun openGroups() {
        Groups.show(this)
    }

    private fun expandStatusBar() {
        // StatusBarManager is not public API, so it is reached through reflection.
        val opened = runCatching {
            val service = getSystemService("statusbar")
            val manager = Class.forName("android.app.StatusBarManager")
            manager.getMethod("expandNotificationsPanel").invoke(service)
        }.isSuccess
        // Any failure, such as a missing service, class or method, ends up in this toast.
        if (!opened) {
            Toast.makeText(this, R.string.notifications_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    private fun showBattery(intent: Intent?) {
        // A null broadcast leaves the current warning state as it is.
        if (intent == null) return
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        // A missing level (-1) or a zero scale counts as 100%, so no low warning appears. With
        // level 15 and scale 50 the result is 30.
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else 100
        // The warning shows only at 20% or below while unplugged; charging hides it at any level.
        val low = percent <= 20 && !plugged
        binding.modeBar.statusText.visibility = if (low) View.VISIBLE else View.GONE
        if (low) {
            binding.modeBar.statusText.text = getString(R.string.battery_low, percent)
            binding.modeBar.statusText.background = HomePaint.topButton(this, colors)
            binding.modeBar.statusText.setTextColor(colors.textColor())
        }
    }

    private fun showBottomTools() {
        // Bottom tools stay hidden in EASY mode and whenever the search field has focus.
        val searching = appMode == AppMode.EASY || binding.modeBar.inputField.hasFocus()
        binding.bottomTools.visibility = if (searching) View.GONE else View.VISIBLE
    }

    private fun showCannotReach(face: Face, title: String) {
        // The dialog may be requested after the coroutine resumes, so it is skipped once the
        // activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        val builder = A3.e_2(this)
        val params = builder.e as h.g_2
        params.d = getString(R.string.cannot_reach_message, face.displayName)
        params.f = title
        builder.f(R.string.edit_contact) { _, _ -> openFaceSettings(face) }
        builder.e(R.string.got_it, null)
        builder.i()
    }

    private fun showContactsNeeded() {
        if (isFinishing || isDestroyed) return
        val builder = A3.e_2(this)
        builder.d(R.string.contacts_permission_required)
        builder.f(R.string.open_settings) { _, _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", packageName, null))
            if (!PhoneLauncher.startIntent(this@FaceWallActivity, intent)) {
                PhoneLauncher.showToast(this@FaceWallActivity)
            }
        }
        builder.e(R.string.later, null)
        builder.i()
    }

    private fun showFaces() {
        binding.emptyState.visibility = View.GONE
        val query = searchText.lowercase()
        // While searching, the family row is hidden, all matches go to the grid, and no samples
        // are added.
        if (query.isNotEmpty()) {
            binding.modeBar.chipScroll.visibility = View.GONE
            adapter.submit(
                faces.filter { face ->
                    val name = face.displayName.lowercase()
                    // The whole-name check lets a query with a space, such as a first name plus
                    // the start of a surname, match even though no single word does.
                    name.split(' ').any { word -> word.startsWith(query) } ||
                        face.displayName.lowercase().startsWith(query)
                }
            )
            return
        }

        // Fill the wall up to ten faces with the bundled sample photos.
        val samples = if (faces.size < 10) {
            val dir = File(filesDir, "samples")
            val names = runCatching { assets.list("samples")?.sorted() }
                .getOrNull()
                .orEmpty()
                .filter { it.endsWith(".jpg") || it.endsWith(".png") }
            (faces.size until 10).map { index ->
                val path = names.getOrNull(index)?.let { name ->
                    runCatching {
                        dir.mkdirs()
                        val out = File(dir, name)
                        // A file is copied only if it is missing or empty, so a zero-length
                        // leftover is replaced on the next pass.
                        if (!out.exists() || out.length() == 0L) {
                            assets.open("samples/$name").use { input ->
                                out.outputStream().use { output -> input.copyTo(output) }
                            }
                        }
                        out.absolutePath
                    }.getOrNull()
                }
                // Sample faces get negative ids, one per empty slot. With 7 real faces, slots 7, 8
                // and 9 become ids -8, -9 and -10, with no name. The path stays null when there
                // are fewer asset files than the slot index or the copy fails.
                Face(-(index + 1L), null, "", path, index)
            }
        } else {
            emptyList()
        }

        // The first four faces go to the family row, the rest to the grid.
        val labeledFaces = faces + samples
        val family = labeledFaces.take(4)
        binding.modeBar.chipScroll.isVisible = family.isNotEmpty()
        showFamily(family)
        adapter.submit(labeledFaces.drop(4))
    }

}
