/*
 * Robolectric tests of the main screen: each adds a torch unless testing its absence, starts
 * MainActivity through Device, and drives the flash and SOS buttons, the message, repeat and speed
 * fields, command-start intent data and torch failures, reading torch state, recorded Morse ticks,
 * toasts, dialogs and window flags.
 */
package com.valsara.lampsos

import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import app.sos.flash.SosEmitter
import com.valsara.lampsos.activity.MainActivity
import com.valsara.lampsos.activity.widget.ActionView
import com.valsara.lampsos.activity.widget.ActionView.ViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** Jobs 2 to 6: torch, Morse, settings, command start and errors. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val MainActivity.flash get() = findViewById<ActionView>(R.id.flashButton)
    private val MainActivity.sos get() = findViewById<ActionView>(R.id.sosButton)
    private val MainActivity.message get() = findViewById<EditText>(R.id.messageText)
    private val MainActivity.repeat get() = findViewById<CheckBox>(R.id.repeatCheck)
    private val MainActivity.speed get() = findViewById<SeekBar>(R.id.speedBar)
    private val MainActivity.keepsScreenOn
        get() = window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun ActionView.tap() {
        performClick()
        // Runs the work the click posted to the main looper before the test asserts.
        Device.idle()
    }

    @Test
    fun theFlashButtonTurnsTheTorchOnAndOff() {
        Device.addTorch()
        val activity = Device.start().get()
        activity.flash.tap()
        assertTrue(Device.torchLit())
        assertTrue(activity.keepsScreenOn)
        // While the torch is lit the SOS button is disabled, and by then one run is counted in the
        // rating preferences.
        assertFalse(activity.sos.isEnabled)
        assertEquals(1, Device.context.getSharedPreferences("rating", 0).getInt("runCount", 0))
        activity.flash.tap()
        assertFalse(Device.torchLit())
        assertFalse(activity.keepsScreenOn)
        assertTrue(activity.sos.isEnabled)
    }

    @Test
    fun theSosButtonBlinksTheMessageOnceInMorseTicks() {
        Device.addTorch()
        val ticks = Device.recordTorch()
        val activity = Device.start().get()
        activity.message.setText("ee t")
        activity.speed.progress = 4500
        activity.sos.tap()
        // The button stays ON while blinking; waitFor pumps the looper until playback ends and the
        // button returns to OFF. Lowercase letters blink like capitals.
        assertEquals(ViewState.ON, activity.sos.viewState)
        assertTrue(activity.keepsScreenOn)
        Device.waitFor { activity.sos.viewState == ViewState.OFF }
        // dot, letter gap 3, dot, word gap 7, dash 3, then dark to the end
        assertEquals("1" + "000" + "1" + "0000000" + "111" + "000", ticks.toString())
        assertFalse(activity.keepsScreenOn)
    }

    @Test
    fun aRepeatingMessageWaitsSevenTicksAndTheSosButtonAgainStopsItWithTheTorchOff() {
        Device.addTorch()
        val ticks = Device.recordTorch()
        val activity = Device.start().get()
        activity.message.setText("E")
        activity.repeat.performClick()
        activity.sos.tap()
        // Nine ticks are the first dot, the seven dark ticks between repeats and the next dot, so
        // the message has begun its second round.
        Device.waitFor { ticks.length >= 9 }
        activity.sos.tap()
        // startsWith, since further ticks may follow the stop, but the torch must end dark and the
        // button OFF.
        assertTrue(ticks.startsWith("1" + "0000000" + "1"))
        assertFalse(Device.torchLit())
        assertEquals(ViewState.OFF, activity.sos.viewState)
    }

    @Test
    fun anEmitterPlaysItsWholeMessageAgainAfterItEnds() {
        Device.addTorch()
        val ticks = Device.recordTorch()
        val ends = AtomicInteger()
        val emitter = SosEmitter("E", false, 1, Device.context)
        emitter.play { ends.incrementAndGet() }
        Device.waitFor { ends.get() == 1 }
        val once = ticks.toString()
        emitter.play { ends.incrementAndGet() }
        Device.waitFor { ends.get() == 2 }
        // A second play repeats exactly the first run's ticks, so it restarts from the message's
        // start rather than resuming.
        assertEquals(once + once, ticks.toString())
    }

    @Test
    fun settingsComeBackAtTheNextStart() {
        Device.addTorch()
        // The first screen is never paused, so these values must be stored as they change rather
        // than on pause.
        val first = Device.start().get()
        first.message.setText("HELP")
        first.repeat.performClick()
        first.speed.progress = 1234
        val next = Device.start().get()
        assertEquals("HELP", next.message.text.toString())
        assertTrue(next.repeat.isChecked)
        assertEquals(1234, next.speed.progress)
    }

    @Test
    fun aCommandStartLightsTheTorchOrSendsItsText() {
        Device.addTorch()
        // Data "@" lights the torch; "+hello" sets HELLO with repeat on and starts sending; "x"
        // keeps the stored HELLO, turns repeat off and still starts sending.
        Device.start("@").also { assertTrue(Device.torchLit()) }.close()
        Device.start("+hello").also {
            assertEquals("HELLO", it.get().message.text.toString())
            assertTrue(it.get().repeat.isChecked)
            assertEquals(ViewState.ON, it.get().sos.viewState)
        }.close()
        Device.start("x").also {
            assertEquals("HELLO", it.get().message.text.toString())
            assertFalse(it.get().repeat.isChecked)
            assertEquals(ViewState.ON, it.get().sos.viewState)
        }.close()
    }

    @Test
    fun anEmptyMessageAsksForOne() {
        Device.addTorch()
        val activity = Device.start().get()
        activity.message.setText("")
        activity.sos.tap()
        // An empty message only raises a toast and leaves the button OFF.
        assertEquals(activity.getString(R.string.inputMessage), ShadowToast.getTextOfLatestToast())
        assertEquals(ViewState.OFF, activity.sos.viewState)
    }

    @Test
    fun noTorchDisablesBothButtonsAndClosingTheDialogEndsTheScreen() {
        // No addTorch here, so the device has no flash camera.
        val activity = Device.start().get()
        assertFalse(activity.flash.isEnabled)
        assertFalse(activity.sos.isEnabled)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.Sorry), shadowOf(dialog).title)
        dialog.dismiss()
        // Dialog dismiss listeners run through a posted message, so the looper must idle before
        // the screen finishes.
        Device.idle()
        assertTrue(activity.isFinishing)
    }

    /** A legacy camera that reports no torch mode, and keeps what the app opened. */
    @Implements(Camera::class)
    class CameraWithoutTorch : ShadowCamera() {
        @Implementation
        override fun getParameters(): Camera.Parameters = super.getParameters().also {
            shadowOf(it).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF)
            opened += this
        }

        companion object { val opened = mutableSetOf<CameraWithoutTorch>() }
    }

    @Test
    @Config(shadows = [CameraWithoutTorch::class])
    fun aLegacyCameraWithoutATorchIsReleased() {
        // With the flash feature declared but no camera2 torch, the app opens a legacy camera, as
        // the nonempty opened set shows.
        shadowOf(Device.context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        assertFalse(Device.start().get().flash.isEnabled)
        // isNotEmpty keeps all from passing on an empty set, where it would hold vacuously.
        assertTrue(CameraWithoutTorch.opened.isNotEmpty() && CameraWithoutTorch.opened.all { it.isReleased })
    }

    @Test
    fun aTorchThatFailsToStartGivesAToastEachTime() {
        Device.addTorch()
        val activity = Device.start().get()
        // Removed after start, so the screen began with a torch but each switch now fails.
        Device.removeTorch()
        repeat(2) {
            activity.sos.tap()
            // it runs 0 then 1, so the count must reach 1 and then 2: each failure shows its own
            // toast.
            assertEquals(it + 1, ShadowToast.shownToastCount())
            assertEquals(activity.getString(R.string.cantActivate), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun actionViewStatesAddTheirDrawableStateAndDisableTheView() {
        val view = ActionView(Device.start().get(), null)
        view.setViewState(ViewState.ON)
        // drawableState is an int array; in uses Kotlin's contains for arrays.
        assertTrue(R.attr.state_on in view.drawableState && R.attr.state_off !in view.drawableState)
        view.setViewState(ViewState.OFF)
        assertTrue(R.attr.state_off in view.drawableState && R.attr.state_on !in view.drawableState)
        view.setViewState(ViewState.DISABLE)
        assertFalse(R.attr.state_on in view.drawableState || R.attr.state_off in view.drawableState)
        assertFalse(view.isEnabled)
    }
}
