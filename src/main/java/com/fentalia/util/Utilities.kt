/*
 * Shared UI and input helpers: styled Snackbars, soft-keyboard control, touch blocking on a
 * window, and small string checks and conversions. The object keeps no state of its own. Each
 * Snackbar helper builds, styles, widens and shows its bar in one call, and two of them add an
 * action that opens another screen with a custom transition. setNotTouchFlag and clearNotTouchFlag
 * work as a pair, because the window ignores touches from the first call until the second.
 */
package com.fentalia.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fentalia.R
import com.google.android.material.snackbar.Snackbar
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.UsageActivity
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.util.constant.Constant
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Utilities {
    /**
     * Shows a long red bar with white text. Setting the view's width to MATCH_PARENT stretches it
     * across the parent instead of using the default width.
     */
    fun showSnackBar(layout: View, message: String) {
        val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.setBackgroundColor(Color.RED)
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView?.setTextColor(Color.WHITE)
        val params = sbView.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        sbView.layoutParams = params
        snackbar.show()
    }

    /**
     * Works like the two-argument overload, but takes the background from the snackBack colour
     * resource, resolved through the activity.
     */
    fun showSnackBar(layout: View, message: String, activity: FragmentActivity) {
        val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snackBack))
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView?.setTextColor(Color.WHITE)
        val params = sbView.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        sbView.layoutParams = params
        snackbar.show()
    }

    fun showAlertSnackbar(layout: View, activity: Activity) {
        // The message's format string is filled with the renewal date stored in PreferenceManager.
        val snackbar = Snackbar.make(layout, activity.getString(R.string.error_monthly_usage_exceeded, PreferenceManager(activity).openvpnRenewalDate), Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.setBackgroundColor(Color.RED)
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView?.setTextColor(Color.WHITE)
        // Tapping the action opens PlanActivity. overridePendingTransition must follow
        // startActivity so the enter and exit animations apply to that switch.
        snackbar.setAction(activity.getString(R.string.upgrade)) {
            activity.startActivity(
                Intent(
                    activity,
                    PlanActivity::class.java
                )
            )
            activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        }
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white))
        val params = sbView.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        sbView.layoutParams = params
        snackbar.show()
    }

    fun show90PercentageUsageLimitSnackbar(layout: View, activity: Activity) {
        // LENGTH_INDEFINITE keeps the bar up until the user acts on it or it is dismissed, unlike
        // the long bars above.
        val snackbar = Snackbar.make(layout, activity.getString(R.string.usage_limit_message), Snackbar.LENGTH_INDEFINITE)
        val sbView = snackbar.view
        sbView.setBackgroundColor(Color.RED)
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView?.setTextColor(Color.WHITE)
        snackbar.setAction(activity.getString(R.string.ok)) {
            activity.startActivity(
                Intent(
                    activity,
                    UsageActivity::class.java
                )
            )
            activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        }
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white))
        val params = sbView.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        sbView.layoutParams = params
        snackbar.show()
    }

    fun isEmailValid(email: String): Boolean {
        val expression = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }


    /**
     * The view must be attached to a window, since its window token tells the input method which
     * keyboard to close.
     */
    fun hideFragmentKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * @param call name of the caller
     * @param params
     */
    fun logParams(call: String, params: Map<String, Any?>) {
        for (key in params.keys) {
            val value = params[key]
            // The line is only built; it is not written anywhere.
            "$call: $key:$value"
        }
    }

    /**
     * While this flag is set the window receives no touch events, so clearNotTouchFlag must run
     * afterwards to restore input.
     */
    fun setNotTouchFlag(window: Window) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun clearNotTouchFlag(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    /**
     * Entries have the form "code:name". The code part is trimmed and compared ignoring case, so
     * "us " finds "US:United States" and returns "United States". With no match the result is an
     * empty string.
     */
    fun getCountry(countryCode: String, countryList: ArrayList<String>): String {
        for (str in countryList) {
            if (str.split(":")[0].lowercase().trim() == countryCode.lowercase().trim()) {
                return str.split(":")[1]
            }
        }
        return ""
    }

    fun convertNumber(number: String): String {
        // Locale.US fixes the decimal separator to a dot whatever the device locale is.
        val symbols = DecimalFormatSymbols(Locale.US)
        if (Constant.NUM.matches(number)) {
            // Keeps at most two decimals and drops trailing zeros, so "3.14159" becomes "3.14" and
            // "2.50" becomes "2.5".
            return DecimalFormat("#.##", symbols).format(number.toDouble())
        } else {
            // Text that NUM rejects, such as "abc", becomes "0".
            return "0"
        }
    }


    fun isJSONValid(test: String?): Boolean {
        try {
            // Input counts as valid if it parses as a JSON object or, failing that, as a JSON
            // array, so a bare value like "5" fails both.
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    fun isNumber( num: String? ): Boolean {
        // Only text that fits an Int passes: "1.5", or a number beyond Int range, throws
        // NumberFormatException and yields false.
        return try {
            num?.toInt()
            true
        } catch (exception: java.lang.NumberFormatException) {
            false
        }
    }

    fun showKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard open until something closes it explicitly, for example
        // hideFragmentKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
