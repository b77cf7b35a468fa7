/*
 * The two login states that the other login classes publish and observe.
 */
package com.mivovel.self_submit.ui.login

enum class AuthStatus {
    LOGGED_IN,
    LOGGED_OUT
}
