/*
 * Shows live network traffic and VPN data usage for the current session on one screen. init runs
 * from onCreate and reads the access point and protocol from DashboardViewModel. It starts a Timer
 * that refreshes the usage text through vpnUsage, and a thread for setData. setData looks up the
 * external IP, sets up the chart axes, then starts a loop thread that calls addEntry once per
 * second; addEntry turns the device byte counters into per-interval deltas and plots their sum.
 * Both background jobs post view changes with runOnUiThread, and onDestroy cancels the timer and
 * sets the volatile flag that ends the loop.
 */
package com.fentalia.ui.screen.dashboard

import android.content.pm.PackageManager
import android.graphics.Color
import android.net.TrafficStats
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.databinding.ActivityUsageBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.usage.Usage
import com.fentalia.util.helper.Helper
import java.util.Timer
import java.util.TimerTask

class UsageActivity : BaseActivityAnd15() {

    lateinit var binding:ActivityUsageBinding
    private lateinit var dashboardViewModel: DashboardViewModel
    @Volatile private var isThreadInterrupt = false
    /**
     * Counter readings from the previous sample; addEntry subtracts them from the next reading to
     * get the traffic for one interval.
     */
    private var lastDown:Long = 0
    private var lastUP:Long = 0

    private val values = ArrayList<Any>()

    /**
     * True until the first addEntry call, which only stores baselines and plots nothing.
     */
    private var isFirst = true

    /**
     * One Timer per activity; once onDestroy cancels it, it cannot schedule tasks again.
     */
    private var timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUsageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        init()
        addListener()

