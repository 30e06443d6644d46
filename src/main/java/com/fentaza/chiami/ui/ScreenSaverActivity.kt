package com.fentaza.chiami.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import com.fentaza.chiami.view.HoldToActivateView
import app.core.FaceStore
import app.core2.BitmapCache
import kotlinx.coroutines.launch
import app.lock.EmergencyContacts
import app.lock.PhoneLauncher
import java.util.Locale
import kotlin.random.Random

/**
 * The idle screen saver: a dim, black screen with a drifting clock, shown
 * plain, over a slowly shifting palette, or under a photo slideshow. A
 * bottom bar offers a shortcut to [FindMeActivity] and a hold-to-activate
 * emergency button; tapping anywhere else closes the screen saver.
 */
class ScreenSaverActivity : AppCompatActivity() {

    // Enforce a minimum font scale so the text stays legible from a distance.
    override fun attachBaseContext(newBase: Context) {
        val cfg = newBase.resources.configuration
        // User scales at or above 1.15 are kept as they are. A scale of 1.0 is raised to 1.15, and
        // 1.3 stays 1.3.
        if (cfg.fontScale >= 1.15f) {
            super.attachBaseContext(newBase)
        } else {
            val bigger = Configuration(cfg).apply { fontScale = 1.15f }
            super.attachBaseContext(newBase.createConfigurationContext(bigger))
        }
    }

