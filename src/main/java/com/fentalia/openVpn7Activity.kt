/*
 * Shows one fragment at a time in the container view, starting with an OpenVpnFragment tagged
 * "OpenVpn". Other screens swap fragments through replaceFragment, whose transition flag decides
 * whether Back returns to the previous one.
 */
package com.fentalia

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fentalia.databinding.ActivityOpenVpn7Binding
import com.fentalia.ui.screen.base.BaseActivityAnd15

class openVpn7Activity : BaseActivityAnd15() {

    lateinit var binding: ActivityOpenVpn7Binding
    val manager: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityOpenVpn7Binding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        // Passing false keeps the first fragment off the back stack, so Back leaves the activity
        // instead of emptying the container.
        replaceFragment(OpenVpnFragment(), false, "OpenVpn")
    }

    fun replaceFragment(fragment: Fragment, transition: Boolean, tag: String) {
        val transaction = manager.beginTransaction()

        // The first pair animates a normal replace; the second pair plays when a back-stack entry
        // is popped.
        transaction.setCustomAnimations(
            R.anim.slide_in_left,
            R.anim.slide_out_right,
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )

        transaction.replace(R.id.container, fragment, tag)

        if (transition) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

}
