/*
 * Switches a flash LED on and off as a torch through one of three backends behind a common
 * abstract interface: camera2 torch mode, the legacy Camera API running a preview in torch flash
 * mode, or a hidden hardware service reached by reflection. The companion create picks the first
 * backend that finds a usable LED, and each backend's own factory returns null instead of a
 * half-built object. Callers call setTorch as often as needed and turnOff once, after which
 * setTorch on that instance returns without effect. Both calls are synchronized per instance, so
 * they never interleave.
 */
package app.sos.flash

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.IBinder
import android.util.AndroidException
import android.util.Log
import java.lang.reflect.Method

abstract class TorchController {
    private class CameraTorch private constructor(): TorchController() {
        private var released: Boolean = false
        /**
         * Null when opening failed or no usable flash exists; create discards such instances, so
         * setTorch can rely on it being set.
         */
        private val camera: Camera?

        companion object CameraTorchFactory {
            fun create(context: Context): TorchController? {
                // Without a camera flash there is no torch.
                if (!context.packageManager.hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                    return null;
                }

                val controller = CameraTorch()
                if (controller.camera == null) return null;
                return controller
            }
        }

        init {
            var openedCamera: Camera? = null
            var mCamera: Camera? = null
            try {
                // A null from Camera.open() fails at the !! and, like any other failure here, ends
                // in the catch with no camera kept.
                mCamera = Camera.open()!!
                if (supportsTorch(mCamera)) {
                    // The preview gets a texture that nothing displays, since no view shows this
                    // camera; only a camera whose preview started is kept.
                    mCamera.setPreviewTexture(SurfaceTexture(0))
                    mCamera.startPreview()
                    openedCamera = mCamera
                }
            } catch (e: Exception) {
                Log.w("FlashLight", "Camera could not be initialized", e)
            }
            // A camera that is not kept is released, so that it is not left locked.
            if (openedCamera == null) mCamera?.release()
            camera = openedCamera
        }

        private fun supportsTorch(mCamera: Camera): Boolean {
            val parameters = mCamera.parameters
            // Accepts the camera when any flash mode other than off is listed: [off] gives false,
            // [off, torch] gives true, and a null mode or list gives false.
            if (parameters.flashMode == null) {
                return false
            }
            val supportedFlashModes = parameters.supportedFlashModes
            return (supportedFlashModes != null
                    && supportedFlashModes.isNotEmpty()
                    && (supportedFlashModes.size != 1 || supportedFlashModes[0] != Camera.Parameters.FLASH_MODE_OFF))
        }

        @Synchronized
        override fun turnOff() {
            if (!released) {
                this.camera?.stopPreview()
                this.camera?.release()
                released = true
            }
        }

        @Synchronized
        override fun setTorch(on: Boolean) {
            if (released) return
            // Reads, changes and writes back the whole parameter set; the !! holds because create
            // never returns an instance without a camera.
            val mCameraParameters = camera!!.parameters
            mCameraParameters.flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            camera.setParameters(mCameraParameters)
        }
    }

    private class Camera2Torch private constructor(context: Context) : TorchController() {
        private val cameraManager: CameraManager?
        private var released: Boolean = false
        /**
         * Id of the first camera reporting a flash, or null when none does or the camera service
         * is missing; create rejects instances where it is null.
         */
        private val cameraId: String?

        companion object Camera2TorchFactory {
            fun create(context: Context): TorchController? {
                val controller = Camera2Torch(context)
                if (controller.cameraId == null) return null;
                return controller
            }
        }

        init {
            this.cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
            this.cameraId = cameraManager?.let { findFlashCameraId(it) }
        }

        @Synchronized
        override fun turnOff() {
            // Only marks the instance so later setTorch calls are ignored; no camera2 call is
            // made.
            if (!released) {
                released = true
            }
        }

        @Synchronized
        override fun setTorch(on: Boolean) {
            if (released) return

            // Both are null only in instances create already rejected; the check also lets the
            // compiler treat them as non-null below.
            if (cameraId == null || cameraManager == null) return
            try {
                // setTorchMode needs API 23, which create checks before building this
                // backend.
                cameraManager.setTorchMode(cameraId, on)
            } catch (e: CameraAccessException) {
                Log.e("FlashLight", e.message ?: "")
                e.printStackTrace()
            }
        }
    }

