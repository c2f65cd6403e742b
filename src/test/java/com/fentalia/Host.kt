/*
 * Helpers shared by the Robolectric tests. They point the app at a local server through a system
 * property, fake a validated network, and drive the paused main looper by hand. Activities brought
 * up through start are kept with their controllers, so returnTo and close work only on those. The
 * waiting helpers alternate looper idling with real sleeps, so answers that background threads
 * post back are run. A test usually calls startServer, then online, then a journey such as signIn
 * or guest.
 */
package com.fentalia

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The host's part under Robolectric: a validated network, the replacement back-end server, the
 * main looper run against real background work, and the activities the app starts brought up.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the replacement server and points every host the app names at it. */
    fun startServer(): BackendServer {
        // Resetting first means the screens this test opens build view models on this test's
        // application.
        freshViewModels()
        // Port 0 lets the system pick a free port.
        val server = BackendServer(0).start()
        // A later replyingServer call overwrites the same property.
        System.setProperty("fentalia.server", server.baseUrl())
        return server
    }

    /**
     * A server of this machine that answers every request with what [body] gives then (status
     * 200), in place of the replacement server: every host the app names points at it.
     */
    fun replyingServer(body: () -> String): com.sun.net.httpserver.HttpServer {
        // Bound to loopback on a free port; backlog 0 leaves the queue length to the system
        // default.
        val http = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { ex ->
            val b = body().toByteArray()
            // The exact length is sent up front, so the reply is not chunked.
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        http.start()
        System.setProperty("fentalia.server", "http://127.0.0.1:" + http.address.port)
        return http
    }

    /** The device is online: the active network has a validated internet capability. */
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Applied to whatever network is active now; a test that never calls this runs offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper (and lets background threads answer) until cond holds. */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean): Boolean {
        // The deadline uses the real clock, not the looper's, since background threads work in
        // real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            // The short real sleep gives other threads time to answer; a 10 s timeout allows at
            // most about 500 rounds.
            Thread.sleep(20)
        }
        // A last check, so a condition that became true right at the deadline still counts.
        return cond()
    }

    /** Moves the main looper's clock on, running what falls due (e.g. a 3 s splash). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun launcher(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    /**
     * Weak keys let activities from earlier tests be collected instead of piling up.
     */
    private val controllers = java.util.WeakHashMap<Activity, ActivityController<*>>()

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // Only explicit intents work here: an intent with no component fails on the !!.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        return controller.get().also { controllers[it] = controller }
    }

    /** Back on [activity] once the screen it opened is done: paused, then resumed, as the system does. */
    fun returnTo(activity: Activity) {
        controllers[activity]!!.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Closes [activity] at once (onDestroy), with nothing queued on the main looper run before it. */
    fun close(activity: Activity) {
        controllers[activity]!!.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity that the app asked to start next (from any context), brought up; or null. */
    fun next(timeoutMs: Long = 10_000): Activity? {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next one.
        waitUntil(timeoutMs) { intent = shadowOf(app).nextStartedActivity; intent != null }
        val i = intent ?: return null
        // An implicit intent, such as a share chooser, is consumed but nothing is started.
        if (i.component == null) return null
        return start(i)
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view is skipped together with all its children.
            if (v.visibility != View.VISIBLE) return
            if (v is EditText) {
                // A field shows as "[hint] text"; a field with no hint is left out even when it
                // holds text.
                if (!v.hint.isNullOrBlank()) out.add("[" + v.hint + "] " + v.text)
            } else if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** OpenVPNService, bound whenever the app binds it (the engine's service of a device). */
    fun openVpnService(): de.blinkt.openvpn.core.OpenVPNService {
        // A new service is built on each call and its binder is registered for later binds to that
        // component.
        val service = Robolectric.buildService(de.blinkt.openvpn.core.OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, de.blinkt.openvpn.core.OpenVPNService::class.java),
            service.onBind(Intent(de.blinkt.openvpn.core.OpenVPNService.START_SERVICE)))
        return service
    }

    /** OpenVPN's status is static: the next test starts with no listeners and no process. */
    fun resetOpenVpnStatus() {
        (de.blinkt.openvpn.core.VpnStatus::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        de.blinkt.openvpn.core.VpnStatus.updateStateString("NOPROCESS", "")
    }

    /** From the program's start to the Welcome screen a new user sees (the 3 s splash run). */
    fun welcome(): Activity {
        launcher()
        // 3500 ms covers the 3 s splash, with room to spare.
        advance(3500)
        return next()!!
    }

    /**
     * Moves the main looper's clock on in steps until the app asks for one of its screens; that
     * screen, brought up (system screens asked for on the way are passed over).
     */
    fun nextAfterDelays(timeoutMs: Long = 30_000): Activity? {
        var intent: Intent? = null
        // Each round moves the looper's clock 250 ms; intents without a component are consumed on
        // the way and skipped.
        waitUntil(timeoutMs) { advance(250); intent = shadowOf(app).nextStartedActivity; intent?.component != null }
        return intent?.takeIf { it.component != null }?.let { start(it) }
    }

    /** From the start: Welcome → Log in, the form filled and sent; the screen the app opens next. */
    fun signIn(email: String, password: String): Activity {
        launcher()
        nextAfterDelays()!!.findViewById<View>(R.id.btnLogin)!!.performClick()
        val login = next()!!
        login.findViewById<TextView>(R.id.edtEmail)!!.text = email
        login.findViewById<TextView>(R.id.edtPassword)!!.text = password
        login.findViewById<View>(R.id.btnLogin)!!.performClick()
        return next()!!
    }

    /** From the start: Welcome → Continue as guest; the dashboard the app opens 3 s later. */
    fun guest(): Activity {
        launcher()
        // The guest dashboard opens after a delay, so nextAfterDelays is used rather than next.
        nextAfterDelays()!!.findViewById<View>(R.id.btnGuestMode)!!.performClick()
        return nextAfterDelays()!!
    }

    /** Waits, moving the clock on in small steps (queued snackbars, animations), until the activity shows text. */
    fun shows(activity: Activity, text: String, timeoutMs: Long = 10_000): Boolean =
        waitUntil(timeoutMs) { advance(100); texts(activity).contains(text) }

    /** Taps a tab of the dashboard's bottom bar and returns the fragment it shows. */
    fun tab(dashboard: Activity, itemId: Int): androidx.fragment.app.Fragment {
        dashboard.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bvBottomNav)!!
            .selectedItemId = itemId
        // Idling lets the fragment transaction that the tab change queues commit before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (dashboard as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.flContainer)!!
    }

    /**
     * Call before each test that opens screens: androidx keeps the first AndroidViewModelFactory
     * (and with it the first test's Application) in a static field, so in a later test of the same
     * class every AndroidViewModel would read the stale application's (deleted) preferences.
     */
    fun freshViewModels() {
        // sInstance is private, so it is cleared by reflection; androidx then builds a new factory
        // on next use.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
