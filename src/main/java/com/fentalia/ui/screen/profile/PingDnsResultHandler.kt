/*
 * Handles an APIResult<String> whose success value becomes the smart DNS server, with isSmartDns
 * choosing between the tunnel and local smart-DNS flags. On success it fills the view model,
 * updates the views on the UI thread, then reconnects the tunnel. On failure it unchecks the
 * chosen switch and clears the matching flag. While in progress it shows the progress indicator.
 */
package com.fentalia.ui.screen.profile

import com.fentalia.data.entity.APIResult
import lc.UiHelper

class PingDnsResultHandler(private val isSmartDns: Boolean, private val activity: SettingActivity) :
    (APIResult<String>) -> Unit {
    override fun invoke(result: APIResult<String>) {
        when (result) {
            is APIResult.Success -> {
                if (isSmartDns) {
                    activity.dashboardViewModel.setSmartDnsTunnel(true)
                } else activity.dashboardViewModel.setSmartDnsLocal(true)
                activity.dashboardViewModel.setSmartDnsServer(result.data)
                // dnsListMain must be non-empty here; its first entry becomes the primary DNS and
                // is also shown in dnsText.
                activity.dashboardViewModel.setPrimaryDns(activity.dnsListMain[0])
                activity.dashboardViewModel.setSmartDnsConnected(true)

                // View work is posted through runOnUiThread, so invoke can run off the main
                // thread; reconnectTunnel runs right after posting, not after the UI update.
                activity.runOnUiThread { updateSmartDnsSuccess(activity, isSmartDns) }
                activity.reconnectTunnel(true)
            }

            is APIResult.Failure -> {

                activity.runOnUiThread {
                    revertSmartDnsFailure(activity, isSmartDns)
                }
            }

            APIResult.InProgress -> {
                activity.runOnUiThread { showProgress(activity) }
            }
        }
    }

    companion object {
        private fun updateSmartDnsSuccess(activity: SettingActivity, isSmartDns: Boolean) {
            UiHelper.hideProgress(activity.window)
            activity.binding.dnsText.text = activity.dnsListMain[0]
            activity.binding.progressBar.visibility = android.view.View.GONE
            activity.refreshSwitch(activity.binding.switchSmartStr)
            // Only the switch for the current mode is checked; the other keeps its state.
            if (isSmartDns) activity.binding.switchSmart.isChecked = true
            else activity.binding.switchSmartStr.isChecked = true
        }

        private fun revertSmartDnsFailure(activity: SettingActivity, isSmartDns: Boolean) {
            UiHelper.hideProgress(activity.window)
            activity.refreshSwitch(activity.binding.switchSmartStr)

            if (isSmartDns) {
                activity.binding.switchSmart.isChecked = false
                activity.dashboardViewModel.setSmartDnsTunnel(false)
            } else {
                activity.binding.switchSmartStr.isChecked = false
                activity.dashboardViewModel.setSmartDnsLocal(false)
            }
        }

        private fun showProgress(activity: SettingActivity) {
            UiHelper.showProgress(activity.window)
        }
    }
}
