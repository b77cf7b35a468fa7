/*
 * Holds one queue-scan reply as mutable fields, each defaulting to an empty string or zero, plus
 * the inherited return code and message.
 */
package com.mivovel.self_submit.api.model.response

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor is also generated.
 */
open class CheckQueueScanResponse
    (
    var queue_number: String = "",
    var queue_date: String = "",
    var queue_time: String = "",
    var hn_code: String = "",
    var citizen_id: String = "",
    var patient_name: String = "",
    var appointment_timeslot: String = "",
    var patient_type: String = "",
    var station_name: String = "",
    var room_name: String = "",
    var qr_url: String = "",
    var nationality: String = "",
    var queue_waiting: Int = 0,
    var receipt_desc: String = ""
) : ResponseCode(), Serializable
