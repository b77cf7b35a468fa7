/*
 * Carries the login fields as nullable values, each of which defaults to null when omitted.
 */
package com.mivovel.self_submit.api.model.request

data class LoginRequest(
        var login_name:String?=null,
        var password:String?=null,
        var staff_type:Int?=null,
        var station_code:String?=null,
        var lang:String?=null,
        var server:Int?=null
)
