/*
 * A tappable image slot whose tag is a random UUID string, so a shared listener can tell instances
 * apart. loadImage stores a file Uri, loads the bitmap through Glide with center crop and 16-pixel
 * rounded corners, and shows the delete icon. Delete clears the Glide request, restores the plus
 * icon and hides delete. Only if an image had been set does it report onConfirmed with the tag and
 * then clear the Uri. Tapping the image reports onCancelled with the tag whatever the state.
 */
package com.solvidor.timetocall.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.vocalocity.Administration.R
import com.bumptech.glide.request.target.BitmapImageViewTarget
import java.io.File
import java.util.UUID

class ImageAttachmentView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The only state hasAttachment reads; loadImage sets it and clearAttachment nulls it.
     */
    var attachmentUri: Uri? = null
    private val attachmentImageView: ImageView
    private val deleteImageView: ImageView
    var listener: ConfirmationListener? = null

    init {
        // The handlers cast tag to String, so replacing the tag with a non-String value would make
        // them throw ClassCastException.
        tag = UUID.randomUUID().toString()
        val inflater = LayoutInflater.from(context)
        // Inflating with this as root attaches the layout to this FrameLayout, so mainView is this
        // view.
        val mainView = inflater.inflate(R.layout.attachment_view, this)
        attachmentImageView = mainView.findViewById(R.id.attachment_view_image)
        deleteImageView = mainView.findViewById(R.id.attachment_view_delete)

        attachmentImageView.setOnClickListener { onImageClicked(it) }
        deleteImageView.setOnClickListener { onDeleteClicked(it) }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onImageClicked(view: View) {
        listener?.onCancelled(tag as String)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onDeleteClicked(view: View) {
        clearAttachment()
    }

    private fun clearAttachment() {
        // Cancels any pending load, so a bitmap arriving late cannot overwrite the plus icon.
        Glide.with(this).clear(attachmentImageView)
        attachmentImageView.setImageResource(R.drawable.ic_plus_black)
        setDeleteVisible(false)
        // Both also blocks run only when a Uri is present, since ?. skips them on null. The first
        // notifies the listener, and the second, receiving the same non-null Uri, clears it.
        // Deleting an empty slot notifies no one.
        attachmentUri?.also {
            listener?.onConfirmed(tag as String)
        }?.also {
            attachmentUri = null
        }
    }

    private fun setDeleteVisible(visible: Boolean) {
        deleteImageView.visibility = if (visible) { View.VISIBLE } else { View.GONE }
    }

    fun hasAttachment(): Boolean {
        return attachmentUri != null
    }

    fun loadImage(imagePath: String) {
        // The Uri is set at once, so hasAttachment is true before Glide finishes and even if the
        // load fails.
        attachmentUri = Uri.fromFile(File(imagePath))

        Glide.with(this)
            .asBitmap()
            .load(imagePath)
            .centerCrop()
            .into(object: BitmapImageViewTarget(attachmentImageView) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    circularBitmapDrawable.cornerRadius = 16f
                    attachmentImageView.setImageDrawable(circularBitmapDrawable)
                }
            })

        setDeleteVisible(true)
    }
}
