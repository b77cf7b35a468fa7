package com.mivovel.self_submit.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the view models run their work on; open so a test can hand in others.
 */
open class CoroutineContextProvider {
    open val IO: CoroutineContext = Dispatchers.IO
}
