/*
 * Carries a login reply with the station list kept as a raw Gson JsonArray.
 */
package com.mivovel.self_submit.api.model.response

import com.google.gson.JsonArray

/**
 * Data-class equality, hashCode and toString use only these properties, not the inherited
 * return_code and return_message.
 */
data class LoginResponse(
        var staff_id: Int? = null,
        var user_name: String? = null,
        var hospital_name: String? = null,
        var user_token: String? = null,
        var lang:String? = null,
        var hospital_logo:String? = null,
        var print_logo:String? = null,
        var receipt_amount:Int? = null,
        var queue_number_type: Int? = null,
        var parameter: String? = null,
        var zone_links: String = "",
        var zone_links_api: String = "",
        var station_list: JsonArray? = JsonArray()):ResponseCode()
