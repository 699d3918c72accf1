package com.valsara.lampsos

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRecordsTheFirstRunAndShowsTheScreen() {
        Device.addTorch()
        val activity = Device.start().get()
        assertTrue(Device.context.getSharedPreferences("rating", 0).getLong("firstRun", 0) > 0)
        for (id in listOf(R.id.flashButton, R.id.sosButton, R.id.repeatCheck, R.id.speedBar)) {
            assertTrue(activity.findViewById<View>(id).isEnabled)
        }
        assertEquals("SOS", activity.findViewById<EditText>(R.id.messageText).text.toString())
    }
}
