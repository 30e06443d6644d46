/*
 * Gets one location fix and shows it as coordinates with an accuracy in metres. It then lets the
 * user send a map link by SMS to the owner's emergency contacts, share it through a chooser, or
 * open it. onCreate either locates at once or asks for location permission first, and the
 * permission result then leads to locate. The send, share and map buttons read the stored location
 * through message and mapLink, which require a fix, and locate enables them only when one was
 * found.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.contacts.NearbyLocationLoader
import app.contacts.SmsResult
import app.core.OwnerInfoStore
import app.core.sendSms
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Shows where the phone is and shares it: by text message to the owner's emergency contacts, as a
 * map link through any app, or on the map.
 */
class FindMeActivity : BaseActivity() {
    companion object {
        /**
         * Either fine or coarse location is enough, both when checked in onCreate and in the
         * permission result.
         */
        private val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        /**
         * A button's index is the kind its FindMeClickListener gets. locate enables or disables
         * the same three buttons.
         */
        private val BUTTONS = intArrayOf(R.id.findMeSendButton, R.id.findMeShareButton, R.id.findMeMapButton)

        /** Texts the map link to the owner's emergency contacts (SmsSender: directly, or through the texting app). */
        @JvmStatic fun onSendClick(a: FindMeActivity, view: View) {
            // Contacts' numbers are trimmed, and blank ones are dropped before sending.
            val numbers = OwnerInfoStore.loadOwnerInfo(a).nonEmptyContacts().map { it.phone.trim() }.filter { it.isNotEmpty() }
            when (a.sendSms(numbers, a.message())) {
                SmsResult.SENT_DIRECTLY -> Toast.makeText(a, R.string.find_me_sent, Toast.LENGTH_LONG).show()
                SmsResult.FAILED -> Toast.makeText(a, R.string.find_me_not_sent, Toast.LENGTH_LONG).show()
                // The texting app takes over here, so no toast is shown.
                SmsResult.HANDED_OFF -> Unit
            }
        }

        /** Shares the message with the map link through the app the user picks. */
        @JvmStatic fun onShareClick(a: FindMeActivity, view: View) {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, a.message())
            if (!PhoneLauncher.startIntent(a, Intent.createChooser(send, a.getString(R.string.find_me_share)))) PhoneLauncher.showToast(a)
        }

        /** Opens the map link. */
        @JvmStatic fun onMapClick(a: FindMeActivity, view: View) {
            if (!PhoneLauncher.startIntent(a, Intent(Intent.ACTION_VIEW, Uri.parse(a.mapLink())))) PhoneLauncher.showToast(a)
        }

        /** Either location permission is enough to look. */
        @JvmStatic fun onLocationPermissionsResult(a: FindMeActivity, results: Map<String, Boolean>) {
            // With no location permission granted, only the status text changes and locate is
            // never called.
            if (results.values.any { it }) a.locate() else a.status.setText(R.string.find_me_no_permission)
        }
    }

    /**
     * Null until locate finds a fix. mapLink dereferences it, so the buttons that use it must stay
     * off until then.
     */
    private var location: Location? = null
    private lateinit var status: TextView

    @Suppress("UNCHECKED_CAST")
    private val permissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), BaseResultHandler(this, 2) as ActivityResultCallback<Map<String, Boolean>>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_find_me)
        setContentView(R.layout.find_me)
        status = findViewById<TextView>(R.id.findMeLocation)!!
        BUTTONS.forEachIndexed { kind, id -> findViewById<View>(id)!!.setOnClickListener(FindMeClickListener(this, kind)) }
        // Already holding either permission skips the request and locates at once.
        if (LOCATION.any { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) locate() else permissions.launch(LOCATION)
    }

    /** Asks for one fresh fix and shows it; the three buttons work once there is one. */
    private fun locate() {
        status.setText(R.string.find_me_locating)
        val manager = getSystemService(LocationManager::class.java)
        lifecycleScope.launch {
            // A missing LocationManager gives null, the same as no fix, and shows the unavailable
            // text.
            val found = manager?.let { NearbyLocationLoader(this@FindMeActivity, it).load() }
            location = found
            status.text = if (found == null) getString(R.string.find_me_unavailable)
                else getString(R.string.find_me_location_fmt, coordinates(found), found.accuracy.roundToInt())
            // A failed fix disables all three buttons, including ones enabled by an earlier
            // successful fix.
            for (id in BUTTONS) findViewById<View>(id)!!.isEnabled = found != null
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal point, so locales with decimal commas cannot break
     * the query. Five decimals: 52.520008 becomes 52.52001.
     */
    private fun coordinates(l: Location) = String.format(Locale.ROOT, "%.5f,%.5f", l.latitude, l.longitude)
    private fun mapLink() = "https://www.google.com/maps/search/?api=1&query=" + coordinates(location!!)
    private fun message() = getString(R.string.find_me_message, mapLink())
}
