/*
 * Walks the app from its launcher activity. For each screen it prints the texts, moves the clock
 * on 4 s, and follows the next activity that starts; it stops when none starts within 5 s.
 */
package com.fentalia

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): starts the replacement server and the activity the manifest names as
 * launcher, lets it run, and prints the texts of each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val server = Host.startServer()
        Host.online()
        try {
            var activity = Host.launcher()
            while (true) {
                println("== " + activity.javaClass.simpleName)
                Host.texts(activity).forEach { println("   $it") }
                Host.advance(4000)
                activity = Host.next(5000) ?: break
            }
        } finally {
            // The server is stopped even when a screen throws.
            server.stop()
        }
    }
}
