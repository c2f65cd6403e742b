/*
 * Exposes account actions and plan data to screens by running each repository call in a coroutine
 * on the main dispatcher and passing its results to a listener supplied by the caller. Most
 * methods follow one path: launch in scope, call an AccountRepository method, then forward
 * Success, Failure or InProgress to the listener. getPlanListApi also builds four default plans,
 * merges server plan data into them by product id, marks the user's current plan and publishes the
 * list through planDetailList. Simple getters and setters pass account state straight through to
 * the repository, and onCleared cancels every coroutine still running in scope.
 */
package com.fentalia.ui.screen.viewmodel.account

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.Plan
import com.fentalia.data.entity.account.PlanBenefits
import com.fentalia.data.entity.account.PlanSlotDetail
import com.fentalia.data.entity.account.SignUp
import com.fentalia.data.entity.payment.Pricing
import com.fentalia.data.repository.AccountRepository
import com.fentalia.util.Log
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds account and plan state for the UI. All API calls run in one scope tied to parentJob on the
 * main dispatcher, and their results are passed on through callbacks. Clearing the view model
 * cancels parentJob.
 */
class AccountViewModel(application: Application): AndroidViewModel(application){

    /**
     * Application context, not an activity's, so holding it for the view model's lifetime keeps no
     * screen alive; getPlanListApi uses it to look up product ids and the active-status string.
     */
    private val context: Context

    /**
     * Parent of every coroutine launched through scope; as a plain Job, a child that ends with an
     * uncaught exception cancels it and its sibling coroutines.
     */
    private var parentJob: CompletableJob
    /**
     * Recomputed on each read, but scope captures it only once in init, so reassigning parentJob
     * later would not change the scope's job.
     */
    val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    private var scope: CoroutineScope

    /**
     * Written only when getPlanListApi receives a Success; observers get the merged plan list,
     * without the free plan in guest mode.
     */
    val planDetailList: MutableLiveData<ArrayList<Plan>> = MutableLiveData<ArrayList<Plan>>()

    /**
     * Public so that LoginApiTask and ActReactFreeVpnApiTask can reach the repository through the
     * model they are given.
     */
    var accountRepository: AccountRepository

    /**
     * parentJob must be assigned before scope is built, because coroutineContext reads it.
     */
    init {
        this.context = getApplication<Application>().applicationContext
        parentJob = Job()
        scope= CoroutineScope(coroutineContext)
        accountRepository = AccountRepository(application)
    }

    /**
     * Sends the sign-up data to the repository; only Success, Failure and InProgress results are
     * forwarded, so any other result variant never reaches listener.
     */
    fun signUpApi(
        signUp: SignUp,
        listener: (result: APIResult<*>) -> Unit
    ) = scope.launch {
        accountRepository.signup(signUp){input:APIResult<*> ->
            if(input is APIResult.Success){
                listener(input)
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }
        }

    }

    /**
     * Delegates to LoginApiTask, which wraps listener in LoginApiCallback; that callback forwards
     * the same three variants as the inline callbacks here.
     */
    fun loginApi(email: String, password: String, listener: (result: APIResult<*>) -> Unit) =
        scope.launch { LoginApiTask(this@AccountViewModel, email, password, listener)() }

    /**
     * command is passed unchanged to the repository; results are filtered by
     * ActReactFreeVpnApiCallback.
     */
    fun actReactFreeVpnApi(command: String, listener: (result: APIResult<*>) -> Unit) =
        scope.launch { ActReactFreeVpnApiTask(this@AccountViewModel, command, listener)() }

    /**
     * Takes no token argument, so whatever is sent comes from the repository's own state; results
     * are filtered to the same three variants.
     */
    fun saveDeviceTokenApi(
        listener: (result: APIResult<*>) -> Unit
    ) = scope.launch {
        accountRepository.saveDeviceTokenApi(){input:APIResult<*> ->
            if(input is APIResult.Success){
                listener(input)
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }
        }

    }

    /**
     * Like loginApi but also passes token to the repository; results are forwarded inline rather
     * than through LoginApiCallback.
     */
    fun loginApiRecaptcha(
        email: String,
        password: String,
        token: String,
        listener: (result: APIResult<*>) -> Unit
    ) = scope.launch {
        accountRepository.loginRecaptcha(email,password,token){input:APIResult<*> ->
            if(input is APIResult.Success){
                listener(input)
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }
        }
    }

    /**
     * isFromMainscreen defaults to false and is passed unchanged to the repository.
     */
    fun refreshDataVolleyApi(isFromMainscreen: Boolean = false,
        listener: (result: APIResult<*>) -> Unit
    ) = scope.launch {
        accountRepository.refreshDataVolley(isFromMainscreen){input:APIResult<*> ->
            if(input is APIResult.Success){
                listener(input)
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }

        }
    }

