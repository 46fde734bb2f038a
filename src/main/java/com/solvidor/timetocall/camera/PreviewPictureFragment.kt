/*
 * Displays an image named by a navigation argument and lets the user confirm it as the host
 * activity's result. onCreateView sets binding. onViewCreated parses args.imagePath into imageUri,
 * starts a Glide load into the image view with glideListener attached, and wires the OK button. On
 * success the listener hides the progress bar and reveals OK. On failure it logs and navigates up.
 * Pressing OK returns RESULT_OK with the URI as intent data and finishes the activity.
 */
package com.solvidor.timetocall.camera

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import databinding.FragmentPreviewPictureBinding
import app.logging.Logger2
import navargs.PreviewPictureFragmentArgs

/**
 * Image preview fragment.
 */
class PreviewPictureFragment : Fragment() {

    /**
     * Assigned in onCreateView. The Glide listener reads it, so it must be set before any load
     * result arrives.
     */
    private lateinit var binding: FragmentPreviewPictureBinding
    /**
     * Assigned in onViewCreated. handleOkClick checks isInitialized before reading it.
     */
    private lateinit var imageUri: Uri

    private val logCategory = Logger2.LogCategory.ACTIVITIES
    private val logPrefix = "${PreviewPictureFragment::class.simpleName}:"
    /**
     * navArgs reads the fragment's arguments lazily, on first access in onViewCreated.
     */
    val args: PreviewPictureFragmentArgs by navArgs()

    /**
     * Glide calls this listener before touching the target. Its return value decides whether Glide
     * still applies the result to the image view itself.
     */
    private val glideListener = object: RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Logger.getInstance().error(category = logCategory, text = "${logPrefix}glideRequestListener onLoadFailed() this should not happen")
            // Pops back out of the preview, so the user is never left on an empty screen whose OK
            // button is hidden.
            binding.root.findNavController().navigateUp()
            // Returning true marks the failure as handled, so Glide does not also pass it on to
            // the target.
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            Logger.getInstance().debug(category = logCategory, text = "${logPrefix}glideRequestListener onResourceReady()")
            // hide progress bar
            binding.progressBar.visibility = View.GONE

            // show OK button
            binding.okButton.visibility = View.VISIBLE

            // Returning false lets Glide go on to place the drawable into the image view.
            return false
        }
    }

    private fun createOkClickListener() : View.OnClickListener
    {
        return View.OnClickListener { view ->
            handleOkClick(view)
        }
    }

    private fun handleOkClick(view: View)
    {
        Logger.getInstance().debug(category = logCategory, text = "${logPrefix}onOkButtonClick()")

        // A click that lands before the URI is parsed does nothing.
        if(::imageUri.isInitialized)
        {
            // notify image was set
            requireActivity().setResult(Activity.RESULT_OK, Intent().setData(imageUri))

            // finish activity
            requireActivity().finish()
        }
    }

    /**
     * Inflate fragment layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // binding and set content view
        binding = FragmentPreviewPictureBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Loads the preview image and sets up the OK button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // parse image uri
        imageUri = Uri.parse(args.imagePath)

        // Load image request.
        // imageUri - Uri to image file.
        Glide.with(requireContext())
            .load(imageUri)
            .c()
            .listener(glideListener)
            .into(binding.imageView)


        // OK button
        binding.okButton.setOnClickListener(createOkClickListener())

    }
}
