/*
 * Carries a person's identity, location, two privilege code/name pairs and health card value as
 * one Serializable record.
 */
package com.mivovel.self_submit.api.model

import java.io.Serializable

/**
 * Every field defaults to an empty string, so an instance can be built without arguments.
 */
data class EDCResponse(
    var citizenID: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var idLocation: String = "",
    var locationName: String = "",
    var privilegeCode1: String = "",
    var privilegeName1: String = "",
    var privilegeCode2: String = "",
    var privilegeID: String = "",
    var privilegeName2: String = "",
    var healthCard: String = "",
): Serializable
