package com.zenratra.battleme

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.zenratra.battleme.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AppPreferences
import unnamed.AppPrefs
import unnamed.AuthProvider
import unnamed.SocialAuthViewModel
import unnamed.UserSession
import java.util.concurrent.TimeUnit

/** The host for the start and the tests: the backend stand-in on this machine, and the app as Android runs it. */
object AppHost {

    fun start() {
        BackendServer.start(BackendServer.DEFAULT_PORT)
        // Android creates the manifest's content providers at process start; Robolectric leaves them to the test
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // The app's stores open once per JVM: each test starts as a fresh install
        AppPrefs.getInstance().clear()
        AppPreferences.getPrefs().edit().clear().commit()
    }

    fun stop() = BackendServer.stop()

    /** Lets the main looper run while the app waits on its background work and on the backend. */
    fun settle(rounds: Int = 40) {
        repeat(rounds) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** The activity that [from] started last, launched as Android would, or null when it started none. */
    fun follow(from: Activity): Activity? {
        val next = shadowOf(from).nextStartedActivity ?: return null
        return launch(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
    }

    /** Signs up a new user through the app's own auth code, leaving them signed in. */
    fun signUp(name: String): Int {
        SocialAuthViewModel("host").requestAuth(AuthProvider.plain, true, name, "$name@example.org", "secret12")
        settle()
        check(UserSession.isLoggedIn()) { "sign-up of $name failed" }
        return UserSession.getUserId()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
