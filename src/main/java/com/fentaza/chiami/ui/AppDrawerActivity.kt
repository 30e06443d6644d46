/*
 * Shows the phone's launchable apps in a four-column grid. The list is fetched on the IO
 * dispatcher through OwnerInfoSupplier kind 1 and cast to a list of LaunchableApp. It then goes to
 * AppDrawerAdapter with a ResultDispatcher and a lambda that puts an app on Home under "app:" plus
 * its package name. onAppSelected starts the app's exact launcher activity and shows a toast when
 * that fails.
 */
package com.fentaza.chiami.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.InstalledAppsLoader
import app.contacts.LaunchableApp
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All the phone's apps, for leaving the home screen by hand (and where the home screen goes when
 * the phone has no other home app). A tap opens an app; a long press puts it on Home.
 */
class AppDrawerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        requireViewById<TextView>(R.id.screenTitle).setText(R.string.all_apps_title)
        requireViewById<View>(R.id.screenBackButton).setOnClickListener(ActivityClickListener(1, this))
        val grid = requireViewById<RecyclerView>(R.id.screenList)
        grid.layoutManager = GridLayoutManager(this, 4)
        // The grid has no adapter until loading ends, so it stays empty until then.
        lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val apps = withContext(Dispatchers.IO) { OwnerInfoSupplier(1, this@AppDrawerActivity).invoke() as List<LaunchableApp> }
            grid.adapter = AppDrawerAdapter(lifecycleScope, apps, ResultDispatcher(2, this@AppDrawerActivity)) {
                putOnHome(this@AppDrawerActivity, "app:" + it.packageName, it.label)
            }
        }
    }

    companion object {
        @JvmStatic fun onButtonClick(a: AppDrawerActivity, view: View) = a.finish()
        @JvmStatic fun loadInstalledApps(a: AppDrawerActivity): Any = InstalledAppsLoader(a).load()

        @JvmStatic fun onAppSelected(a: AppDrawerActivity, app: LaunchableApp): Any {
            // The class name picks the listed activity itself, not just any launcher entry of the
            // package.
            val open = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app.packageName, app.activityName)
            // startIntent's result is returned as it is; false also shows a toast.
            return PhoneLauncher.startIntent(a, open).also { if (!it) PhoneLauncher.showToast(a) }
        }
    }
}
