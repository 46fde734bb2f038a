/*
 * A CameraX screen that shows a live preview, saves a JPEG into the external cache directory and
 * navigates to a preview screen with the saved URI, or lets the user pick a gallery image that is
 * handed back to the activity as its result. Setup waits until the preview view is posted: a
 * single-thread executor is created, click listeners are attached, and a coroutine awaits the
 * camera provider, picks a lens and binds the preview and capture use cases. Each later lens or
 * flash change rebuilds and rebinds both use cases through bindCameraUseCases2. The awaitInstance
 * extension and FutureCompletionListener turn a ListenableFuture into a suspending call.
 */
package com.solvidor.timetocall.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.work.DirectExecutor
import com.esafirm.imagepicker.features.registerImagePicker
import com.google.common.util.concurrent.ListenableFuture
import com.solvidor.timetocall.R
import databinding.FragmentCameraxBinding
import gallery.GalleryPicker
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.logging.Logger2
import navigation.CameraxFragmentDirections

class CameraxFragment : Fragment() {

    private lateinit var binding: FragmentCameraxBinding

    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var executor: ExecutorService
    /**
     * Only the first picked image is returned; an empty pick leaves the activity open.
     */
    private val imagePickerLauncher = registerImagePicker {
        if (it.isNotEmpty()) {
            requireActivity().setResult(Activity.RESULT_OK, Intent().setData(it[0].uri))
            requireActivity().finish()
        }
    }

    private val logCategory = Logger2.LogCategory.ACTIVITIES
    private val logTag = CameraxFragment::class.java.simpleName + ":"
    /**
     * Index into both lensFacings, which holds flash modes, and flashIcons, so the two arrays must
     * keep the same length and order; 0 starts in FLASH_MODE_AUTO with the auto icon.
     */
    private var flashMode = 0
    private val lensFacings = intArrayOf(
        ImageCapture.FLASH_MODE_AUTO,
        ImageCapture.FLASH_MODE_OFF,
        ImageCapture.FLASH_MODE_ON
    )
    private val flashIcons = intArrayOf(
        R.drawable.ic_baseline_flash_auto_24,
        R.drawable.ic_baseline_flash_off_24,
        R.drawable.ic_baseline_flash_on_24
    )

