/*
 * Feeds frames from an ImageReader to OpenTok by polling the reader on a Handler. startCapture
 * sets the started flag and schedules run(). run() takes the latest image, copies its first plane
 * into a padded ARGB bitmap, pulls out an unpadded pixel array for provideIntArrayFrame, and
 * schedules itself again. The size that getCaptureSettings reports stays zero until the first
 * image is read. Clearing started ends the loop at its next run.
 */
package meeting.session

import android.graphics.Bitmap
import android.media.ImageReader
import android.os.Handler
import com.opentok.android.BaseVideoCapturer
import java.nio.ByteBuffer

/**
 * OpenTok video capturer which feeds frames read from an [ImageReader].
 */
class ImageReaderCapturer(private val imageReader: ImageReader) :
    BaseVideoCapturer(), Runnable {

    private var started = false

    private var previewWidth = 0
    private var previewHeight = 0
    private val frameRate = 15

    /**
     * Handler() binds to the looper of the thread that builds the capturer, so run() executes on
     * that thread.
     */
    private val handler = Handler()

    override fun init() {
        // NOOP
    }

    override fun isCaptureStarted() = started

    override fun getCaptureSettings() =
        CaptureSettings().apply {
            fps = frameRate
            width = previewWidth
            height = previewHeight
            format = 2
        }

    override fun startCapture(): Int {
        started = true
        // Integer division gives a 66 ms delay before the first frame.
        handler.postDelayed(this, (1000 / frameRate).toLong())
        return 0
    }

    override fun stopCapture(): Int {
        started = false
        // The run() posted here returns at once, because started is already false.
        handler.postDelayed(this, (1000 / frameRate).toLong())
        return 0
    }

    override fun destroy() {
        // NOOP
    }

    override fun onPause() {
        // NOOP
    }

    override fun onResume() {
        // NOOP
    }

    @Suppress("DEPRECATION")
    override fun run() {
        if (!started) {
            return
        }
        var bitmap: Bitmap? = null
        try {
            // When no image is ready, the block is skipped but run() still reschedules below.
            imageReader.acquireLatestImage()?.use { image ->
                previewWidth = imageReader.width
                previewHeight = imageReader.height

                val planes = image.planes
                val buffer: ByteBuffer = planes[0].buffer
                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // For example, a width of 1080, pixelStride 4 and rowStride 4352 give a padding of
                // 32 bytes, so the bitmap is 1088 pixels wide and matches the buffer's row layout.
                val rowPadding = rowStride - pixelStride * imageReader.width

                // adjust sizing for image padding
                bitmap = Bitmap.createBitmap(
                    imageReader.width + rowPadding / pixelStride,
                    imageReader.height, Bitmap.Config.ARGB_8888
                )

                bitmap!!.copyPixelsFromBuffer(buffer)
                val pixels = IntArray(previewWidth * previewHeight)
                // Only previewWidth columns are read, which drops the padding columns.
                bitmap!!.getPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight)

                // send frame to OpenTok
                provideIntArrayFrame(
                    pixels,
                    2,
                    previewWidth,
                    previewHeight,
                    0,
                    false
                )
            }
            // This line runs only if nothing above throws, so any exception ends the loop; 100/15
            // gives a 6 ms delay.
            handler.postDelayed(this, (100 / frameRate).toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bitmap?.recycle()
        }
    }
}
