package compat33

import android.content.pm.PackageInstaller
import androidx.annotation.RequiresApi

/** Install-session settings of API 33: where the package comes from (a download of its own). */
@RequiresApi(33)
object PackageInstallerCompat33 {
    fun apply(params: PackageInstaller.SessionParams) {
        params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_OTHER)
    }
}
