package com.renbevia.testing

import android.os.Looper
import android.preference.PreferenceManager
import backend.BackendStandIn
import com.renbevia.renbevia.core.RenbeviaApplication
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.HostOverrideKey
import com.renbevia.travefycommon.extensions.observeOnMainThread
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * Base of the tests that run the app as Android starts it, against the backend stand-in, which
 * starts once in each test JVM on a free port. The app reaches it through its own HostOverride
 * setting (a beta build), and the hub through signalr.server. Dexter's classes are loaded through
 * Robolectric's instrumentation, which gives their old bytecode the frames that Java 17 verifies.
 */
@Config(application = TestRenbeviaApplication::class, instrumentedPackages = ["com.karumi.dexter"])
abstract class AppTest {
    companion object {
        val backend: BackendStandIn by lazy {
            BackendStandIn.start(File(System.getProperty("app.data", "stubs/backend/data.json"))).also {
                System.setProperty("signalr.server", it.url)
            }
        }
    }
}

/**
 * The app's Application as each test starts it: a new process (the set-once globals cleared),
 * whose HostOverride setting, saved earlier as the Admin screen saves it, points at the backend
 * stand-in.
 */
class TestRenbeviaApplication : RenbeviaApplication() {
    override fun onCreate() {
        resetGlobals()
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(HostOverrideKey, AppTest.backend.url).commit()
        super.onCreate()
    }
}

/**
 * Runs the main looper, and its clock, for [millis]: background work (the network, the store)
 * posts its results back to it.
 */
fun settle(millis: Long) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        looper.idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    looper.idle()
}

/**
 * Runs the main looper until [condition] holds, for 10 seconds at most.
 */
fun until(condition: () -> Boolean): Boolean {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        looper.idleFor(Duration.ofMillis(20))
        if (condition()) return true
        Thread.sleep(20)
    }
    return condition()
}

/**
 * Signs in through the app's own AuthenticationService, as the sign-in page does, and returns the
 * signed-in user's id once the session and the user are stored.
 */
fun signIn(email: String, password: String): Long {
    var userId: Long? = null
    var error: Throwable? = null
    ServiceLocator.authenticationService.login(email, password).observeOnMainThread()
        .subscribe({ userId = it.first.id }, { error = it })
    until { userId != null || error != null }
    error?.let { throw it }
    return userId ?: throw AssertionError("no sign-in within 10 s")
}
