/*
 * Checks BatteryIndicator against a sticky battery broadcast of level 50 on scale 100: the drawn
 * fill covers about half the width, the percentage text reaches past its end, and the attached
 * view redraws on a ten-second timer.
 */
package com.valsara.lampsos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper
import com.valsara.lampsos.activity.widget.BatteryIndicator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatteryIndicatorTest {
    @Test
    fun drawsTheLevelAsAFillAndTheWholePercentageAndRedrawsEveryTenSeconds() {
        Device.context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = BatteryIndicator(activity, null)
        view.layout(0, 0, 432, 80)
        val bitmap = Bitmap.createBitmap(432, 80, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The fill ends at 13 + 0.5 * 390 = 208 px of 432; "50%" stands in the middle, across it.
        fun dark(x: Int, y: Int) = bitmap.getPixel(x, y).let { Color.alpha(it) > 128 && Color.red(it) < 64 }
        // Row 2 near the top edge: x 100 lies inside the fill, x 300 beyond its end.
        assertTrue(Color.green(bitmap.getPixel(100, 2)) > 128)
        assertFalse(Color.green(bitmap.getPixel(300, 2)) > 128)
        // A dark pixel right of the fill's end shows that the text crosses past it.
        assertTrue((209 until 432).any { x -> (0 until 80).any { y -> dark(x, y) } })

        activity.setContentView(view)
        // Cleared after attaching, so only a redraw from the ten-second timer can set the flag.
        shadowOf(view).clearWasInvalidated()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(shadowOf(view).wasInvalidated())
    }
}