    /**
     * Rebuilds the four default plans on every call, then fetches server plans; the list is
     * published, and listener told of Success, only after the merge and marking below.
     */
    fun getPlanListApi(listener: (result: APIResult<*>) -> Unit) = scope.launch {
        var planList = ArrayList<Plan>()
        var freeFeatures = ArrayList<String>()
        freeFeatures.add("100GB/month data usage")
        var freeBenefits = ArrayList<PlanBenefits>()
        freeBenefits.add(PlanBenefits("Supports Android & Windows Desktop apps",true))
        freeBenefits.add(PlanBenefits("Tier 1 Countries (US,CA,GB,DE,AU)",true))
        freeBenefits.add(PlanBenefits("No registration or personal information required.",true))
        freeBenefits.add(PlanBenefits("Non disruptive Ads",true))
        freeBenefits.add(PlanBenefits("Free Smart DNS",true))
        freeBenefits.add(PlanBenefits("Strict no log policy",true))
        freeBenefits.add(PlanBenefits("No time limits",true))
        freeBenefits.add(PlanBenefits("User data not shared with 3rd parties",true))
        // Only the free plan gets a price prefix; the other three start from a default Pricing
        // that matching server data replaces.
        val freePricing = Pricing()
        freePricing.prefix = "$"
        // One empty slot list shared by all default plans
        val emptySlotList = ArrayList<PlanSlotDetail>()
        // Becomes index 0 of planList; the merge below never touches it, and guest mode removes
        // it.
        var plan1 = Plan("Free VPN",
            "0",
            false,
            "",
            false,
            false,
            freeFeatures,
            freeBenefits,
            emptySlotList,
            "",0,0,freePricing)

        // Features and benefits stay fixed local text; the server merge replaces only slot list,
        // pricing, description, pid and configId.
        var datacenterFeatures = ArrayList<String>()
        datacenterFeatures.add("Unmetered data usage")
        datacenterFeatures.add("Worldwide locations")
        datacenterFeatures.add("500 IP updates per month")
        var datacenterBenefits = ArrayList<PlanBenefits>()
        datacenterBenefits.add(PlanBenefits("Datacenter IP",true))
        datacenterBenefits.add(PlanBenefits("Static Residential IP ",false))
        datacenterBenefits.add(PlanBenefits("Rotating Residential IP",false))
        datacenterBenefits.add(PlanBenefits("Mobile IP",false))
        datacenterBenefits.add(PlanBenefits("Smart Streamer (Unblocker)",true))
        datacenterBenefits.add(PlanBenefits("5 Connection limit",true))
        datacenterBenefits.add(PlanBenefits("SOCKS5 & HTTP Proxy",true))
        datacenterBenefits.add(PlanBenefits("OpenVPN & Wireguard VPN",true))
        datacenterBenefits.add(PlanBenefits("AmneziaWG obfuscation",true))
        datacenterBenefits.add(PlanBenefits("Country/Region IP Updater",true))
        var plan2 = Plan("Datacenter VPN",
            "",
            false,
            "",
            false,
            false,
            datacenterFeatures,
            datacenterBenefits,
            emptySlotList,
            "",0,0,Pricing())


        var businessFeatures = ArrayList<String>()
        businessFeatures.add("Unmetered data usage")
        businessFeatures.add("Choose up to 5 countries")
        businessFeatures.add("20 Static IP updates per month")
        var businessBenefits = ArrayList<PlanBenefits>()
        businessBenefits.add(PlanBenefits("Datacenter IP",true))
        businessBenefits.add(PlanBenefits("Static Residential IP ",true))
        businessBenefits.add(PlanBenefits("Rotating Residential IP",false))
        businessBenefits.add(PlanBenefits("Mobile IP",false))
        businessBenefits.add(PlanBenefits("Tier 1 ISP's",true))
        businessBenefits.add(PlanBenefits("5 Connection limit",true))
        businessBenefits.add(PlanBenefits("SOCKS5 & HTTP Proxy",true))
        businessBenefits.add(PlanBenefits("OpenVPN & Wireguard VPN",true))
        businessBenefits.add(PlanBenefits("AmneziaWG obfuscation",true))
        businessBenefits.add(PlanBenefits("Country/Region IP Updater",true))
        var plan3 = Plan("Business Residential VPN",
            "",
            false,
            "",
            false,
            false,
            businessFeatures,
            businessBenefits,
            emptySlotList,
            "",0,0,Pricing())

        var premiumFeatures = ArrayList<String>()
        premiumFeatures.add("10GB daily usage (Rotating IP)")
        premiumFeatures.add("Over 100+ countries")
        premiumFeatures.add("500 sticky IP updates per month")
        var premiumBenefits = ArrayList<PlanBenefits>()
        premiumBenefits.add(PlanBenefits("Datacenter IP",true))
        premiumBenefits.add(PlanBenefits("Static Residential IP ",true))
        premiumBenefits.add(PlanBenefits("Rotating Residential IP",true))
        premiumBenefits.add(PlanBenefits("Mobile IP",true))
        premiumBenefits.add(PlanBenefits("Tier 1 ISP's",true))
        premiumBenefits.add(PlanBenefits("Home Residential User IP's",true))
        premiumBenefits.add(PlanBenefits("5 Connection limit",true))
        premiumBenefits.add(PlanBenefits("SOCKS5 & HTTP Proxy",true))
        premiumBenefits.add(PlanBenefits("OpenVPN & Wireguard VPN",true))
        premiumBenefits.add(PlanBenefits("AmneziaWG obfuscation",true))
        premiumBenefits.add(PlanBenefits("Country/Region IP Updater",true))
        var plan4 = Plan("Premium Residential VPN",
            "",
            false,
            "",
            false,
            false,
            premiumFeatures,
            premiumBenefits,
            emptySlotList,
            "",0,0,Pricing())




        // This add order fixes the indices the merge relies on: 0 free, 1 datacenter, 2 business
        // residential, 3 premium residential.
        planList.add(plan1)
        planList.add(plan2)
        planList.add(plan3)
        planList.add(plan4)

        // Server plans whose pid matches none of the three resource ids are ignored; if two server
        // entries share a pid, the later one overwrites the earlier.
        accountRepository.getPlanListApi{input: APIResult<*> ->
            if(input is APIResult.Success){
                (input.data as ArrayList<Plan>).let { serverPlans ->
                    // Copy server data into the matching local plan by product id
                    for(i in 0 until serverPlans.size){
                        Log.d("PlanTitle","planTitle: "+serverPlans[i].planTitle)
                                if(serverPlans[i].pid == context.resources.getInteger(R.integer.premium_resedential_pid)){
                                    planList[3].planSlotList = serverPlans[i].planSlotList
                                    // The title is reset to the local text so the package-name
                                    // match below compares against fixed strings, whatever title
                                    // the server sent.
                                    planList[3].planTitle = "Premium Residential VPN"
                                    planList[3].pricing = serverPlans[i].pricing
                                    planList[3].description = serverPlans[i].description
                                    planList[3].pid = serverPlans[i].pid
                                    planList[3].configId= serverPlans[i].configId
                                    // planPrice is the plan's monthly price plus its setup fee
                                    // plus the first slot's monthly price and setup fee; for
                                    // example 5.0 + 0.0 + 2.5 + 1.0 gives the string "8.5". With a
                                    // null or empty slot list, planPrice keeps its earlier value.
                                    planList[3].planSlotList?.let { slots ->
                                        if(slots.size>0){
                                            planList[3].planPrice = ""+(planList[3].pricing.monthly.toDouble()+
                                                    planList[3].pricing.msetupfee.toDouble()+
                                                    slots[0].pricing.monthly.toDouble()+
                                                    slots[0].pricing.msetupfee.toDouble())

                                        }
                                    }
                                }
                                else if(serverPlans[i].pid == context.resources.getInteger(R.integer.busness_resedential_pid)){
                                    // Same merge as the premium branch, applied to index 2.
                                    planList[2].planSlotList = serverPlans[i].planSlotList
                                    planList[2].pricing = serverPlans[i].pricing
                                    planList[2].planTitle = "Business Residential VPN"
                                    planList[2].description = serverPlans[i].description
                                    planList[2].pid = serverPlans[i].pid
                                    planList[2].configId= serverPlans[i].configId
                                    planList[2].planSlotList?.let { slots ->
                                        if(slots.size>0){
                                            planList[2].planPrice = ""+(planList[2].pricing.monthly.toDouble()+
                                                    planList[2].pricing.msetupfee.toDouble()+
                                                    slots[0].pricing.monthly.toDouble()+
                                                    slots[0].pricing.msetupfee.toDouble())

                                        }
                                    }
                                }

                                else if(serverPlans[i].pid == context.resources.getInteger(R.integer.datacenter_pid)){
                                    // Same merge again, applied to index 1.
                                    planList[1].planSlotList = serverPlans[i].planSlotList
                                    planList[1].pricing = serverPlans[i].pricing
                                    planList[1].description = serverPlans[i].description
                                    planList[1].pid = serverPlans[i].pid
                                    planList[1].planTitle = "Datacenter VPN"
                                    planList[1].configId= serverPlans[i].configId
                                    planList[1].planSlotList?.let { slots ->
                                        if(slots.size>0){
                                            planList[1].planPrice = ""+(planList[1].pricing.monthly.toDouble()+
                                                    planList[1].pricing.msetupfee.toDouble()+
                                                    slots[0].pricing.monthly.toDouble()+
                                                    slots[0].pricing.msetupfee.toDouble())

                                        }
                                    }
                                }
                    }

                    // Mark the plan whose title matches the user's package as current
                    ArrayList<Plan>().let { plans->
                        planList.forEach { plan ->
                            if (packageName.lowercase(Locale.ROOT).contains(plan.planTitle.lowercase(
                                    Locale.ROOT))) {
                                // Plans whose lowercased title occurs within the lowercased
                                // package name are collected in list order; for example the
                                // package "Business Residential VPN - Monthly" matches only index
                                // 2, and if several match, the earliest is used.
                                plans.add(plan)
                            }
                        }
                        if (plans.isNotEmpty()) {
                            planList.map { !it.currentPlan }
                            // Only the first match is flagged current and selected, and its
                            // dueDate takes the repository's nextDueDate.
                            plans[0].currentPlan = true
                            plans[0].isSelected = true
                            plans[0].dueDate = nextDueDate

                        }
                    }

                    // Any status other than the active string clears the current and selected
                    // flags on every plan, undoing the match above, though the dueDate set there
                    // remains.
                    if(planStatus != context.resources.getString(R.string.active)){
                        planList.map { plan ->
                            plan.currentPlan = false
                            plan.isSelected = false
                            return@map
                        }
                    }
                    // Runs after the merge and marking because both address plans by fixed index;
                    // removing the free plan earlier would shift every index down by one.
                    if(accountRepository.isGuestMode){
                        planList.removeAt(0)
                    }
                    // Published before listener runs, so a caller reacting to Success can already
                    // read the new value.
                    planDetailList.value = planList
                    listener(input)
                }
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }

        }
    }
    /**
     * Looks up ip through the repository and forwards the three known result variants.
     */
    fun getIpApi(ip:String, listener: (result: APIResult<*>) -> Unit) = scope.launch {

        accountRepository.getIpApiVolley( ip
        ){input:APIResult<*> ->
            if(input is APIResult.Success){
                listener(input)
            }
            else if(input is APIResult.Failure){
                listener(input)
            }
            else if(input==APIResult.InProgress){
                listener(input)
            }

        }
    }
    fun remainingPortGet(): ArrayList<*> {
        return accountRepository.remainingPortGet()
    }
    /**
     * A null ipTypes in the repository becomes an empty list, so callers never receive null.
     */
    fun getIpTypes(): ArrayList<*> {
        return accountRepository.ipTypes ?: arrayListOf<Any>()
    }

