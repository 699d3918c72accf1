/*
 * Wraps AlertDialog.Builder: the setters feed the builder and record each button's callback under
 * its DialogInterface constant, and show builds a fresh dialog, shows it, then replaces each
 * button's click handler with one that consults the callback. Setters must come before show; a
 * later call only affects the next show.
 */
package com.norrifen.smartalert

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * The app's dialog: an icon from its type, a title, a text and up to three buttons. A button's
 * callback returns whether the dialog closes; a null one just closes it.
 */
class SmartAlertDialog(
    context: Context,
    private val type: SmartAlertType,
    cancelable: Boolean = true,
    private val canceledOnTouchOutside: Boolean = true
) {
    private val builder = AlertDialog.Builder(context).setCancelable(cancelable)
    /**
     * One entry per button slot; setting the same button again replaces its callback.
     */
    private val callbacks = HashMap<Int, ((SmartAlertDialog) -> Boolean)?>()
    private var imageId = 0

    fun setImage(resId: Int) {
        imageId = resId
    }

    fun setTitle(resId: Int) {
        builder.setTitle(resId)
    }

    fun setText(resId: Int) {
        builder.setMessage(resId)
    }

    fun setMessage(text: CharSequence) {
        builder.setMessage(text)
    }

    fun setPositiveButton(resId: Int, onClick: ((SmartAlertDialog) -> Boolean)?) {
        builder.setPositiveButton(resId, null)
        callbacks[DialogInterface.BUTTON_POSITIVE] = onClick
    }

    fun setNegativeButton(resId: Int, onClick: ((SmartAlertDialog) -> Boolean)?) {
        builder.setNegativeButton(resId, null)
        callbacks[DialogInterface.BUTTON_NEGATIVE] = onClick
    }

    fun setNeutralButton(resId: Int, onClick: ((SmartAlertDialog) -> Boolean)?) {
        builder.setNeutralButton(resId, null)
        callbacks[DialogInterface.BUTTON_NEUTRAL] = onClick
    }

    fun setOnDismissListener(listener: () -> Unit) {
        builder.setOnDismissListener { listener() }
    }

    fun show() {
        // An Error type always uses the platform alert icon and ignores imageId.
        builder.setIcon(if (type == SmartAlertType.Error) android.R.drawable.ic_dialog_alert else imageId)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.show()
        // The buttons exist once shown; their own listeners let a callback keep the dialog open.
        for ((which, onClick) in callbacks) {
            dialog.getButton(which).setOnClickListener {
                // A null callback gives null, which is not false, so the dialog closes; a callback
                // returning true closes it, and one returning false keeps it open.
                if (onClick?.invoke(this) != false) dialog.dismiss()
            }
        }
    }
}