        lastUP = 0
        lastDown = 0

    }

    /**
     * System back and the toolbar arrow both go through onBackPressedClick, so the screen always
     * closes with the same transition.
     */
    private fun addListener() {

        onBackPressedDispatcher.addCallback(this,object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                onBackPressedClick()
            }
        })

        binding.ivBack.setOnClickListener{
            onBackPressedClick()
        }



    }

    /**
     * Must run after binding is set, because it touches views and starts work that posts to them.
     */
    fun init(){
        dashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)

        // Guest mode shows the renewal label and value and requests a banner ad; the ad view
        // becomes visible only once onAdLoaded fires.
        if (dashboardViewModel.isGuestMode){
            binding.textView9.visibility = View.VISIBLE
            binding.tvRenewal.visibility = View.VISIBLE

            try {
                val adRequest = AdRequest.Builder().build()
                binding.adView.loadAd(adRequest)

                binding.adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // Show the ad once it is loaded.
                        binding.adView.visibility = View.VISIBLE
                    }
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        }else{
            // Non-guest users see neither the ad nor the renewal date.
            binding.adView.visibility = View.GONE
            binding.textView9.visibility = View.GONE
            binding.tvRenewal.visibility = View.GONE
        }

        lastUP = 0
        lastDown = 0

        // Zero offsets let the plot area fill the whole chart view.
        binding.chart.setViewPortOffsets(0f, 0f, 0f, 0f)

        // no description text
        binding.chart.description.isEnabled = false

        binding.tvAccessPoint.text = dashboardViewModel.accessPoint
        binding.tvProtocol.text = dashboardViewModel.currentVpnProtocol
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                vpnUsage()
            }
        }
        // The first run is immediate (delay 0), then every 10 * 60 * 1000 = 600000 ms, that is
        // every ten minutes, on the Timer's own thread, which is why vpnUsage posts its view work
        // with runOnUiThread.
        timer.schedule(timerTask, 0, 10 * (60 * 1000).toLong())

        // disable touch gestures
        binding.chart.setTouchEnabled(false)

        // Keeps the external IP lookup and the sampling setup off the main thread.
        Thread{
            setData()
        }.start()

    }

    //region Chart
    private fun setData() {

        // Runs on the background thread started by init; only the text assignment is handed to the
        // main thread.
        val externalIP = Helper.getExternalIpAddress(dashboardViewModel)
        runOnUiThread {
            binding.tvIp.text = externalIP

        }

        // The chart is set up on the main thread, where it is drawn.
        runOnUiThread {
            val xl = binding.chart.xAxis
            xl.isEnabled = false

            val leftAxis = binding.chart.axisLeft
            // Asks for six labels; false lets the chart adjust that count instead of forcing it.
            leftAxis.setLabelCount(6, false)
            leftAxis.textColor = Color.WHITE
            leftAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART
            leftAxis.setDrawGridLines(false)
            leftAxis.axisLineColor = Color.WHITE

            binding.chart.axisRight.isEnabled = false

            // This runs after setDrawGridLines(false) above, and the later call wins, so grid
            // lines are drawn on the left axis.
            binding.chart.axisLeft.setDrawGridLines(true)
            binding.chart.xAxis.setDrawGridLines(true)
        }


        Thread {
            var i = 0
            // Runs 1001 times at one per second, which is about 16.7 minutes of samples. Once
            // onDestroy sets the flag, the loop ends.
            while (i < 1000 + 1 && !isThreadInterrupt) {
                if (!isThreadInterrupt){
                    addEntry()
                }else
                    try {
                        throw InterruptedException("Interrupted exception")
                    } catch (e: InterruptedException) {
                    }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
                i++
            }
        }.start()

    }

    /**
     * Cancelling the timer stops further vpnUsage runs; the sampling thread sees the flag at its
     * next loop check and exits.
     */
    override fun onDestroy() {
        timer.cancel()
        isThreadInterrupt = true
        super.onDestroy()
    }

    /**
     * Called once per second from the sampling thread. For example, if the received total goes
     * from 5000 to 6200 and the sent total from 800 to 1000 between calls, downDiff is 1200,
     * upDiff is 200 and the plotted point is 1400.
     */
    fun addEntry() {

        if (isFirst){
            val usage = Usage(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes())
            val download = usage.downloads
            val upload = usage.uploads
            lastDown = download
            lastUP = upload
            isFirst = false
        }else
            {

            isFirst = false
            val usage = Usage(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes())
            val download = usage.downloads
            val downDiff = download - lastDown
            val upload = usage.uploads
            val upDiff = upload - lastUP
            val sum = downDiff + upDiff

            // Storing the current readings makes the next delta cover only the next interval.
            lastDown = download
            lastUP = upload

            runOnUiThread {
                binding.tvByteIn.text = downDiff.toString()
                binding.tvByteOut.text = upDiff.toString()

                var data = binding.chart.data

                // The chart starts empty, so the first plotted sample creates the LineData and its
                // data set.
                if (data == null) {
                    data = LineData()
                    binding.chart.data = data
                }

                if (data.getDataSetByIndex(0) == null) {
                    data.addDataSet(createSet())
                }
                // With the single data set created above, dataSetCount is 1 and this index works
                // out to 0.
                val setIndex = (Math.random() * data.dataSetCount).toInt()
                val dataSet = data.getDataSetByIndex(setIndex)

                // The x value is the set's entry count before the add, so points land at x = 0, 1,
                // 2 and so on.
                data.addEntry(Entry(dataSet.entryCount.toFloat(), sum.toFloat()),setIndex)
                // After the data is marked changed, the view shows at most 20 x units and moves to
                // x = entryCount - 7; with 30 entries the left edge moves to 23.
                data.notifyDataChanged()

                // let the chart know it's data has changed
                binding.chart.notifyDataSetChanged()

                // limit the number of visible entries
                binding.chart.setVisibleXRangeMaximum(20f)

                // move to the latest entry
                binding.chart.moveViewTo(data.entryCount - 7.toFloat(), 50f,
                    YAxis.AxisDependency.LEFT)
            }
        }
    }

    /**
     * Styles the traffic series as a smoothed cubic curve with no point circles or value labels,
     * filled with the gradient drawable.
     */
    fun createSet(): LineDataSet {
        val set = LineDataSet(null, "")
        set.mode = LineDataSet.Mode.CUBIC_BEZIER
        set.cubicIntensity = 0.2f
        set.setDrawFilled(true)
        set.setDrawCircles(false)
        set.lineWidth = 1.8f
        set.circleRadius = 4f
        set.circleColor = Color.WHITE
        set.color = ContextCompat.getColor(this, R.color.colorPrimary)
        set.fillAlpha = 100
        set.setDrawValues(false)

        // To show horizontal highlight
        set.setDrawHorizontalHighlightIndicator(true)
        set.fillDrawable = ContextCompat.getDrawable(this,R.drawable.graph_gradient)
        // The fill extends down to the left axis minimum, so the area under the curve is shaded to
        // the bottom of the plot.
        set.setFillFormatter { _, _ ->
            binding.chart.axisLeft.axisMinimum
        }

        return set
    }
    //endregion

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Companion.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * Guest mode first fills the text from values cached in the view model and then asks for fresh
     * usage. Other users get their usage shown against the unmetered label. Failure and InProgress
     * leave the text unchanged.
     */
    private fun vpnUsage(){

        if (dashboardViewModel.isGuestMode){

            runOnUiThread {
                binding.textView8.text = "Monthly Usage"
                val usage = dashboardViewModel.apiDataUsage
                val limit = dashboardViewModel.openvpnUsageLimit
                // For example, usage 120 and limit 500 give "120 MB / 500 MB".
                val finalUsage = "$usage MB / $limit MB"
                binding.tvUsage.text = finalUsage
                binding.textView9.text = resources.getString(R.string.data_renewal_date)
                binding.tvRenewal.text = dashboardViewModel.freeVpnRenewalDate
            }

            dashboardViewModel.openvpnUsageGetApiVolley { result ->
                when (result) {
                    is APIResult.Success -> {
                        runOnUiThread {
                            val data = result.data as String
                            // Only the part before the first dot is shown, so "123.45" becomes
                            // "123 MB / 500 MB" when the limit is 500.
                            binding.tvUsage.text = "${data.substringBefore(".")} MB / ${dashboardViewModel.openvpnUsageLimit} MB"
                            // The same answer stores the renewal date.
                            binding.tvRenewal.text = dashboardViewModel.freeVpnRenewalDate
                        }
                    }

                    is APIResult.Failure -> {

                    }

                    APIResult.InProgress -> {
                    }
                }
            }

        }else{
            dashboardViewModel.getVpnUsage { result ->
                when (result) {
                    is APIResult.Success -> {
                        runOnUiThread {
                            val usage = result.data
                            // Non-guest usage has no limit figure; the unmetered string resource
                            // stands in its place.
                            val usageStr = "$usage MB / ${resources.getString(R.string.unmetered)}"
                            binding.tvUsage.text = usageStr
                        }
                    }

                    is APIResult.Failure -> {

                    }

                    APIResult.InProgress -> {
                    }
                }
            }
        }
    }

    /**
     * finish comes first and the transition is set right after, so the closing uses the slide
     * animations.
     */
    fun onBackPressedClick(){
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    companion object{
        private const val MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 34
    }
}
