/*
 * Main screen that drives a SosViewModel. Two buttons start or stop either a steady flash or a
 * Morse sequence, while the message field, repeat checkbox and speed bar write their values
 * straight into the model. onCreate can also start an action from the data string of the launching
 * intent. onResume copies model values into the views, then attaches the listeners and LiveData
 * observers. The observers redraw the buttons, keep the screen awake while a mode runs, show
 * toasts, and close the screen if no flash is available.
 */
package com.valsara.lampsos.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.common.ads.consent.ConsentHelper
import app.common.livedata.EventObserver
import app.common.livedata.StateObserver
import app.sos.flash.SosViewModel
import com.google.ads.consent.ConsentStatus
import com.valsara.lampsos.R
import com.valsara.lampsos.activity.rating.AppRater
import com.valsara.lampsos.activity.widget.ActionView
import com.valsara.lampsos.application.RatingHelper.instance as RatingHelper
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertType
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate from ViewModelProviders, so the same model instance is kept across
     * configuration changes and onResume can read it.
     */
    private lateinit var model: SosViewModel
    /**
     * These lazy lookups call findViewById on first use, so they must not be read before
     * setContentView in onCreate.
     */
    private val flashButton by lazy { findViewById<ActionView>(R.id.flashButton) }
    private val sosButton by lazy { findViewById<ActionView>(R.id.sosButton) }
    private val messageText by lazy { findViewById<EditText>(R.id.messageText) }
    private val repeatCheck by lazy { findViewById<CheckBox>(R.id.repeatCheck) }
    private val speedBar by lazy { findViewById<SeekBar>(R.id.speedBar) }

    /**
     * Acts only on a false value. It disables both buttons and shows an error dialog, and
     * dismissing that dialog finishes the activity. Null and true change nothing.
     */
    private val flashUnavailableObserver = Observer<Boolean> { lightAvailable ->
        lightAvailable?.let {
            if (!lightAvailable) {
                flashButton.isEnabled = false
                flashButton.setViewState(ActionView.ViewState.DISABLE)

                sosButton.isEnabled = false
                sosButton.setImageResource(R.drawable.sos_disable)

                SmartAlertDialog(
                    this, SmartAlertType.Error, true,
                    true
                ).apply {
                    setTitle(R.string.Sorry)
                    setText(R.string.NoFlash)
                    setPositiveButton(R.string.close, null)
                    setOnDismissListener { finish() }
                }.show()
            }
        }
    }

    /**
     * Shows each string resource id sent by the model's messageEvent as a long toast.
     */
    private val toastObserver = EventObserver<Int> { messageId ->
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps the screen on while FLASH or MORSE runs, and clears that flag again on IDLE.
     */
    private val stateObserver = StateObserver<SosViewModel.State> { state ->
        when (state) {
            SosViewModel.State.IDLE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                flashButton.setViewState(ActionView.ViewState.OFF)
                sosButton.setViewState(ActionView.ViewState.OFF)
            }
            SosViewModel.State.FLASH -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                flashButton.setViewState(ActionView.ViewState.ON)
                // The other button only looks disabled and still takes taps. toggleFlash stops the
                // running mode whichever button is pressed.
                sosButton.setViewState(ActionView.ViewState.DISABLE)
            }
            SosViewModel.State.MORSE -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                flashButton.setViewState(ActionView.ViewState.DISABLE)
                sosButton.setViewState(ActionView.ViewState.ON)
            }
        }
    }

    /**
     * If RatingHelper says so, the rating dialog appears first and the normal back action runs
     * from its callback. Otherwise the normal back action runs at once.
     */
    override fun onBackPressed() {
        if (RatingHelper.shouldShowRating(this))
            AppRater.showRatingDialog(this) { super.onBackPressed() }
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initLayout()
        model = ViewModelProviders.of(this).get(SosViewModel::class.java)

        // "@" starts the flashlight; otherwise a leading "+" turns on repeat and the rest is the Morse message
        val cmd = intent.dataString
        if (!TextUtils.isEmpty(cmd)) {
            // Both modes are stopped before the command is read, and the data is removed from the
            // intent.
            model.stopFlash()
            model.stopMorse()
            intent.data = null

            // Drops leading and trailing characters up to the space, control characters included.
            // For example, "  +sos " becomes "+sos", which sets repeat on and leaves "sos" as the
            // text.
            val cmdTrimmed = cmd!!.trim { it <= ' ' }
            if (cmdTrimmed.isNotEmpty()) {
                if (cmdTrimmed.length == 1 && cmdTrimmed[0] == '@') {
                    model.startFlash()
                } else {
                    val text = if (cmdTrimmed.startsWith("+")) {
                        repeatCheck.isChecked = true
                        model.isRepeat = true
                        cmdTrimmed.substring(1)
                    } else {
                        repeatCheck.isChecked = false
                        model.isRepeat = false
                        cmdTrimmed
                    }

                    // Text of one character or less keeps the stored message but still starts
                    // Morse with it. For example, "+" alone gives empty text, so the existing
                    // message repeats.
                    if (text.length > 1) {
                        // Uppercasing with Locale.US makes the result independent of the device
                        // locale.
                        val message = text.uppercase(Locale.US)
                        messageText.setText(message)
                        model.message = message
                    }

                    model.startMorse()
                }
            }
        }

        flashButton.setOnClickListener { toggleFlash(true) }
        sosButton.setOnClickListener { toggleFlash(false) }
    }

    override fun onResume() {
        super.onResume()

        // The text is set before the watcher is attached, so this copy does not write back into
        // the model.
        messageText.setText(model.message)
        messageText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                model.message = editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        repeatCheck.isChecked = model.isRepeat
        repeatCheck.setOnClickListener {
            model.isRepeat = repeatCheck.isChecked
        }

        // The bar's progress is stored as the model speed exactly, with no scaling.
        speedBar.progress = model.speed
        speedBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                model.speed = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The consent form opens only when the status name equals UNKNOWN and the helper reports
        // that consent is required.
        ConsentHelper(this) { consentHelper, consentStatus, _ ->
            if (consentStatus == ConsentStatus.UNKNOWN.name
                && consentHelper.isConsentRequired(false)
            ) {
                consentHelper.showConsentForm()
            }
        }

        // The same observer instances are reused with this activity as owner, so observing again
        // on each resume does not add duplicates.
        model.lightAvailable.observe(this, flashUnavailableObserver)
        model.messageEvent.observe(this, toastObserver)
        model.state.observe(this, stateObserver)
    }

    /**
     * Whichever button is pressed, a running mode is stopped. Only from IDLE does the argument
     * choose flash (true) or Morse (false). A null state ignores the tap.
     */
    private fun toggleFlash(usingFlash: Boolean) {
        when (model.state.value) {
            SosViewModel.State.FLASH -> model.stopFlash()
            SosViewModel.State.MORSE -> model.stopMorse()
            SosViewModel.State.IDLE -> {
                if (usingFlash)
                    model.startFlash()
                else
                    model.startMorse()
            }
            null -> {
            }
        }
    }

}
