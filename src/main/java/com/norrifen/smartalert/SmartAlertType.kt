/*
 * Picks the icon that SmartAlertDialog.show sets on its dialog.
 */
package com.norrifen.smartalert

/**
 * Error shows an error icon, CustomImage the image given to SmartAlertDialog.setImage.
 */
enum class SmartAlertType {
    CustomImage, Error
}
