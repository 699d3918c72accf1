/*
 * Launches the activity once with a torch added and checks the first start: a firstRun time above
 * zero in the rating preferences, the four controls enabled, SOS as the preset message and the ad
 * account id.
 */
package com.valsara.lampsos

import android.view.View
import android.widget.EditText
import app.ads.AdApplication
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRecordsTheFirstRunAndShowsTheScreenWithItsBanner() {
        Device.addTorch()
        val activity = Device.start().get()
        assertTrue(Device.context.getSharedPreferences("rating", 0).getLong("firstRun", 0) > 0)
        for (id in listOf(R.id.flashButton, R.id.sosButton, R.id.repeatCheck, R.id.speedBar)) {
            assertTrue(activity.findViewById<View>(id).isEnabled)
        }
        assertEquals("SOS", activity.findViewById<EditText>(R.id.messageText).text.toString())
        assertEquals("ca-app-pub-3940256099942544", AdApplication.getAdAccountId())
        // The stub AdView gains a background in loadAd, so a background being present is taken as
        // the banner having loaded.
        assertNotNull("banner loaded", activity.findViewById<AdView>(R.id.adView).background)
    }
}