    /**
     * takePicture is given the background executor, so these callbacks run off the main thread; UI
     * work is launched in lifecycleScope, whose default dispatcher is the main thread.
     */
    private val imageCaptureCallback = object : ImageCapture.OnImageSavedCallback {
        override fun onError(exc: ImageCaptureException) {
            Logger2.getInstance().warn(logCategory, logTag + "imageCaptureCallback onError() " + exc.imageCaptureError)
            lifecycleScope.launch {
                Toast.makeText(requireContext(), "Please try again", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            Logger2.getInstance().info(logCategory, logTag + "imageCaptureCallback onImageSaved()")
            lifecycleScope.launch {
                binding.root.findNavController().navigate(
                    CameraxFragmentDirections.actionCameraToPicturePreview(output.savedUri.toString())
                )
            }
        }
    }

    /**
     * Orientation does not matter because the longer side is divided by the shorter. For 1080x2340
     * the ratio is 2.17, 0.83 from 4:3 but 0.39 from 16:9, so RATIO_16_9 is chosen; for 1536x2048
     * the ratio is exactly 4:3. A tie goes to RATIO_4_3 because of the <= comparison.
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        val max = Math.max(width, height).toDouble()
        val min = Math.min(width, height).toDouble()
        val previewRatio = max / min
        return if (Math.abs(previewRatio - 4.0 / 3.0) <=
            Math.abs(previewRatio - 16.0 / 9.0)
        ) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Builds new use cases from the current lensFacing and flashMode, so it must run again after
     * either changes. unbindAll comes first so only one preview and capture pair stays bound to
     * this fragment's lifecycle. If cameraProvider is still null, nothing is bound and camera
     * becomes null.
     */
    private fun bindCameraUseCases2() {
        Logger2.getInstance().info(logCategory, logTag + "bindCameraUseCases()")
        val windowManager =
            requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // WindowManager.currentWindowMetrics exists only from API 30; older versions read the
        // deprecated default display metrics.
        val aspectRatio = if (Build.VERSION.SDK_INT < 30) {
            val metrics = DisplayMetrics().also {
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(it)
            }
            computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
        } else {
            val bounds = windowManager.currentWindowMetrics.bounds
            computeAspectRatio(bounds.width(), bounds.height())
        }

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        preview = Preview.Builder().setTargetAspectRatio(aspectRatio).build()

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(aspectRatio)
            .setFlashMode(lensFacings[flashMode])
            .build()

        cameraProvider?.unbindAll()
        try {
            camera = cameraProvider?.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture
            )
            // The flash button is shown only when the newly bound camera has a flash unit, so
            // switching to a lens without one hides it.
            camera?.cameraInfo?.let {
                if (it.hasFlashUnit()) {
                    binding.flashButton.visibility = View.VISIBLE
                } else {
                    binding.flashButton.visibility = View.GONE
                }
            }
            // The torch stays lit while the selected flash mode is ON
            camera?.cameraControl?.enableTorch(lensFacings[flashMode] == ImageCapture.FLASH_MODE_ON)
            preview?.setSurfaceProvider(binding.previewView.surfaceProvider)
        } catch (e: Exception) {
            Logger2.getInstance().error(logCategory, logTag + "onViewCreated() " + e.message)
            showErrorAndFinish()
        }
    }

    /**
     * Flips the lens, then rebinds, because the selector is built only inside bindCameraUseCases2.
     */
    private fun createCameraSwitchListener(): View.OnClickListener {
        return View.OnClickListener {
            Logger2.getInstance().info(logCategory, logTag + "cameraSwitchClickListener()")
            toggleLensFacing()
            bindCameraUseCases2()
        }
    }

    /**
     * Does nothing if imageCapture is still null, which is the case until the first bind. The
     * timestamp has millisecond precision, so two taps within the same second still get different
     * file names, and Locale.US keeps its digits ASCII.
     */
    private fun createTakePictureListener(): (View) -> Unit {
        return {
            imageCapture?.let { imageCapture ->
                val fileName = SimpleDateFormat(
                    FILENAME_FORMAT, Locale.US
                ).format(System.currentTimeMillis()) + FILE_EXTENSION
                val file = File(requireContext().externalCacheDir, fileName)
                val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                imageCapture.takePicture(outputOptions, executor, imageCaptureCallback)
            }
        }
    }

    private fun createFlashListener(): View.OnClickListener {
        return View.OnClickListener {
            Logger2.getInstance().info(logCategory, logTag + "flashButtonClickListener()")
            // The index cycles 0, 1, 2, 0, that is AUTO, OFF, ON, AUTO. A rebind follows because
            // the flash mode and the torch state are applied only while binding.
            flashMode = (flashMode + 1) % lensFacings.size
            (it as ImageView).setImageResource(flashIcons[flashMode])
            bindCameraUseCases2()
        }
    }

    /**
     * Returns false while cameraProvider is null, so it is meaningful only after setUpCamera has
     * set the provider.
     */
    private fun hasBackCamera2(): Boolean {
        val has = cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
        Logger2.getInstance().info(logCategory, logTag + "hasBackCamera() = $has")
        return has
    }

    private fun hasFrontCamera2(): Boolean {
        val has = cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
        Logger2.getInstance().info(logCategory, logTag + "hasFrontCamera() = $has")
        return has
    }

    private fun setUpClickListeners() {
        val takePicture = createTakePictureListener()
        binding.takePictureButton.setOnClickListener{ takePicture(it) }
        binding.switchCameraButton.setOnClickListener(createCameraSwitchListener())
        binding.flashButton.setOnClickListener(createFlashListener())
        binding.galleryButton.setOnClickListener(createOpenGalleryListener())
    }

    private fun createOpenGalleryListener(): View.OnClickListener {
        return View.OnClickListener {
            Logger2.getInstance().info(logCategory, logTag + "openGalleryButtonListener()")
            // The picker is launched from the callback once the config is ready, inside
            // lifecycleScope.
            GalleryPicker.createConfig(requireContext()) {
                lifecycleScope.launch {
                    imagePickerLauncher.launch(it)
                }
            }
        }
    }

    /**
     * The front camera is preferred; if neither lens exists, the IllegalStateException reaches
     * onViewCreated, which shows an error and finishes the activity.
     */
    private suspend fun setUpCamera() {
        cameraProvider = ProcessCameraProvider.getInstance(requireContext()).awaitInstance()
        lensFacing = when {
            hasFrontCamera2() -> CameraSelector.LENS_FACING_FRONT
            hasBackCamera2() -> CameraSelector.LENS_FACING_BACK
            else -> throw IllegalStateException("Camera not available")
        }
        updateCaptureButtonState()
        bindCameraUseCases2()
    }

    private fun showErrorAndFinish() {
        Toast.makeText(requireContext(), "Unable to open camera", Toast.LENGTH_LONG).show()

        requireActivity().finish()
    }

    private fun toggleLensFacing() {
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
    }

    private fun updateCaptureButtonState() {
        // Switching is enabled only when both a back and a front camera exist, and is disabled if
        // camera info cannot be read.
        binding.switchCameraButton.isEnabled = try {
            hasBackCamera2() && hasFrontCamera2()
        } catch (e: CameraInfoUnavailableException) {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCameraxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // executor is created only inside the posted runnable, so it may still be uninitialized if
        // the fragment is destroyed before that runs.
        if (::executor.isInitialized) {
            executor.shutdown()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // post delays setup to a later message on the main thread, after the preview view is
        // attached, so its surface provider is available when the use cases are bound.
        binding.previewView.post {
            executor = Executors.newSingleThreadExecutor()

            // Kept disabled until updateCaptureButtonState has checked which cameras exist.
            binding.switchCameraButton.isEnabled = false

            setUpClickListeners()

            lifecycleScope.launch {
                try {
                    setUpCamera()
                } catch (e: IllegalStateException) {
                    Logger2.getInstance().error(logCategory, logTag + "onViewCreated " + e.message)
                    showErrorAndFinish()
                }
            }
        }
    }

    companion object {
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val FILE_EXTENSION = ".jpg"
    }
}

/**
 * An ExecutionException is unwrapped so callers see the future's own failure. Otherwise the
 * coroutine suspends until the listener resumes it; DirectExecutor runs the listener on whichever
 * thread completes the future. Cancelling the coroutine cancels the future without interrupting
 * it.
 */
suspend fun <T> ListenableFuture<T>.awaitInstance(): T {
    // A finished future is read directly, without suspending
    if (isDone) {
        try {
            return get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }
    return suspendCancellableCoroutine { cont ->
        addListener(FutureCompletionListener(cont, this), DirectExecutor.INSTANCE)
        cont.invokeOnCancellation { cancel(false) }
    }
}

/**
 * Runs only after the future has finished, so get returns at once. A cancelled future cancels the
 * continuation, any other failure resumes it with the unwrapped cause, and a success resumes it
 * with the value.
 */
private class FutureCompletionListener<T>(
    private val cont: CancellableContinuation<T>,
    private val future: ListenableFuture<T>
) : Runnable {
    public override fun run() {
        try {
            cont.resume(future.get())
        } catch (t: Throwable) {
            val cause = t.cause ?: t
            if (t is CancellationException) {
                cont.cancel(cause)
            } else {
                cont.resumeWithException(cause)
            }
        }
    }
}
