/*
 * Reports the stored ad consent and the ad-free flag to its caller during construction, then
 * decides whether to ask and shows a two-button form whose answer goes into ConsentPrefs, the same
 * store that isConsentRequired reads back.
 */
package app.common.ads.consent

import android.app.Activity
import com.google.ads.consent.ConsentInformation
import com.norrifen.ads.add.ConsentPrefs
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertType
import lib.core.ads.R

/**
 * Calls back at once with the stored consent (a ConsentStatus name) and the ad-free flag, tells
 * whether consent is to be asked, and asks it.
 */
class ConsentHelper(private val activity: Activity, onLoaded: (ConsentHelper, String, Boolean) -> Unit) {

    private val prefs = ConsentPrefs.instance

    /**
     * Runs after prefs is set, since Kotlin initializes in declaration order; placed above it,
     * prefs would still be null here. onLoaded runs synchronously, before the constructor returns.
     */
    init {
        onLoaded(this, prefs.getConsent(activity), prefs.isFreemium(activity))
    }

    /**
     * Consent applies here and, unless evenIfGiven, none is stored yet.
     */
    fun isConsentRequired(evenIfGiven: Boolean): Boolean =
        ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown &&
            (evenIfGiven || prefs.getConsent(activity) == prefs.unknownValue)

    /**
     * Asks for personalized or non-personalized ads, stores the answer, then calls onClosed.
     */
    fun showConsentForm(onClosed: () -> Unit = {}) {
        // Neither cancelable nor closed by an outside touch, so for the user only the two buttons
        // end it; store returns true, which closes the dialog and so runs onClosed.
        SmartAlertDialog(activity, SmartAlertType.CustomImage, false, false).apply {
            setTitle(R.string.consentTitle)
            setText(R.string.consentText)
            setPositiveButton(R.string.consentPersonalized) { store(prefs.personalizedValue) }
            setNegativeButton(R.string.consentNonPersonalized) { store(prefs.nonPersonalizedValue) }
            setOnDismissListener(onClosed)
        }.show()
    }

    private fun store(value: String): Boolean {
        prefs.setConsent(activity, value)
        return true
    }
}
