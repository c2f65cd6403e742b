/*
 * Reads the log once, on an IO thread, by running logcat, then splits it into a time column and a
 * message column on the main thread. It shows those entries in a RecyclerView whose inner adapter
 * reads the activity's entries list directly. logText and entries are refilled together, so the
 * share button sends the same log that is on screen. Until loading finishes, logText is empty and
 * sharing only shows an error toast.
 */
package com.fentalia.vpn.activityvpn

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fentalia.R
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Shows the app's log (logcat, which holds this process's entries) one line per entry, newest at
 * the bottom; the button shares the log as text.
 */
class LogViewerActivity : BaseActivityAnd15() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Owned by the activity and read by the adapter by position; it is only changed inside the
     * lifecycleScope coroutine, which runs on the main thread.
     */
    private val entries = ArrayList<LogEntry>()
    private val logAdapter = LogEntryAdapter()

    /**
     * The raw log as read, for sharing.
     */
    private var logText = ""

    /**
     * date is "" for any line LINE does not match, so the message column then holds the whole
     * line.
     */
    class LogEntry(val date: String, val msg: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.log_viewer_activity)
        title = getString(R.string.log_viewer_title)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        applyInsetsTo(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = logAdapter
        findViewById<FloatingActionButton>(R.id.share_fab)!!.setOnClickListener { shareLog() }
        loadLog()
    }

    private fun loadLog() {
        lifecycleScope.launch {
            // withContext brings the result back to the main thread, so entries and the adapter
            // are never touched from the IO thread.
            val text = withContext(Dispatchers.IO) { readLog() }
            logText = text
            // Cleared before refilling, so entries always mirror the latest text instead of piling
            // up.
            entries.clear()
            for (line in text.lines()) {
                // "--------- beginning of main" separates the buffers; blank lines carry nothing.
                if (line.isBlank() || line.startsWith("---------")) continue
                // Group 1 is the timestamp; the PID and TID columns are matched but dropped; group
                // 2 runs from the level letter to the end of the line.
                val match = LINE.matchEntire(line)
                if (match != null) {
                    entries.add(LogEntry(match.groupValues[1], match.groupValues[2]))
                } else {
                    // Lines without a timestamp (for example the later lines of a multi-line
                    // message) are kept in place rather than dropped.
                    entries.add(LogEntry("", line))
                }
            }
            logAdapter.notifyDataSetChanged()
            // Jumps to the last entry, the newest; skipped on an empty list, where position -1
            // would be invalid.
            if (entries.isNotEmpty()) recyclerView.scrollToPosition(entries.size - 1)
        }
    }

    /**
     * The whole log buffer at this moment; "" when logcat cannot be run.
     */
    private fun readLog(): String {
        return try {
            // -b all reads every buffer, -d dumps and exits so readText below can finish, and -v
            // threadtime gives the layout that LINE expects.
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-b", "all", "-d", "-v", "threadtime"))
            process.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            Log.e(TAG, "readLog: ${e.message}")
            ""
        }
    }

    private fun shareLog() {
        if (logText.isBlank()) {
            Toast.makeText(this, getString(R.string.log_export_error), Toast.LENGTH_SHORT).show()
            return
        }
        // An intent extra must stay well under the binder limit, so only the newest part goes.
        val text = if (logText.length > MAX_SHARE_CHARS) logText.takeLast(MAX_SHARE_CHARS) else logText
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_export_subject))
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the receiving app each time rather than using a saved
        // default.
        startActivity(Intent.createChooser(intent, getString(R.string.log_export_title)))
    }

    inner class LogEntryAdapter : RecyclerView.Adapter<LogEntryAdapter.EntryViewHolder>() {
        inner class EntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val date: TextView = view.findViewById<TextView>(R.id.log_date)!!
            val msg: TextView = view.findViewById<TextView>(R.id.log_msg)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
            return EntryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.log_viewer_entry, parent, false)
            )
        }

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
            holder.date.text = entries[position].date
            holder.msg.text = entries[position].msg
        }

        /**
         * The count comes from the same list that onBindViewHolder indexes, so positions always
         * stay in range.
         */
        override fun getItemCount(): Int = entries.size
    }

    companion object {
        private const val TAG = "LogViewerActivity"
        private const val MAX_SHARE_CHARS = 200_000

        /**
         * A threadtime line: "MM-DD HH:MM:SS.mmm  PID  TID L TAG: message"; the date and time go
         * in the first column, the level, tag and message in the second.
         */
        private val LINE = Regex("""^(\d\d-\d\d \d\d:\d\d:\d\d\.\d+)\s+\d+\s+\d+\s+(.*)$""")
    }
}