    fun setGuestMode(context: Context) = accountRepository.setGuestMode(context)
    fun resetGuestMode(context: Context) = accountRepository.resetGuestMode(context)
    /**
     * These properties read the repository on every access and cache nothing, so each read
     * reflects the repository's current state.
     */
    val email get()= accountRepository.email
    val planStatus get()= accountRepository.planStatus
    val inAppAndroid get()= accountRepository.inAppAndroid
    val nextDueDate get()= accountRepository.nextDueDate
    val isConnectAllow get()= accountRepository.isConnectAllow
    val isGuestMode get()= accountRepository.isGuestMode
    val isGuestModeSignUp get()= accountRepository.isGuestModeSignUp
    fun setGuestModeSignUp(isGuestModeSignUp: Boolean) { accountRepository.isGuestModeSignUp = isGuestModeSignUp }
    fun setAlaramSet(isSet: Boolean)= accountRepository.setAlaramSet(isSet)
    val msgNotAllow get()= accountRepository.msgNotAllow
    val packageName get()= accountRepository.packageName
    val emailVerified get()= accountRepository.emailVerified
    val authToken get()= accountRepository.authToken
    val totalSlots get()= accountRepository.totalSlots
    /**
     * Both setters write straight through to the repository; the view model stores no copy.
     */
    var deviceToken
        get()= accountRepository.deviceToken
        set(deviceToken) { accountRepository.deviceToken = deviceToken }
    var isDeviceTokenSent
        get()= accountRepository.isDeviceTokenSent
        set(isDeviceTokenSent) { accountRepository.isDeviceTokenSent = isDeviceTokenSent }
    /**
     * Alias of getIpApi with the same arguments and result handling.
     */
    fun getIpLocation(ip: String, listener: (result: APIResult<*>) -> Unit) = getIpApi(ip, listener)

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine launched through scope; scope stays bound to this cancelled job,
        // so later launches on it do not run.
        parentJob.cancel()
    }
}
