package ui

import android.content.Context
import android.os.Bundle
import androidx.navigation.Navigation
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar

/**
 * Navigation of the settings screens from a fragment's binding: to a destination of its graph, or
 * back to one with an error message.
 */
object AppNavigation {

    fun navigate(binding: ViewBinding, destinationId: Int, args: Bundle?) {
        Navigation.findNavController(binding.root).navigate(destinationId, args)
    }

    /** Shows the message and returns to destinationId (a screen on the back stack). */
    fun showErrorMessage(message: String, context: Context, binding: ViewBinding, destinationId: Int) {
        Snackbar.make(context, binding.root, message, Snackbar.LENGTH_LONG).show()
        Navigation.findNavController(binding.root).popBackStack(destinationId, false)
    }
}
