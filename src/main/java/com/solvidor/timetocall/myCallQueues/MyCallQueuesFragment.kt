/*
 * Shows the user's call queues in a list and reports load failures in dialogs. The view model is
 * scoped to the host activity, and its state LiveData drives handleState. On success or error,
 * handleState reloads the list from the queues stored in Pref. On error it also chooses between a
 * network error dialog and a generic failure dialog. The adapter receives the view model and the
 * view lifecycle owner.
 */
package com.solvidor.timetocall.myCallQueues

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.vocalocity.Administration.R
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.ui.DialogHelper
import databinding.FragmentMyCallQueuesBinding
import queueview.MyCallQueuesAdapter
import queueview.MyCallQueuesViewModel
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource

class MyCallQueuesFragment : Fragment() {
    /**
     * Holds the view binding created in onCreateView; getBinding assumes it has been set.
     */
    private var binding: FragmentMyCallQueuesBinding? = null
    private val getBinding get() = binding!!

    private lateinit var viewModel: MyCallQueuesViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The check keeps the same view model when the view is recreated. Scoping it to the
        // activity lets it outlive this fragment's view.
        if (!::viewModel.isInitialized) {
            viewModel =
                activity?.let {
                    ViewModelProvider(it)[MyCallQueuesViewModel::class.java]
                } ?: throw Exception("MyCallQueuesViewModel: Invalid Activity while getting view model")
        }
        binding = FragmentMyCallQueuesBinding.inflate(inflater, container, false)
        val adapter = MyCallQueuesAdapter(this, viewModel, viewLifecycleOwner)
        getBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        getBinding.recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        viewModel.state.observe(viewLifecycleOwner) {
            handleState(adapter, this@MyCallQueuesFragment, it)
        }
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Lives in the companion, so it reaches the fragment only through the context parameter.
         * For ERROR, resource.data holds a status code: 502 shows the network error dialog, while
         * any other value, such as 500, shows the generic one.
         */
        private fun handleState(adapter: MyCallQueuesAdapter, context: MyCallQueuesFragment, resource: Resource<Int>) {
            when (resource.status) {
                OperationStatus.SUCCESS -> {
                    adapter.updateItems(Pref.getInstance().getMyCallQueues())
                    DialogHelper.handleResource(context, Resource.success(null))
                }
                OperationStatus.LOADING -> DialogHelper.handleResource(context, Resource.loading(null, null))
                OperationStatus.ERROR -> {
                    // Passes the same success resource as the SUCCESS branch before showing the
                    // alert. The list is still refreshed from the stored queues.
                    DialogHelper.handleResource(context, Resource.success(null))
                    adapter.updateItems(Pref.getInstance().getMyCallQueues())
                    // An error code of 502 is reported as a network error
                    if (resource.data == 502) {
                        context.showNetworkError()
                    } else {
                        context.showDialog(
                            title = SolvidorMobile.get().getString(R.string.general_something_went_wrong),
                            message = SolvidorMobile.get().getString(R.string.general_please_try_again_later)
                        )
                    }
                }
            }
        }

        /**
         * which is ignored; the button only closes the dialog.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    fun showDialog(title: String, message: String) {
        val dialog = AlertDialog.Builder(context).run {
            setTitle(title)
            setMessage(message)
            setPositiveButton(SolvidorMobile.get().getString(R.string.general_Got_it)) { dialog, which ->
                dismissDialog(dialog, which)
            }
            create()
        }
        dialog.show()
        // getButton is called after show() because the dialog's buttons exist only once it has
        // been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(requireContext().getColor(android.R.color.holo_blue_light))
    }

    fun showNetworkError() {
        showDialog(
            title = SolvidorMobile.get().getString(R.string.general_network_error),
            message = SolvidorMobile.get().getString(R.string.notification_single_missed_call_network_error)
        )
    }
}
