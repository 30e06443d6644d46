package com.fentaza.chiami.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import app.contacts.ContactMethods
import app.contacts.Face
import app.contacts.Mode
import app.contacts.ReachMethod
import app.core.FaceStore
import app.databinding.FaceWallBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lock.PhoneLauncher

class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding
    private var faces: List<Face> = emptyList()
    private var reachMethods: Map<Long, List<ReachMethod>> = emptyMap()
    private lateinit var adapter: FaceGridAdapter
    private var mode: Mode = Mode.CALL
    private var pendingTap: Face? = null
    private var reachLoaded = false

    /** Set once the contacts permission has been asked for (asked once). */
    private var askedForContactsPermission = false

    /** True while the email tile is selected; it rides on call mode. */
    private var emailMode = false

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    private val contactsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) reload()
        }
    private val faceFlow = FaceFlow(this) { reload() }
    private val idleHandler = Handler(Looper.getMainLooper())
    private val revertToCall = Runnable { setMode(Mode.CALL) }

    private companion object

    private fun reload() {
        // Cleared for the length of the reload and set again only at the end, so anything arriving
        // in between can tell that contact methods are not settled yet.
        reachLoaded = false
        lifecycleScope.launch {
            // If the permission is already granted, import right now.
            if (hasContactsPermission()) {
                // Photo import runs on the IO dispatcher to keep it off the main thread.
                withContext(Dispatchers.IO) { ContactsImporter.loadContactPhotos(this@FaceWallActivity) }
            }
            faces = FaceStore.loadFaces(this@FaceWallActivity)
            showFaces()
            // With no faces or no permission, reachMethods keeps its previous value and the
            // adapter is not refreshed here.
            if (faces.isEmpty() || !hasContactsPermission()) {
                // Ask once, as soon as there are faces.
                if (faces.isNotEmpty() && !askedForContactsPermission) {
                    askedForContactsPermission = true
                    contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                }
            } else {
                reachMethods = ContactMethods.load(faces.map { it.contactId }, this@FaceWallActivity)
                adapter.notifyDataSetChanged()
            }
            // Set even when contact methods were skipped for lack of faces or permission, so a
            // waiting tap is still resolved then.
            reachLoaded = true
            // A tap that arrived before contacts loaded: resolve it now.
            pendingTap?.let { waiting ->
                pendingTap = null
                onFaceTapped(waiting)
            }
        }
    }

    /**
     * Makes the view square. It returns early when the size already matches, which avoids
     * reassigning layoutParams and the relayout that follows. A view with no layout params is left
     * alone.
     */
    private fun resize(view: View, width: Int) {
        val layoutParams = view.layoutParams ?: return
        if (layoutParams.width == width && layoutParams.height == width) return
        layoutParams.width = width
        layoutParams.height = width
        view.layoutParams = layoutParams
    }

    private fun setUpModeBar() {
        val modeBar = binding.modeBar

        val callBodyText =
            getString(R.string.lock_row_phone)
        val ic_phonecall = getString(R.string.call_label)
        bindModeButton(
            modeBar.modeCall,
            R.drawable.ic_phonecall,
            callBodyText,
            ic_phonecall
        ) {
            setMode(Mode.CALL)
        }

        val ic_message = getString(R.string.lock_row_messages)
        val button = getString(R.string.message_label)

        bindModeButton(modeBar.modeMessage, R.drawable.ic_message, ic_message,
            button
        ) {
            setMode(Mode.MESSAGE)
        }

        val button_video = getString(R.string.lock_row_video)

        var label_text = getString(R.string.video_label)

        bindModeButton(modeBar.modeVideo, R.drawable.ic_videocall, button_video,
            label_text
        ) {
            setMode(Mode.VIDEO)
        }

        val mail_text = getString(R.string.lock_row_mail)
        val mail_sub = getString(R.string.email_label)
        bindModeButton(modeBar.modeEmail, R.drawable.ic_email, mail_text, mail_sub) {
            setEmailMode()
        }

        val contacts_text = getString(R.string.lock_row_contacts)
        val contacts_sub = getString(R.string.contacts_label)
        bindModeButton(modeBar.modeContacts, R.drawable.ic_contacts, contacts_text, contacts_sub) {
            HomeContacts.open(this)
        }

        setUpTopArea()
        modeBar.leaveButton.setOnClickListener { askToLeave() }
        binding.leaveButton.setOnClickListener { askToLeave() }
        modeBar.addFaceButton.setOnClickListener { faceFlow.startAdd(true) }
        modeBar.settingsButton.setOnClickListener { PhoneSettingsActivity.openSettingsChoice(this) }
        binding.settingsButton.setOnClickListener { PhoneSettingsActivity.openSettingsChoice(this) }
        modeBar.binButton.setOnClickListener { BinSelector.show(this) }
        modeBar.frontRowButton.setOnClickListener { addToFrontRow() }
        modeBar.appsButton.setOnClickListener {
            startActivity(Intent(this, ChiamiAppsActivity::class.java))
        }
        modeBar.dressUpButton.setOnClickListener { chooseFaceToDressUp() }
        modeBar.favouritesButton.setOnClickListener {
            startActivity(Intent(this, FavouritesActivity::class.java))
        }
        modeBar.favouritesButton.contentDescription = getString(R.string.favourites_desc)
        binding.voiceRecorderButton.setOnClickListener { openVoiceRecorder() }
        binding.videoCameraButton.setOnClickListener { openVideoCamera() }
        binding.cameraButton.setOnClickListener { openCamera() }
        modeBar.inviteButton.setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java))
        }
        binding.dialerButton.setOnClickListener {
            openFirst(Intent("android.intent.action.DIAL"))
        }
        binding.messagingButton.setOnClickListener {
            // The default messaging app, else anything that can send an SMS.
            openFirst(
                Intent.makeMainSelectorActivity(
                    "android.intent.action.MAIN",
                    "android.intent.category.APP_MESSAGING"
                ),
                Intent("android.intent.action.SENDTO", Uri.parse("smsto:"))
            )
        }
        binding.pinButton.setOnClickListener { managePin() }
        binding.wifiButton.setOnClickListener {
            openFirst(
                Intent("android.settings.WIFI_SETTINGS"),
                Intent("android.settings.WIRELESS_SETTINGS")
            )
        }
        binding.bluetoothButton.setOnClickListener {
            openFirst(
                Intent("android.settings.BLUETOOTH_SETTINGS"),
                Intent("android.settings.WIRELESS_SETTINGS")
            )
        }
        // Posted so it runs after the pending layout pass, once the top row has been measured.
        binding.topRow.post { fitTopRow2() }
        setMode(Mode.CALL)
    }

    /**
     * Order matters here. setMode(CALL) resets emailMode and cancels any pending revert, so
     * emailMode and the tile highlight must be set after it.
     */
    private fun setEmailMode() {
        // Email mode rides on call mode: the email tile lights instead of the call tile,
        // and reverts to call mode after a minute.
        setMode(Mode.CALL)
        emailMode = true
        with(binding.modeBar) {
            paintModeButton(
                modeCall,
                selected = false
            )
            paintModeButton(
                modeEmail,
                selected = true
            )
        }
        // setMode(CALL) posts no revert, so the revert is posted here. When it fires,
        // setMode(CALL) clears emailMode again.
        idleHandler.removeCallbacks(revertToCall)
        idleHandler.postDelayed(
            revertToCall,
            60000L
        )
    }

    private fun setMode(new: Mode) {
        mode = new
        emailMode = false
        with(binding.modeBar) {
            paintModeButton(modeCall, selected = new == Mode.CALL)
            paintModeButton(modeMessage, selected = new == Mode.MESSAGE)
            paintModeButton(modeVideo, selected = new == Mode.VIDEO)
            paintModeButton(modeEmail, selected = false)
            paintModeButton(modeContacts, selected = false)
        }
        // setMode first runs from setUpModeBar, possibly before the adapter is created, so the
        // refresh is guarded.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()

        // CALL mode stays on; any other mode reverts to CALL after 60 seconds.
        idleHandler.removeCallbacks(revertToCall)
        // 60000 ms is 60 seconds. Each mode change cancels the old timer first, so only the latest
        // mode's revert is ever pending.
        if (new != Mode.CALL) idleHandler.postDelayed(
            revertToCall,
            60000L
        )
    }

    private fun setUpBottomBar() {
        val bottom = binding.bottomBar
        applyEmergencyLabels()
        val phone_text = getString(R.string.emergency_hold_hint)
        with(bottom.emergencyButton) {
            setSubLabel(phone_text)
            // The button must be held for 3000 ms, that is 3 seconds, before the emergency action
            // fires.
            holdDurationMs = 3000L
            setOnHoldComplete {
                // If callEmergencyNumber reports failure, the number is dialled instead so it can
                // still be placed by hand.
                if (!PhoneLauncher.callEmergencyNumber(this@FaceWallActivity)) {
                    PhoneLauncher.dialEmergencyNumber(this@FaceWallActivity)
                }
            }
        }

        bindSafetyCard(
            bottom.safetyCard,
            R.drawable.ic_face_add,
            R.drawable.circle_list_item,
            getString(R.string.report_text_safetycard),
            getString(R.string.custom_face_row),
            getString(R.string.email_wants)
        ) {
            startActivity(Intent(this, FindMeActivity::class.java))
        }

        OwnerBanner.bind(bottom.ownerBanner)
    }
}
