package com.valsara.lampsos

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import com.valsara.lampsos.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics

/** What the tests and the start need of Robolectric's device. */
object Device {
    val context: Context get() = RuntimeEnvironment.getApplication()
    private val cameras get() = context.getSystemService(CameraManager::class.java)

    /** Gives the device a camera with a flash, so that the app finds a torch. */
    fun addTorch() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", characteristics)
    }

    /** Unset until the app first switches the torch. */
    fun torchLit(): Boolean = runCatching { shadowOf(cameras).getTorchMode("0") }.getOrDefault(false)

    /** Starts MainActivity as a launcher would, with data as the intent's data when given. */
    fun start(data: String? = null): ActivityController<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        if (data != null) intent.data = Uri.parse(data)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
