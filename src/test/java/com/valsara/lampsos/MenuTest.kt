/*
 * Robolectric tests of the options menu, the rating on back and the consent form: they call
 * onOptionsItemSelected directly with a fake item, read the intents the screen started, click
 * dialog buttons, and check the stored consent, the ad-request extras and the rating preferences.
 */
package com.valsara.lampsos

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.norrifen.ads.add.AdRefresher
import com.norrifen.ads.add.ConsentPrefs
import com.valsara.lampsos.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 8 to 13: the menu, the rating on back and the consent form. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val consent = ConsentPrefs.instance

    /**
     * Returns the handler's result after running the work it posted.
     */
    private fun MainActivity.select(id: Int) = onOptionsItemSelected(RoboMenuItem(id)).also { Device.idle() }
    /**
     * Takes the next intent the activity started off Robolectric's queue, so each call sees a
     * newer one.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        Device.idle()
    }

    /** A start that has answered the consent form already. */
    private fun start(): MainActivity {
        // A stored answer keeps the consent form from opening over these tests, as the last test
        // shows it does without one.
        consent.setConsent(Device.context, ConsentStatus.PERSONALIZED.name)
        Device.addTorch()
        return Device.start().get()
    }

    @Test
    fun rateOpensTheStorePageWhenAStoreAppIsThere() {
        val activity = start()
        // Without a store app the item reports false and starts nothing; after addStore it reports
        // true and opens the store page.
        assertFalse(activity.select(R.id.actionRate))
        Device.addStore()
        assertTrue(activity.select(R.id.actionRate))
        assertEquals(activity.getString(R.string.store_uri_g), activity.nextStarted().dataString)
    }

    @Test
    fun aboutShowsTheVersionAndInDebugBuildsThePrivacyPage() {
        val activity = start()
        activity.select(R.id.actionAbout)
        assertEquals("Version 1.0", shadowOf(dialog()).message)
        // A non-debug build leaves the neutral privacy button hidden; raising FLAG_DEBUGGABLE
        // makes the next About dialog show it.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_NEUTRAL).isShown)
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        activity.select(R.id.actionAbout)
        dialog().click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getString(R.string.PrivacyURL), activity.nextStarted().dataString)
    }

    @Test
    fun shareSendsTheShareText() {
        val activity = start()
        activity.select(R.id.actionShare)
        val sent = activity.nextStarted()
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(activity.getString(R.string.thisAppRocks), sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun premiumAsksForARatingInTheStoreAndGoesOnlyWhileAdsAreOn() {
        val activity = start()
        Device.addStore()
        activity.select(R.id.actionPremium)
        val store = activity.nextStarted()
        assertEquals(activity.getString(R.string.store_uri_g), store.dataString)
        // The store intent carries FLAG_ACTIVITY_NEW_TASK, as RatingPrompt adds it.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A fake menu filled from menu_base lets onPrepareOptionsMenu toggle item visibility
        // without an action bar.
        val menu = RoboMenu(activity).also { activity.menuInflater.inflate(R.menu.menu_base, it) }
        activity.onPrepareOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.actionPremium).isVisible && menu.findItem(R.id.actionGDPR).isVisible)
        // Once ad-free, both the premium and consent items are hidden.
        consent.setFreemium(activity, true)
        activity.onPrepareOptionsMenu(menu)
        assertFalse(menu.findItem(R.id.actionPremium).isVisible || menu.findItem(R.id.actionGDPR).isVisible)
    }

    @Test
    fun backAsksForARatingAndLaterAsksAgainInAWeek() {
        // Ten counted runs and stored times moved back a week set up the rating prompt on back.
        repeat(10) { com.valsara.lampsos.application.RatingHelper.instance.incrementRunCount(Device.context) }
        Device.daysPass(7)
        Device.addStore()
        val activity = start()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.appRater_Title), shadowOf(dialog()).title)
        assertFalse(activity.isFinishing)
        dialog().click(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(activity.isFinishing)
        val prefs = activity.getSharedPreferences("rating", 0)
        // The default of -1 makes a missing key fail rather than pass as 0; the neutral button
        // resets the count and stamps lastAsk.
        assertEquals(0, prefs.getInt("runCount", -1))
        assertTrue(prefs.getLong("lastAsk", 0) > prefs.getLong("firstRun", 0))
    }

    @Test
    fun theConsentFormShowsUntilAnsweredAndNonPersonalizedAdsAskForNpa() {
        Device.addTorch()
        // No consent is stored here, so the form opens on start.
        val activity = Device.start().get()
        assertEquals(activity.getString(R.string.consentTitle), shadowOf(dialog()).title)
        // Before any answer the request has no AdMob extras; after the non-personalized answer,
        // npa is "1".
        assertNull(AdRefresher.requestFactory.buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter::class.java))
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(ConsentStatus.NON_PERSONALIZED.name, consent.getConsent(activity))
        val extras = AdRefresher.requestFactory.buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("1", extras.getString("npa"))

        val next = Device.start().get()
        // The latest dialog is still the answered form from the first screen; a new form would
        // have replaced it and be showing.
        assertFalse(dialog().isShowing)
        // The consent item reopens the form although an answer is stored.
        next.select(R.id.actionGDPR)
        assertTrue(dialog().isShowing)
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.PERSONALIZED.name, consent.getConsent(activity))
    }
}
