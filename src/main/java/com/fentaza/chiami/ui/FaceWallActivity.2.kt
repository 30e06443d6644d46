package com.fentaza.chiami.ui

import app.callback.ClickAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.fentaza.chiami.R
import app.databinding.FaceWallBinding
import app.databinding.IconTextRowViews
import dialog.AlertDialogBuilder
import app.contacts.AppMode
import app.contacts.ContactMethods
import app.contacts.Face
import app.contacts.Mode
import app.contacts.ReachMethod
import model.setAppMode
import app.lock.PhoneLauncher

class FaceWallActivity : BaseActivity() {
    private lateinit var binding: FaceWallBinding
    private var familyLinkAsked = false

    private var appMode = AppMode.STANDARD
    private var faces: List<Face> = emptyList()
    private var reachMethods: Map<Long, List<ReachMethod>> = emptyMap()
    private var mode = Mode.CALL

    private val contactsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) reload() else showContactsNeeded()
    }

    private val familyLinkLauncher = registerForActivityResult(
        androidx.fragment.app.K_2(5)
    ) { r ->
        familyLinkAsked = false
        // Falls back to standard mode only when the flow did not succeed and it explicitly asked
        // for that. A plain cancel leaves the mode unchanged.
        if (r.resultCode != Activity.RESULT_OK && r.data?.getBooleanExtra("use_standard", false) == true) {
            setAppMode(this, AppMode.STANDARD)
        }
    }

    private val exitPinLauncher = registerForActivityResult(
        androidx.fragment.app.K_2(5)
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            leaveToPhoneHome()
        } else if (r.resultCode == 2 && appMode == AppMode.KIDS) {
            startActivity(Intent(this, FavouritesActivity::class.java))
        }
    }

    private val newPinLauncher = registerForActivityResult(
        androidx.fragment.app.K_2(5)
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            // The mode changes, in memory and in storage, only after a new PIN has been set
            // successfully.
            appMode = AppMode.KIDS
            setAppMode(this, AppMode.KIDS)
            showBottomTools()
        }
    }

    private val changePinLauncher = registerForActivityResult(
        androidx.fragment.app.K_2(5)
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            // old PIN OK: ask new PIN
            newPinLauncher.launch(PinActivity.setPinIntent(this))
        }
    }

    private val faceFlow: () -> Unit = { reload() }

    private val callPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!granted) {
            // A granted permission does not retry the call; the user has to tap again.
            Toast.makeText(this, R.string.error_cant_make_call, Toast.LENGTH_LONG).show()
        }
    }

    private fun bindSafetyCard(
        v: IconTextRowViews,
        iconRes: Int,
        sizeRes: Int,
        primary: String,
        secondary: String,
        description: String,
        action: ClickAction
    ) {
        val sz = resources.getDimensionPixelSize(sizeRes)
        v.icon.layoutParams = v.icon.layoutParams.apply {
            width = sz
            height = sz
        }
        v.icon.setImageResource(iconRes)
        v.primaryText.text = primary
        v.secondaryText.text = secondary
        // An empty secondary line is removed rather than left blank, so the card does not keep an
        // empty row.
        v.secondaryText.visibility = if (secondary.isEmpty()) View.GONE else View.VISIBLE
        v.root.contentDescription = description
        v.root.setOnClickListener { action.perform() }
    }

    private fun buildDots(count: Int) {
        binding.pageDots.removeAllViews()
        // With zero or one page there is nothing to page through, so the dots are hidden.
        if (count <= 1) {
            binding.pageDots.visibility = View.GONE
            return
        }
        binding.pageDots.visibility = View.VISIBLE
        val size = resources.getDimensionPixelSize(R.dimen.dot_size)
        val gap = resources.getDimensionPixelSize(R.dimen.dot_gap)
        for (i in 0 until count) {
            val dot = ImageView(this)
            val lp = LinearLayout.LayoutParams(size, size)
            // Half the gap above and below each dot gives roughly one full gap between neighbours.
            lp.topMargin = gap / 2
            lp.bottomMargin = lp.topMargin
            dot.layoutParams = lp
            dot.setBackgroundResource(R.drawable.dot_bg)
            dot.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            binding.pageDots.addView(dot)
        }
    }

    private fun chooseFaceToDressUp() {
        if (faces.isEmpty()) {
            Toast.makeText(this, R.string.toast_add_family_first, Toast.LENGTH_LONG).show()
            return
        }
        if (faces.size == 1) {
            startActivity(FaceLookActivity.intent(this, faces[0].contactId))
            return
        }
        AlertDialogBuilder(this)
            .setTitle(R.string.face_look_choose_title)
            .setItems(faces.map { it.displayName }.toTypedArray()) { _, which ->
                val selected = faces.getOrNull(which) ?: return@setItems
                startActivity(FaceLookActivity.intent(this, selected.contactId))
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun clearSearch() {
        binding.modeBar.searchField.text?.clear()
        closeSearchKeyboard()
    }

    private fun closeSearchKeyboard() {
        val field = binding.modeBar.searchField
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(field.windowToken, 0)
        if (field.hasFocus()) {
            field.clearFocus()
            // Focus goes to the holder so that clearFocus does not hand it back to the first
            // focusable view, which may be the field itself.
            binding.focusHolder.requestFocus()
        }
        showSearchClose()
        showBottomTools()
    }

    private fun colorOf(resId: Int): Int = ContextCompat.getColor(this, resId)

    fun describeFace(face: Face): String {
        val id = face.contactId
        // A negative contact id means the face has no contact to reach.
        if (id < 0L) return getString(R.string.family_no_number)
        val methods = reachMethods[id].orEmpty()
        val hasMethod = methods.any { it.purpose == mode }
        val name = face.displayName
        if (!hasMethod) return getString(R.string.face_no_number_for_mode, name)
        val sameMode = ContactMethods.filterByPurpose(methods, mode)
        // A face counts as reachable only when exactly one method matches the current mode. None
        // or several give the same "no number" text.
        if (sameMode.singleOrNull() == null) return getString(R.string.face_no_number_for_mode, name)
        return when (mode) {
            Mode.CALL -> getString(R.string.face_tap_to_call, name)
            Mode.VIDEO -> getString(R.string.face_tap_to_video, name)
            else -> getString(R.string.face_tap_to_message, name)
        }
    }

    private fun emailFace(face: Face) {
        if (face.email.isBlank()) {
            AlertDialogBuilder(this)
                .setMessage(getString(R.string.common_no_email, face.displayName))
                .setPositiveButton(R.string.common_ok) { _, _ -> openFaceSettings(face) }
                .setNegativeButton(R.string.common_close, null)
                .show()
            return
        }
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:" + Uri.encode(face.email))
        )
        if (!PhoneLauncher.startIntent(this, intent)) {
            Toast.makeText(this, R.string.error_cant_open_email, Toast.LENGTH_LONG).show()
        }
    }

    private fun fitBottomRow(view: LinearLayout) {
        val btns = (0 until view.childCount).map { view.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE }
        if (btns.isEmpty()) return

        val d = resources.displayMetrics.density
        val avail = resources.displayMetrics.widthPixels - (32 * d).toInt()
        val buttonCount = btns.size

        var inter = (18 * d).toInt()
        var side = (50 * d).toInt()

        val need = buttonCount * side + (buttonCount - 1) * inter
        if (need > avail) {
            inter = (8 * d).toInt()
            val show = (avail - (buttonCount - 1) * inter) / buttonCount
            // When six or more buttons overflow, the gap shrinks to 8dp and the buttons share what
            // is left, e.g. density 2 and 720px wide: avail 656, six buttons need 780, so side
            // becomes (656 - 80) / 6 = 96px. The 36dp floor can still leave the row wider than
            // avail.
            side = show.coerceIn((36 * d).toInt(), side)   // never below 36dp
        }

        // Icon padding is 13/50 of the side (96px gives 24px), and label text starts at 28% of the
        // side and must fit within 84% of it.
        val iconSz = side * 13 / 50
        val textSz = side * 0.28f
        val target = side * 0.84f
        val minTextSz = 8 * d

        btns.forEachIndexed { i, v ->
            val lp = v.layoutParams as LinearLayout.LayoutParams
            lp.width = side
            lp.height = side
            lp.marginStart = if (i == 0) 0 else inter
            v.layoutParams = lp

            if (v is TextView) {
                v.setPadding(0, 0, 0, 0)
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz)

                var size = textSz
                while (
                    v.paint.measureText(v.text.toString()) > target &&
                    size > minTextSz
                ) {
                    // Shrinks in half-dp steps, so it can stop just under 8dp; it also stops there
                    // even if the text still overflows.
                    size -= d / 2
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                }
            } else {
                v.setPadding(iconSz, iconSz, iconSz, iconSz)
            }
        }
    }

    private fun fitDateLine() {
        val view = binding.modeBar.actionsRow
        // Posted so the row has been laid out and its width is known. Before layout the width is
        // zero and nothing is resized.
        view.post {
            val avail = view.width - view.paddingLeft - view.paddingRight
            if (avail <= 0) return@post

            // Total width the texts want on one line.
            fun need(views: List<TextView>): Int {
                return views.sumOf { item ->
                    item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    item.measuredWidth
                }
            }

            val views = (0 until view.childCount).map { i -> view.getChildAt(i) }
                .filterIsInstance<TextView>()
                .filter { it.visibility == View.VISIBLE }
            views.forEach { it.maxLines = 1 }

            val d = resources.displayMetrics.density
            // All visible texts start from the first one's size and shrink together, floored at
            // 10dp.
            var size = views.firstOrNull()?.textSize ?: return@post
            while (need(views) > avail && size > 10 * d) {
                size -= d / 2
                views.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
            }
        }
    }

    private fun fitModeLabels(step: Float) {
        val views = binding.modeBar
        val items = listOf(
            views.firstItem,
            views.fourthItem,
            views.fifthItem,
            views.thirdItem,
            views.secondItem
        )
        val labels = items.map { it.label }
        val d = resources.displayMetrics.density
        // One size is shared by all labels and only ever shrinks, so every label ends up at the
        // size the tightest one needs. Labels not yet laid out (zero width) or with no text are
        // skipped.
        var size = step
        labels.forEach { label ->
            val avail = label.width - label.paddingLeft - label.paddingRight
            val text = label.text?.toString().orEmpty()
            if (avail <= 0 || text.isEmpty()) return@forEach
            val paint = TextPaint(label.paint)
            paint.textSize = size
            while (size > 8 * d && paint.measureText(text) > avail) {
                size -= d / 2
                paint.textSize = size
            }
        }
        // Applied after the loop so all five labels match, and never below 8dp.
        labels.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.coerceAtLeast(8 * d)) }
    }

    private fun fitTopRow() {
        val view = binding.modeBar
        fitDateLine()
        fitTopRow2()

        val bar = view.bottomBar.parent as? LinearLayout ?: return
        val d = resources.displayMetrics.density
        // huge text: give room
        val fs = resources.configuration.fontScale
        // With enlarged system fonts, the count text is pinned to 17dp, which does not follow the
        // font scale.
        if (fs > 1f) {
            view.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            view.holdButton.setTextScale(1f / fs)
        }

        // Measured unconstrained, so measuredWidth is what the bar wants. Only the count text
        // shrinks until the bar fits or reaches 10dp.
        bar.post {
            val avail = bar.width - bar.paddingLeft - bar.paddingRight
            if (avail <= 0) return@post
            var size = view.countText.textSize
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            while (bar.measuredWidth > avail && size > 10 * d) {
                size -= d / 2
                view.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }
        }
    }

    private companion object
}
