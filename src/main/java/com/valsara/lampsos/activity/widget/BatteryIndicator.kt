/*
 * Shows battery charge as a bitmap revealed from the left in proportion to the level, with the
 * percentage drawn in the middle. Each draw reads the level afresh, and while attached a
 * main-thread coroutine invalidates the view every ten seconds so the display follows the charge.
 */
package com.valsara.lampsos.activity.widget

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.BatteryManager
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.valsara.lampsos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BatteryIndicator(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val batteryBitmap: Bitmap
    private var timerJob: Job? = null
    private val paint: Paint

    init {
        batteryBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.bat_level)
        paint = Paint()
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 40f
        paint.color = Color.BLACK
    }

    /**
     * Returns a fraction from 0 to 1: 0.5 in the layout editor or without a broadcast, 0 for
     * missing or invalid extras, 1 if the query throws.
     */
    private fun getBatteryLevel(): Float {
        if (isInEditMode) {
            return 0.5f
        }
        try {
            // A null receiver just returns the last sticky battery broadcast, so nothing needs
            // unregistering; level 42 with scale 100 gives 0.42.
            val batteryIntent: Intent? = context.registerReceiver(
                    null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryIntent != null) {
                val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toFloat()
                val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1).toFloat()

                // Missing or invalid extras yield an empty level.
                return if (level >= 0 && scale > 0)
                    level / scale
                else
                    0.0f
            }
        } catch (e: Exception) {
            return 1.0f
        }
        return 0.5f
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val batteryLevel = getBatteryLevel()
        val statusWidth = width.toFloat()
        val statusHeight = height

        canvas.save()
        // Clip width runs from 13/432 of the view width at level 0 to 403/432 at level 1; a 432 px
        // view at level 0.5 gives 13 + 195 = 208 px. Save and restore keep the clip off the text.
        canvas.clipRect(Rect(0, 0, ((statusWidth / 432.0f) * (13 + batteryLevel * 390)).toInt(), statusHeight))
        canvas.drawBitmap(batteryBitmap, 0.0f, 0.0f, null)
        canvas.restore()
        // The percentage is truncated, so 0.429 shows as 42%.
        canvas.drawText((batteryLevel * 100).toInt().toString() + "%", statusWidth / 2.0f, statusHeight / 2.0f + paint.fontMetrics.descent, paint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setBackgroundResource(R.drawable.bat_background)
        if (!isInEditMode) {
            // A new job starts on each attach; delay is cancellable, so the cancel on detach ends
            // the loop.
            timerJob = GlobalScope.launch(Dispatchers.Main) {
                while (isActive) {
                    delay(10_000L)
                    invalidate()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timerJob?.cancel()
    }
}
