/*
 * Handles HomeFragment's AmneziaWG connect latency result. On success, when serverRtt is non-empty
 * and has one entry per server in serverList, the first entry's endPoint becomes the tunnel
 * endpoint and loadTunnelAWG runs in the fragment's scope with the current activity. A size
 * mismatch, a Failure or an exception from loading shows a snackbar and re-runs getTunnelDetailAWG
 * on a new plain thread; InProgress is ignored.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.util.Log
import kotlinx.coroutines.launch

internal class ConnectAwgResultHandler(private val fragment: HomeFragment) :
    (APIResult<*>) -> Unit {
    override fun invoke(result: APIResult<*>) {
        when (result) {
            is APIResult.Success -> {
                Log.i("Home_","AWG success dashboardViewModel.getServerRtt(): "+fragment.dashboardViewModel.serverRtt)
                Log.i("Home_","AWG 10")
                // A null or empty serverRtt ends handling silently, with no snackbar and no
                // re-fetch.
                if (!fragment.dashboardViewModel.serverRtt.isNullOrEmpty()) {
                    if (fragment.serverList.size == fragment.dashboardViewModel.serverRtt.size) {
                        fragment.tunnelDetail.endpoint = fragment.dashboardViewModel.serverRtt.get(0).endPoint
                        fragment.scope.launch {
                            // With no attached activity, nothing loads and no re-fetch starts.
                            fragment.activity?.let {
                                try {
                                    Log.i("Home_","AWG 11")
                                    fragment.loadTunnelAWG(it)
                                } catch (ex: java.lang.Exception) {
                                    fragment.showSnackbar("" + ex,true)
                                    // The re-fetch runs on a raw Thread outside the coroutine
                                    // scope, so cancelling the scope does not stop it.
                                    Thread {
                                        fragment.getTunnelDetailAWG()

                                    }.start()
                                }
                            }
                        }
                    } else {
                        val errorMsg = fragment.resources.getString(R.string.error_msg)
                        fragment.showSnackbar(errorMsg,true)
                        Thread {
                            fragment.getTunnelDetailAWG()

                        }.start()
                    }
                }
            }
            is APIResult.Failure -> {
                Log.i("Home_","AWG 12")
                val errorMsg = fragment.resources.getString(R.string.error_msg)
                fragment.showSnackbar(errorMsg,true)
                Thread {
                    fragment.getTunnelDetailAWG()

                }.start()
            }
            APIResult.InProgress -> {

            }
        }
    }
}
