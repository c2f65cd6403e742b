/*
 * Gson fills the result map from the JSON property named "0", keyed by string.
 */
package com.fentalia.data.entity.vpn

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

class TimeIntervalResult {
    @SerializedName("0")
    @Expose
    var result: HashMap<String, TimeIdKey>? = HashMap()
}