    /**
     * The handler runs on the main looper, so drift and slideshow runnables may touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var stage: FrameLayout
    private lateinit var content: LinearLayout
    private lateinit var brand: TextView

    // Photo mode
    private var photoView: ImageView? = null
    private var photos: List<String> = emptyList()
    private var photoIndex: Int = 0

    private var natureAnim: ValueAnimator? = null

    // ── Wiring ────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val density = resources.displayMetrics.density
        val kind = ScreenSaver.kind(this)

        // Black system bars.
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        val barsHelper = WindowInsetsControllerCompat(window, window.decorView)
        barsHelper.isAppearanceLightStatusBars = false

        // Dim the screen.
        window.attributes = window.attributes.apply { screenBrightness = 0.12f }

        // Keep the screen on only while the battery allows it.
        if (ScreenSaver.batteryAllowsScreenOn(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        stage = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        stage.addView(content, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        // Any kind other than PHOTOS or NATURE gets the plain, largest clock.
        when (kind) {
            ScreenSaver.Kind.PHOTOS -> showPhotos(density)
            ScreenSaver.Kind.NATURE -> {
                showNature()
                addClock(density, sizeDp = 64f)
            }
            else -> addClock(density, sizeDp = 84f)
        }

        // Brand mark — dim, in the top corner.
        brand = TextView(this).apply {
            text = getString(R.string.app_name)
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.WHITE)
            alpha = 0.45f
        }
        stage.addView(brand, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
            val m = (24 * density).toInt()
            setMargins(m, (28 * density).toInt(), m, 0)
        })

        // Bottom bar: find-me shortcut and the emergency hold button.
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            alpha = 0.5f // restrained; the idle screen invites nothing
        }
        // Opens FindMeActivity and closes the screen saver.
        val mapBtn = TextView(this).apply {
            text = getString(R.string.map_btn)
            textSize = 20f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                cornerRadius = 999f
                setStroke((2 * density).toInt(), Color.WHITE)
            }
            val padH = (22 * density).toInt()
            setPadding(padH, 0, padH, 0)
            contentDescription = getString(R.string.map_desc)
            setOnClickListener {
                startActivity(Intent(this@ScreenSaverActivity, FindMeActivity::class.java))
                // Finishing here means leaving FindMeActivity does not return to the screen saver.
                finish()
            }
        }
        bar.addView(mapBtn, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, (52 * density).toInt()))

        val emergencyButton = HoldToActivateView(this).apply {
            setPalette(
                fill = Color.TRANSPARENT,
                border = Color.WHITE,
                text = Color.WHITE,
                bubbleFill = Color.WHITE,
                bubbleText = Color.BLACK,
            )
            background = GradientDrawable().apply {
                cornerRadius = 999f
                setStroke((2 * density).toInt(), Color.WHITE)
            }
            setGlowColor(0)
            setLabel(EmergencyContacts.getEmergencyLabel(this@ScreenSaverActivity))
            setSubLabel("")
            // The label keeps to one line in the 96dp button: its text shrinks until it fits there.
            val room = 96 * density - paddingLeft - paddingRight
            val text = getChildAt(0) as TextView
            while (text.paint.measureText(label.toString()) > room && textScale > 0.5f) textScale -= 0.05f
            contentDescription = EmergencyContacts.getEmergencyTextFor(
                this@ScreenSaverActivity, R.string.emergency_sub_default)
            // A three-second hold, so an accidental touch can't trigger it.
            holdDurationMs = 3000L
            setOnHoldComplete {
                if (!PhoneLauncher.dialEmergencyNumber(this@ScreenSaverActivity)) {
                    PhoneLauncher.showToast(this@ScreenSaverActivity)
                }
            }
        }
        bar.addView(emergencyButton, LinearLayout.LayoutParams(
            (96 * density).toInt(), (52 * density).toInt()).apply {
            marginStart = (18 * density).toInt()
        })

        stage.addView(bar, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = (48 * density).toInt()
        })

        // Tapping anywhere else closes the screen saver.
        stage.setOnClickListener { finish() }
        setContentView(stage)
    }

    private fun addClock(density: Float, sizeDp: Float) {
        // Just the time.
        val timeView = TextClock(this).apply {
            textSize = sizeDp
            setTextColor(Color.WHITE)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
        }
        content.addView(timeView)

        // The date under it, in this locale's own order and words
        // (weekday, month name and day).
        val dateView = TextClock(this).apply {
            // The same pattern is used for both 12- and 24-hour settings, so the date line does
            // not change with the clock preference.
            val p = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd")
            format12Hour = p
            format24Hour = p
            textSize = 22f
            setTextColor(Color.WHITE)
            alpha = 0.80f
            gravity = Gravity.CENTER
            setPadding(0, (6 * density).toInt(), 0, 0)
        }
        content.addView(dateView)
    }

    // Slowly cycles the stage background through a muted palette and back
    // to the first colour.
    private fun showNature() {
        val nightSky = intArrayOf(
            0xFF1E3C72.toInt(),
            0xFF0F6E78.toInt(),
            0xFF2E5E3A.toInt(),
            0xFF8A4A2C.toInt(),
            0xFF3A2F6B.toInt(),
        )
        // The first colour is appended again so the five colours make six keyframes and the loop
        // ends where it began, with no jump on repeat. The 120 s cycle gives each of the five
        // transitions 24 s.
        natureAnim = ValueAnimator.ofObject(ArgbEvaluator(), *nightSky.toTypedArray(), nightSky[0])
            .apply {
                duration = 120_000L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { stage.setBackgroundColor(it.animatedValue as Int) }
                start()
            }
    }

    // ── Photos mode ───────────────────────────────────────────────────

    private fun showPhotos(density: Float) {
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The square photo frame is 78% of the screen width, so a 1080 px wide screen gives 842
        // px.
        val size = (resources.displayMetrics.widthPixels * 0.78f).toInt()
        content.addView(image, LinearLayout.LayoutParams(size, size))
        photoView = image

        addClock(density, sizeDp = 40f)

        // Collect the saved faces' photo paths, then start the slideshow.
        loadPhotos()
    }

    private fun loadPhotos() = lifecycleScope.launch {
        photos = FaceStore.loadFaces(this@ScreenSaverActivity)
            .mapNotNull { it.photoPath?.takeIf { p -> p.isNotEmpty() } }
        if (photos.isEmpty()) {
            // With no photos, the image slot collapses and only the clock remains.
            photoView?.visibility = View.GONE
        } else {
            showPhoto()
        }
    }

    // Advances the slideshow every eight seconds.
    private val nextPhoto = object : Runnable {
        override fun run() {
            photoIndex++
            showPhoto()
            handler.postDelayed(this, 8_000L)
        }
    }

    private fun showPhoto() {
        val view = photoView ?: return
        if (photos.isEmpty()) return
        // photoIndex only grows, and the modulo wraps it back over the list. The first photo shown
        // is index 0, because nextPhoto increments before showing.
        val path = photos[photoIndex % photos.size]
        // Decode the photo, then cross-fade it in.
        lifecycleScope.launch {
            // A failed decode skips the swap, so the previous picture stays on screen.
            val bitmap = BitmapCache.loadBitmapAsync(path, 800) ?: return@launch
            // dissolve: fade the old picture out, swap, fade the new one in
            view.animate().alpha(0f).setDuration(600).withEndAction { applyBitmap(view, bitmap) }.start()
        }
    }

    // ── Drift & lifecycle ─────────────────────────────────────────────

    // Every 20 seconds, move the content and the brand mark to a random
    // offset so nothing stays on the same pixels.
    private val drift = object : Runnable {
        override fun run() {
            // Amplitudes are re-read on every run so they follow the current stage size. For a
            // 1000 px wide stage, amp is 180, so translationX falls in [-180, 180). The brand only
            // moves down, by 0 to 5% of the height.
            val amp = stage.width * 0.18f
            val ampY = stage.height * 0.16f
            content.animate()
                .translationX(Random.nextFloat() * 2f * amp - amp)
                .translationY(Random.nextFloat() * 2f * ampY - ampY)
                .setDuration(5_000).start()
            brand.animate()
                .translationY(Random.nextFloat() * stage.height * 0.05f)
                .setDuration(5_000).start()
            handler.postDelayed(this, 20_000L)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first drift waits a full interval. The stage has no measured size until layout, so
        // an immediate run would compute zero amplitudes.
        handler.postDelayed(drift, 20_000L)
        // photoView is only set in photos mode. A tick may fire before the faces load or when none
        // exist; showPhoto then returns early but the chain keeps rescheduling.
        if (photoView != null) handler.postDelayed(nextPhoto, 8_000L)
    }

    override fun onPause() {
        // Stop the drift and the slideshow while paused.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onDestroy() {
        // The animator repeats forever and its listener writes to stage, so it must be cancelled
        // when the activity goes away.
        natureAnim?.cancel()
        super.onDestroy()
    }

    companion object {
        fun intent(context: Context) = Intent(context, ScreenSaverActivity::class.java)

        // The handlers the Java dispatchers call (ScreenSaverClickListener, OwnerInfoSupplier,
        // ImageBindRunnable).
        @JvmStatic fun onScreenTapped(activity: ScreenSaverActivity, view: View) = activity.finish()
        @JvmStatic fun onCloseClicked(activity: ScreenSaverActivity, view: View) = activity.finish()
        @JvmStatic fun loadPhotos(activity: ScreenSaverActivity): Any = activity.loadPhotos()

        @JvmStatic
        fun applyBitmap(view: ImageView, bitmap: Bitmap) {
            view.setImageBitmap(bitmap)
            view.animate().alpha(1f).setDuration(900).start()
        }
    }
}
