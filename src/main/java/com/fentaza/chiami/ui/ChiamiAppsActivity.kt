/*
 * Lists the built-in free apps first, then the apps the config lists, each row with one action
 * button. The screen first shows only the built-in apps, then swaps in a new adapter once the
 * config list has loaded off the main thread. A built-in app opens inside the app by its play URL.
 * A listed app is launched if installed, else its store page opens, else a toast shows.
 */
package com.fentaza.chiami.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.FentaZa
import app.contacts.FirstPartyApps
import app.contacts.FreeFentaZa
import app.contacts.KidsSafety
import app.databinding.ButtonRowViews
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app's own apps, to open or install: first the free ones built in (FreeFentaZa, played in the
 * app), then the ones the config lists (FentaZa), opened when installed, else got from the store.
 */
class ChiamiAppsActivity : BaseActivity() {

    /** The rows: built-in free apps and the config's apps, featured ones first. */
    class SlideAdapter(private val activity: ChiamiAppsActivity, private val free: List<FreeFentaZa>, private val apps: List<FentaZa>) :
        RecyclerView.Adapter<SponsorAdapter.Holder>() {

        /**
         * Positions below free.size are built-in apps, and the rest index apps shifted by
         * free.size. With 2 free and 3 listed there are 5 rows, and row 3 is apps[1].
         */
        override fun getItemCount() = free.size + apps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SponsorAdapter.Holder(ButtonRowViews.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: SponsorAdapter.Holder, position: Int) {
            val views = holder.binding
            if (position < free.size) {
                val app = free[position]
                val label = activity.getString(app.nameRes)
                views.firstText.text = app.symbol + "  " + label
                views.secondText.visibility = View.GONE
                views.actionButton.setText(R.string.chiami_apps_play)
                views.actionButton.setOnClickListener(ActionClickListener(activity, app, label, 0))
                views.root.setOnClickListener(MultiTargetClickListener(activity, 8, app))
                return
            }
            // The shift turns row free.size into apps[0].
            val app = apps[position - free.size]
            // Installed means the package manager has a launch intent for the package. It is
            // checked on every bind, which is why rebinding on resume updates the button.
            val installed = activity.packageManager.getLaunchIntentForPackage(app.packageName) != null
            views.firstText.text = app.name
            views.secondText.text = app.note
            // An empty note hides the second line rather than leaving a blank one.
            views.secondText.visibility = if (app.note.isEmpty()) View.GONE else View.VISIBLE
            views.actionButton.setText(if (installed) R.string.chiami_apps_open else R.string.chiami_apps_get)
            views.actionButton.setOnClickListener(MultiTargetClickListener(app, 3, activity))
            views.root.setOnClickListener(MultiTargetClickListener(app, 3, activity))
        }

        companion object {
            /** Opens the app when it is installed; otherwise its store page. */
            @JvmStatic fun onSlideClick(app: FentaZa, a: ChiamiAppsActivity, view: View) {
                // The store page is tried only when launching fails, and the toast shows only when
                // both fail.
                if (!PhoneLauncher.launchPackage(a, app.packageName) && !KidsSafety.openStorePage(a, app.packageName)) {
                    PhoneLauncher.showToast(a)
                }
            }
        }
    }

    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        requireViewById<TextView>(R.id.screenTitle).setText(R.string.bin_chiamiapps)
        requireViewById<View>(R.id.screenBackButton).setOnClickListener(ActivityClickListener(2, this))
        list = requireViewById(R.id.screenList)
        list.layoutManager = LinearLayoutManager(this)
        // Built-in apps show at once, before the config list loads.
        list.adapter = SlideAdapter(this, FirstPartyApps.builtInApps, emptyList())
        lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) { FirstPartyApps.loadFirstPartyApps(this@ChiamiAppsActivity) }
            // A fresh adapter replaces the first one. sortedByDescending on a Boolean puts
            // featured (true) entries first and, being stable, keeps the loaded order within each
            // group.
            list.adapter = SlideAdapter(this@ChiamiAppsActivity, FirstPartyApps.builtInApps, apps.sortedByDescending { it.featured })
        }
    }

    override fun onResume() {
        super.onResume()
        // An app got from the store while away now shows Open.
        list.adapter?.notifyDataSetChanged()
    }

    companion object {
        /** The Play button of a built-in app: it opens in the app. */
        @JvmStatic fun onAppClicked(a: ChiamiAppsActivity, app: FreeFentaZa, label: String, view: View) =
            FirstPartyApps.openApp(a, app.playUrl, label)
        /**
         * The back button closes the screen.
         */
        @JvmStatic fun onButtonClick(a: ChiamiAppsActivity, view: View) = a.finish()
        /**
         * A row tap does what the Play button does, resolving the label from the app's name
         * resource.
         */
        @JvmStatic fun onFreeAppClick(a: ChiamiAppsActivity, app: FreeFentaZa, view: View) =
            onAppClicked(a, app, a.getString(app.nameRes), view)
    }
}
