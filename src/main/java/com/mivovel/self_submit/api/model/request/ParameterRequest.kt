/*
 * Pairs a user token with a lang value; both are required and non-null.
 */
package com.mivovel.self_submit.api.model.request

data class ParameterRequest (
        val user_token : String,
        val lang:String
)
