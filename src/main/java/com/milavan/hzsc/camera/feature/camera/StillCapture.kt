package com.milavan.hzsc.camera.feature.camera

import androidx.camera.core.ImageCapture
import java.util.concurrent.Executor

/**
 * What the shutter needs from a camera: CameraX's ImageCapture where the device has a camera,
 * [StandInCamera] where it has none.
 */
interface StillCapture {
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback)
}

class CameraXCapture(val useCase: ImageCapture) : StillCapture {
    override fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        useCase.takePicture(options, executor, callback)
    }
}
