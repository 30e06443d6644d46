package com.fentaza.chiami

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host of the app here: starts Chiami in Robolectric the way a phone does when its launcher
 * icon is tapped, with the outside hosts played by stubs/, and draws the first screen to a PNG.
 * Run it with `mvn -B -ntp test -Dtest=StartApp`; it prints the picture's path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [stubs.ShadowHealthConnect::class])
class StartApp {

    @Test
    fun start() {
        stubs.HealthConnect.install()
        val activity = launch()
        settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/home.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The first screen: $png")
    }

    companion object {
        /**
         * What the phone does for the app: the stand-in hosts answer, the process starts with the
         * content providers its manifest declares (in their init order), and the launcher starts
         * the manifest's MAIN/LAUNCHER activity with its intent. Returns the started activity.
         */
        fun launch(): Activity {
            setUpGraphicsHere()
            forgetFileProviderFolders()
            stubs.StubServer.start()
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
                .providers.orEmpty().sortedByDescending { it.initOrder }.forEach { info ->
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(info.name) as Class<ContentProvider>
                    Robolectric.buildContentProvider(type).create(info)
                }
            val intent = launcherIntent()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** The graphics library sets itself up (its buffer types too) on the thread that first uses it: it must be the test's own. */
        fun setUpGraphicsHere() {
            val tiny = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16)) }
            val png = java.io.ByteArrayOutputStream().also { tiny.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            android.graphics.BitmapFactory.decodeByteArray(png, 0, png.size)
        }

        /** A new process starts with no FileProvider folders: its static map would keep an earlier test's. */
        fun forgetFileProviderFolders() {
            (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        }

        /** The remote config as the backend stand-in serves it, stored where the app's download keeps it. */
        fun servedConfig() {
            stubs.StubServer.start()
            app.contacts.AppHelpers.cachedConfig = null
            File(RuntimeEnvironment.getApplication().filesDir, "chiami_config.json").writeText(File(stubs.StubServer.data, "chiami.json").readText())
        }

        /** The first-run setup done, for tests of what comes after it. */
        fun afterSetup() {
            RuntimeEnvironment.getApplication().getSharedPreferences("chiami_settings", 0).edit().putBoolean("setup_done", true).commit()
        }

        /** The launcher's intent for the app: its MAIN/LAUNCHER activity, in a new task. */
        fun launcherIntent(): Intent {
            val app = RuntimeEnvironment.getApplication()
            return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }

        /** Lets the app's background work (faces, website, weather) finish and post its results, and the screen lay out. */
        fun settle(rounds: Int = 20) {
            repeat(rounds) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
    }
}
