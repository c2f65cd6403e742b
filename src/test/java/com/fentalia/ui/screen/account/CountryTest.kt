/*
 * Checks CountryActivity's list as it is rendered: filtering by the search field, the order of
 * entries passed in through the intent, and the result a tap returns. Both tests open the screen
 * through open() and read the visible rows through rows(). The default list comes from the
 * CountryCodes array. A caller's list overrides it with "CODE:Name" strings.
 */
package com.fentalia.ui.screen.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.Host
import com.fentalia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryTest {
    /**
     * With a null list no extra is set, so the activity shows its default list. Otherwise each
     * entry is a "CODE:Name" string under "countryFromIp".
     */
    private fun open(list: ArrayList<String>? = null): CountryActivity {
        val intent = Intent(Host.app, CountryActivity::class.java)
        if (list != null) intent.putStringArrayListExtra("countryFromIp", list)
        return Host.start(intent) as CountryActivity
    }

    private fun rows(country: Activity): List<String> {
        // The height of 100_000 px lets every row be laid out, because only attached children are
        // counted and a screen-sized height would cut the list short.
        val rv = country.findViewById<RecyclerView>(R.id.rvCountry)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 100_000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvCountry)!!.text.toString() }
    }

    @Test
    fun filterMatchesTheStartOfCodeOrNameInAnyCaseAndEmptyShowsAll() {
        val country = open()
        val all = rows(country)
        // The unfiltered list has exactly one row per entry in CountryCodes.
        assertEquals(country.resources.getStringArray(R.array.CountryCodes).size, all.size)
        val search = country.findViewById<EditText>(R.id.edtCountry)!!
        search.setText("De")
        // code DE (Germany) and the names that start with "de"; not "Bangladesh"
        assertEquals(listOf("Germany", "Denmark"), rows(country))
        // The filter ignores case, and the space is part of the prefix, so only "United Kingdom"
        // matches.
        search.setText("united k")
        assertEquals(listOf("United Kingdom"), rows(country))
        search.setText("")
        // Clearing the text gives back the full list in its first order.
        assertEquals(all, rows(country))
    }

    @Test
    fun entriesWithLongerCodesComeFirstAndATapReturnsCodeAndName() {
        val country = open(arrayListOf("AD:Andorra", "XKX:Kosovo", "BE:Belgium", "EUR:Europe", "CH:Switzerland"))
        // XKX comes before EUR in the input, yet Europe is shown first. So the three-letter codes
        // are moved ahead of the two-letter ones and also sorted within their group.
        assertEquals(listOf("Europe", "Kosovo", "Andorra", "Belgium", "Switzerland"), rows(country))
        val rv = country.findViewById<RecyclerView>(R.id.rvCountry)!!
        // Row 1 is Kosovo, and the click goes to the cvRoot card inside the row rather than to the
        // row itself.
        rv.getChildAt(1).findViewById<View>(R.id.cvRoot)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(country).resultCode)
        assertEquals("XKX", shadowOf(country).resultIntent.getStringExtra("country_code"))
        assertEquals("Kosovo", shadowOf(country).resultIntent.getStringExtra("country_name"))
    }
}
