package compat

import android.content.pm.PackageInstaller
import androidx.annotation.RequiresApi

/** Install-session settings of API 31: an update of the app itself needs no tap when Android allows it. */
@RequiresApi(31)
object PackageInstallerCompat {
    fun apply(params: PackageInstaller.SessionParams) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
    }
}
