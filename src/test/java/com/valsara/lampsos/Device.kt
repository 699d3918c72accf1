/*
 * Test helpers over Robolectric's device: they give the shadow camera manager a flash camera, read
 * or record its torch mode, register a store app, pump the main looper, start MainActivity with a
 * fresh view-model factory, and age the rating preferences.
 */
package com.valsara.lampsos

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.valsara.lampsos.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics

/** What the tests and the start need of Robolectric's device. */
object Device {
    /**
     * A getter, not a stored value, so each test sees its own Application.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()
    private val cameras get() = context.getSystemService(CameraManager::class.java)

    /** Gives the device a camera with a flash, so that the app finds a torch. */
    fun addTorch() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // Camera id "0" is the one that torchLit and removeTorch use.
        shadowOf(cameras).addCamera("0", characteristics)
    }

    /** Unset until the app first switches the torch. */
    fun torchLit(): Boolean = runCatching { shadowOf(cameras).getTorchMode("0") }.getOrDefault(false)

    /** Records every torch switch, one a Morse tick: 1 lit, 0 dark. */
    fun recordTorch(): StringBuffer {
        // StringBuffer appends are synchronized, so the thread that switches the torch and the
        // test can share it; tests register before Device.start so that the first switch is
        // caught.
        val ticks = StringBuffer()
        cameras.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                ticks.append(if (enabled) '1' else '0')
            }
        }, null)
        return ticks
    }

    /** Adds a store app that answers the app's store page. */
    fun addStore() {
        // Matches the action and data of the intent RatingPrompt builds, so its
        // queryIntentActivities finds this store.
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        val page = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.store_uri_g)))
        shadowOf(context.packageManager).addResolveInfoForIntent(page, store)
    }

    fun removeTorch() = shadowOf(cameras).removeCamera("0")

    /** Runs the main looper until the app's background work makes condition true. */
    fun waitFor(condition: () -> Boolean) {
        // A 20-second deadline; each pass sleeps 5 ms so background threads progress, then runs
        // due main-looper work, and the condition is tested before every pass.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }

    /** Starts MainActivity as a launcher would, with data as the intent's data when given. */
    fun start(data: String? = null): ActivityController<MainActivity> {
        // The host gives each test a new Application, but this static keeps the first one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        val intent = Intent(context, MainActivity::class.java)
        if (data != null) intent.data = Uri.parse(data)
        // setup runs create, start and resume, and idle then runs the work those callbacks posted.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /** Lets days pass for RatingHelper: every time that it stored moves back. */
    fun daysPass(days: Long) {
        val prefs = context.getSharedPreferences("rating", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        // Only Long entries shift: 7 days subtracts 604,800,000 ms from each, while Int values
        // such as runCount stay. apply updates the in-memory values at once.
        for ((key, value) in prefs.all) if (value is Long) edit.putLong(key, value - days * 86_400_000L)
        edit.apply()
    }

    /**
     * Runs main-looper tasks already due without advancing the clock, so delayed tasks wait for
     * idleFor.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Ends the screen as the system would, which clears its SosViewModel. */
fun ActivityController<MainActivity>.close() {
    pause().stop().destroy()
}
