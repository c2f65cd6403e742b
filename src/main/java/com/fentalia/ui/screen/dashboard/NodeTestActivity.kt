/*
 * Displays the contents of a config file from the app's external "file" directory in a text view.
 * onCreate inflates the binding, applies window insets, obtains both view models, and then calls
 * init. init checks that the file exists before reading it through Helper.
 */
package com.fentalia.ui.screen.dashboard

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.fentalia.databinding.ActivityNodeTestBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper

import java.io.File

class NodeTestActivity: BaseActivityAnd15() {


    lateinit var binding: ActivityNodeTestBinding

    lateinit var dashboardViewModel: DashboardViewModel

    lateinit var accountViewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNodeTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]

        init()

    }

    fun init() {

        // getExternalFilesDir can return null when external storage is unavailable, and File(null,
        // name) then resolves the name as a relative path.
        val externalFiles: File? = getExternalFilesDir("file")
        val file = File(externalFiles, FileConstant.WG_CONFIG)
        // When the file is absent, the text view is left unchanged.
        if (file.exists()){
            val fileData = Helper.readFile(this, "file", FileConstant.WG_CONFIG)
            binding.tvFileDetail.text = fileData
        }
    }
}
