package com.renbevia.testing

import android.app.Application
import com.renbevia.travefycommon.globalContext
import com.renbevia.travefycommon.isBeta
import com.renbevia.travefycommon.isDebug
import org.robolectric.RuntimeEnvironment

/**
 * Each test class runs in a JVM of its own, as each start of the app is a new process; the tests
 * of one class share it, so the set-once globals of the previous test are cleared first.
 */
fun resetGlobals() {
    val constants = Class.forName("com.renbevia.travefycommon.ConstantsKt")
    for (name in listOf("globalContext", "isBeta", "isDebug")) {
        val delegate = constants.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
    }
}

/**
 * The globals as the app's Application sets them, for tests of the common layer alone.
 */
fun setGlobals(beta: Boolean, debug: Boolean = false): Application {
    resetGlobals()
    return RuntimeEnvironment.getApplication().also {
        globalContext = it
        isBeta = beta
        isDebug = debug
    }
}
