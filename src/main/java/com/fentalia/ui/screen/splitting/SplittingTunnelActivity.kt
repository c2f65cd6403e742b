/*
 * Lets the user choose which installed apps go through the VPN and stores the choice in
 * DashboardViewModel. On start, init restores the stored mode into the radio group, and loadApps
 * reads the launchable apps on the IO dispatcher and shows them through search. The radio group
 * switches between the three modes, and adapter ticks come back through setUnSetAppDetail, which
 * rewrites the comma-separated package list. appList is the full list shared by search and the
 * tick handler, and its SplitTunnel items are the ones the adapter shows.
 */
package com.fentalia.ui.screen.splitting

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalia.R
import com.fentalia.data.entity.splittunnel.SplitTunnel
import com.fentalia.databinding.ActivitySplittingTunnelBinding
import com.fentalia.ui.adapter.splittunnel.SplitTunnelAdapter
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Split tunneling, opened from the settings: lists the installed apps and stores which of them
 * use the VPN. selectedAppNames (comma-separated packages) and isAppExcluded are written into the
 * next config: all apps (no selection), only the selected apps, or all apps but the selected ones.
 */
class SplittingTunnelActivity : BaseActivityAnd15(), View.OnClickListener,
    SplitTunnelAdapter.SetUnSetApp {
    /**
     * Set in onCreate; everything below needs it.
     */
    lateinit var binding: ActivitySplittingTunnelBinding
    /**
     * Holds selectedAppNames and isAppExcluded, which this screen reads and writes.
     */
    lateinit var dashboardViewModel: DashboardViewModel
    /**
     * Made in init with an empty list; search fills it.
     */
    lateinit var splitTunnelAdapter: SplitTunnelAdapter

    /**
     * Every launchable app, sorted by name; the adapter shows this list or a search result of it.
     */
    private val appList = ArrayList<SplitTunnel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplittingTunnelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        // init must run first: it makes the view model and adapter that the listeners and loadApps
        // use.
        init()
        addListener()
        loadApps()
    }

    private fun init() {
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        // The list starts empty, and the first search after loadApps fills it.
        splitTunnelAdapter = SplitTunnelAdapter(this, ArrayList(), this)
        binding.rvAppList.layoutManager = LinearLayoutManager(this)
        binding.rvAppList.adapter = splitTunnelAdapter

        // The stored mode: no selection means every app uses the VPN.
        if (dashboardViewModel.selectedAppNames.isBlank()) {
            binding.rbAllAppUse.isChecked = true
            // In all-apps mode the checkboxes are hidden, since every app uses the VPN anyway.
            splitTunnelAdapter.isCheckBoxShow = false
        } else if (dashboardViewModel.isAppExcluded) {
            binding.rbSelectedAppNotUse.isChecked = true
        } else {
            binding.rbSelectedAppUse.isChecked = true
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedClick()
            }
        })
        binding.ivBack.setOnClickListener(this)
        binding.ivSearch.setOnClickListener(this)

        // Set after init, so restoring the stored mode does not count as a change.
        binding.rgGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbAllAppUse -> {
                    // Every app uses the VPN again, so the selection is dropped.
                    dashboardViewModel.selectedAppNames = ""
                    dashboardViewModel.isAppExcluded = false
                    // The flags are cleared in memory too, so choosing a selected mode later
                    // starts with nothing ticked.
                    for (app in appList) {
                        app.isSelected = false
                    }
                    splitTunnelAdapter.updateCheckBoxSet(false)
                }

                R.id.rbSelectedAppUse -> {
                    // Switching between the two selected modes keeps the selection; only the
                    // exclude flag changes.
                    dashboardViewModel.isAppExcluded = false
                    splitTunnelAdapter.updateCheckBoxSet(true)
                }

                R.id.rbSelectedAppNotUse -> {
                    dashboardViewModel.isAppExcluded = true
                    splitTunnelAdapter.updateCheckBoxSet(true)
                }
            }
        }

        binding.edtAppSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Filters on every edit, so the list follows the typing.
                search(s.toString())
            }
        })
    }

    override fun onClick(view: View?) {
        if (view === binding.ivBack) {
            onBackPressedClick()
        } else if (view === binding.ivSearch) {
            // The search icon hides the keyboard and runs the same filter on the current text.
            Utilities.hideFragmentKeyboard(this, binding.edtAppSearch)
            search(binding.edtAppSearch.text.toString())
        }
    }

    fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Reads the launchable apps off the main thread; this app itself is left out. An app is
     * selected when its package is in the stored selection.
     */
    private fun loadApps() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The stored list is split on commas and trimmed, e.g. "a.b, c.d" gives ["a.b",
            // "c.d"].
            val selected = dashboardViewModel.selectedAppNames.split(",").map { it.trim() }
            val apps = withContext(Dispatchers.IO) {
                // Only apps with a launcher activity are listed.
                val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                packageManager.queryIntentActivities(intent, 0)
                    .filter { it.activityInfo.packageName != packageName }
                    .distinctBy { it.activityInfo.packageName }
                    .map {
                        SplitTunnel(
                            it.loadIcon(packageManager),
                            it.loadLabel(packageManager).toString(),
                            it.activityInfo.packageName,
                            selected.contains(it.activityInfo.packageName)
                        )
                    }
                    .sortedBy { it.name.lowercase(Locale.ROOT) }
            }
            // This runs back on the main thread after withContext, so the list and views are
            // changed there.
            appList.clear()
            appList.addAll(apps)
            binding.progressBar.visibility = View.GONE
            // The current search text is applied again, so text typed during loading is not lost.
            search(binding.edtAppSearch.text.toString())
        }
    }

    /**
     * Shows the apps whose name or package contains the text (any case); a blank text shows all.
     */
    private fun search(text: String) {
        val query = text.trim().lowercase(Locale.ROOT)
        // The adapter always gets a new list; the SplitTunnel items in it are the same objects as
        // in appList.
        val result = if (query.isEmpty()) ArrayList(appList) else ArrayList(appList.filter {
            it.name.lowercase(Locale.ROOT).contains(query) || it.packageName.lowercase(Locale.ROOT).contains(query)
        })
        // With the query "map", both an app named "Maps" and a package containing "map" match.
        splitTunnelAdapter.update(result)
    }

    /**
     * A ticked app is added to the stored selection and an unticked one removed from it.
     */
    override fun setUnSetAppDetail(packageName: String, isSelected: Boolean) {
        // The flag is kept on the appList item, so the tick survives a change of search text.
        appList.firstOrNull { it.packageName == packageName }?.isSelected = isSelected
        // The stored list is read again on every tick, and empty entries are dropped.
        val selected = dashboardViewModel.selectedAppNames.split(",").map { it.trim() }
            .filter { it.isNotEmpty() }.toMutableList()
        if (isSelected) {
            // A package is added only once, even if it is ticked twice.
            if (!selected.contains(packageName)) selected.add(packageName)
        } else {
            selected.remove(packageName)
        }
        // For example, "a.b" plus a ticked "c.d" gives "a.b,c.d", and unticking "a.b" then leaves
        // "c.d".
        dashboardViewModel.selectedAppNames = selected.joinToString(",")
    }
}
