/*
 * Checks how AccountViewModel.getPlanListApi turns a GetProducts answer into the plan list. The
 * HTTP server it uses returns whatever string answer holds when the request arrives. Tests change
 * answer between calls, so one server covers the normal list, an empty list and the retry. plans()
 * runs the call on a new view model each time and returns the list the model published.
 */
package com.fentalia.ui.screen.payment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.Plan
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The plan-price and current-plan rules of AccountViewModel.getPlanListApi, against a server that
 * answers GetProducts with a chosen product list.
 */
@RunWith(RobolectricTestRunner::class)
class PlanRulesTest {
    private lateinit var http: HttpServer

    // pid 3 first, an unknown pid, setup fees and a paid first slot; the server's names differ
    private var answer = ""
    /**
     * Products arrive in the order 3, 9, 1. The list must still follow the app's plan order, drop
     * pid 9 and keep the app's own titles.
     */
    private val products = """{"result":"success","products":{"product":[
        ${product(3, "Premium (server name)", "20.00", "1.50", "6.00", "0.50")},
        ${product(9, "Unknown plan", "99.00", "0.00", "0.00", "0.00")},
        ${product(1, "DC (server name)", "10.00", "2.50", "5.00", "1.00")}]}}"""

    /**
     * Each product has one config option with id 10 + pid and two slot options with ids pid * 100
     * + 1 and + 2. Only the first slot's prices feed the plan price.
     */
    private fun product(pid: Int, name: String, monthly: String, setup: String, slotMonthly: String, slotSetup: String) =
        """{"pid":$pid,"name":"$name","description":"d$pid",
           "pricing":{"USD":{"prefix":"$","monthly":"$monthly","msetupfee":"$setup"}},
           "configoptions":{"configoption":[{"id":${10 + pid},"options":{"option":[
             {"id":${pid * 100 + 1},"name":"1 Slot","pricing":{"USD":{"prefix":"$","monthly":"$slotMonthly","msetupfee":"$slotSetup"}}},
             {"id":${pid * 100 + 2},"name":"3 Slots","pricing":{"USD":{"prefix":"$","monthly":"40.00","msetupfee":"9.00"}}}]}}]}}"""

    @Before
    fun setUp() {
        Host.freshViewModels()
        answer = products
        // The reply lambda reads answer per request, so a later assignment changes the next reply.
        http = Host.replyingServer { answer }
        Host.online()
    }

    @After
    fun tearDown() = http.stop(0)

    private fun plans(): List<Plan> {
        // A new model per call starts without the previous call's list.
        val vm = AccountViewModel(Host.app)
        var done: APIResult<*>? = null
        // Progress reports are ignored; the first result of any other kind ends the wait.
        vm.getPlanListApi { if (it !is APIResult.InProgress) done = it }
        assertTrue(Host.waitUntil { done != null })
        assertTrue(done.toString(), done is APIResult.Success)
        return vm.planDetailList.value!!
    }

    @Test
    fun serverPlansMergeByPidAndPriceIsPlanPlusFirstSlot() {
        val list = plans()
        assertEquals(listOf("Free VPN", "Datacenter VPN", "Business Residential VPN", "Premium Residential VPN"),
            list.map { it.planTitle })
        // Price is plan monthly + setup + first slot monthly + slot setup. pid 1 gives 10 + 2.5 +
        // 5 + 1 = 18.5, and pid 3 gives 20 + 1.5 + 6 + 0.5 = 28.0. Free VPN is fixed at 0.
        // Business Residential is absent from the answer, so it keeps an empty price and pid 0.
        assertEquals(listOf("0", "18.5", "", "28.0"), list.map { it.planPrice })
        assertEquals(listOf(0, 1, 0, 3), list.map { it.pid })
        assertEquals(11, list[1].configId)
        assertEquals(listOf("1 Slot", "3 Slots"), list[1].planSlotList!!.map { it.slotName })
        assertTrue(list.none { it.currentPlan || it.isSelected })
    }

    @Test
    fun currentPlanOnlyWhenActiveAndGuestHasNoFreePlan() {
        val prefs = PreferenceManager(Host.app)
        prefs.packageName = "Datacenter VPN"
        prefs.nextDueDate = "2030-01-31"
        prefs.planStatus = "Active"
        var list = plans()
        // A stored package counts as current only with status Active. It is then also preselected
        // and carries the stored due date.
        assertEquals(listOf(false, true, false, false), list.map { it.currentPlan })
        assertEquals(listOf(false, true, false, false), list.map { it.isSelected })
        assertEquals("2030-01-31", list[1].dueDate)

        prefs.planStatus = "Suspended"
        list = plans()
        assertFalse(list.any { it.currentPlan || it.isSelected })

        // Guest mode drops Free VPN from the list.
        prefs.isGuestMode = true
        list = plans()
        assertEquals(listOf("Datacenter VPN", "Business Residential VPN", "Premium Residential VPN"), list.map { it.planTitle })
    }

    @Test
    fun emptyProductListShowsEmptyViewAndTryAgainReloads() {
        // An empty product array is handled like a failure: the empty view with the error message
        // replaces the list.
        answer = """{"result":"success","products":{"product":[]}}"""
        val plans = Host.start(Intent(Host.app, PlanActivity::class.java))
        val empty = plans.findViewById<View>(R.id.layoutEmptyView)!!
        assertTrue(Host.waitUntil { empty.visibility == View.VISIBLE })
        assertEquals(plans.getString(R.string.error_msg), plans.findViewById<TextView>(R.id.tvErrorMessage)!!.text.toString())
        assertEquals(View.GONE, plans.findViewById<View>(R.id.rvPlan)!!.visibility)

        answer = products
        plans.findViewById<View>(R.id.tvTryAgain)!!.performClick()
        assertTrue(Host.waitUntil { plans.findViewById<View>(R.id.rvPlan)!!.visibility == View.VISIBLE })
        assertEquals(View.GONE, empty.visibility)
    }

    /** A screen closed before its plan call has run clears its model: the call is cancelled and reports nothing. */
    @Test
    fun clearedModelCancelsItsCalls() {
        val store = ViewModelStore()
        val vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(Host.app))[AccountViewModel::class.java]
        val results = ArrayList<APIResult<*>>()
        val job = vm.getPlanListApi { results.add(it) }
        // Clearing the store clears the model, which cancels the job getPlanListApi returned
        // before it reports. The one-second wait gives a late callback time to appear.
        store.clear()
        Host.waitUntil(1000) { false }
        assertTrue(job.isCancelled)
        assertEquals(emptyList<APIResult<*>>(), results)
    }
}
