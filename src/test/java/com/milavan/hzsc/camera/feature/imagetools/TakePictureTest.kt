/*
 * Robolectric tests of TakePictureActivity covering the shutter, a failed capture, and the camera
 * switch with front-camera mirroring. StandInCamera.picture decides what a capture yields, and
 * null makes it report an error. The first two tests read the outcome through Robolectric shadows:
 * the result code, the "imageUri" extra and the saved file's pixels. The mirroring test skips
 * capture: it hands a prepared two-colour file to TakePictureSavedCallback and idles the main
 * looper before decoding the file again.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import app.photo.camera.feature.imagetools.view.picker.TakePictureSavedCallback
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.StandInCamera
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The camera screen; this host has no camera, so the shared stand-in camera takes the picture the test supplies. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TakePictureTest {
    /**
     * A getter rather than a stored value, so each access returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        installMediaStore()
    }

    /**
     * Writes a 40x20 PNG into the cache dir whose left half (x 0 to 19) is `left` and right half
     * (x 20 to 39) is `right`. Each clipRect confines its drawColor to one half, so a horizontal
     * flip moves the colour at x 5 to x 35 and back.
     */
    private fun shot(name: String, left: Int, right: Int): File {
        val bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply { clipRect(0, 0, 20, 20); drawColor(left) }
        Canvas(bmp).apply { clipRect(20, 0, 40, 20); drawColor(right) }
        return File(app.cacheDir, name).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun theShutterTakesOnePictureThatGoesBackAsImageUri() {
        // Every capture in this test yields a solid red 40x20 bitmap, so any pixel of the saved
        // file should be red.
        StandInCamera.picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val camera = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
        assertTrue(camera.cameraBound)
        camera.findViewById<TextView>(R.id.tv_take_picture_shutter).performClick()
        waitFor { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The !! fails the test at once if the screen finished without an "imageUri" extra.
        val path = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(path.startsWith(camera.pictureDir.absolutePath))
        val saved = BitmapFactory.decodeFile(path)      // back camera: as taken
        // A width of 40 means the picture kept its original width and was not turned.
        assertEquals(40, saved.width)
        assertTrue(near(Color.RED, saved.getPixel(5, 10)))
    }

    @Test
    fun aFailedShotFreesTheShutter() {
        StandInCamera.picture = null      // the camera reports an error
        val camera = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
        camera.findViewById<TextView>(R.id.tv_take_picture_shutter).performClick()
        // Once isCapturing drops, the shutter works again; the screen must still be open, so no
        // result was returned.
        waitFor { !camera.isCapturing }
        assertFalse(camera.isFinishing)
    }

    @Test
    fun theSwitchTogglesTheCameraAndTheFrontPictureIsMirrored() {
        val camera = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
        camera.findViewById<TextView>(R.id.tv_take_picture_switch).performClick()
        // One click of the switch is enough to put the front camera in the selector.
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, camera.cameraSelector)
        val file = shot("front.png", Color.RED, Color.BLUE)
        // Calls the save callback directly on the prepared file, with an output result that
        // carries a null Uri; the file is then re-read, so the callback is expected to rewrite it
        // in place.
        TakePictureSavedCallback(camera, file).onImageSaved(ImageCapture.OutputFileResults(null))
        // Runs whatever the callback posted to the main looper before the file is decoded.
        shadowOf(Looper.getMainLooper()).idle()
        val saved = BitmapFactory.decodeFile(file.absolutePath)
        // The file was drawn red on the left and blue on the right, so after mirroring x 5 reads
        // blue and x 35 reads red.
        assertTrue(near(Color.BLUE, saved.getPixel(5, 10)))
        assertTrue(near(Color.RED, saved.getPixel(35, 10)))
    }
}
