/*
 * Model with one mutable version string that starts empty.
 */
package com.mivovel.self_submit.api.model

class LanguageConfigFile {
    var version: String = ""
}
