/*
 * Pairs ref_number with lang as one request value.
 */
package com.mivovel.self_submit.api.model.request

/**
 * Both fields default to null.
 */
data class CheckQueueScanRequest (
    var ref_number: String? = null,
    var lang: String? = null,
)
