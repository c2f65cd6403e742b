/*
 * Shows a list of IpTypes slots in two row layouts: a setup row when the slot has no ipType or its
 * country is still the "please select" text, and an active row otherwise. getItemViewType and
 * onBindViewHolder apply the same test, so each bind casts to the holder type that was created.
 * Active rows read port aliases and VPN protocol state from PreferenceManager and combine them
 * with isTunnelActive to draw the switch and pick which SlotClick callback a tap fires. update and
 * setTunnelOnOff replace adapter state and redraw every row.
 */
package com.fentalia.ui.adapter.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.databinding.ItemSlotSetupBinding
import com.fentalia.databinding.ItemSlotsActivatedBinding
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

import java.util.Locale

class SlotAdapter(
    val context: Context,
    var items: ArrayList<IpTypes>,
    val slotClick: SlotClick,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once per adapter and read again on every bind and every switch tap, so preference
     * changes show up on the next redraw.
     */
    var preferenceManager: PreferenceManager = PreferenceManager(context)
        private set
    /**
     * Stays false until setTunnelOnOff is called; while true, selected slots show the switch on
     * and switch taps go to slotRootClick instead of switchClick.
     */
    var isTunnelActive: Boolean = false
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Type 1 comes from getItemViewType for configured slots; any other value gets the
            // setup layout.
            1 -> {
                SlotActiveViewHolder(
                    ItemSlotsActivatedBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> {
                SlotSetupViewHolder(
                    ItemSlotSetupBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * This test must match getItemViewType exactly, otherwise the holder cast below throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //Set VALUES WITH ITEM LIST
        if (items[position].ipType.isNotEmpty() && items[position].country != context.resources.getString(
                R.string.please_select
            )
        ) {
            (holder as SlotActiveViewHolder).setSlotActive(items[position])
        } else {
            (holder as SlotSetupViewHolder).setSlotSetUp(items[position])
        }
    }

    // 1 = configured slot, 0 = slot still to be set up
    override fun getItemViewType(position: Int): Int {
        // Example: ipType "x" with a real country code gives 1, while an empty ipType gives 0
        // whatever the country is.
        return if (items[position].ipType.isNotEmpty()
            && items[position].country != context.resources.getString(R.string.please_select)
        ) {
            1
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun update(items: ArrayList<IpTypes>) {
        // Keeps the caller's list reference rather than a copy, and notifyDataSetChanged rebinds
        // every row against it.
        this.items = items
        notifyDataSetChanged()
    }

    inner class SlotSetupViewHolder(val bindingSlotSetup: ItemSlotSetupBinding) :
        RecyclerView.ViewHolder(bindingSlotSetup.root) {
        //Set VALUES
        fun setSlotSetUp(item: IpTypes) {
            bindingSlotSetup.apply {
                // With no alias lookup here, the label is always the R.string.slots format filled
                // with the port.
                tvSlot.text = context.resources.getString(
                    R.string.slots,
                    item.port
                )

                btnSetup.setOnClickListener {
                    // adapterPosition is read when the tap happens, not at bind time, so it
                    // reflects any later moves.
                    slotClick.edtClick(item, adapterPosition)
                }
            }
        }
    }

    interface SlotClick {
        fun slotRootClick(status:Boolean,item: IpTypes, adapterPosition: Int)
        fun edtClick(item: IpTypes, adapterPosition: Int)
        fun switchClick(status: Boolean, item: IpTypes, adapterPosition: Int)
    }

    inner class SlotActiveViewHolder(val bindingSlotActive: ItemSlotsActivatedBinding) :
        RecyclerView.ViewHolder(bindingSlotActive.root) {

        fun setSlotActive(item: IpTypes) {
            //CHECK PORT NUMBER EXIST IN PREFERENCES OR NOT
            val portTitles = preferenceManager.portTitleGet().filter { it.port == item.port }
            //SET ALIAS IF EXISTS
            if (portTitles.isNotEmpty()) {
                // When several saved titles share this port, the first match is shown.
                bindingSlotActive.tvSlot.text = portTitles[0].title
            } else {
                bindingSlotActive.tvSlot.text = context.resources.getString(
                    R.string.slots,
                    item.port
                )
            }

            //SLOT TYPE
            if (item.ipTypeDisplay.isNotEmpty()) {
                // The display text is preferred and the raw ipType is only the fallback.
                bindingSlotActive.tvType.text = item.ipTypeDisplay
            } else {
                bindingSlotActive.tvType.text = item.ipType
            }

            //SET COUNTRY NAME
            bindingSlotActive.tvCountryName.text =
                Utilities.getCountry(
                    item.country,
                    ArrayList(context.resources.getStringArray(R.array.CountryCodes).toList())
                )

            //DEFAULT SET IF COUNTRY IS EMPTY
            if (bindingSlotActive.tvCountryName.text.isEmpty()) {
                // Only reached when the country code lookup gave no name; countryName is read from
                // the same item after this helper has run on it.
                Helper.setRegionIspTimeSingle(item, DashboardRepository(context).typeResult, context)
                bindingSlotActive.tvCountryName.text = item.countryName
            }

            //Set Country Selected
            val uri: String = "@drawable/" + item.country.lowercase(Locale.ROOT)
            // Builds a drawable name from the lowercased country, e.g. "US" gives "@drawable/us";
            // getIdentifier returns 0 when no such drawable exists.
            val imageResource: Int = context.resources.getIdentifier(
                uri,
                null,
                context.packageName
            )
            bindingSlotActive.ivSelectedCountry.setImageResource(imageResource)
            // An identifier of 0 leaves the view with no drawable, so the default flag is set
            // instead.
            if (bindingSlotActive.ivSelectedCountry.drawable == null) {
                bindingSlotActive.ivSelectedCountry.setImageResource(R.drawable.img_country_default)
            }

            //RegionName IspName
            if (item.isp.isNotEmpty()) {
                // A non-empty isp picks ispName, otherwise tiName is paired with the region.
                bindingSlotActive.tvRegionIsp.text =
                    "${item.regionName} | ${item.ispName}"
            } else {
                bindingSlotActive.tvRegionIsp.text =
                    "${item.regionName} | ${item.tiName}"
            }

            //SET SWITCH
            if (item.isSelected) {
                // The switch is on only for a selected item when the tunnel is active, or when the
                // protocol is neither WIREGUARD nor AMNEZIA_WG and OpenVPN is connected; e.g.
                // WireGuard with isTunnelActive false stays off even if isOpenVPNConnected is
                // true.
                if (isTunnelActive ||
                    (!(preferenceManager.currentVpnProtocol == VPNProtocol.WIREGUARD.value || preferenceManager.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) &&
                    preferenceManager.isOpenVPNConnected)) {
                    bindingSlotActive.apply {
                        // The tag records the drawn state and is what the click handlers read
                        // later.
                        ivSwitch.tag = "on"
                        ivSwitch.setImageResource(R.drawable.img_switch_on)
                    }
                } else {
                    bindingSlotActive.apply {
                        ivSwitch.tag = "off"
                        ivSwitch.setImageResource(R.drawable.img_switch_off)
                    }
                }
            } else {
                bindingSlotActive.apply {
                    ivSwitch.tag = "off"
                    ivSwitch.setImageResource(R.drawable.img_switch_off)
                }
            }

            bindingSlotActive.apply {
                tvEdit.setOnClickListener {
                    slotClick.edtClick(item, adapterPosition)
                }
                ivSwitch.setOnClickListener {
                    // Same connection test as at bind time; while connected, the tap goes through
                    // callRootClick, otherwise switchClick is sent.
                    if (isTunnelActive ||
                        (!(preferenceManager.currentVpnProtocol == VPNProtocol.WIREGUARD.value || preferenceManager.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) &&
                        preferenceManager.isOpenVPNConnected)) {
                        callRootClick(item)
                    } else {
                        // Sends the opposite of the drawn state: a switch tagged "on" requests
                        // false.
                        if (bindingSlotActive.ivSwitch.tag == "on") {
                            slotClick.switchClick(false, item, adapterPosition)
                        } else {
                            slotClick.switchClick(true, item, adapterPosition)
                        }
                    }
                }
                // A tap on the card always goes through callRootClick, whatever the connection
                // state.
                cvRoot.setOnClickListener {
                    callRootClick(item)
                }
            }
        }

        fun callRootClick(item: IpTypes) {
            // Like the switch, this reports the inverse of the current tag, so "on" yields false.
            if (bindingSlotActive.ivSwitch.tag == "on") {
                slotClick.slotRootClick(false, item, adapterPosition)
            } else {
                slotClick.slotRootClick(true, item, adapterPosition)
            }
        }
    }

    fun setTunnelOnOff(isTunnelActive: Boolean) {
        this.isTunnelActive = isTunnelActive
        // Every row is rebound so the switches and click routing pick up the new tunnel state.
        notifyDataSetChanged()
    }
}
