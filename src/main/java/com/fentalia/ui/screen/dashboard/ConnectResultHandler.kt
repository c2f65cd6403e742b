package com.fentalia.ui.screen.dashboard

import com.fentalia.R
import com.fentalia.data.entity.APIResult
import kotlinx.coroutines.launch

/**
 * Every error path here fetches tunnel detail again on a plain background thread.
 */
internal class ConnectResultHandler(private val fragment: HomeFragment) :
    (APIResult<*>) -> Unit {
    override fun invoke(result: APIResult<*>) {
        when (result) {
            is APIResult.Success -> {

                // When serverRtt is null or empty, Success leaves everything unchanged.
                if (!fragment.dashboardViewModel.serverRtt.isNullOrEmpty()) {
                    // Continues only when serverList and serverRtt have equal sizes; entry 0
                    // supplies the endpoint.
                    if (fragment.serverList.size == fragment.dashboardViewModel.serverRtt.size) {
                        fragment.tunnelDetail.endpoint = fragment.dashboardViewModel.serverRtt.get(0).endPoint
                        fragment.scope.launch {
                            fragment.activity?.let {
                                try {
                                    fragment.loadTunnel(it)
                                } catch (ex: java.lang.Exception) {
                                    // Shows the raw exception text, then fetches tunnel detail
                                    // again.
                                    fragment.showSnackbar("" + ex,true)

                                    Thread {
                                        fragment.getTunnelDetail()
                                    }.start()
                                }
                            }
                        }
                    } else {
                        val errorMsg = fragment.resources.getString(R.string.error_msg)
                        fragment.showSnackbar(errorMsg,true)
                        Thread {
                            fragment.getTunnelDetail()

                        }.start()
                    }
                }
            }
            is APIResult.Failure -> {
                val errorMsg = fragment.resources.getString(R.string.error_msg)
                fragment.showSnackbar(errorMsg,true)
                Thread {
                    fragment.getTunnelDetail()

                }.start()
            }
            APIResult.InProgress -> {

            }
        }
    }
}