    private class HardwareTorch private constructor(): TorchController() {
        private var released: Boolean = false

        companion object HardwareTorchFactory {
            private val service: Any?
            private val enabledMethod: Method?
            private val setEnabledMethod: Method?

            // Probes the hidden hardware service once; it is only kept if switching the LED works.
            init {
                var usableService: Any? = null
                var flashlightEnabled: Method? = null
                var setFlashlightEnabled: Method? = null
                try {
                    val serviceManagerClass = Class.forName("android.os.ServiceManager")
                    // A null binder fails the IBinder cast and, like any missing class or method,
                    // leaves all three fields null through the catch.
                    val binder = serviceManagerClass.getMethod("getService", String::class.java)
                            .invoke(null, "hardware") as IBinder
                    val service = Class.forName("android.os.IHardwareService\$Stub")
                            .getMethod("asInterface", IBinder::class.java)
                            .invoke(null, binder)
                    flashlightEnabled = service.javaClass.getMethod(
                            "getFlashlightEnabled")
                    setFlashlightEnabled = service.javaClass.getMethod(
                            "setFlashlightEnabled", Boolean::class.javaPrimitiveType!!)
                    // Switches the LED on, reads the state back and switches it off again; the
                    // service is kept only when the read returned true.
                    setFlashlightEnabled.invoke(service, true)
                    val enabled = flashlightEnabled.invoke(service) == true
                    setFlashlightEnabled.invoke(service, false)
                    if (enabled) {
                        usableService = service
                    } else {
                        Log.w("FlashLight", "Hardware LED is not usable")
                        setFlashlightEnabled = null
                        flashlightEnabled = null
                    }
                } catch (e: Exception) {
                    Log.w("FlashLight", "LED could not be initialized", e)
                    setFlashlightEnabled = null
                    flashlightEnabled = null
                }
                service = usableService
                enabledMethod = flashlightEnabled
                setEnabledMethod = setFlashlightEnabled
            }

            fun create(): TorchController? {
                // The three fields are set together or left null together, so instances exist only
                // after a successful probe.
                if (service == null || enabledMethod == null || setEnabledMethod == null) return null;
                return HardwareTorch()
            }
        }

        @Synchronized
        override fun turnOff() {
            // Only sets the flag; the LED keeps whatever state the last setTorch call gave it.
            released = true
        }

        @Synchronized
        override fun setTorch(on: Boolean) {
            if (released) return
            try {
                // The !! holds because create builds instances only after a successful probe;
                // failures of the reflective call are logged, not rethrown.
                setEnabledMethod!!.invoke(service, on)
            } catch (e: Exception) {
                Log.e("FlashLight", "Cannot set hardware flash", e)
            }

        }
    }

    abstract fun turnOff()
    abstract fun setTorch(on: Boolean)

    class TorchException : Exception()

    companion object {
        private fun findFlashCameraId(manager: CameraManager): String? {

            try {
                // get the camera ids.
                val cameraIds = manager.cameraIdList

                // If no ids can be found, return null
                if (cameraIds.isEmpty()) {
                    return null
                }

                // Look for a camera that has a flash
                return cameraIds
                        .firstOrNull {
                            val cc = manager.getCameraCharacteristics(it)

                            cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                        }
            } catch (e: AndroidException) {
                Log.w("FlashLight", "Camera with flash could not be found", e)
                return null
            }

        }

        // Tries Camera2 on API 23 and above, then the legacy Camera, then the hardware service. It
        // throws TorchException when none works and never returns null.
        @Throws(TorchException::class)
        fun create(context: Context): TorchController {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val controller = Camera2Torch.create(context)
                if (controller != null) return controller
            }
            // Reached below API 23 or when camera2 finds no flash camera; the legacy camera is
            // tried before the hardware service.
            return CameraTorch.create(context)
                ?: (HardwareTorch.create()
                    ?: throw TorchException());
        }

    }

}
