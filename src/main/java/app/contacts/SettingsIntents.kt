package app.contacts

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.WebAppActivity

internal val bluetoothIntents: (Context) -> List<Intent> = { _: Context ->
  listOf(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
}

/**
 * Two candidate screens, airplane mode first, then wireless.
 */
internal val airplaneIntents: (Context) -> List<Intent> = { _: Context ->
  listOf(
    Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS),
    Intent(Settings.ACTION_WIRELESS_SETTINGS),
  )
}

internal val energyIntents: (Context) -> List<Intent> = { _: Context ->
  listOf(
    Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
    Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
  )
}

/**
 * SDK 33 and above use the first resource, older versions the cm one.
 */
internal val locationActionRes: (Int) -> Int = { sdk ->
  if (sdk >= android.os.Build.VERSION_CODES.TIRAMISU) {
    R.string.api_location_wireless_component_name
  } else {
    R.string.api_location_wireless_cm_component_name
  }
}

internal val languageIntents: (Context) -> List<Intent> = { _: Context ->
  listOf(Intent(Settings.ACTION_LOCALE_SETTINGS))
}

internal val locationIntents: (Context) -> List<Intent> = { _: Context ->
  listOf(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}

/** True for a web entry whose address is one of the app's own pages. */
internal val isChiamiWebApp: (LaunchableApp) -> Boolean = { app ->
  app.packageName == "web" && WebAppActivity.isChiami(Uri.parse(app.activityName))
}

/**
 * Accepts any Int and ignores it.
 */
internal val doNothing: (Int) -> Unit = { _: Int -> }

/** Two lowercase hex digits for one byte. */
internal val hexByte: (Byte) -> String = { byte -> "%02x".format(byte) }

/**
 * A tile action standing for one of the values above, by its place in this file: 0 bluetooth,
 * 1 airplane, 2 energy, 3 locationActionRes, 4 language and 5 location intents.
 */
class SettingsIntents(private val index: Int) : (Any?) -> Any? {
  override fun invoke(arg: Any?): Any? = when (index) {
    0 -> bluetoothIntents(arg as Context)
    1 -> airplaneIntents(arg as Context)
    2 -> energyIntents(arg as Context)
    3 -> locationActionRes(arg as Int)
    4 -> languageIntents(arg as Context)
    else -> locationIntents(arg as Context)
  }

  /** The screens to try, in order; the location component named by [locationActionRes] for 3. */
  fun intents(ctx: Context): List<Intent> =
    if (index == 3) {
      val name = ctx.getString(locationActionRes(android.os.Build.VERSION.SDK_INT))
      listOfNotNull(android.content.ComponentName.unflattenFromString(name)?.let { Intent().setComponent(it) })
    } else {
      @Suppress("UNCHECKED_CAST")
      invoke(ctx) as List<Intent>
    }
}
