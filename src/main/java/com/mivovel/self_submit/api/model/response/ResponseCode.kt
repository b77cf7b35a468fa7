/*
 * Base for reply models, giving each one return_code and return_message, which are empty strings
 * until set.
 */
package com.mivovel.self_submit.api.model.response

open class ResponseCode(
    var return_code: String ="",
    var return_message: String = ""
)
