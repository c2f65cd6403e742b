/*
 * Runs a local HTTP server that takes the first path segment as the host being pinged and delays
 * its answer by that host's entry in a table, then points the app at it through the
 * fentalia.server system property. The view model's callback must report exactly one non-progress
 * result, and serverRtt must list the hosts by answer time.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.Host
import com.fentalia.data.entity.APIResult
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/** The rule the connects rest on: DashboardViewModel.getServerRtt ranks the servers fastest first. */
@RunWith(RobolectricTestRunner::class)
class DashboardServerRttTest {

    /** Servers answering after 1500, 600 and 0 ms and one that fails: one Success, fastest first, the failed one last. */
    @Test
    fun ranksServersFastestFirstAndFailedOnesLast() {
        val delays = mapOf("slow.vpn.example" to 1500L, "mid.vpn.example" to 600L, "fast.vpn.example" to 0L)
        val hosts = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        hosts.createContext("/") { ex ->
            val host = ex.requestURI.path.split("/")[1]
            // A host missing from the table makes the handler throw, so dead.vpn.example gets no
            // answer and counts as failed.
            val delay = delays[host] ?: throw IllegalStateException("no answer from $host")
            Thread.sleep(delay)
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        // A cached pool answers the four requests side by side, so each delay is measured on its
        // own instead of queueing behind the slower ones.
        hosts.executor = java.util.concurrent.Executors.newCachedThreadPool()
        hosts.start()
        System.setProperty("fentalia.server", "http://127.0.0.1:" + hosts.address.port)
        try {
            Host.online()
            val vm = DashboardViewModel(Host.app)
            val results = ArrayList<APIResult<*>>()
            vm.getServerRtt(arrayListOf("slow.vpn.example", "dead.vpn.example", "fast.vpn.example", "mid.vpn.example")) {
                if (it !is APIResult.InProgress) results.add(it)
            }
            assertTrue(Host.waitUntil { results.isNotEmpty() })
            // One more second passes to catch any second result delivered late.
            Host.waitUntil(1000) { false }
            assertEquals(1, results.size)
            assertTrue(results[0] is APIResult.Success)
            assertEquals(
                listOf("fast.vpn.example", "mid.vpn.example", "slow.vpn.example", "dead.vpn.example"),
                vm.serverRtt.map { it.endPoint }
            )
        } finally {
            hosts.stop(0)
        }
    }
}
