/*
 * Starts MainActivity once, with optional intent data from the data property, prints the buttons,
 * form fields, torch, any showing dialog and the latest toast, then tries to save a screenshot
 * before closing the screen.
 */
package com.valsara.lampsos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import com.valsara.lampsos.activity.widget.ActionView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app in its host, Robolectric, on a device with a torch, and prints what the screen
 * shows (README: mvn test -Dtest=AppStart [-Ddata=...]). Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        Device.addTorch()
        // An empty property counts as absent, so -Ddata= with no value starts without intent data.
        val controller = Device.start(System.getProperty("data")?.takeIf { it.isNotEmpty() })
        val activity = controller.get()
        fun button(id: Int) = activity.findViewById<ActionView>(id).let { "${it.viewState}, enabled ${it.isEnabled}" }
        println("flash button: ${button(R.id.flashButton)}; torch lit: ${Device.torchLit()}")
        println("SOS button: ${button(R.id.sosButton)}")
        println("message: ${activity.findViewById<EditText>(R.id.messageText).text}")
        println("repeat: ${activity.findViewById<CheckBox>(R.id.repeatCheck).isChecked}")
        println("speed: ${activity.findViewById<SeekBar>(R.id.speedBar).progress}")
        // Only a dialog still showing is printed; a dismissed latest one is skipped.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: ${shadowOf(it).title} / ${shadowOf(it).message}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // Native graphics mode lets draw produce real pixels; any failure, such as a zero-sized
        // window making createBitmap throw, is printed instead of failing the run.
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory; PNG is lossless, so the quality 100
            // has no effect.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: target/screen.png")
        } catch (e: Throwable) {
            println("screen not drawn: $e")
        }
        controller.close()
    }
}
