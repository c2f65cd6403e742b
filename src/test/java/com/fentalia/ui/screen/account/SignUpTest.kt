/*
 * Covers sign-up end to end: filling the form, picking a country through CountryActivity, creating
 * the account on the local server, signing in and opening the plans screen. Robolectric does not
 * return activity results by itself, so each test hands the picker's result to SignUpActivity with
 * receiveResult. The form checks stop at the first failing field, and the table test walks through
 * them in order. A taken email shows the server's message and leaves the form unchanged.
 */
package com.fentalia.ui.screen.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.payment.PlanActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before
    fun fresh() = Host.freshViewModels()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Returns null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id)!!.error?.toString()

    /**
     * Every call sets all five fields, so a value left from an earlier case cannot change a later
     * one.
     */
    private fun fill(a: Activity, first: String, last: String, email: String, pw: String, confirm: String) {
        a.type(R.id.edtFName, first)
        a.type(R.id.edtLName, last)
        a.type(R.id.edtEmail, email)
        a.type(R.id.edtPassword, pw)
        a.type(R.id.edtConfirmPassword, confirm)
    }

    @Test
    fun signUpWithCountryPickerCreatesAccountSignsInAndOpensPlans() {
        val server = Host.startServer()
        try {
            Host.online()
            Host.welcome().click(R.id.btnSignup)
            val signUp = Host.next() as SignUpActivity
            fill(signUp, "Ada", "Lovelace", "ada@example.com", "secret123", "secret123")

            signUp.click(R.id.edtCountry)
            // Peeking leaves the intent in the queue, so Host.next can still start the picker
            // while the request is kept for receiveResult.
            val request = shadowOf(Host.app).peekNextStartedActivity()
            val country = Host.next() as CountryActivity
            // The filter "germ" leaves a single entry, which is Germany.
            country.type(R.id.edtCountry, "germ")
            val rv = country.findViewById<RecyclerView>(R.id.rvCountry)!!
            // A screen-sized layout is enough for the one remaining row. Without a layout,
            // findViewHolderForAdapterPosition would find no holder.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            assertEquals(1, rv.adapter!!.itemCount)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cvRoot)!!.performClick()
            assertTrue(country.isFinishing)
            // The picker's result code and intent are handed to the sign-up screen by hand.
            shadowOf(signUp).receiveResult(request, shadowOf(country).resultCode, shadowOf(country).resultIntent)
            // The trim is there in case the field's text is padded.
            assertEquals("Germany", signUp.findViewById<EditText>(R.id.edtCountry)!!.text.toString().trim())

            signUp.click(R.id.btnSignup)
            // This waits longer than usual because creating the account and signing in both have
            // to finish before the plans screen opens.
            val plan = Host.next(20_000)
            assertEquals(PlanActivity::class.java, plan?.javaClass)
            val account = server.account("ada@example.com")!!
            assertEquals("Lovelace", account.lastName())
            // The server stores the country code DE, not the name shown in the field.
            assertEquals("DE", account.country())
            assertTrue(server.passwordMatches("ada@example.com", "secret123"))
            val prefs = PreferenceManager(Host.app)
            assertEquals("ada@example.com", prefs.email)
            // Sign-up also logs in, which stores the email and a non-empty token.
            assertTrue(prefs.authToken.isNotEmpty())
        } finally {
            server.stop()
        }
    }

    @Test
    fun formChecksRunInFieldOrderAndShowTheFirstError() {
        Host.online()
        val signUp = Host.start(android.content.Intent(Host.app, SignUpActivity::class.java))
        // The name length error reuses the password range string, filled with 2 and 30.
        val nameRange = signUp.getString(R.string.error_min_max_psw, 2, 30)
        // Each row holds five field values and the one layout whose error is expected. Each case
        // fixes only the field before it, which shows the order of the checks. The names must be 2
        // to 30 characters, so "A" and 31 "L"s fail. " short7 " is 8 characters but fails the 8 to
        // 20 rule, so the spaces are removed before the length is checked.
        val cases = listOf(
            listOf("", "", "", "", "") to (R.id.tlFName to signUp.getString(R.string.error_full_name_required)),
            listOf("Ada", "", "", "", "") to (R.id.tlLName to signUp.getString(R.string.error_last_name_required)),
            listOf("A", "Lovelace", "", "", "") to (R.id.tlFName to nameRange),
            listOf("Ada", "L".repeat(31), "", "", "") to (R.id.tlLName to nameRange),
            listOf("Ada", "Lovelace", "ada@example", "", "") to (R.id.tlEmail to signUp.getString(R.string.error_invalid_email)),
            listOf("Ada", "Lovelace", "ada@example.com", " short7 ", "") to
                (R.id.tlPassword to signUp.getString(R.string.error_min_max_psw, 8, 20)),
            listOf("Ada", "Lovelace", "ada@example.com", "secret123", "secret124") to
                (R.id.tlConfirmPassword to signUp.getString(R.string.error_password_no_match)),
            listOf("Ada", "Lovelace", "ada@example.com", "secret123", "secret123") to
                (R.id.tlCountry to signUp.getString(R.string.error_country_required)),
        )
        for ((fields, expected) in cases) {
            fill(signUp, fields[0], fields[1], fields[2], fields[3], fields[4])
            signUp.click(R.id.btnSignup)
            // Putting the field values in the assertion message shows which case failed.
            assertEquals(fields.toString(), expected.second, signUp.error(expected.first))
        }
        // the country error hides the picker's arrow; nothing was sent and nothing opened
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.ivDownCountry)!!.visibility)
        // None of the cases opened another screen.
        assertEquals(null, shadowOf(Host.app).nextStartedActivity)
        // editing a field clears its error
        signUp.type(R.id.edtConfirmPassword, "x")
        // Typing one character is enough to turn off the error on that layout.
        assertFalse(signUp.findViewById<TextInputLayout>(R.id.tlConfirmPassword)!!.isErrorEnabled)
    }

    @Test
    fun takenEmailIsRefusedWithTheServersMessage() {
        val server = Host.startServer()
        try {
            Host.online()
            // The seeded account already uses this email, so the server refuses the sign-up.
            server.seedAccount("ada@example.com", "secret123", "", 0)
            val signUp = Host.start(android.content.Intent(Host.app, SignUpActivity::class.java))
            fill(signUp, "Ada", "Lovelace", "ada@example.com", "secret123", "secret123")
            signUp.click(R.id.edtCountry)
            // Taking the picker's intent from the queue and returning DE/Germany directly skips
            // the picker screen.
            shadowOf(signUp).receiveResult(shadowOf(Host.app).nextStartedActivity, Activity.RESULT_OK,
                android.content.Intent().putExtra("country_code", "DE").putExtra("country_name", "Germany"))
            signUp.click(R.id.btnSignup)
            assertTrue(Host.waitUntil { Host.texts(signUp).contains("A user already exists with that email address") })
            // After the refusal the button label is restored, the spinner is hidden and no screen
            // opens.
            assertEquals(signUp.getString(R.string.signup), signUp.findViewById<android.widget.Button>(R.id.btnSignup)!!.text)
            assertEquals(View.GONE, signUp.findViewById<View>(R.id.progressBar)!!.visibility)
            assertEquals(null, shadowOf(Host.app).nextStartedActivity)
        } finally {
            server.stop()
        }
    }
}
